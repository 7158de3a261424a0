package app.actions;

import android.widget.Toast;

import androidx.media3.common.Metadata;

import app.data.AppLog;
import com.cyrifen.pandap2p.VodPlayerActivity;
import com.cyrifen.pandap2p.model.VodEpisode;
import com.cyrifen.pandap2p.model.VodTitle;
import e1.a0_2;
import e1.e0_2;
import e1.f0_2;
import e1.g0_2;
import e1.h0_2;
import e1.i0;
import e1.j0_2;
import e1.o0_2;
import e1.t0_2;
import e1.v0_2;
import e1.y0_2;
import e1.y_2;
import g1.c_2;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import app.player.z_2;
import playerstate.EmptyState;
import playerstate.ErrorState;
import playerstate.LoadingState;
import playerstate.PlayerController;
import playerstate.ReadyState;
import app.repo.VodRepository;

import java.util.List;

/**
 * One listener type serves two owners, and mode picks the branch each callback runs. Callbacks
 * that only read mode do nothing in either mode.
 */
public final class PlayerListener implements i0 {
    // 0: owner is a VodPlayerActivity; otherwise owner is a PlayerController
    public final int mode;
    /**
     * Each branch casts this to the type that matches mode. If mode and owner don't match, the
     * first callback that uses owner throws ClassCastException.
     */
    public final Object owner;
    public final z_2 player;

    private final void handleCues(c_2 cues) {
    }

    private final void handleTextCues(List<c_2> list) {
    }

    private final void handlePositionInfo(h0_2 events) {
    }

    private final void handleSeekPosition(h0_2 events) {
    }

    private final void handleLoading(boolean enabled) {
    }

    private final void handlePlaying(boolean enabled) {
    }

    private final void handleShuffle(boolean enabled) {
    }

    private final void handleDeviceMuted(boolean enabled) {
    }

    private final void handleMediaItemTransition(y_2 mediaItem, int i) {
    }

    private final void handleMediaMetadata(a0_2 metadata) {
    }

    private final void handlePlaylistMetadata(a0_2 metadata) {
    }

    private final void handleMetadata(Metadata metadata) {
    }

    private final void handleStaticMetadata(Metadata metadata) {
    }

    private final void handlePlaybackSuppression(int i, boolean enabled) {
    }

    private final void handlePlayWhenReady(int i, boolean enabled) {
    }

    private final void handlePlaybackParameters(f0_2 parameters) {
    }

    private final void handleSpeed(f0_2 parameters) {
    }

    private final void handleRepeatMode(int i) {
    }

    private final void handleAudioSessionId(int i) {
    }

    private final void handlePlaybackError(e0_2 error) {
    }

    private final void handleErrorDetail(e0_2 error) {
    }

    private final void handleDeviceVolume(int i, boolean enabled) {
    }

    private final void handleDeviceVolumeChange(int i, boolean enabled) {
    }

    private final void handlePositionChange(int i, j0_2 oldPosition, j0_2 newPosition) {
    }

    private final void handleSeekAdvance(int i, j0_2 oldPosition, j0_2 newPosition) {
    }

    private final void handleAvailableCommands() {
    }

    private final void handleTrackSelection(g0_2 params) {
    }

    private final void handleTimelineRefresh() {
    }

    private final void handlePlaybackState(int i) {
    }

    private final void handleRepeatState(int i) {
    }

    private final void handleTrackInfo(g0_2 params) {
    }

    private final void handleSkipSilence(boolean enabled) {
    }

    private final void handleCueOverlay(c_2 cues) {
    }

    private final void handleVideoFrame(boolean enabled) {
    }

    private final void handleRenderedFirstFrame(boolean enabled) {
    }

    private final void handleSurfaceReady(boolean enabled) {
    }

    private final void handleVideoSize(int width, int height) {
    }

    private final void handleSurfaceSize(int width, int height) {
    }

    private final void handleSeekBack(int i) {
    }

    private final void handleSeekForward(int i) {
    }

    private final void handleAudioAttributes(t0_2 tracks) {
    }

    private final void handleAudioQuality(t0_2 tracks) {
    }

    private final void handleDeviceInfo(v0_2 info) {
    }

    private final void handleMuteState(v0_2 info) {
    }

    private final void handleVideoSizeChange(y0_2 videoSize) {
    }

    private final void handleCueList(List<c_2> list) {
    }

    @Override
    public final void A(a0_2 metadata) {
        int mode = this.mode;
    }

    @Override
    public final void C(e0_2 error) {
        int mode = this.mode;
    }

    @Override
    public final void D(v0_2 info) {
        int mode = this.mode;
    }

    @Override
    public final void F(boolean enabled) {
        int mode = this.mode;
    }

