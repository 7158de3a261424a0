/*
 * Builds one row: its title view and a horizontal RecyclerView driven by its own CardAdapter,
 * which shares the parent adapter's card callbacks and recycled view pool. This setup runs once
 * per holder, so rebinding to other rows only swaps the card list.
 */
package app.home;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrifen.pandap2p.R;

import kotlin.jvm.internal.Intrinsics;

public final class RowViewHolder extends RecyclerView.ViewHolder {
    public final CardAdapter cardsAdapter;
    public final TextView rowTitle;

    public RowViewHolder(RowAdapter rowAdapter, View view) {
        super(view);
        View findViewById = view.findViewById(R.id.tvRowTitle);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        this.rowTitle = (TextView) findViewById;
        View cardsView = view.findViewById(R.id.rvRowCards);
        Intrinsics.checkNotNullExpressionValue(cardsView, "findViewById(...)");
        RecyclerView recyclerView = (RecyclerView) cardsView;
        this.cardsAdapter = new CardAdapter(rowAdapter.repository);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false);
        // Prefetches six cards when this row is about to come into view inside the outer list.
        linearLayoutManager.setInitialPrefetchItemCount(6);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setRecycledViewPool(rowAdapter.recycledPool);
        recyclerView.setAdapter(this.cardsAdapter);
        recyclerView.setHasFixedSize(true);
        // With no item animator, card list refreshes happen without change animations.
        recyclerView.setItemAnimator(null);
    }
}
