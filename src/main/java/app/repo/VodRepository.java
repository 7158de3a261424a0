/*
 * Serves video-on-demand data for the signed-in service: whether VoD is enabled, tag and title
 * fetches run on the IO dispatcher, and watch state kept in the nordadex_vod preferences. Progress
 * is stored per series as "position|duration" under p_<id>, the recent list as a JSON array under
 * "recent", and the last episode per title under last_ep_<chid>. addRecent rewrites the recent
 * list and the last episode together. getRecentTitles, getProgress and getProgressPercent read
 * them back. One instance is shared through get.
 */
package app.repo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.LruCache;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyrifen.pandap2p.api.model.AuthInfo;
import com.cyrifen.pandap2p.api.model.ServiceInfo;
import com.cyrifen.pandap2p.api.model.VodMapper;
import com.cyrifen.pandap2p.model.VodGroup;
import com.cyrifen.pandap2p.model.VodTag;
import com.cyrifen.pandap2p.model.VodTitle;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.coroutines.Continuation;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import app.tasks.BackgroundTask;
import app.actions.AsyncActionJob;
import app.player.P2pEngine;
import app.data.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import result.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

import session.Session;

/**
 * Repositório do VoD: tags e títulos do serviço, progresso de reprodução e
 * lista de recentes, guardados em SharedPreferences.
 */
public final class VodRepository {

    /**
     * Lock object that guards creation of the shared instance in get.
     */
    public static final P2pEngine holder = new P2pEngine(23);

    public static volatile VodRepository instance;

    public final SharedPreferences prefs;
    public final Session session;
    public final ApiClient api;
    public final Gson gson;
    public final File vodDir; // cache em disco
    public final LruCache cache; // cache em memória (até 3 entradas)
    public volatile List<VodGroup> titles = CollectionsKt.emptyList();

    public VodRepository(Context c) {
        this.session = Session.get(c.getApplicationContext());
        this.api = new ApiClient(c.getApplicationContext());
        // This lenient Gson is shared by the mapper calls and by the encoding and decoding of the
        // recent list.
        this.gson = new GsonBuilder().setLenient().create();
        this.vodDir = new File(c.getApplicationContext().getCacheDir(), "vod");
        this.vodDir.mkdirs();
        this.prefs = c.getApplicationContext().getSharedPreferences("nordadex_vod", Context.MODE_PRIVATE);
        this.cache = new LruCache<>(3);
    }

    public static VodRepository get(Context activity) {
        // Double-checked creation locked on holder, built from the activity's application
        // context.
        VodRepository repository = VodRepository.instance;
        if (repository == null) {
            VodRepository created;
            synchronized (holder) {
                created = VodRepository.instance;
                if (created == null) {
                    Context applicationContext = activity.getApplicationContext();
                    created = new VodRepository(applicationContext);
                    VodRepository.instance = created;
                }
            }
            return created;
        }
        return repository;
    }

    /**
     * Returns null, not an empty list, when the mapper throws. A null result therefore marks a
     * parse failure, which is distinct from having no groups.
     */
    public static final List<VodGroup> parseTags(VodRepository repository, String json) {
        try {
            return VodMapper.INSTANCE.parseGroups(json, repository.gson);
        } catch (Exception e) {
            AppLog.INSTANCE.warn("VodRepository", "tags inválidas: " + e.getMessage());
            return null;
        }
    }

    /**
     * Same contract as parseTags: null on failure.
     */
    public static final List<VodTitle> parseTitles(VodRepository repository, String json) {
        try {
            return VodMapper.INSTANCE.parseTitles(json, repository.gson);
        } catch (Exception e) {
            AppLog.INSTANCE.warn("VodRepository", "lista inválida: " + e.getMessage());
            return null;
        }
    }

    public final ServiceInfo getServiceInfo() {
        AuthInfo auth = this.session.auth.getValue();
        if (auth != null) {
            return auth.getService();
        }
        return null;
    }

    /**
     * True only when a service exists, has VoD enabled and gives a non-blank tag URL. When VoD is
     * disabled, the URL is not looked at.
     */
    public final boolean isVodEnabled() {
        String vodUrl;
        ServiceInfo svc = getServiceInfo();
        if (svc != null) {
            if (svc.getEnabledVoD()) {
                vodUrl = svc.getVodTagUrl();
            } else {
                vodUrl = null;
            }
            if (vodUrl != null && StringsKt.isBlank(vodUrl) ^ true) {
                return true;
            }
        }
        return false;
    }

    /**
     * Suspends while a BackgroundTask for this repository runs on the IO dispatcher; its group
     * list comes back through the continuation.
     */
    public static Object fetchTags(VodRepository vodRepository, Continuation<? super List<VodGroup>> continuation) {
        return BuildersKt.withContext(Dispatchers.getIO(), (kotlin.jvm.functions.Function2) new BackgroundTask(vodRepository, 8), continuation);
    }