    @Override
    public final void a(int i) {
        int mode = this.mode;
    }

    @Override
    public final void b(int i) {
        int mode = this.mode;
    }

    @Override
    public final void c(g0_2 params) {
        int mode = this.mode;
    }

    @Override
    public final void d(c_2 cues) {
        int mode = this.mode;
    }

    @Override
    public final void f(int i) {
        int mode = this.mode;
    }

    @Override
    public final void g(Metadata metadata) {
        int mode = this.mode;
    }

    @Override
    public final void j(y0_2 videoSize) {
        // Only the controller mode reports a quality label. Activity mode ignores size changes.
        switch (this.mode) {
            case 0:
                return;
            default:
                Intrinsics.checkNotNullParameter(videoSize, "videoSize");
                int width = videoSize.a;
                int height = videoSize.b;
                // If either dimension is zero or negative, the previous label stays.
                if (width > 0 && height > 0) {
                    PlayerController playerController = (PlayerController) this.owner;
                    // Height alone sets the label. For example, 1920x1080 gives "1080p", 3840x2160
                    // gives "4K", and 640x360 falls through to "640x360".
                    playerController.videoQuality.g(height >= 2160 ? "4K" : height >= 1080 ? "1080p" : height >= 720 ? "720p" : height >= 480 ? "480p" : width + "x" + height);
                    return;
                }
                return;
        }
    }

    @Override
    public final void k(boolean enabled) {
        int mode = this.mode;
    }

    @Override
    public final void l() {
        int mode = this.mode;
    }

    @Override
    public final void m(boolean enabled) {
        int mode = this.mode;
    }

    @Override
    public final void n(List list) {
        int mode = this.mode;
    }

