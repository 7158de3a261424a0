/*
 * Supplies game banners from a JSON array cached as banners.json in the app's cache directory, and
 * reports whether the signed-in service has a non-blank event URL. One instance is shared through
 * get, which builds it from the application context. getBanners reads and parses the file on first
 * use and keeps the parsed list in cachedBanners. parseBanners turns the raw text into GameBanner
 * objects and falls back to an empty list on bad input.
 */
package app.repo;

import android.content.Context;

import app.data.AppLog;

import com.cyrifen.pandap2p.api.model.AuthInfo;
import com.cyrifen.pandap2p.api.model.ServiceInfo;
import com.cyrifen.pandap2p.model.GameBanner;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.io.FilesKt;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.player.P2pEngine;

import result.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

import session.Session;

public final class BannerRepository {

    /**
     * Volatile so that the unlocked first read in get sees a fully built repository.
     */
    public static volatile BannerRepository instance;

    /**
     * Serves only as the lock object that guards creation of the shared instance in get.
     */
    public static final P2pEngine holder = new P2pEngine(22);

    public final Session session;

    public final ApiClient api;

    public final File bannerFile;

    /**
     * Holds the parsed List<GameBanner>; it stays null until the file has been read once.
     */
    public volatile Object cachedBanners;

    public BannerRepository(final Context context) {
        this.session = Session.get(context.getApplicationContext());
        this.api = new ApiClient(context.getApplicationContext());
        this.bannerFile = new File(context.getApplicationContext().getCacheDir(), "banners.json");
    }

    public static BannerRepository get(Context activity) {
        // Double-checked creation locked on holder, built from the activity's application
        // context.
        BannerRepository repository = BannerRepository.instance;
        if (repository == null) {
            BannerRepository created;
            synchronized (holder) {
                created = BannerRepository.instance;
                if (created == null) {
                    Context applicationContext = activity.getApplicationContext();
                    created = new BannerRepository(applicationContext);
                    BannerRepository.instance = created;
                }
            }
            return created;
        }
        return repository;
    }

    /**
     * True only when the session has auth info with a service whose event URL is non-blank. A
     * missing auth, service or URL gives false, because XOR with true negates the null-or-blank
     * check.
     */
    public final boolean hasEventUrl() {
        final ServiceInfo svc;
        String eventUrl;
        AuthInfo auth = this.session.auth.getValue();
        if (auth != null && (svc = auth.getService()) != null) {
            eventUrl = svc.getEventUrl();
        } else {
            eventUrl = null;
        }
        return (eventUrl == null || StringsKt.isBlank(eventUrl)) ^ true;
    }

    public final List<GameBanner> getBanners() {
        Object banners = this.cachedBanners;
        if (banners == null) {
            // A missing file returns an empty list without caching it, so a later call checks the
            // file again.
            if (!this.bannerFile.exists()) {
                return CollectionsKt.emptyList();
            }
            List parsed = parseBanners(FilesKt.readText(this.bannerFile, Charsets.UTF_8));
            // The result is cached even when it is empty, so this instance never rereads a file
            // written later.
            this.cachedBanners = parsed;
            return parsed;
        }
        return (List) banners;
    }

    /**
     * Drops entries that are not objects or that have a blank image; the title defaults to "Jogos"
     * and the tag to 0. For [{"image":"a.png"}, {"image":" "}, 7] the result is one banner with
     * title "Jogos", image a.png and tag 0.
     */
    public static List<GameBanner> parseBanners(String json) {
        try {
            JSONArray arr = new JSONArray(json);
            IntRange range = RangesKt.until(0, arr.length());
            ArrayList validBanners = new ArrayList();
            Iterator iterator = range.iterator();
            while (((IntIterator) iterator).hasNext()) {
                int index = ((IntIterator) iterator).nextInt();
                JSONObject item = arr.optJSONObject(index);
                GameBanner validBanner = null;
                if (item != null) {
                    String image = item.optString("image", "");
                    if (!StringsKt.isBlank(image)) {
                        String title = item.optString("title", "Jogos");
                        validBanner = new GameBanner(title, image, item.optInt("tag", 0));
                    }
                }
                if (validBanner != null) {
                    validBanners.add(validBanner);
                }
            }
            return validBanners;

        } catch (Exception e) {
            AppLog.INSTANCE.warn("Banners", "banners inválidos: " + e.getMessage());
            return CollectionsKt.emptyList();
        }
    }
}
