/*
 * Turns values from several flows into changes on the main screen: connection states, resolver
 * events, P2P statistics, player states and aspect-ratio strings each update views, the mdm
 * playerState string or the hybrid resolver, and a sixth mode attaches a lifecycle scope to its
 * lifecycle. Each emission goes through invoke, which calls create to build a fresh instance
 * holding the value in item and then runs invokeSuspend at once with Unit. No branch suspends, so
 * every value is handled fully before invoke returns. Resolver source errors and player errors
 * both end in the resolver's onPlayerFailed, which joins the connection and player paths.
 */
package app.actions;

import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleCoroutineScopeImpl;

import app.hybrid.Connecting;
import app.hybrid.ConnectionState;
import app.hybrid.DelayedFetch;
import app.hybrid.FallbackTriggered;
import app.hybrid.P2PStats;
import app.hybrid.PlaybackReady;
import app.hybrid.Playing;
import app.hybrid.ResolverEvent;
import app.hybrid.SourceError;
import app.hybrid.Stopped;
import com.cyrifen.pandap2p.MainActivity;
import java.util.List;
import java.util.Objects;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;
import playerstate.EmptyState;
import playerstate.ErrorState;
import playerstate.LoadingState;
import playerstate.PlayerState;
import playerstate.ReadyState;

