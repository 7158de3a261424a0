/*
 * Relays ExoPlayer events to one of two owners. In mode 0 the owner is a VodPlayerActivity: item
 * changes record the episode as recent and resume saved progress, the end of playback saves
 * progress and closes the screen, and errors skip to the next item or close. In any other mode the
 * owner is a PlayerController, whose stateFlow and labelFlow are updated from playback state,
 * video size and errors, and live streams that fall behind the live window are retried. The owner
 * is cast on each use, so it must match the mode given to the constructor.
 */
package app.actions;

import android.widget.Toast;

import androidx.media3.common.Metadata;

import app.data.AppLog;
import com.cyrifen.pandap2p.VodPlayerActivity;
import com.cyrifen.pandap2p.model.VodEpisode;
import com.cyrifen.pandap2p.model.VodTitle;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.Cue;
import androidx.media3.common.text.CueGroup;
import androidx.media3.exoplayer.ExoPlayer;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import playerstate.EmptyState;
import playerstate.ErrorState;
import playerstate.LoadingState;
import playerstate.PlayerController;
import playerstate.ReadyState;
import app.repo.VodRepository;

import java.util.List;

/**
 * One listener type serves two owners, and mode picks the branch each callback runs. Callbacks
 * with an empty body do nothing in either mode.
 */
public final class PlayerListener implements Player.Listener {
    // 0: owner is a VodPlayerActivity; otherwise owner is a PlayerController
    public final int mode;
    /**
     * Cast to VodPlayerActivity or PlayerController inside each acting callback according to mode;
     * a mismatch fails with ClassCastException at the first such callback.
     */
    public final Object owner;
    /**
     * The player that the callbacks seek, prepare or resume; onVideoSizeChanged and
     * onPlaybackStateChanged never touch it.
     */
    public final ExoPlayer player;

    @Override
    public final void onMediaMetadataChanged(MediaMetadata metadata) {
    }

    @Override
    public final void onPlayerErrorChanged(PlaybackException error) {
    }

    @Override
    public final void onDeviceInfoChanged(DeviceInfo info) {
    }

    @Override
    public final void onIsLoadingChanged(boolean isLoading) {
    }

