/*
 * Routes home-screen choices to screens of a MainActivity, which target must be or the casts fail.
 * VOD kinds open one of two activities depending on a tag prefix. Categories are saved as the
 * last-used category in the repository's preferences before the guide refreshes and opens.
 */
package app.layout;

import android.content.Intent;

import app.repo.ChannelRepository;

import com.cyrifen.pandap2p.MainActivity;
import com.nordadex.tv.VodActivity;
import com.cyrifen.pandap2p.VodGridActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * The home screen's navigator: opens the VOD screens and the channel guide of MainActivity (target).
 */
public class ObjectAdapter {
    public Object target;

    public ObjectAdapter(Object target) {
        this.target = target;
    }

    public void openVodKind(String kind) {
        MainActivity mainActivity = (MainActivity) this.target;
        if (kind != null) {
            // The prefix check is case-sensitive; a null kind skips it and goes to VodActivity
            // with a null extra.
            if (StringsKt.startsWith(kind, "vodtag_", false)) {
                Intent intentPutExtra = new Intent(mainActivity, VodGridActivity.class);
                // "vodtag_12" gives tag_id 12, while a non-numeric rest such as "vodtag_abc" gives
                // 0.
                Integer tagId = StringsKt.toIntOrNull(StringsKt.removePrefix(kind, "vodtag_"));
                mainActivity.startActivity(intentPutExtra.putExtra("tag_id", tagId != null ? tagId.intValue() : 0));
                return;
            }
        }
        mainActivity.startActivity(new Intent(mainActivity, VodActivity.class).putExtra("kind", kind));
    }

    public void openCategory(String categoryId) {
        MainActivity mainActivity = (MainActivity) this.target;
        // The home is hidden and the guide shown even when categoryId is null; only the save and
        // refresh are skipped.
        mainActivity.hideHome(true);
        if (categoryId != null) {
            ChannelRepository channelRepository = mainActivity.repository;
            if (channelRepository == null) {
                // An unset repository throws here, before any preference is written.
                Intrinsics.throwUninitializedPropertyAccessException("repository");
                throw null;
            }
            channelRepository.prefs.edit().putString("last_category_id", categoryId).apply();
            // The id is saved first, so refreshGuide can read it back from preferences.
            mainActivity.refreshGuide();
        }
        mainActivity.toggleGuide(true);
    }

}
