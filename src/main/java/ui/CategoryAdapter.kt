/*
 * Binds each Category to a row inflated from item_pitv_category, showing its emoji icon and name,
 * and marks the row at selectedPosition as selected. Both categories and selectedPosition are
 * public and mutable, and changing either does not rebind rows by itself, so the caller must
 * notify the adapter afterwards.
 */
package ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.actions.ActionClickListener
import com.cyrifen.pandap2p.R
import com.cyrifen.pandap2p.model.Category

/** The guide's category list; a click selects the row (ActionClickListener type 2). */
class CategoryAdapter(
    var categories: List<Category>,
    @JvmField val onCategoryClick: (Category) -> Unit,
) : RecyclerView.Adapter<CategoryViewHolder>() {
    /**
     * Index into categories, starting at 0 so the first row is marked; nothing here bounds it, so
     * a value past the end marks no row.
     */
    @JvmField var selectedPosition = 0

    override fun getItemCount() = categories.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CategoryViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_pitv_category, parent, false))

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = categories[position]
        holder.icon.text = category.iconEmoji
        holder.name.text = category.name
        // Set on every bind, so a recycled row does not keep the highlight of its previous
        // position.
        holder.itemView.isSelected = position == selectedPosition
        // A new listener is built on each bind with this holder and category, so a click acts on
        // the row's current item.
        holder.itemView.setOnClickListener(ActionClickListener(this, holder, category, 2))
    }
}

class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val icon: TextView = view.findViewById(R.id.tvCategoryIcon)
    val name: TextView = view.findViewById(R.id.tvCategoryName)
}
