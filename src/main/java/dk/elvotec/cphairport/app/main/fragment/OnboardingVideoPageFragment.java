/*
 * Plays one onboarding video, given as a raw resource id, on a TextureView. newInstance stores the
 * id in the arguments, and onCreateView reads it back and starts listening for the texture. Once
 * the surface exists, a looping MediaPlayer is built on it and the hidden view fades in. The
 * player is released both when the texture is destroyed and when the view is destroyed, and
 * releasePlayer tolerates repeated calls.
 */
package dk.elvotec.cphairport.app.main.fragment;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import timber.log.Timber;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import melderel.Melderel;

public class OnboardingVideoPageFragment extends Fragment implements TextureView.SurfaceTextureListener {

    private Unbinder unbinder;
    @BindView(R.id.onboarding_video_view) TextureView mVideoView;
    private MediaPlayer mediaPlayer;
    private Surface videoSurface;
    /**
     * Raw video id read from the arguments; it stays 0 if the fragment was created without
     * arguments.
     */
    private int videoResId;

    /**
     * Putting the id in the arguments bundle lets the fragment be recreated later with the same
     * video.
     */
    public static OnboardingVideoPageFragment newInstance(int videoResId) {
        final OnboardingVideoPageFragment fragment = new OnboardingVideoPageFragment();
        final Bundle args = new Bundle();
        args.putInt("arg_video-res", videoResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_onboarding_page_video, container, false);

        final Bundle args = getArguments();
        if (args != null) {
            videoResId = args.getInt("arg_video-res");
        }

        unbinder = ButterKnife.bind(this, view);

        // Set surface texture listener
        mVideoView.setSurfaceTextureListener(this);
        // The view starts fully transparent, so nothing shows until playback begins and the
        // fade-in runs.
        mVideoView.setAlpha(0f);

        return view;
    }

    @Override
    public void onDestroyView() {
        // The player stops before the bindings are cleared, so it does not outlive the view it
        // draws into.
        releasePlayer();

        if (unbinder != null) unbinder.unbind();
        super.onDestroyView();
    }

    // SurfaceTextureListener

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        try {
            // A new texture replaces any player left from an earlier surface. If create fails, it
            // returns null, the next call throws, and the catch below logs the error.
            releasePlayer();

            mediaPlayer = MediaPlayer.create(getContext(), videoResId);
            videoSurface = new Surface(surface);
            mediaPlayer.setSurface(videoSurface);
            mediaPlayer.setLooping(true);
            // Scales the video to fill the view, cropping the edges rather than letterboxing.
            mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();

                    if (mVideoView != null) Melderel.fadeIn().setDuration(1000).startWithViews(mVideoView);
                }
            });
            // create() returns an already prepared player, so playback starts here.
            mediaPlayer.start();
            if (mVideoView != null) Melderel.fadeIn().setDuration(1000).startWithViews(mVideoView);
        } catch (Exception e) {
            Timber.e(e, "Error playing intro video");
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        releasePlayer();
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
        // Returning true tells the TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Nulling the field turns any further calls into no-ops until a new player is created.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