// Coroutine body shared by several flow collectors; kind selects which collector runs.
public final class UiStateCollector extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    /**
     * Selects the branch in create, invokeSuspend and invoke: 0 connection state, 1 resolver
     * event, 2 P2P stats, 3 player state, 4 aspect ratio, and any other value the lifecycle-scope
     * branch.
     */
    public final int kind;
    /**
     * A MainActivity for kinds 0 to 4 and a LifecycleCoroutineScopeImpl otherwise; each branch
     * casts it without checking.
     */
    public final Object owner;
    /**
     * The value being handled, set only by create on the new instance, so each emission keeps its
     * own reference.
     */
    public Object item;
    /**
     * The arity 2 passed to the superclass matches Function2: the emitted value plus the
     * continuation.
     */
    public UiStateCollector(final Object owner, final kotlin.coroutines.Continuation continuation, final int kind) {
        super(2, continuation);
        this.kind = kind;
        this.owner = owner;
    }
    @Override
    public final kotlin.coroutines.Continuation create(final Object value, final kotlin.coroutines.Continuation continuation) {
        switch (kind) {
            case 0 -> {
                final kotlin.coroutines.Continuation completion = continuation;
                var activity = (MainActivity) owner;
                final UiStateCollector collector = new UiStateCollector(activity, completion, 0);
                collector.item = value;
                return collector;
            }
            case 1 -> {
                final kotlin.coroutines.Continuation completion = continuation;
                var activity = (MainActivity) owner;
                final UiStateCollector collector = new UiStateCollector(activity, completion, 1);
                collector.item = value;
                return collector;
            }
            case 2 -> {
                final kotlin.coroutines.Continuation completion = continuation;
                var activity = (MainActivity) owner;
                final UiStateCollector collector = new UiStateCollector(activity, completion, 2);
                collector.item = value;
                return collector;
            }
            case 3 -> {
                final kotlin.coroutines.Continuation completion = continuation;
                var activity = (MainActivity) owner;
                final UiStateCollector collector = new UiStateCollector(activity, completion, 3);
                collector.item = value;
                return collector;
            }
            case 4 -> {
                final kotlin.coroutines.Continuation completion = continuation;
                var activity = (MainActivity) owner;
                final UiStateCollector collector = new UiStateCollector(activity, completion, 4);
                collector.item = value;
                return collector;
            }
            default -> {
                final kotlin.coroutines.Continuation completion = continuation;
                var lifecycleScope = (LifecycleCoroutineScopeImpl) owner;
                final UiStateCollector collector = new UiStateCollector(lifecycleScope, completion, 5);
                collector.item = value;
                return collector;
            }
        }
    }
    @Override
    public final Object invokeSuspend(final Object result) {
        // Each branch first rethrows a failed result, reads item as its expected type and returns
        // Unit; no branch suspends.
        switch (kind) {
            case 0 -> {
                kotlin.ResultKt.throwOnFailure(result);
                final var state = (ConnectionState) item;
                // Connecting shows the loading overlay and hides the error one. A message
                // "Conectando", attempt 2 and total 3 read
                // "Conectando (2/3)".
                if (state instanceof Connecting) {
                    var activity = (MainActivity) owner;
                    var loadingView = activity.layoutLoading;
                    loadingView.setVisibility(View.VISIBLE);
                    var errorView = activity.layoutError;
                    errorView.setVisibility(View.GONE);
                    var statusView = activity.tvLoadingStatus;
                    StringBuilder statusText = new StringBuilder();
                    statusText.append(((Connecting) state).message);
                    statusText.append(" (");
                    statusText.append(((Connecting) state).attempt);
                    statusText.append('/');
                    statusText.append(((Connecting) state).total);
                    statusText.append(')');
                    statusView.setText(statusText.toString());
                    // tvP2PStats is also written by PlaybackReady and by the P2P stats branch, so
                    // whichever runs last decides its text.
                    var statsView = activity.tvP2PStats;
                    statsView.setText("⚡ " + ((Connecting) state).sourceName);
                    var mdm = activity.mdm;
                    mdm.playerState = "connecting";
                } else {
                    // PlaybackReady starts playback but leaves the loading overlay visible; branch
                    // 3 hides it when the player reports ReadyState.
                    if (state instanceof PlaybackReady) {
                        var activity = (MainActivity) owner;
                        var statsView = activity.tvP2PStats;
                        statsView.setText("⚡ " + ((PlaybackReady) state).sourceProtocol);
                        var playerController = activity.piTvPlayer;
                        final String url = ((PlaybackReady) state).playbackUrl;
                        playerController.play(url);
                    } else {
                        if (state instanceof FallbackTriggered) {
                            var activity = (MainActivity) owner;
                            // For example fromSource A, reason timeout and toSource B give "A
                            // falhou (timeout). Tentando B...".
                            final String message = ((FallbackTriggered) state).fromSource + " falhou (" + ((FallbackTriggered) state).reason + "). Tentando " + ((FallbackTriggered) state).toSource + "...";
                            var toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            // This is the hybrid ErrorState, a different type from the playerstate
                            // ErrorState handled in branch 3; showError gets its message and the
                            // mdm state becomes error.
                            if (state instanceof app.hybrid.ErrorState) {
                                var activity = (MainActivity) owner;
                                activity.showError(((app.hybrid.ErrorState) state).message);
                                var mdm = activity.mdm;
                                mdm.playerState = "error";
                            } else if (!(state instanceof Stopped)) {
                                throw new kotlin.NoWhenBranchMatchedException();
                            }
                        }
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
            case 1 -> {
                var activity = (MainActivity) owner;
                kotlin.ResultKt.throwOnFailure(result);
                var event = (ResolverEvent) item;
                if (event instanceof Playing) {
                    var resolver = activity.hybridResolver;
                    final String playbackUrl = ((Playing) event).playbackUrl;
                    final String rawSource = ((Playing) event).rawSource;
                    // Ignore events from a source other than the currently selected one.
                    if (rawSource.length() > 0) {
                        final List sources = resolver.sources;
                        // getOrNull returns null when sourceIndex is outside sources, and then no
                        // non-empty rawSource can match, so the event is dropped. With sources
                        // [(a, …), (b, …)] and sourceIndex 1, only rawSource b gets through.
                        final kotlin.Pair current = (kotlin.Pair) CollectionsKt.getOrNull(sources, resolver.sourceIndex);
                        if (!rawSource.equals(current != null ? (String) current.getFirst() : null)) {
                            return kotlin.Unit.INSTANCE;
                        }
                    }
                    var connectJob = resolver.connectJob;
                    // The pending connect attempt is cancelled once the current source reports
                    // playback, even when the URL is unchanged.
                    if (connectJob != null) connectJob.cancel(null);
                    // The generation is read here so the delayed fetch receives the value current
                    // at event time rather than a later one.
                    final int savedGeneration = resolver.generation;
                    // A repeated Playing event with the same URL stops here, so it neither resets
                    // retryCount nor restarts the fetch.
                    if (!Objects.equals(resolver.localUrl, playbackUrl)) {
                        resolver.localUrl = playbackUrl;
                        resolver.retryCount = 0;
                        final Job retryJob = resolver.retryJob;
                        if (retryJob != null) retryJob.cancel(null);
                        // The earlier delayed fetch is cancelled before the new one is launched
                        // into the resolver's own scope.
                        resolver.retryJob = BuildersKt.launch(resolver.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                                (scope, cont) -> new DelayedFetch(resolver, playbackUrl, savedGeneration).fetchAfterDelay(cont));
                    }
                } else if (event instanceof SourceError) {
                    // A SourceError with an empty rawSource is ignored outright, whereas a Playing
                    // event with an empty rawSource skips the source check and is accepted.
                    final String rawSource = ((SourceError) event).rawSource;
                    if (rawSource.length() > 0) {
                        var resolver = activity.hybridResolver;
                        final String errorMessage = ((SourceError) event).message;
                        // Ignore errors from a source other than the currently selected one.
                        if (rawSource.length() > 0) {
                            final List sources = resolver.sources;
                            final kotlin.Pair current = (kotlin.Pair) CollectionsKt.getOrNull(sources, resolver.sourceIndex);
                            if (!rawSource.equals(current != null ? (String) current.getFirst() : null)) {
                                return kotlin.Unit.INSTANCE;
                            }
                        }
                        var connectJob = resolver.connectJob;
                        if (connectJob != null) connectJob.cancel(null);
                        // Clearing localUrl makes the next Playing event differ even with the
                        // previous URL, so it relaunches the fetch; retryCount is set to 4 before
                        // onPlayerFailed runs.
                        resolver.localUrl = null;
                        resolver.retryCount = 4;
                        resolver.onPlayerFailed(errorMessage);
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
            case 2 -> {
                kotlin.ResultKt.throwOnFailure(result);
                final var stats = (P2PStats) item;
                var activity = (MainActivity) owner;
                var settings = activity.settings;
                // show_stats defaults to true, so statistics show until the preference is turned
                // off.
                if (settings.prefs.getBoolean("show_stats", true)) {
                    final int peers = stats.peers;
                    final int bufferPercent = stats.bufferPercent;
                    final int downloadKbps = stats.downloadKbps;
                    // A sample with all three counts at zero leaves the previous text in place.
                    if (peers > 0 || downloadKbps > 0 || bufferPercent > 0) {
                        // downloadKbps over 1000 gives Mb/s with one decimal: 2500 reads 2.5; the
                        // default locale picks the decimal separator.
                        final String speedText = String.format("%.1f", Float.valueOf(downloadKbps / 1000.0F));
                        var statsView = activity.tvP2PStats;
                        // Example: 3 peers, 2500 kbps and buffer 80 read "⚡ P2P | 3 peers | 2.5
                        // Mb/s | buffer 80%".
                        statsView.setText("⚡ P2P | " + stats.peers + " peers | " + speedText + " Mb/s | buffer " + bufferPercent + '%');
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
            case 3 -> {
                kotlin.ResultKt.throwOnFailure(result);
                var state = (PlayerState) item;
                // LoadingState shows the overlay without hiding the error layout and sets the mdm
                // state to buffering.
                if (state instanceof LoadingState) {
                    var activity = (MainActivity) owner;
                    var loadingView = activity.layoutLoading;
                    loadingView.setVisibility(View.VISIBLE);
                    var statusView = activity.tvLoadingStatus;
                    statusView.setText("Carregando vídeo...");
                    var mdm = activity.mdm;
                    mdm.playerState = "buffering";
                } else {
                    // ReadyState is the only branch here that hides both the loading and the error
                    // layout.
                    if (state instanceof ReadyState) {
                        var activity = (MainActivity) owner;
                        var loadingView = activity.layoutLoading;
                        loadingView.setVisibility(View.GONE);
                        var errorView = activity.layoutError;
                        errorView.setVisibility(View.GONE);
                        var mdm = activity.mdm;
                        mdm.playerState = "playing";
                    } else {
                        // A player error reaches the resolver through the same onPlayerFailed call
                        // that a SourceError uses.
                        if (state instanceof ErrorState) {
                            var activity = (MainActivity) owner;
                            var mdm = activity.mdm;
                            mdm.playerState = "error";
                            var resolver = ((MainActivity) owner).hybridResolver;
                            resolver.onPlayerFailed(((ErrorState) state).message);
                        } else if (!(state instanceof EmptyState)) {
                            throw new kotlin.NoWhenBranchMatchedException();
                        }
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
            case 4 -> {
                var activity = (MainActivity) owner;
                kotlin.ResultKt.throwOnFailure(result);
                final String ratio = (String) item;
                // Auto leaves the button text as it is.
                if (!ratio.equals("Auto")) {
                    var aspectButton = activity.btnAspectRatio;
                    StringBuilder label = new StringBuilder("\uD83D\uDCD0 ");
                    var playerController = activity.piTvPlayer;
                    // The label is the escaped prefix, the second element of the resize mode at
                    // selectedIndex, a middle dot and the ratio; a mode name Fit and ratio 16:9
                    // append "Fit · 16:9". selectedIndex must lie within resizeModes or get
                    // throws.
                    label.append((String) ((kotlin.Pair) playerController.resizeModes.get(playerController.selectedIndex)).getSecond());
                    label.append(" · ");
                    label.append(ratio);
                    aspectButton.setText(label.toString());
                }
                return kotlin.Unit.INSTANCE;
            }
            default -> {
                kotlin.ResultKt.throwOnFailure(result);
                // item is the coroutine's receiver scope; its Job is the one cancelled below.
                var scope = (kotlinx.coroutines.CoroutineScope) item;
                var lifecycleScope = (LifecycleCoroutineScopeImpl) owner;
                final Lifecycle lifecycle = lifecycleScope.getLifecycle$lifecycle_runtime_ktx_release();
                // Register the scope as observer once the lifecycle is initialized, otherwise cancel its job.
                if (lifecycle.getCurrentState().compareTo(Lifecycle.State.INITIALIZED) >= 0) {
                    lifecycle.addObserver(lifecycleScope);
                } else {
                    var job = scope.getCoroutineContext().get(Job.Key);
                    if (job != null) {
                        job.cancel(null);
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
        }
    }
    @Override
    public final Object invoke(final Object value, final Object continuation) {
        switch (kind) {
            case 0 -> {
                final var state = (ConnectionState) value;
                final var completion = (kotlin.coroutines.Continuation) continuation;
                final UiStateCollector collector = (UiStateCollector) create(state, completion);
                final kotlin.Unit unit = kotlin.Unit.INSTANCE;
                // invokeSuspend runs directly on the caller's thread; its result is discarded and
                // Unit returned, which matches because no branch suspends.
                collector.invokeSuspend(unit);
                return unit;
            }
            case 1 -> {
                final var event = (ResolverEvent) value;
                final var completion = (kotlin.coroutines.Continuation) continuation;
                final UiStateCollector collector = (UiStateCollector) create(event, completion);
                final kotlin.Unit unit = kotlin.Unit.INSTANCE;
                collector.invokeSuspend(unit);
                return unit;
            }
            case 2 -> {
                final var stats = (P2PStats) value;
                final var completion = (kotlin.coroutines.Continuation) continuation;
                final UiStateCollector collector = (UiStateCollector) create(stats, completion);
                final kotlin.Unit unit = kotlin.Unit.INSTANCE;
                collector.invokeSuspend(unit);
                return unit;
            }
            case 3 -> {
                final var state = (PlayerState) value;
                final var completion = (kotlin.coroutines.Continuation) continuation;
                final UiStateCollector collector = (UiStateCollector) create(state, completion);
                final kotlin.Unit unit = kotlin.Unit.INSTANCE;
                collector.invokeSuspend(unit);
                return unit;
            }
            case 4 -> {
                final var ratio = (String) value;
                final var completion = (kotlin.coroutines.Continuation) continuation;
                final UiStateCollector collector = (UiStateCollector) create(ratio, completion);
                final kotlin.Unit unit = kotlin.Unit.INSTANCE;
                collector.invokeSuspend(unit);
                return unit;
            }
            default -> {
                // For kind 5 the value is the CoroutineScope that the lifecycle branch reads from
                // item.
                final var scope = (kotlinx.coroutines.CoroutineScope) value;
                final var completion = (kotlin.coroutines.Continuation) continuation;
                final UiStateCollector collector = (UiStateCollector) create(scope, completion);
                final kotlin.Unit unit = kotlin.Unit.INSTANCE;
                collector.invokeSuspend(unit);
                return unit;
            }
        }
    }
}
