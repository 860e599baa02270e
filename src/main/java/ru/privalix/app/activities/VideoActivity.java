/*
 * Plays one video, whose address comes from the "video_url" intent extra, in a PlayerView under a
 * toolbar with a back arrow, and finishes at once if that extra is missing or empty. onCreate
 * finds the views and calls playVideo. playVideo pauses any current player, then prepareVideo
 * builds a new ExoPlayer, attaches the media and the view without starting, and playVideo sets
 * play-when-ready. The player field is shared by those methods, the listener and onDestroy, and is
 * set to null after a failure or release. Lifecycle callbacks send signed-out users to login and
 * pair EventBus registration and a Firebase user action across onStart and onStop.
 */
package ru.privalix.app.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.appbar.MaterialToolbar;

import java.util.List;

import ru.privalix.app.R;
import ru.privalix.app.helpers.AnalyticsHelper;
import ru.privalix.app.helpers.ApplicationHelper;
import ru.privalix.app.helpers.AuthHelper;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.helpers.utils.Utils;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;

import org.greenrobot.eventbus.EventBus;

public final class VideoActivity extends AppCompatActivity {

    /**
     * Looked up in setupUI and null-checked wherever it is used, so a layout without it still
     * works.
     */
    private MaterialToolbar toolbar;
    /**
     * Set once in onCreate from the intent; playback gets the address as an argument and never
     * reads this field.
     */
    private String url;
    private PlayerView videoView;

    /**
     * Current player. It is null before prepareVideo, after onDestroy releases it, or after a
     * setup failure, and every use null-checks it.
     */
    private ExoPlayer player;

    /**
     * Back-arrow handler. It finishes the activity, so the user returns to the screen beneath it
     * on the back stack.
     */
    private static final void onNavigationClick(
            VideoActivity this$0, View view
    ) {
        this$0.finish();
    }

