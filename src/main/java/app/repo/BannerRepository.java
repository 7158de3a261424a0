package app.repo;

import android.content.Context;

import app.data.AppLog;

import com.cyrifen.pandap2p.api.model.AuthInfo;
import com.cyrifen.pandap2p.api.model.ServiceInfo;
import com.cyrifen.pandap2p.model.GameBanner;

import collections.Defaults;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.player.P2pEngine;

import result.ApiClient;

import files.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import ranges.IntIterator;
import ranges.IntRange;

import text.StringUtils;

import flow.StateHolder;

import session.Session;

public final class BannerRepository {

    public static volatile BannerRepository instance;

    public static final P2pEngine holder = new P2pEngine(22);

    public final Session database;

    public final ApiClient api;

    public final File bannerFile;

    public volatile Object cachedBanners;

    public BannerRepository(final Context context) {
        this.database = Session.engine.getMediaCache(context.getApplicationContext());
        this.api = new ApiClient(context.getApplicationContext());
        this.bannerFile = new File(context.getApplicationContext().getCacheDir(), "banners.json");
    }

    /**
     * True only when the signed-in session's service has a non-null, non-blank event URL. No auth
     * or no service counts as no URL.
     */
    public final boolean hasEventUrl() {
        final ServiceInfo svc;
        String eventUrl;
        AuthInfo auth = (AuthInfo) ((StateHolder) this.database.store.authFlow).getValue();
        if (auth != null && (svc = auth.getService()) != null) {
            eventUrl = svc.getEventUrl();
        } else {
            eventUrl = null;
        }
        return (eventUrl == null || StringUtils.isBlank(eventUrl)) ^ true;
    }

    /**
     * The first read of the file is kept in cachedBanners. A missing file returns an empty list
     * without caching it, so a file written later is still read.
     */
    public final List getBanners() {
        Object banners = this.cachedBanners;
        if (banners == null) {
            if (!this.bannerFile.exists()) {
                return Defaults.EMPTY_LIST;
            }
            List parsed = parseBanners(FileUtils.readText(this.bannerFile));
            // A parse failure is cached here too, as the empty list, so the file is not read again
            // while this instance lives.
            this.cachedBanners = parsed;
            return parsed;
        }
        return (List) banners;
    }

    /**
     * Never throws: malformed JSON is logged and gives an empty list.
     */
    public static List parseBanners(String json) {
        try {
            JSONArray arr = new JSONArray(json);
            IntRange range = com.bumptech.glide.c_2.C(0, arr.length());
            ArrayList validBanners = new ArrayList();
            Iterator iterator = range.iterator();
            while (((IntIterator) iterator).hasNext) {
                int index = ((IntIterator) iterator).nextInt();
                JSONObject item = arr.optJSONObject(index);
                GameBanner validBanner = null;
                // Entries that are not objects, or that have a blank image, are dropped. Title
                // defaults to "Jogos" and tag defaults to 0.
                if (item != null) {
                    String image = item.optString("image", "");
                    if (!StringUtils.isBlank(image)) {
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
            return Defaults.EMPTY_LIST;
        }
    }
}