    @Override
    public final void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public final void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
    }

    @Override
    public final void onTrackSelectionParametersChanged(TrackSelectionParameters params) {
    }

    @Override
    public final void onCues(CueGroup cues) {
    }

    @Override
    public final void onAudioSessionIdChanged(int audioSessionId) {
    }

    @Override
    public final void onMetadata(Metadata metadata) {
    }

    @Override
    public final void onVideoSizeChanged(VideoSize videoSize) {
        // Only the controller mode derives a quality label; the activity mode ignores size
        // changes.
        switch (this.mode) {
            case 0:
                return;
            default:
                Intrinsics.checkNotNullParameter(videoSize, "videoSize");
                int width = videoSize.width;
                int height = videoSize.height;
                // A zero or negative dimension, such as an unknown size, leaves the previous label
                // untouched.
                if (width > 0 && height > 0) {
                    PlayerController playerController = (PlayerController) this.owner;
                    // Labels by height alone, checked from the highest threshold down: 1920x1080
                    // gives 1080p, 3840x2160 gives 4K, and 640x360 falls through every threshold
                    // to the raw string 640x360.
                    playerController.labelFlow.setValue(height >= 2160 ? "4K" : height >= 1080 ? "1080p" : height >= 720 ? "720p" : height >= 480 ? "480p" : width + "x" + height);
                    return;
                }
                return;
        }
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
    }

    @Override
    public final void onRenderedFirstFrame() {
    }

    @Override
    public final void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public final void onCues(List<Cue> cues) {
    }

    @Override
    public final void onMediaItemTransition(MediaItem mediaItem, int reason) {
        switch (this.mode) {
            case 0:
                // Order matters: the title is refreshed and the episode is recorded as recent
                // before any resume seek.
                VodPlayerActivity vodPlayerActivity = (VodPlayerActivity) this.owner;
                vodPlayerActivity.updateTitle();
                VodEpisode episode = vodPlayerActivity.currentEpisode();
                if (episode != null) {
                    VodRepository repo = vodPlayerActivity.repo;
                    // repo and title must be set before the first transition; otherwise the Kotlin
                    // uninitialized-property exception is thrown and nothing is recorded.
                    if (repo == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("repo");
                        throw null;
                    }
                    VodTitle vodTitle = vodPlayerActivity.title;
                    if (vodTitle == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("title");
                        throw null;
                    }
                    // Runs on every transition with a current episode, seek transitions included,
                    // even when no resume follows.
                    repo.addRecent(vodTitle, episode.getId());
                    VodRepository progressRepo = vodPlayerActivity.repo;
                    if (progressRepo != null) {
                        // The pair holds saved position and total duration in the same unit that
                        // seekTo takes, milliseconds, keyed by episode id; null means nothing was
                        // saved.
                        Pair<?, ?> progress = progressRepo.getProgress(episode.getId());
                        // resume saved position unless it is short or the episode was almost finished
                        if (reason != Player.MEDIA_ITEM_TRANSITION_REASON_SEEK && progress != null) {
                            Object duration = progress.getSecond();
                            Number position = (Number) progress.getFirst();
                            // Positions of 10 seconds or less are ignored, so a brief earlier
                            // start plays from the beginning.
                            if (position.longValue() > 10000) {
                                Number total = (Number) duration;
                                // A non-positive total skips the 95% check and resumes; otherwise
                                // with total 3,600,000 the cutoff is 3,420,000, so a saved
                                // 3,500,000 starts at the default position while 1,800,000
                                // resumes.
                                if (total.longValue() <= 0 || position.longValue() < (total.longValue() * 95) / 100) {
                                    this.player.seekTo(position.longValue());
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
    public final void onAvailableCommandsChanged(Player.Commands availableCommands) {
    }

    @Override
    public final void onDeviceVolumeChanged(int volume, boolean muted) {
    }

    @Override
    public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
    }

    @Override
    public final void onTracksChanged(Tracks tracks) {
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        switch (this.mode) {
            case 0:
                VodPlayerActivity vodPlayerActivity = (VodPlayerActivity) this.owner;
                // Only STATE_ENDED acts in this mode; every other state is ignored.
                if (playbackState == Player.STATE_ENDED) {
                    // Progress is saved before finish() is called, while the activity is still
                    // running.
                    vodPlayerActivity.saveProgress(true);
                    Toast.makeText(vodPlayerActivity, "Fim", Toast.LENGTH_SHORT).show();
                    vodPlayerActivity.finish();
                    return;
                }
                return;
            // Maps BUFFERING to LoadingState, READY to ReadyState, and every other state, IDLE and
            // ENDED included, to EmptyState.
            default:
                ((PlayerController) this.owner).stateFlow.setValue(playbackState != Player.STATE_BUFFERING ? playbackState != Player.STATE_READY ? EmptyState.instance : ReadyState.instance : LoadingState.instance);
                return;
        }
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(error, "error");
                // The log keeps both code name and message, while the user sees only the code
                // name.
                AppLog.INSTANCE.error("VodPlayer", "erro VOD: " + error.getErrorCodeName() + " " + error.getMessage(), null);
                VodPlayerActivity vodPlayerActivity = (VodPlayerActivity) this.owner;
                Toast.makeText(vodPlayerActivity, "Falha ao reproduzir: ".concat(error.getErrorCodeName()), Toast.LENGTH_LONG).show();
                ExoPlayer exoPlayer = this.player;
                // move on to the next item if there is one, otherwise close the player
                // An empty timeline counts as having no next item, so the activity closes.
                boolean hasNext = exoPlayer.hasNextMediaItem();
                if (hasNext) {
                    exoPlayer.seekToNextMediaItem();
                    // prepare() is needed after the seek because the failed player sits idle and
                    // would not restart on its own.
                    exoPlayer.prepare();
                } else {
                    // With no next item the activity closes rather than leaving a stalled player
                    // on screen.
                    vodPlayerActivity.finish();
                }
                return;
            default:
                Intrinsics.checkNotNullParameter(error, "error");
                AppLog appLog = AppLog.INSTANCE;
                // The controller's currentUrl is included so the log shows which stream failed.
                appLog.error("PiTvPlayer", "Erro de reprodução em " + ((PlayerController) this.owner).currentUrl + ": " + error.getErrorCodeName() + " " + error.getMessage(), null);
                // 1002: behind the live window, re-sync up to 5 times
                if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW && ((PlayerController) this.owner).liveResyncCount < 5) {
                    PlayerController playerController = (PlayerController) this.owner;
                    // This listener only increments liveResyncCount; once it reaches 5, later
                    // behind-window errors fall through to an ErrorState.
                    playerController.liveResyncCount = playerController.liveResyncCount + 1;
                    appLog.warn("PiTvPlayer", "Atrás da janela ao vivo; re-sincronizando (" + ((PlayerController) this.owner).liveResyncCount + "/5)");
                    // Jumps to the item's default position, which for a live stream is near the
                    // live edge.
                    this.player.seekToDefaultPosition();
                    // These calls run after the seek and return early, so no error state is
                    // published while retries remain.
                    this.player.prepare();
                    this.player.setPlayWhenReady(true);
                    return;
                }
                PlayerController playerController = (PlayerController) this.owner;
                String localizedMessage = error.getLocalizedMessage();
                // A null localized message falls back to a fixed text; the URL rides along in the
                // state so the failing stream is known.
                playerController.stateFlow.setValue(new ErrorState(localizedMessage == null ? "Erro ao reproduzir o vídeo" : localizedMessage, playerController.currentUrl));
                return;
        }
    }

    @Override
    public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
    }

    @Override
    public final void onPlaybackParametersChanged(PlaybackParameters parameters) {
    }

    @Override
    public final void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
    }

    @Override
    public final void onSurfaceSizeChanged(int width, int height) {
    }

    /**
     * mode and owner must agree: mode 0 with a VodPlayerActivity, any other value with a
     * PlayerController.
     */
    public PlayerListener(Object owner, ExoPlayer player, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.player = player;
    }
}
