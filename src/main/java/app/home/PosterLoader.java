/*
 * Decides whether a poster URL should be loaded into an ImageView and reports the decision through
 * onResult. A null or blank URL, or a URL whose host is in blockedHosts, clears the view and
 * reports false. Any other URL reports true and starts a Glide load with a listener that receives
 * the view, the host and the callback.
 */
package app.home;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.net.URI;
import java.util.HashSet;

public abstract class PosterLoader {
    // Hosts whose posters are not loaded; the view is cleared instead.
    public static final HashSet blockedHosts = new HashSet<>();

    public static void loadPoster(ImageView iv, String url, Function1 onResult) {
        String blockKey = "";
        Intrinsics.checkNotNullParameter(iv, "iv");
        if (url != null && !StringsKt.isBlank(url)) {
            // A URL that fails to parse leaves blockKey empty, so the blocked-host check is
            // skipped.
            try {
                String host = new URI(url).getHost();
                if (host != null) {
                    blockKey = host;
                }
            } catch (Exception e) {
            }
            if (blockKey.length() > 0 && blockedHosts.contains(blockKey)) {
                Glide.with(iv).clear(iv);
                onResult.invoke(false);
                return;
            }
            onResult.invoke(true);

            Glide.with(iv).load(url).fitCenter().listener(new PosterLoadListener(iv, blockKey, onResult)).into(iv);
            return;
        }
        Glide.with(iv).clear(iv);
        onResult.invoke(false);
    }
}
