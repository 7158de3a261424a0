/*
 * Binds each entry of banners to a game card that shows its title and a Glide image fitted to the
 * view, and gives each card the 2% focus zoom of FocusScaleListener type 0.
 */
package app.actions;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrifen.pandap2p.R;
import com.cyrifen.pandap2p.model.GameBanner;

import java.util.List;

public final class GameBannerAdapter extends RecyclerView.Adapter {
	/**
	 * Must be non-null before the list is shown; each entry is cast to GameBanner on bind.
	 */
	public List banners;

	@Override
	public final int getItemCount() {
		return banners.size();
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
		GameViewHolder gameViewHolder = (GameViewHolder) holder;
		GameBanner gameBanner = (GameBanner) banners.get(i);
		gameViewHolder.title.setText(gameBanner.getTitle());
		ImageView image = gameViewHolder.image;
		com.bumptech.glide.Glide.with(image).load(gameBanner.getImage()).fitCenter().into(image);
		// Setting a new listener on every bind replaces the one left by the recycled view's
		// previous item.
		gameViewHolder.itemView.setOnFocusChangeListener(new FocusScaleListener(0));
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
		View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nordadex_game, parent, false);
		return new GameViewHolder(inflate);
	}
}
