/*
 * Holds the title and image views of one game card, looked up once when the holder is created so
 * that binding does not search the layout again.
 */
package app.actions;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrifen.pandap2p.R;

public final class GameViewHolder extends RecyclerView.ViewHolder {

	public GameViewHolder(View view) {
		super(view);
		View titleView = view.findViewById(R.id.tvGameTitle);
		title = (TextView) titleView;
		View imageView = view.findViewById(R.id.ivGameImage);
		image = (ImageView) imageView;
	}

	// Fields

	public final TextView title;
	public final ImageView image;
}
