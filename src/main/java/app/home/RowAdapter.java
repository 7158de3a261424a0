/*
 * Adapter for a list of rows, each shown as a title plus a horizontal card list. Rows live in the
 * rows list. Binding hands a row's cards to that holder's CardAdapter and, for a row with no cards
 * that is not already loading, asks onLoadRow to fetch them. All row holders share one
 * RecycledViewPool, so card views scrolled out of one row can be reused by another.
 */
package app.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrifen.pandap2p.R;
import com.cyrifen.pandap2p.model.Row;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class RowAdapter extends RecyclerView.Adapter {
    public final RecyclerView.RecycledViewPool recycledPool;

    public final CardCallbacks repository;
    public final ArrayList<Row> rows;

    /**
     * Set by the owner; while it is null, empty rows are bound without being marked as loading, so
     * a later bind can still trigger their load.
     */
    public Function1<? super Row, ?> onLoadRow;


    public RowAdapter(CardCallbacks cardCallbacks) {
        this.repository = cardCallbacks;
        this.rows = new ArrayList<>();
        RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();

        // Shared pool keeps at most 24 scrap views for view types 1 and 2
        recycledViewPool.setMaxRecycledViews(1, 24);
        recycledViewPool.setMaxRecycledViews(2, 24);
        this.recycledPool = recycledViewPool;
    }

    /**
     * Scans the rows in order and returns the position of the first row whose id matches, or -1
     * when none does.
     */
    public final int indexOfRow(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        Iterable<Row> iterable = this.rows;
        int i = 0;
        for (Row row : iterable) {
            if (Intrinsics.areEqual(row.getId(), id)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return this.rows.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nf_row, parent, false);
        Intrinsics.checkNotNullExpressionValue(v, "inflate(...)");
        return new RowViewHolder(this, v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RowViewHolder h = (RowViewHolder) holder;
        Intrinsics.checkNotNullParameter(h, "h");
        Row row = this.rows.get(position);
        h.rowTitle.setText(row.getTitle());
        CardAdapter ca = h.cardsAdapter;
        List list = row.getCards();
        Intrinsics.checkNotNullParameter(list, "list");
        // Replaces the card list and refreshes the whole inner adapter, since a recycled holder
        // may still show another row's cards.
        ca.cards = list;
        ca.notifyDataSetChanged();
        // Request the row's cards once when it is first shown empty
        if (row.getCards().isEmpty() && !row.getLoading()) {
            Function1 loadRow = this.onLoadRow;
            if (loadRow != null) {
                row.setLoading(true);
                loadRow.invoke(row);
            }
        }
    }
}
