/*
 * Owns one ExoPlayer and exposes its progress to observers through two flows: a player state that
 * starts at EmptyState, and a track label that starts at "Auto". The constructor builds the player
 * with a load control whose maximum buffer comes from a count of seconds, an HTTP source with a
 * device user agent and timeouts, and a PlayerListener given this controller. play records the
 * URL, resets the label, the resync count and the state, applies the saved track settings and
 * starts the stream. reset stops the player and returns to the empty state. applyResizeMode sets
 * one of three scaling modes on a PlayerView and returns its label.
 */
package playerstate;

import app.data.DeviceInfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.upstream.DefaultAllocator;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

import app.actions.PlayerListener;
import app.data.AppLog;
import player.TrackUtils;

import com.cyrifen.pandap2p.MainActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class PlayerController {
    /**
     * play does nothing while this is null.
     */
    public ExoPlayer player;

    /**
     * Index into resizeModes of the mode last applied; it stays from 0 to 2 because
     * applyResizeMode clamps it.
     */
    public int selectedIndex;
    /**
     * Each play call sets this back to 0.
     */
    public int liveResyncCount;

    public final MutableStateFlow stateFlow = StateFlowKt.MutableStateFlow(EmptyState.instance);
    /**
     * Read-only views of the two mutable flows, so observers can read and collect but not set
     * values.
     */
    public final StateFlow stateHolder = FlowKt.asStateFlow(stateFlow);
    public final MutableStateFlow labelFlow = StateFlowKt.MutableStateFlow("Auto");
    public final StateFlow labelHolder = FlowKt.asStateFlow(labelFlow);

    /**
     * Volatile, so other threads see the latest value written by play or reset; it is empty when
     * nothing is loaded.
     */
    public volatile String currentUrl = "";

    /** pitv_settings: its audio and subtitle choices apply to each stream that play starts. */
    private final SharedPreferences settings;

    /**
     * Each AspectRatioFrameLayout mode is paired with the label returned to the caller; list order
     * fixes the indices applyResizeMode accepts.
     */
    public final List<Pair<Integer, String>> resizeModes = Arrays.asList(new Pair[]{
        new Pair(AspectRatioFrameLayout.RESIZE_MODE_FIT, "Ajustar"),
        new Pair(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, "Preencher"),
        new Pair(AspectRatioFrameLayout.RESIZE_MODE_FILL, "Esticar")});

    public final String applyResizeMode(final int i, final PlayerView playerView) {
        String label;
        Pair pair;
        Intrinsics.checkNotNullParameter(playerView, "playerView");
        // Out-of-range indices clamp to the ends: -2 gives 0 (fit) and 7 gives 2 (fill).
        final int index = RangesKt.coerceIn(i, 0, this.resizeModes.size() - 1);
        this.selectedIndex = index;
        playerView.setResizeMode(((Number) ((Pair) this.resizeModes.get(index)).getFirst()).intValue());
        pair = (Pair) this.resizeModes.get(this.selectedIndex);
        label = (String) pair.getSecond();
        return label;
    }

    /**
     * Plays url from the start: the label goes back to "Auto" and LoadingState is emitted first.
     */
    public final void play(final String url) {
        final ExoPlayer player = this.player;
        if (player != null) {
            this.currentUrl = url;
            this.liveResyncCount = 0;
            this.labelFlow.setValue("Auto");
            this.stateFlow.setValue(LoadingState.instance);
            AppLog.INSTANCE.info("PiTvPlayer", "play(" + url + ")");
            // Builds a single media item for the URL and starts playback from the beginning.
            final Uri mediaUri = Uri.parse(url);
            // Runs on every play, before the media items are replaced.
            TrackUtils.apply(player, settings);
            // Replaces any earlier playlist with this one item.
            player.setMediaItems(Collections.singletonList(MediaItem.fromUri(mediaUri)), true);
            // prepare starts loading, and playWhenReady lets playback begin once enough is
            // buffered.
            player.prepare();
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Stops the player and clears its media items.
     * Then it clears currentUrl and puts EmptyState back, even when no player exists.
     */
    public final void reset() {
        ExoPlayer player = this.player;
        if (player != null) {
            // Leaves the player idle with an empty playlist until the next play.
            player.stop();
            player.clearMediaItems();
        }
        this.currentUrl = "";
        this.stateFlow.setValue(EmptyState.instance);
    }

    public PlayerController(final MainActivity mainActivity, final int n) {
        super();
        // Opened once here and read again by TrackUtils on each play.
        settings = mainActivity.getSharedPreferences("pitv_settings", Context.MODE_PRIVATE);
        // n counts seconds, so 5 gives 5000 ms while 2 gives 2000 and is raised to 3000; an n so
        // large that the product overflows comes out negative and also becomes 3000.
        final int n2 = n * 1000;
        // the maximum buffer never drops below three seconds
        final int maxBufferMs = (n2 < 3000) ? 3000 : n2;
        final int minBufferMs = 1500;
        final int bufferForPlaybackMs = 800;
        final int bufferForPlaybackAfterRebufferMs = 1500;
        // The builder checks its first value against its second: both playback thresholds against
        // zero, minBufferMs against both thresholds, and maxBufferMs against minBufferMs. The
        // fixed values and the 3000 ms floor satisfy all of them.
        DefaultAllocator defaultAllocator = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setAllocator(defaultAllocator)
            .setBufferDurationsMs(minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs).build();
        final DefaultHttpDataSource.Factory builder = new DefaultHttpDataSource.Factory();
        builder.setUserAgent(DeviceInfo.userAgent(mainActivity));
        // Lets a redirect switch between http and https; connecting may take up to 10 s and each
        // read up to 15 s.
        builder.setAllowCrossProtocolRedirects(true);
        builder.setConnectTimeoutMs(10000);
        builder.setReadTimeoutMs(15000);
        final ExoPlayer.Builder playerBuilder = new ExoPlayer.Builder(mainActivity);
        playerBuilder.setLoadControl(loadControl);
        final DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(mainActivity).setDataSourceFactory(builder);
        playerBuilder.setMediaSourceFactory(mediaSourceFactory);
        final ExoPlayer exoPlayer = playerBuilder.build();
        exoPlayer.setPlayWhenReady(true);
        // The listener gets both this controller and the player it observes.
        PlayerListener defaultPlayerListener = new PlayerListener(this, exoPlayer, 1);
        exoPlayer.addListener(defaultPlayerListener);

        this.player = exoPlayer;
    }
}
