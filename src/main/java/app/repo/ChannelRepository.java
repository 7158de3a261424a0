package app.repo;

import android.content.SharedPreferences;

import com.cyrifen.pandap2p.MainActivity;
import com.cyrifen.pandap2p.api.model.ChannelBean;
import com.cyrifen.pandap2p.api.model.ChannelMapper;
import com.cyrifen.pandap2p.model.Category;
import com.cyrifen.pandap2p.model.Channel;

import collections.Defaults;
import collections.ListFactory;
import collections.Sets;

import app.actions.MainSupplier;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import result.ApiClient;

import checks.KotlinChecks;

import coroutines.CoroutineLauncher;
import coroutines.Scopes;

import flow.FlowCollector;
import flow.StateHolder;

import continuations.Continuation;

import dispatchers.CoroutineContext;
import dispatchers.IoDispatchers;

import app.state.Flow;

import app.tasks.BackgroundTask;

/**
 * Carrega, cacheia e expõe a lista de canais/categorias.
 */
public final class ChannelRepository {

    public final MainActivity activity;
    public final ApiClient api;
    public final SharedPreferences prefs;

    public final StateHolder categoriesState = FlowCollector.createStateHolder(Defaults.EMPTY_LIST);
    public final Flow categoriesFlow = new Flow(17, categoriesState);
    public final StateHolder channelsState = FlowCollector.createStateHolder(Defaults.EMPTY_LIST);
    public final Flow channelsFlow = new Flow(17, channelsState);
    public final MainSupplier state;

    public volatile String lastCategoryId = null;

    public ChannelRepository(MainActivity activity, ApiClient api, MainSupplier state) {
        this.activity = activity;
        this.api = api;
        this.state = state;
        // Favorites live in this file under "favorites", as a string set of channel ids.
        prefs = activity.getSharedPreferences("pitv_prefs", 0);
    }

    /**
     * Rebuilds both lists from a channel-list body and returns the channel count. Favorite flags
     * are set before the lists are published, so observers never see channels without them.
     */
    public final int loadFromCache(String body) {
        List<ChannelBean> parseChannelList = ChannelMapper.INSTANCE.parseChannelList(body, this.api.baseUrl);
        List<Channel> channels = ChannelMapper.INSTANCE.toChannels(parseChannelList, MainActivity.sessionCredentials(this.state.activity));
        Set favs = this.prefs.getStringSet("favorites", (Set) Sets.EMPTY_SET);
        // Guards against a null set so the contains check below cannot fail.
        if (favs == null) {
            favs = Sets.EMPTY_SET;
        }
        for (Channel channel : channels) {
            channel.setFavorite(favs.contains(channel.getId()));
        }
        // The pseudo-categories "all" and "fav" always come first. getChannelsByCategory resolves
        // them by id, not by a channel's category field.
        List<Category> cats = ListFactory.arrayListOf(new Category("all", "Todos os canais", "\uD83C\uDF10"), new Category("fav", "Favoritos", "⭐"));
        cats.addAll(ChannelMapper.INSTANCE.toCategories(parseChannelList));
        this.channelsState.setValue(channels);
        this.categoriesState.setValue(cats);
        return channels.size();
    }

    public final File getCacheFile() {
        return new File(this.activity.getCacheDir(), "channels.json");
    }

    /**
     * The download runs on the IO dispatcher, and the result reaches the caller through the
     * continuation.
     */
    public final Object fetchChannels(String url, Continuation continuation) {
        CoroutineContext coroutineContext = Scopes.context;
        return CoroutineLauncher.withContext(IoDispatchers.IO, new BackgroundTask(url, this, null, 6), continuation);
    }

    /**
     * "all" returns the state's own list, not a copy. Every other id gets a fresh list, which is
     * empty when nothing matches.
     */
    public final List<Channel> getChannelsByCategory(String categoryId) {
        List<Channel> all = (List) this.channelsState.getValue();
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
            if (KotlinChecks.areEqual(channel.getCategory(), categoryId)) {
                filtered2.add(channel);
            }
        }
        return filtered2;
    }

    /**
     * Returns the first channel with this number, or null. Nothing here makes numbers unique.
     */
    public final Channel findChannelByNumber(int number) {
        Iterator it = ((Iterable) this.channelsState.getValue()).iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (((Channel) next).getNumber() == number) {
                return (Channel) next;
            }
        }
        return null;
    }

    public final Channel findChannelById(String id) {
        Iterator it = ((Iterable) this.channelsState.getValue()).iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (KotlinChecks.areEqual(((Channel) next).getId(), id)) {
                return (Channel) next;
            }
        }
        return null;
    }

}

/** Favoritos ficam no SharedPreferences, mapeados direto no objeto Channel. */
