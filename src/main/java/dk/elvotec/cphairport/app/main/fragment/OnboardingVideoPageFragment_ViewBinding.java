/*
 * Binds OnboardingVideoPageFragment's TextureView from its inflated layout and clears it again in
 * unbind, which throws if called twice.
 */
package dk.elvotec.cphairport.app.main.fragment;

import android.view.TextureView;
import android.view.View;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import butterknife.internal.Utils;

public class OnboardingVideoPageFragment_ViewBinding implements Unbinder {
    private OnboardingVideoPageFragment target;

    public OnboardingVideoPageFragment_ViewBinding(OnboardingVideoPageFragment target, View source) {
        this.target = target;

        // Throws if the layout lacks the id or if the view is not a TextureView.
        target.mVideoView = Utils.findRequiredViewAsType(source, R.id.onboarding_video_view, "field 'mVideoView'", TextureView.class);
    }

    @Override
    public void unbind() {
        OnboardingVideoPageFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mVideoView = null;
    }
}