    @Override
    public final void o(y_2 mediaItem, int i) {
        // In activity mode, every item change refreshes the title, records the episode as recent
        // and may resume saved progress. Controller mode ignores item changes.
        switch (this.mode) {
            case 0:
                VodPlayerActivity vodPlayerActivity = (VodPlayerActivity) this.owner;
                vodPlayerActivity.updateTitle();
                VodEpisode episode = vodPlayerActivity.currentEpisode();
                // With no current episode, nothing is recorded or resumed.
                if (episode != null) {
                    VodRepository repo = vodPlayerActivity.repo;
                    // repo and title must be set before playback starts; otherwise this throws the
                    // Kotlin uninitialized-property exception.
                    if (repo == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("repo");
                        throw null;
                    }
                    VodTitle vodTitle = vodPlayerActivity.title;
                    if (vodTitle == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("title");
                        throw null;
                    }
                    // The title is recorded before the progress lookup, so it counts as recent
                    // even when nothing is resumed.
                    repo.addRecentTitle(vodTitle, episode.getId());
                    VodRepository repo2 = vodPlayerActivity.repo;
                    if (repo2 != null) {
                        Pair<?, ?> progress = repo2.getProgress(episode.getId());
                        // resume saved position unless it is short or the episode was almost finished
                        if (i != 2 && progress != null) {
                            Object duration = progress.getSecond();
                            Number position = (Number) progress.getFirst();
                            // Only positions above 10000 are resumed.
                            if (position.longValue() > 10000) {
                                Number total = (Number) duration;
                                // A total of zero or less skips the 95% check. With a total of
                                // 60000 the cutoff is 57000, so a saved 58000 is not resumed but
                                // 40000 is.
                                if (total.longValue() <= 0 || position.longValue() < (total.longValue() * 95) / 100) {
                                    this.player.m(5, position.longValue());
                                }
                            }
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("repo");
                        throw null;
                    }
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void p(h0_2 events) {
        int mode = this.mode;
    }

    @Override
    public final void q(int i, boolean enabled) {
        int mode = this.mode;
    }

    @Override
    public final void r(int i, boolean enabled) {
        int mode = this.mode;
    }

    @Override
    public final void s(t0_2 tracks) {
        int mode = this.mode;
    }

    @Override
    public final void t(int i) {
        // Activity mode reacts only to state 4. Controller mode maps 2 to loading, 3 to ready, and
        // every other value to empty.
        switch (this.mode) {
            case 0:
                VodPlayerActivity vodPlayerActivity = (VodPlayerActivity) this.owner;
                if (i == 4) {
                    // Progress is saved before finish() so the write happens while the activity is
                    // still open. Toast length 0 is the short duration.
                    vodPlayerActivity.saveProgress(true);
                    Toast.makeText(vodPlayerActivity, "Fim", 0).show();
                    vodPlayerActivity.finish();
                    return;
                }
                return;
            default:
                ((PlayerController) this.owner).state.g(i != 2 ? i != 3 ? EmptyState.INSTANCE : ReadyState.INSTANCE : LoadingState.INSTANCE);
                return;
        }
    }

    @Override
    public final void u(e0_2 error) {
        int nextIndex = 0;
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(error, "error");
                // Both the log and the long toast (length 1) come before the decision to advance
                // or close.
                AppLog.INSTANCE.error("VodPlayer", "erro VOD: " + error.a() + " " + error.getMessage(), null);
                VodPlayerActivity vodPlayerActivity = (VodPlayerActivity) this.owner;
                Toast.makeText(vodPlayerActivity, "Falha ao reproduzir: ".concat(error.a()), 1).show();
                z_2 exoPlayer = this.player;
                // move on to the next item if there is one, otherwise close the player
                o0_2 currentTimeline = exoPlayer.C();
                // An empty timeline counts as having no next item, so the activity closes.
                if (currentTimeline.p()) {
                    nextIndex = -1;
                } else {
                    int currentWindowIndex = exoPlayer.z();
                    exoPlayer.e0();
                    int repeatMode = exoPlayer.S;
                    // Repeat value 1 is replaced by 0 before the lookup; every other value is
                    // passed through unchanged.
                    if (repeatMode == 1) {
                        repeatMode = 0;
                    }
                    exoPlayer.e0();
                    nextIndex = currentTimeline.e(currentWindowIndex, repeatMode, exoPlayer.T);
                }
                // -1 from the lookup means no next item.
                boolean hasNext = nextIndex != -1;
                if (hasNext) {
                    // The next index is computed again from the current timeline right before it
                    // is used.
                    o0_2 currentTimeline2 = exoPlayer.C();
                    if (currentTimeline2.p()) {
                        nextIndex = -1;
                    } else {
                        int currentWindowIndex2 = exoPlayer.z();
                        exoPlayer.e0();
                        int repeatMode2 = exoPlayer.S;
                        if (repeatMode2 == 1) {
                            repeatMode2 = 0;
                        }
                        exoPlayer.e0();
                        nextIndex = currentTimeline2.e(currentWindowIndex2, repeatMode2, exoPlayer.T);
                    }
                    // If this second lookup finds no next item, the path at c() is taken instead
                    // of closing.
                    if (nextIndex == -1) {
                        exoPlayer.c();
                    } else if (nextIndex == exoPlayer.z()) {
                        exoPlayer.l(-9223372036854775807L, exoPlayer.z(), true);
                    } else {
                        exoPlayer.l(-9223372036854775807L, nextIndex, false);
                    }
                } else {
                    vodPlayerActivity.finish();
                }
                return;
            default:
                Intrinsics.checkNotNullParameter(error, "error");
                AppLog appLog = AppLog.INSTANCE;
                appLog.error("PiTvPlayer", "Erro de reprodução em " + ((PlayerController) this.owner).currentUrl + ": " + error.a() + " " + error.getMessage(), null);
                // 1002: behind the live window, re-sync up to 5 times
                if (error.m == 1002 && ((PlayerController) this.owner).pendingIndex < 5) {
                    PlayerController playerController = (PlayerController) this.owner;
                    // The counter is incremented before logging, so the message reads 1/5 through
                    // 5/5.
                    playerController.pendingIndex = playerController.pendingIndex + 1;
                    appLog.warn("PiTvPlayer", "Atrás da janela ao vivo; re-sincronizando (" + ((PlayerController) this.owner).pendingIndex + "/5)");
                    z_2 livePlayer = this.player;
                    livePlayer.l(-9223372036854775807L, livePlayer.z(), false);
                    // These calls run after the call at l() and return early, so no error state is
                    // published while retries remain.
                    this.player.O();
                    this.player.V(true);
                    return;
                }
                PlayerController playerController2 = (PlayerController) this.owner;
                // A null localized message falls back to a fixed text. The failing URL is kept in
                // the state either way.
                String localizedMessage = error.getLocalizedMessage();
                playerController2.state.g(new ErrorState(localizedMessage == null ? "Erro ao reproduzir o vídeo" : localizedMessage, playerController2.currentUrl));
                return;
        }
    }

    @Override
    public final void v(int i, j0_2 oldPosition, j0_2 newPosition) {
        int mode = this.mode;
    }

    @Override
    public final void x(f0_2 parameters) {
        int mode = this.mode;
    }

    @Override
    public final void y(boolean enabled) {
        int mode = this.mode;
    }

    @Override
    public final void z(int width, int height) {
        int mode = this.mode;
    }

    /**
     * A mode of 0 expects a VodPlayerActivity owner. Any other value expects a PlayerController.
     */
    public PlayerListener(Object owner, z_2 player, int i) {
        this.mode = i;
        this.owner = owner;
        this.player = player;
    }
}
