package playerstate;

import android.support.v4.media.session.r_2;

import androidx.media3.ui.PlayerView;

import alloc.DefaultAllocator;

import app.actions.PlayerListener;
import app.player.LoadControlConfig;
import app.player.PlayerBuilder;
import app.player.PlayerEngine;

import assertions.Assertions;

import checks.KotlinChecks;

import collect.ArrayUtils;

import com.bumptech.glide.c_2;
import com.cyrifen.pandap2p.MainActivity;

import datasource.ContextDataSourceFactory;

import flow.FlowCollector;
import flow.StateHolder;

import java.util.HashMap;
import java.util.List;

import model.CategoryTab;

import params.TrackSelectorParameters;

import selection.DefaultTrackSelectorParameters;

import source.DefaultMediaSourceFactory;
import source.FactoryCache;
import source.FactoryWrapper;

import state.PlaybackStateHolder;

import timeline.Timeline;

import wrappers.Flow;

/**
 * Owns one player engine and publishes its playback state and a label through state flows; the
 * player field is null until construction finishes.
 */
public final class PlayerController {
    public PlayerEngine player;

    public int selectedIndex;
    public int pendingIndex;

    public final StateHolder stateFlow = FlowCollector.create(EmptyState.instance);
    public final Flow stateHolder = new Flow(17, stateFlow);
    public final StateHolder labelFlow = FlowCollector.create("Auto");
    public final Flow labelHolder = new Flow(17, labelFlow);

    public volatile String currentUrl = "";

    /**
     * Each entry pairs a PlayerView resize mode value with its label; list order is what
     * selectedIndex refers to.
     */
    public final List resizeModes = ArrayUtils.asList(new CategoryTab[]{
        new CategoryTab(0, "Ajustar"),
        new CategoryTab(4, "Preencher"),
        new CategoryTab(3, "Esticar")});

    /**
     * Stores the chosen index in selectedIndex, applies that entry's mode to the view and returns
     * the same entry's label. playerView must not be null.
     */
    public final String applyResizeMode(final int i, final PlayerView playerView) {
        String label;
        CategoryTab pair;
        KotlinChecks.checkNotNullParameter(playerView, "playerView");
        final int clamp = c_2.j(i, 0, this.resizeModes.size() - 1);
        this.selectedIndex = clamp;
        playerView.setResizeMode(((Number) ((CategoryTab) this.resizeModes.get(clamp)).value).intValue());
        pair = (CategoryTab) this.resizeModes.get(this.selectedIndex);
        label = (String) pair.label;
        return label;
    }

    /**
     * Stops the player, clears its media sources and replaces its state with an empty timeline.
     * Then it clears currentUrl and puts EmptyState back, even when no player exists.
     */
    public final void reset() {
        PlayerEngine player = this.player;
        if (player != null) {
            player.stop();
            player.listenerSet.sendEvent(1, player.currentState());

            player.setMediaSources(null);
            Object next = PlaybackStateHolder.EMPTY;

            Timeline timeline = Timeline.EMPTY;
            long currentTime = player.playbackInfo.positionMs;

            player.playbackState = new PlaybackStateHolder(timeline);
        }
        this.currentUrl = "";
        this.stateFlow.setValue(EmptyState.instance);
    }

    /**
     * n is in seconds and sets the maximum buffer: n = 10 gives 10000 ms, and n = 2 gives 2000 ms,
     * which is raised to 3000.
     */
    public PlayerController(final MainActivity mainActivity, final int n) {
        super();
        final int n2 = n * 1000;
        // the maximum buffer never drops below three seconds
        final int maxBufferMs = (n2 < 3000) ? 3000 : n2;
        final int minBufferMs = 1500;
        final int bufferForPlaybackMs = 800;
        final int bufferForPlaybackAfterRebufferMs = 1500;
        // Each call checks its first value against its second: both playback thresholds against
        // zero, minBufferMs against both thresholds, and maxBufferMs against minBufferMs. The
        // fixed values and the 3000 ms floor satisfy all of them.
        LoadControlConfig.validate("bufferForPlaybackMs", "0", bufferForPlaybackMs, 0);
        LoadControlConfig.validate("bufferForPlaybackAfterRebufferMs", "0", bufferForPlaybackAfterRebufferMs, 0);
        LoadControlConfig.validate("minBufferMs", "bufferForPlaybackMs", minBufferMs, bufferForPlaybackMs);
        LoadControlConfig.validate("minBufferMs", "bufferForPlaybackAfterRebufferMs", minBufferMs, bufferForPlaybackAfterRebufferMs);
        LoadControlConfig.validate("maxBufferMs", "minBufferMs", maxBufferMs, minBufferMs);

        DefaultAllocator defaultAllocator = new DefaultAllocator();
        LoadControlConfig loadControl = new LoadControlConfig(
            defaultAllocator, minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs);
        final DefaultTrackSelectorParameters builder = new DefaultTrackSelectorParameters(1);
        builder.rendererSettings = r_2.Z(mainActivity);
        builder.exceedLimitsAllowed = true;
        builder.maxVideoWidth = 10000;
        builder.maxVideoHeight = 15000;
        final PlayerBuilder appPlayer = new PlayerBuilder(mainActivity);
        // Every configuration step checks that the builder is not yet built. built is set just
        // before the engine is made, so configuring after that point fails the check.
        Assertions.checkState(!appPlayer.built);
        appPlayer.loadControlFactory = new FactoryWrapper(1, loadControl);
        final DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(new ContextDataSourceFactory(mainActivity));
        mediaSourceFactory.parameters = builder;
        FactoryCache cache = mediaSourceFactory.cache;
        // changed parameters invalidate the cached factories
        if (builder != (TrackSelectorParameters) cache.parameters) {
            cache.parameters = builder;
            ((HashMap) cache.supplierCache).clear();
            ((HashMap) cache.factoryCache).clear();
        }
        Assertions.checkState(!appPlayer.built);
        appPlayer.mediaSourceFactory = new FactoryWrapper(2, mediaSourceFactory);
        Assertions.checkState(!appPlayer.built);
        appPlayer.built = true;
        final PlayerEngine appPlayer1 = new PlayerEngine(appPlayer);
        appPlayer1.setPlayWhenReady(true);
        // The listener is registered before the player is published to the field.
        PlayerListener defaultPlayerListener = new PlayerListener(this, appPlayer1, 1);
        appPlayer1.listeners.add(defaultPlayerListener);

        this.player = appPlayer1;
    }
}
