/*
 * Glide listener used by PosterLoader for one image view. A failed request records its host in
 * PosterLoader.blockedHosts and tells the callback false; a successful load calls nothing here.
 */
package app.home;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import kotlin.jvm.functions.Function1;

/**
 * PosterLoader's request listener for an image view: a failed load blocks its host (label) for
 * later posters and reports false to the callback.
 */
public final class PosterLoadListener implements RequestListener<Drawable> {
    public final String label;
    public final ImageView imageView;
    public final Function1 target;

    public PosterLoadListener(ImageView imageView, String label, Function1 target) {
        this.label = label;
        this.imageView = imageView;
        this.target = target;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> t, boolean isFirstResource) {
        // A null or empty label is never added to the blocked set.
        if (label != null && !label.isEmpty()) PosterLoader.blockedHosts.add(label);
        target.invoke(false);
        // Returning false leaves Glide to handle the failure on the target as usual.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> t, DataSource dataSource, boolean isFirstResource) {
        // Returning false lets Glide set the drawable on the view itself.
        return false;
    }
}