    /**
     * Both lookups read the layout set in onCreate, so this must run after setContentView. Toolbar
     * steps are skipped when the id is absent, leaving a screen with no back arrow.
     */
    private final void setupUI() {
        this.videoView = (PlayerView) findViewById(R.id.video);
        this.toolbar = (MaterialToolbar) findViewById(R.id.toolbar);
        MaterialToolbar materialToolbar = this.toolbar;
        if (materialToolbar != null) {
            materialToolbar.setNavigationIcon(R.drawable.ic_back);
        }
        MaterialToolbar materialToolbar2 = this.toolbar;
        if (materialToolbar2 != null) {
            // The anonymous listener only passes the enclosing activity and the view on to the
            // static handler.
            materialToolbar2.setNavigationOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick (View view) {
                    VideoActivity.onNavigationClick(VideoActivity.this, view);
                }
            });
        }
    }

    @Override
    public void onCreate (Bundle bundle) {
        super.onCreate(bundle);
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        supportRequestWindowFeature(1);
        setContentView(R.layout.video);
        setupUI();
        this.url = getIntent().getStringExtra("video_url");
        // A null or empty extra ends the activity without creating a player. For example, "" fails
        // length() > 0, so the code falls through to finish().
        if (this.url != null && this.url.length() > 0) {
            String videoUrl = this.url;
            playVideo(videoUrl);
            return;
        }
        finish();
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        // Stops playback on destroy if the player is currently playing, then releases the player.
        pauseVideo();
        // Releasing frees the player's resources. Nulling the field stops later pauseVideo or
        // listener calls from using the released instance.
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }
    }

    @Override
    public void onPause () {
        super.onPause();
        // Clears the activity held by ApplicationHelper while this screen is paused. onResume sets
        // it back.
        ApplicationHelper instance = ApplicationHelper.Companion.getInstance();
        if (instance != null) {
            instance.setActivity(null);
        }
        Utils.hideKeyboard(this);
    }

    @Override
    public void onResume () {
        super.onResume();
        // A signed-out user is sent to login, and the method returns before the activity is
        // registered or tracked.
        if (!AuthHelper.INSTANCE.isLogged()) {
            NavigationHelper.login(this);
            return;
        }
        ApplicationHelper instance = ApplicationHelper.Companion.getInstance();
        if (instance != null) {
            instance.setActivity(this);
        }
        Utils.hideKeyboard(this);
        // Analytics records the screen under its canonical class name.
        AnalyticsHelper.trackActivity(VideoActivity.class.getCanonicalName());
    }

    @Override
    public void onStart () {
        super.onStart();
        if (!AuthHelper.INSTANCE.isLogged()) {
            NavigationHelper.login(this);
            return;
        }
        try {
            // Exceptions from registration are swallowed, so a failed registration never stops the
            // screen from starting.
            EventBus.getDefault().register(this);
        } catch (Exception unused) {
        }
        // Updates the app index and starts a user action. onStop ends the same action before the
        // superclass stop runs.
        FirebaseAppIndex.getInstance(this).update(AnalyticsHelper.getFirebaseIndexable(this));
        FirebaseUserActions.getInstance(this).start(AnalyticsHelper.getFirebaseAction(this));
    }

    @Override
    public void onStop () {
        FirebaseUserActions.getInstance(this).end(AnalyticsHelper.getFirebaseAction(this));
        super.onStop();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception unused) {
        }
    }

    /**
     * Acts only on a player that reports it is playing. Idle, paused, buffering or ended players
     * are left as they are.
     */
    public final void pauseVideo () {
        boolean isPlaying = false;
        if (this.player != null) {
            Player player;
            player = this.player;
            if (player.isPlaying()) {
                isPlaying = true;
            }
            if (isPlaying) {
                ExoPlayer player3 = this.player;
                if (player3 != null) {
                    // stop drops the player to idle. Clearing play-when-ready and calling prepare
                    // again reloads the media held, so the player is ready but still, and setting
                    // play-when-ready later resumes it.
                    player3.stop();
                }
                ExoPlayer player4 = this.player;
                if (player4 != null) {
                    player4.setPlayWhenReady(false);
                }
                ExoPlayer player5 = this.player;
                if (player5 != null) {
                    player5.prepare();
                }
            }
        }
    }

    /**
     * The pause is applied to the old player before prepareVideo replaces the field with a new
     * one. The state checks below then run on the new player.
     */
    public final void playVideo (String url) {
        pauseVideo();
        prepareVideo(url);

        ExoPlayer player = this.player;
        if (player != null) {
            try {
                // The branches test the player states 1 idle, 2 buffering, 3 ready and 4 ended.
                // For example, a new player after prepare reports 2, gets play-when-ready, and
                // starts once 2.5 s is buffered.
                int state = player.getPlaybackState();
                if (state != 1) {
                    if (state != 2) {
                        if (state != 3) {
                            // Each other state only sets play-when-ready. An ended player first
                            // seeks to position 0 so it plays from the start.
                            if (state == 4) {
                                // playback ended: restart from the beginning
                                ExoPlayer endedPlayer = this.player;
                                if (endedPlayer != null) {
                                    endedPlayer.seekTo(0L);
                                }
                                ExoPlayer restartedPlayer = this.player;
                                if (restartedPlayer != null) {
                                    restartedPlayer.setPlayWhenReady(true);
                                }
                                return;
                            }
                            ExoPlayer otherPlayer = this.player;
                            if (otherPlayer != null) {
                                otherPlayer.setPlayWhenReady(true);
                            }
                            ExoPlayer otherPlayer2 = this.player;
                            if (otherPlayer2 != null) {
                                otherPlayer2.setPlayWhenReady(true);
                            }
                            return;
                        }
                        ExoPlayer readyPlayer = this.player;
                        if (readyPlayer != null) {
                            readyPlayer.setPlayWhenReady(true);
                        }
                        ExoPlayer readyPlayer2 = this.player;
                        if (readyPlayer2 != null) {
                            readyPlayer2.setPlayWhenReady(true);
                        }
                        return;
                    }
                    ExoPlayer bufferingPlayer = this.player;
                    if (bufferingPlayer != null) {
                        bufferingPlayer.setPlayWhenReady(true);
                    }
                    ExoPlayer bufferingPlayer2 = this.player;
                    if (bufferingPlayer2 != null) {
                        bufferingPlayer2.setPlayWhenReady(true);
                    }
                    return;
                }
                ExoPlayer idlePlayer = this.player;
                if (idlePlayer != null) {
                    idlePlayer.setPlayWhenReady(true);
                }
                ExoPlayer idlePlayer2 = this.player;
                if (idlePlayer2 != null) {
                    idlePlayer2.setPlayWhenReady(true);
                }
                return;
            } catch (Exception unused) {
                // A failure here stops the player if it is playing and drops the reference, so
                // later calls find no player.
                pauseVideo();
                this.player = null;
                return;
            }
        }
    }

    public final void prepareVideo (String url) {
        // The adaptive factory lets the selector switch between video qualities as bandwidth
        // changes, within the SD limit set below.
        AdaptiveTrackSelection.Factory meterBuilder = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(this, meterBuilder);
        // Settings are immutable and replaced through builders: the current ones are built upon,
        // limited to SD video and set back.
        trackSelector.setParameters(trackSelector.buildUponParameters().setMaxVideoSizeSd());

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this);
        // Async codec queueing is forced on and extension renderers are off.
        renderersFactory.forceEnableMediaCodecAsynchronousQueueing();
        renderersFactory.setExtensionRendererMode(0);

        // The buffer durations must keep their ordering: playback and rebuffer thresholds at least
        // 0, minBufferMs not below either, and maxBufferMs not below minBufferMs. Min and max buffer
        // are equal at 50 s, so loading holds about 50 s ahead. Playback starts after 2.5 s
        // buffered, or 5 s after a rebuffer.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setBufferDurationsMs(50000, 50000, 2500, 5000).build();

        // The builder is single-use for this player.
        ExoPlayer newPlayer = new ExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
        // Stored before the listener and media are set up, because the listener and the try block
        // below read the player through this field.
        this.player = newPlayer;
        // Every callback is empty except the playback-state and error handlers.
        Player.Listener listener = new Player.Listener() {
            public void onAudioAttributesChanged(AudioAttributes attributes) {
            }

            public void onAudioSessionIdChanged(int sessionId) {
            }

            @Override
            public void onAvailableCommandsChanged(Player.Commands commands) {
            }

            @Override
            public void onCues(CueGroup cueGroup) {
            }

            @Override
            @Deprecated
            public void onCues(List list) {
            }

            public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
            }

            public void onDeviceVolumeChanged(int volume, boolean muted) {
            }

            @Override
            public void onEvents(Player mediaPlayer, Player.Events events) {
            }

            @Override
            public void onIsLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
            }

            @Override
            @Deprecated
            public void onLoadingChanged(boolean isLoading) {
            }

            public void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {
            }

            @Override
            public void onMediaItemTransition(MediaItem mediaItem, int reason) {
            }

            @Override
            public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
            }

            @Override
            public void onMetadata(Metadata metadata) {
            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // Only the ended state is handled. All other state changes are ignored.
                if (playbackState != 4) {
                    return;
                }
                VideoActivity.this.pauseVideo();
            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                // The player is read through the activity's getter, so this sees whatever player
                // is current when the error arrives.
                Player player = VideoActivity.this.getPlayer();
                boolean playing = false;
                if (player != null && player.isPlaying()) {
                    playing = true;
                }
                if (playing) {
                    VideoActivity.this.pauseVideo();
                }
            }

            @Override
            public void onPlayerErrorChanged(PlaybackException error) {
            }

            @Override
            @Deprecated
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            }

            public void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
            }

            @Override
            @Deprecated
            public void onPositionDiscontinuity(int reason) {
            }

            @Override
            public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
            }

            @Override
            public void onRenderedFirstFrame() {
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            public void onSeekBackIncrementChanged(long seekBackIncrementMs) {
            }

            public void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }

            @Override
            public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
            }

            @Override
            public void onSurfaceSizeChanged(int width, int height) {
            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
            }

            public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
            }

            @Override
            public void onTracksChanged(Tracks tracks) {
            }

            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
            }

            public void onVolumeChanged(float volume) {
            }
        };

        newPlayer.addListener(listener);

        // Any exception while attaching media or the view stops the player if it is playing and
        // leaves the field null.
        try {
            Player player = this.player;
            if (player != null) {
                MediaItem.Builder itemBuilder = new MediaItem.Builder();
                // Uri.parse does not validate the string, so a bad address shows up later as a
                // player error, not as an exception here.
                itemBuilder.setUri(Uri.parse(url));
                player.setMediaItem(itemBuilder.build());
            }
            ExoPlayer player3 = this.player;
            if (player3 != null) {
                // The player is prepared with play-when-ready off, so it loads but does not start.
                // playVideo then turns playback on.
                player3.setPlayWhenReady(false);
            }
            ExoPlayer player4 = this.player;
            if (player4 != null) {
                player4.prepare();
            }
            PlayerView playerView = this.videoView;
            if (playerView != null) {
                // Binds the view to the player now held in the field, so the video frames and
                // playback controls appear in it.
                playerView.setPlayer(this.player);
            }
            PlayerView playerView2 = this.videoView;
            if (playerView2 != null) {
                // Keeps the display awake while the player view is shown.
                playerView2.setKeepScreenOn(true);
            }
        } catch (Exception unused) {
            pauseVideo();
            this.player = null;
        }
    }

    /**
     * Used by the listener's error handler. It may return null after release or a failed setup.
     */
    public final ExoPlayer getPlayer () {
        return this.player;
    }

    public final MaterialToolbar getToolbar () {
        return this.toolbar;
    }

    public final String getUrl () {
        return this.url;
    }

    public final PlayerView getVideoView () {
        return this.videoView;
    }

    /**
     * Only assigns the field. The previous player is neither stopped nor released here.
     */
    public final void setPlayer (ExoPlayer player) {
        this.player = player;
    }

    public final void setToolbar (MaterialToolbar toolbar) {
        this.toolbar = toolbar;
    }

    public final void setUrl (String url) {
        this.url = url;
    }

    public final void setVideoView (PlayerView videoView) {
        this.videoView = videoView;
    }
}