    /**
     * Same pattern for a single tag, with the work done by an AsyncActionJob that holds this
     * repository and the tag.
     */
    public static Object fetchTitles(VodRepository vodRepository, VodTag tag, Continuation<? super List<VodTitle>> continuation) {
        return BuildersKt.withContext(Dispatchers.getIO(), (scope, cont) -> new AsyncActionJob(3, null, vodRepository, tag).invoke((Continuation) cont), continuation);
    }

    /**
     * Returns 0 when addRecent has recorded no episode for this chid.
     */
    public final long getLastEpisode(int chid) {
        return this.prefs.getLong("last_ep_" + chid, 0L);
    }

    /**
     * Entries that fail to decode are skipped one at a time. A missing key, or a value that is not
     * a JSON array, gives an empty list.
     */
    public final List getRecentTitles() {
        String recent = this.prefs.getString("recent", null);
        if (recent != null) {
            try {
                JSONArray jsonArray = new JSONArray(recent);
                Iterable indices = RangesKt.until(0, jsonArray.length());
                ArrayList arrayList = new ArrayList();
                Iterator iterator = indices.iterator();
                while (iterator.hasNext()) {
                    int index = ((IntIterator) iterator).nextInt();
                    VodTitle vodTitle = null;
                    try {
                        vodTitle = this.gson.fromJson(jsonArray.getJSONObject(index).toString(), VodTitle.class);
                    } catch (Exception unused) {
                    }
                    if (vodTitle != null) {
                        arrayList.add(vodTitle);
                    }
                }
                return arrayList;
            } catch (Exception unused2) {
                return CollectionsKt.emptyList();
            }
        }
        return CollectionsKt.emptyList();
    }

    /**
     * Needs exactly two parts split on "|": "5000|60000" gives (5000, 60000). A bad position or a
     * wrong part count gives null, while a bad duration becomes 0.
     */
    public final Pair getProgress(long serie) {
        String string = this.prefs.getString("p_" + serie, null);
        if (string != null) {
            List strings = StringsKt.split(string, new String[]{"|"}, false, 0);
            if (strings.size() == 2) {
                Long longOrNull = StringsKt.toLongOrNull((String) strings.get(0));
                if (longOrNull != null) {
                    long position = longOrNull.longValue();
                    Long longOrNull2 = StringsKt.toLongOrNull((String) strings.get(1));
                    return new Pair(Long.valueOf(position), Long.valueOf(longOrNull2 != null ? longOrNull2.longValue() : 0L));
                }
            }
        }
        return null;
    }

    public final void saveProgress(long serie, long position, long duration) {
        // A series id of 0 is never stored.
        if (serie == 0L) {
            return;
        }
        this.prefs.edit().putString("p_" + serie, position + "|" + duration).apply();
    }

    /**
     * Drops any entry with the same chid, puts the title first and keeps at most 30 entries. With
     * recent [A, B, C], adding B again gives [B, A, C].
     */
    public final void addRecent(VodTitle title, long episode) {
        try {
            Iterable recent = getRecentTitles();
            ArrayList others = new ArrayList();
            for (Object item : recent) {
                if (((VodTitle) item).getChid() != title.getChid()) {
                    others.add(item);
                }
            }
            List updated = CollectionsKt.toMutableList(others);
            int i = 0;
            updated.add(0, title);
            while (updated.size() > 30) {
                updated.remove(updated.size() - 1);
            }
            JSONArray jsonArray = new JSONArray();
            int size = updated.size();
            while (i < size) {
                Object item = updated.get(i);
                i++;
                VodTitle recentTitle = (VodTitle) item;
                jsonArray.put(new JSONObject(this.gson.toJson(recentTitle)));
            }
            // The list and the last episode go through one editor and are applied together,
            // asynchronously.
            this.prefs.edit().putString("recent", jsonArray.toString()).putLong("last_ep_" + title.getChid(), episode).apply();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns -1 when there is no usable progress, otherwise a value from 0 to 100. With a
     * duration of 0 or less, a position above 10000 counts as 1. Otherwise the percentage is
     * floored at 1 once the position passes 10000. Position 30000 of duration 6,000,000 turns the
     * raw 0 into 1, and 90 of 100 gives 90.
     */
    public final int getProgressPercent(long serie) {
        Pair progress = getProgress(serie);
        if (progress == null) {
            return -1;
        }
        long position = ((Number) progress.getFirst()).longValue();
        long duration = ((Number) progress.getSecond()).longValue();
        if (duration <= 0) {
            return position > 10000 ? 1 : -1;
        }
        int percent = (int) ((100 * position) / duration);
        return RangesKt.coerceIn(percent, position > 10000 ? 1 : 0, 100);
    }

    // Relança a exceção sem declará-la (JSONException é checada)
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
