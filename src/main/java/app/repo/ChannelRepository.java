/*
 * Parses a channel list body into Channel objects and categories, publishes them through two state
 * flows, and answers lookups against the current channel list. loadFromCache fills both flows,
 * marking favorites from the "favorites" string set in the pitv_prefs preferences and putting the
 * fixed "all" and "fav" categories first. The category filter and the finders then read
 * channelsState. fetchChannels runs its work on the IO dispatcher, and getCacheFile points at
 * channels.json in the cache directory.
 */
package app.repo;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrifen.pandap2p.api.model.ChannelBean;
import com.cyrifen.pandap2p.api.model.ChannelMapper;
import com.cyrifen.pandap2p.model.Category;
import com.cyrifen.pandap2p.model.Channel;

import com.google.gson.Gson;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function0;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import result.ApiClient;

import kotlin.jvm.internal.Intrinsics;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import app.tasks.BackgroundTask;

/**
 * Carrega, cacheia e expõe a lista de canais/categorias.
 */
public final class ChannelRepository {

    public final Context activity;
    public final ApiClient api;
    public final SharedPreferences prefs;

    /**
     * Each mutable flow has a read-only view built from it; in this class only loadFromCache sets
     * their values.
     */
    public final MutableStateFlow<List<Category>> categoriesState = StateFlowKt.MutableStateFlow(CollectionsKt.emptyList());
    public final StateFlow<List<Category>> categoriesFlow = FlowKt.asStateFlow(categoriesState);
    public final MutableStateFlow<List<Channel>> channelsState = StateFlowKt.MutableStateFlow(CollectionsKt.emptyList());
    public final StateFlow<List<Channel>> channelsFlow = FlowKt.asStateFlow(channelsState);
    /** Gives the session's (user, password) for the IPTV fallback URLs, or null. */
    public final Function0 credentials;
    /** The last fetch error, null after a good fetch. */
    public volatile String state;

    public volatile String lastCategoryId = null;

    public ChannelRepository(Context activity, ApiClient api, Function0 credentials) {
        this.activity = activity;
        this.api = api;
        this.credentials = credentials;
        prefs = activity.getSharedPreferences("pitv_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Returns the number of channels published. The credentials function is invoked once per call,
     * and its pair is handed to the mapper together with the parsed beans.
     */
    public final int loadFromCache(String body) {
        List<ChannelBean> parseChannelList = ChannelMapper.INSTANCE.parseChannelList(body, new Gson());
        List<Channel> channels = ChannelMapper.INSTANCE.toChannels(parseChannelList, (Pair) this.credentials.invoke());
        Set favs = this.prefs.getStringSet("favorites", SetsKt.emptySet());
        // A null stored set is treated as no favorites.
        if (favs == null) {
            favs = SetsKt.emptySet();
        }
        for (Channel channel : channels) {
            channel.setFavorite(favs.contains(channel.getId()));
        }
        // The two synthetic categories always come first; their ids "all" and "fav" are the
        // special cases handled in getChannelsByCategory.
        List<Category> cats = CollectionsKt.arrayListOf(new Category("all", "Todos os canais", "\uD83C\uDF10"), new Category("fav", "Favoritos", "⭐"));
        cats.addAll(ChannelMapper.INSTANCE.toCategories(parseChannelList));
        this.channelsState.setValue(channels);
        this.categoriesState.setValue(cats);
        return channels.size();
    }

    public final File getCacheFile() {
        return new File(this.activity.getCacheDir(), "channels.json");
    }

    /**
     * Suspends the caller while a BackgroundTask built from this url and this repository runs on
     * the IO dispatcher. Its String result comes back through the continuation.
     */
    public final Object fetchChannels(String url, Continuation<? super String> continuation) {
        return BuildersKt.withContext(Dispatchers.getIO(), (kotlin.jvm.functions.Function2) new BackgroundTask(url, this, 6), continuation);
    }

    /**
     * For "all" this returns the list held in channelsState itself, not a copy. For "fav" it
     * returns the channels marked favorite, and for any other id the channels whose category
     * equals it. An unknown id yields an empty list.
     */
    public final List<Channel> getChannelsByCategory(String categoryId) {
        List<Channel> all = this.channelsState.getValue();
        if (categoryId.equals("all")) {
            return all;
        }
        if (categoryId.equals("fav")) {
            List<Channel> filtered = new ArrayList<>();
            for (Channel channel : all) {
                if (channel.isFavorite()) {
                    filtered.add(channel);
                }
            }
            return filtered;
        }
        List<Channel> filtered2 = new ArrayList<>();
        for (Channel channel : all) {
            if (Intrinsics.areEqual(channel.getCategory(), categoryId)) {
                filtered2.add(channel);
            }
        }
        return filtered2;
    }

    /**
     * Scans the list in order and returns the first channel with this number, or null. When two
     * channels share a number, the one earlier in the list wins.
     */
    public final Channel findChannelByNumber(int number) {
        Iterator it = this.channelsState.getValue().iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (((Channel) next).getNumber() == number) {
                return (Channel) next;
            }
        }
        return null;
    }

    /**
     * Same in-order, first-match search, but keyed on id.
     */
    public final Channel findChannelById(String id) {
        Iterator it = this.channelsState.getValue().iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (Intrinsics.areEqual(((Channel) next).getId(), id)) {
                return (Channel) next;
            }
        }
        return null;
    }

}

/** Favoritos ficam no SharedPreferences, mapeados direto no objeto Channel. */
