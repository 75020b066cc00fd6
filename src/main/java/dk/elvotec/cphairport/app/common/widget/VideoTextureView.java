/*
 * Plays a raw video resource on the view's surface texture, scaled to fill with cropping, and
 * fades the view in once playback starts. Playback needs a resumed lifecycle, a resource id and an
 * existing surface texture. Resume events, surface creation and setVideoResources each call
 * startPlayback, so whichever of them completes the set starts the player. The player and its
 * Surface are released on destroy, when the surface is lost and before every restart.
 */
package dk.elvotec.cphairport.app.common.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.animation.DecelerateInterpolator;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import logging.Logger2;

public class VideoTextureView extends TextureView implements TextureView.SurfaceTextureListener, LifecycleObserver {

    private SurfaceTexture surfaceTexture;
    private MediaPlayer mediaPlayer;
    private Surface videoSurface;
    private Lifecycle lifecycle;
    private int videoResId;
    private boolean loop = true;

    public VideoTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setSurfaceTextureListener(this);
        // The view stays hidden until the first playback fades it in; alpha is not reset on
        // release, so a later restart shows at full opacity at once.
        setAlpha(0);
    }

    private void startPlayback() {
        if (canPlay()) {
            try {
                // Releasing first keeps a restart, for example after a second resume, from leaving
                // the previous player running.
                releasePlayer();
                mediaPlayer = MediaPlayer.create(getContext(), videoResId);

                // The Surface wraps the current texture and is released together with the player.
                videoSurface = new Surface(surfaceTexture);
                mediaPlayer.setSurface(videoSurface);
                mediaPlayer.setLooping(loop);
                mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                mediaPlayer.setOnPreparedListener(this::onPrepared);
                // MediaPlayer.create returns an already prepared player, so start it directly.
                onPrepared(mediaPlayer);
            } catch (Exception ex) {
                // Any failure while creating or starting the player is logged, and the view keeps
                // its current alpha.
                Logger2.error(ex, "Error playing video");
            }
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
    }

    private void fadeIn() {
        animate()
                .alpha(1)
                .setDuration(1000)
                .setInterpolator(new DecelerateInterpolator());
    }

    private boolean canPlay() {
        // Each condition is set along a different path, and each of those paths calls
        // startPlayback.
        return lifecycle != null && lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED) && videoResId != 0 && surfaceTexture != null;
    }

    private void onPrepared(MediaPlayer mp) {
        mp.start();
        fadeIn();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy() {
        releasePlayer();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onResume() {
        startPlayback();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
        surfaceTexture = st;
        startPlayback();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        releasePlayer();
        surfaceTexture = null;
        // Returning true lets the TextureView release the SurfaceTexture itself once the player
        // has let go of it.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public void setLifecycle(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
        // Adding an observer replays events up to the current state, so a lifecycle that is
        // already resumed calls onResume at once and may start playback.
        this.lifecycle.addObserver(this);
    }

    public void setLoop(boolean loop) {
        this.loop = loop;

        if (mediaPlayer != null) {
            // Also applied to the running player, so the change takes effect without a restart.
            mediaPlayer.setLooping(loop);
        }
    }

    public void setVideoResources(int videoResId) {
        // A new id restarts playback when the other conditions hold; an id of 0 never plays.
        this.videoResId = videoResId;
        startPlayback();
    }
}
