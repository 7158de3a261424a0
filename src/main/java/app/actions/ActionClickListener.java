/*
 * Dispatches a click to one of four handlers picked by the type fixed at construction, casting the
 * three untyped slots to whatever that handler needs. Types 0 and 1 forward to SettingsActivity,
 * type 2 moves a category selection, and any other type runs a channel callback and refreshes that
 * channel's row.
 */
package app.actions;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ui.CategoryAdapter;
import ui.CategoryViewHolder;
import ui.ChannelAdapter;
import ui.ChannelViewHolder;

import com.cyrifen.pandap2p.SettingsActivity;
import com.cyrifen.pandap2p.model.Category;
import com.cyrifen.pandap2p.model.Channel;

public final class ActionClickListener implements View.OnClickListener {

	/**
	 * Each type expects its own runtime classes in first, second and third; a mismatch shows up
	 * only as a ClassCastException when the view is clicked.
	 */
	public ActionClickListener(final Object first, final Object second, final Object third, final int type) {
		this.type = type;
		this.first = first;
		this.second = second;
		this.third = third;
	}

	@Override
	public final void onClick(View view) {
		switch (type) {
		case 0:
			SettingsActivity.onEntryClick((SettingsActivity) first, (String) second, (String) third, view);
			return;
		case 1:
			SettingsActivity.onOptionClick((kotlin.jvm.internal.Ref.BooleanRef) first, (kotlin.jvm.functions.Function1) second, (TextView) third, view);
			return;
		case 2: {
			CategoryAdapter adapter = (CategoryAdapter) first;
			RecyclerView.ViewHolder holder = (CategoryViewHolder) second;
			Category category = (Category) third;
			// Moves the selection to the clicked row and redraws both rows.
			int previous = adapter.selectedPosition;
			// A holder that is no longer bound yields RecyclerView.NO_POSITION (-1), and that
			// value is then stored as the selection.
			adapter.selectedPosition = holder.getBindingAdapterPosition();
			adapter.notifyItemChanged(previous);
			adapter.notifyItemChanged(adapter.selectedPosition);
			adapter.onCategoryClick.invoke(category);
			return;
		}
		default: {
			ChannelAdapter adapter = (ChannelAdapter) first;
			Channel channel = (Channel) second;
			RecyclerView.ViewHolder holder = (ChannelViewHolder) third;
			// Here the callback runs before the row is refreshed, the reverse of the category
			// case.
			adapter.onChannelClick.invoke(channel);
			adapter.notifyItemChanged(holder.getBindingAdapterPosition());
			return;
		}
		}
	}

	// Fields

	public final int type;
	public final Object first;
	public final Object second;
	public final Object third;
}
