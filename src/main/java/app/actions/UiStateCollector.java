package app.actions;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.LifecycleCoroutineScopeImpl;

import app.data.AppLog;
import app.data.SettingsStore;
import app.hybrid.Connecting;
import app.hybrid.ConnectionState;
import app.hybrid.DelayedFetch;
import app.hybrid.FallbackTriggered;
import app.hybrid.HybridResolver;
import app.hybrid.P2PStats;
import app.hybrid.PlaybackReady;
import app.hybrid.Playing;
import app.hybrid.ResolverEvent;
import app.hybrid.SourceError;
import app.hybrid.Stopped;
import app.mdm.MdmClient;
import com.cyrifen.pandap2p.MainActivity;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import playerstate.EmptyState;
import playerstate.ErrorState;
import playerstate.LoadingState;
import playerstate.PlayerController;
import playerstate.PlayerState;
import playerstate.ReadyState;

// Coroutine body shared by several flow collectors; kind selects which collector runs.
public final class UiStateCollector extends ha.j_2 implements na.p_2 {
    /**
     * Values 0 to 4 expect owner to be a MainActivity. Any other value expects a
     * LifecycleCoroutineScopeImpl and is treated as kind 5.
     */
    public final int kind;
    public final Object owner;
    public Object item;
    public UiStateCollector(final Object owner, final fa.c_2 continuation, final int kind) {
        super(2, continuation);
        this.kind = kind;
        this.owner = owner;
    }
    @Override
    public final fa.c_2 c(final fa.c_2 continuation, final Object value) {
        switch (kind) {
            case 0 -> {
                final fa.c_2 completion = continuation;
                var activity = (MainActivity) owner;
                final UiStateCollector collector = new UiStateCollector(activity, completion, 0);
                collector.item = value;
                return collector;
            }
            case 1 -> {
                final fa.c_2 completion = continuation;
                var activity = (MainActivity) owner;
                final UiStateCollector collector = new UiStateCollector(activity, completion, 1);
                collector.item = value;
                return collector;
            }
            case 2 -> {
                final fa.c_2 completion = continuation;
                var activity = (MainActivity) owner;
                final UiStateCollector collector = new UiStateCollector(activity, completion, 2);
                collector.item = value;
                return collector;
            }
            case 3 -> {
                final fa.c_2 completion = continuation;
                var activity = (MainActivity) owner;
                final UiStateCollector collector = new UiStateCollector(activity, completion, 3);
                collector.item = value;
                return collector;
            }
            case 4 -> {
                final fa.c_2 completion = continuation;
                var activity = (MainActivity) owner;
                final UiStateCollector collector = new UiStateCollector(activity, completion, 4);
                collector.item = value;
                return collector;
            }
            default -> {
                final fa.c_2 completion = continuation;
                var lifecycleScope = (LifecycleCoroutineScopeImpl) owner;
                final UiStateCollector collector = new UiStateCollector(lifecycleScope, completion, 5);
                collector.item = value;
                return collector;
            }
        }
    }
    @Override
    public final Object d(final Object result) {
        switch (kind) {
            case 0 -> {
                e4.a_2.T(result);
                final var state = (ConnectionState) item;
                // Connecting shows the loading overlay and hides the error one, since 0 and 8 are
                // View.VISIBLE and View.GONE. A message "Conectando", attempt 2 and total 3 read
                // "Conectando (2/3)".
                if (state instanceof Connecting) {
                    var activity = (MainActivity) owner;
                    var loadingView = (View) activity.layoutLoading;
                    loadingView.setVisibility(0);
                    var errorView = (View) activity.layoutError;
                    errorView.setVisibility(8);
                    var statusView = (TextView) activity.tvLoadingStatus;
                    StringBuilder statusText = new StringBuilder();
                    statusText.append(((Connecting) state).message);
                    statusText.append(" (");
                    statusText.append(((Connecting) state).attempt);
                    statusText.append('/');
                    statusText.append(((Connecting) state).total);
                    statusText.append(')');
                    statusView.setText(statusText.toString());
                    var statsView = (TextView) activity.tvP2PStats;
                    statsView.setText("⚡ " + ((Connecting) state).sourceName);
                    var mdm = (MdmClient) activity.mdm;
                    mdm.playerState = "connecting";
                } else {
                    if (state instanceof PlaybackReady) {
                        var activity = (MainActivity) owner;
                        var statsView = (TextView) activity.tvP2PStats;
                        statsView.setText("⚡ " + ((PlaybackReady) state).sourceProtocol);
                        var playerController = (PlayerController) activity.piTvPlayer;
                        final String url = ((PlaybackReady) state).playbackUrl;
                        final l1.z_2 player = playerController.player;
                        // With no player, the ready URL is dropped without any state change or
                        // log.
                        if (player != null) {
                            playerController.currentUrl = url;
                            // The label is reset to "Auto" and LoadingState is emitted before
                            // playback starts, so observers see loading for the new URL rather
                            // than the previous one.
                            playerController.pendingIndex = 0;
                            playerController.labelFlow.g("Auto");
                            playerController.stateFlow.g(LoadingState.INSTANCE);
                            AppLog.INSTANCE.info("PiTvPlayer", "play(" + url + ")");
                            // Builds a single media item for the URL and starts playback from the beginning.
                            final Uri mediaUri = Uri.parse(url);
                            final int mediaItemConstant = e1.y_2.g;
                            final e1.q_2 clippingBuilder = new e1.q_2();
                            final l8.g0_2 listDefault = l8.i0.n;
                            final l8.z0_2 emptyItems = l8.z0_2.q;
                            final List emptyList = Collections.EMPTY_LIST;
                            final l8.z0_2 emptyImmutableList = l8.z0_2.q;
                            final e1.t_2 liveBuilder = new e1.t_2();
                            final e1.w_2 requestMetadata = e1.w_2.a;
                            final e1.v_2 localConfig = mediaUri != null
                                    ? new e1.v_2(mediaUri, null, null, emptyList, emptyImmutableList, -9223372036854775807L)
                                    : null;
                            final l8.z0_2 mediaItems = l8.i0.t(new e1.y_2("", new e1.s_2(clippingBuilder), localConfig,
                                    new e1.u_2(liveBuilder), e1.a0_2.y, requestMetadata));
                            player.e0();
                            final ArrayList sources = player.u(mediaItems);
                            player.e0();
                            player.T(sources, -1, -9223372036854775807L, true);
                            player.O();
                            player.V(true);
                        }
                    } else {
                        if (state instanceof FallbackTriggered) {
                            var activity = (MainActivity) owner;
                            // A fromSource "A", reason "timeout" and toSource "B" give "A falhou
                            // (timeout). Tentando B...". The 0 passed to makeText is
                            // Toast.LENGTH_SHORT.
                            final String message = ((FallbackTriggered) state).fromSource + " falhou (" + ((FallbackTriggered) state).reason + "). Tentando " + ((FallbackTriggered) state).toSource + "...";
                            var toast = Toast.makeText(activity, message, 0);
                            toast.show();
                        } else {
                            // This is the resolver's ErrorState, not the player's ErrorState
                            // handled by kind 3.
                            if (state instanceof app.hybrid.ErrorState) {
                                var activity = (MainActivity) owner;
                                activity.showError(((app.hybrid.ErrorState) state).message);
                                var mdm = (MdmClient) activity.mdm;
                                mdm.playerState = "error";
                            } else if (!(state instanceof Stopped)) {
                                throw new a4.c_2();
                            }
                        }
                    }
                }
                return ca.k_2.a;
            }
            case 1 -> {
                var activity = (MainActivity) owner;
                e4.a_2.T(result);
                var event = (ResolverEvent) item;
                if (event instanceof Playing) {
                    var resolver = (HybridResolver) activity.hybridResolver;
                    final String playbackUrl = ((Playing) event).playbackUrl;
                    final String rawSource = ((Playing) event).rawSource;
                    // Ignore events from a source other than the currently selected one.
                    if (rawSource.length() > 0) {
                        final List sources = resolver.sources;
                        final ca.e_2 current = (ca.e_2) da.j_2.h0(resolver.sourceIndex, sources);
                        if (!rawSource.equals(current != null ? (String) current.m : null)) {
                            return ca.k_2.a;
                        }
                    }
                    // The pending connect attempt is cancelled even when the URL matches, because
                    // a Playing event settles the connection.
                    var connectJob = (wa.s0) resolver.connectJob;
                    if (connectJob != null) connectJob.c(null);
                    // The generation is read now and handed to the delayed fetch, so the fetch
                    // carries the value current when it was scheduled.
                    final int savedGeneration = resolver.generation;
                    // A repeat of the same URL leaves the running retry job and retryCount alone.
                    // A new URL resets retryCount and cancels the old job before scheduling
                    // another.
                    if (!Objects.equals(resolver.localUrl, playbackUrl)) {
                        resolver.localUrl = playbackUrl;
                        resolver.retryCount = 0;
                        final wa.s0 retryJob = resolver.retryJob;
                        if (retryJob != null) retryJob.c(null);
                        resolver.retryJob = wa.s_2.i(resolver.scope, null, new DelayedFetch(resolver, playbackUrl, savedGeneration, null), 3);
                    }
                } else if (event instanceof SourceError) {
                    final String rawSource = ((SourceError) event).rawSource;
                    // Unlike Playing, a SourceError with an empty rawSource is dropped entirely.
                    if (rawSource.length() > 0) {
                        var resolver = (HybridResolver) activity.hybridResolver;
                        final String errorMessage = ((SourceError) event).message;
                        // Ignore errors from a source other than the currently selected one.
                        if (rawSource.length() > 0) {
                            final List sources = resolver.sources;
                            final ca.e_2 current = (ca.e_2) da.j_2.h0(resolver.sourceIndex, sources);
                            if (!rawSource.equals(current != null ? (String) current.m : null)) {
                                return ca.k_2.a;
                            }
                        }
                        var connectJob = (wa.s0) resolver.connectJob;
                        if (connectJob != null) connectJob.c(null);
                        // localUrl is cleared so a later Playing event, even one with the same
                        // URL, schedules a fresh fetch.
                        resolver.localUrl = null;
                        resolver.retryCount = 4;
                        resolver.onPlayerFailed(errorMessage);
                    }
                }
                return ca.k_2.a;
            }
            case 2 -> {
                e4.a_2.T(result);
                final var stats = (P2PStats) item;
                var activity = (MainActivity) owner;
                var settings = (SettingsStore) activity.settings;
                // Stats show by default when "show_stats" has never been saved.
                if (settings.prefs.getBoolean("show_stats", true)) {
                    final int peers = stats.peers;
                    final int bufferPercent = stats.bufferPercent;
                    final int downloadKbps = stats.downloadKbps;
                    // An all-zero sample leaves the previous text in place, for example the source
                    // name set by Connecting.
                    if (peers > 0 || downloadKbps > 0 || bufferPercent > 0) {
                        // downloadKbps 2500 gives "2.5". String.format uses the default locale, so
                        // the separator may be a comma: "⚡ P2P | 3 peers | 2.5 Mb/s | buffer 40%".
                        final String speedText = String.format("%.1f", Float.valueOf(downloadKbps / 1000.0F));
                        var statsView = (TextView) activity.tvP2PStats;
                        statsView.setText("⚡ P2P | " + stats.peers + " peers | " + speedText + " Mb/s | buffer " + bufferPercent + '%');
                    }
                }
                return ca.k_2.a;
            }
            case 3 -> {
                e4.a_2.T(result);
                var state = (PlayerState) item;
                // Loading shows the overlay but leaves the error layout as it is. Only ReadyState
                // hides both.
                if (state instanceof LoadingState) {
                    var activity = (MainActivity) owner;
                    var loadingView = (View) activity.layoutLoading;
                    loadingView.setVisibility(0);
                    var statusView = (TextView) activity.tvLoadingStatus;
                    statusView.setText("Carregando vídeo...");
                    var mdm = (MdmClient) activity.mdm;
                    mdm.playerState = "buffering";
                } else {
                    if (state instanceof ReadyState) {
                        var activity = (MainActivity) owner;
                        var loadingView = (View) activity.layoutLoading;
                        loadingView.setVisibility(8);
                        var errorView = (View) activity.layoutError;
                        errorView.setVisibility(8);
                        var mdm = (MdmClient) activity.mdm;
                        mdm.playerState = "playing";
                    } else {
                        // A player error is handed to the resolver rather than shown here. The
                        // overlay and error views are left unchanged.
                        if (state instanceof ErrorState) {
                            var activity = (MainActivity) owner;
                            var mdm = (MdmClient) activity.mdm;
                            mdm.playerState = "error";
                            var resolver = (HybridResolver) ((MainActivity) owner).hybridResolver;
                            resolver.onPlayerFailed(((ErrorState) state).message);
                        } else if (!(state instanceof EmptyState)) {
                            throw new a4.c_2();
                        }
                    }
                }
                return ca.k_2.a;
            }
            case 4 -> {
                var activity = (MainActivity) owner;
                e4.a_2.T(result);
                final String ratio = (String) item;
                // "Auto" leaves the button text unchanged. Otherwise the text is the icon, the
                // selected resize mode's label, " · ", and the ratio.
                if (!ratio.equals("Auto")) {
                    var aspectButton = (TextView) activity.btnAspectRatio;
                    StringBuilder label = new StringBuilder("\uD83D\uDCD0 ");
                    var playerController = (PlayerController) activity.piTvPlayer;
                    // selectedIndex must be a valid index into resizeModes, or List.get throws.
                    label.append((String) ((ca.e_2) playerController.resizeModes.get(playerController.selectedIndex)).n);
                    label.append(" · ");
                    label.append(ratio);
                    aspectButton.setText(label.toString());
                }
                return ca.k_2.a;
            }
            default -> {
                e4.a_2.T(result);
                var scope = (wa.q_2) item;
                var lifecycleScope = (LifecycleCoroutineScopeImpl) owner;
                final androidx.lifecycle.o_2 lifecycle = lifecycleScope.m;
                // Register the scope as observer once the lifecycle is initialized, otherwise cancel its job.
                if (((androidx.lifecycle.v_2) lifecycle).d.compareTo(androidx.lifecycle.n_2.INITIALIZED) >= 0) {
                    lifecycle.a(lifecycleScope);
                } else {
                    // If the scope's context holds no job, there is nothing to cancel.
                    var job = (wa.l0_2) scope.f().i(wa.p_2.n);
                    if (job != null) {
                        job.c(null);
                    }
                }
                return ca.k_2.a;
            }
        }
    }
    @Override
    public final Object a(final Object value, final Object continuation) {
        switch (kind) {
            case 0 -> {
                final var state = (ConnectionState) value;
                final var completion = (fa.c_2) continuation;
                final UiStateCollector collector = (UiStateCollector) c(completion, state);
                final ca.k_2 unit = ca.k_2.a;
                collector.d(unit);
                return unit;
            }
            case 1 -> {
                final var event = (ResolverEvent) value;
                final var completion = (fa.c_2) continuation;
                final UiStateCollector collector = (UiStateCollector) c(completion, event);
                final ca.k_2 unit = ca.k_2.a;
                collector.d(unit);
                return unit;
            }
            case 2 -> {
                final var stats = (P2PStats) value;
                final var completion = (fa.c_2) continuation;
                final UiStateCollector collector = (UiStateCollector) c(completion, stats);
                final ca.k_2 unit = ca.k_2.a;
                collector.d(unit);
                return unit;
            }
            case 3 -> {
                final var state = (PlayerState) value;
                final var completion = (fa.c_2) continuation;
                final UiStateCollector collector = (UiStateCollector) c(completion, state);
                final ca.k_2 unit = ca.k_2.a;
                collector.d(unit);
                return unit;
            }
            case 4 -> {
                final var ratio = (String) value;
                final var completion = (fa.c_2) continuation;
                final UiStateCollector collector = (UiStateCollector) c(completion, ratio);
                final ca.k_2 unit = ca.k_2.a;
                collector.d(unit);
                return unit;
            }
            default -> {
                final var scope = (wa.q_2) value;
                final var completion = (fa.c_2) continuation;
                final UiStateCollector collector = (UiStateCollector) c(completion, scope);
                final ca.k_2 unit = ca.k_2.a;
                collector.d(unit);
                return unit;
            }
        }
    }
}
