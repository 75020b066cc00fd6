/*
 * Shows a two-button prompt over a blurred background inside the shop flow. Yes asks the attached
 * callbacks to go back, while No only pops this prompt. The container starts invisible, and
 * startExitAnimation and completeExitAnimation animate its groups with Melderel.
 */
package dk.elvotec.cphairport.app.shop.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import melderel.Melderel;

import butterknife.BindView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseBlurFragment;

public class ShopDestinationPromptFragment extends BaseShopFragment<BaseBlurFragment.BlurSource> {
    // ----------------------------------------------------------------------------------- View(s)

    @BindView(R.id.shop_destination_prompt_button_yes)
    Button mBtnYes;
    @BindView(R.id.shop_destination_prompt_button_no)
    Button mBtnNo;

    @BindView(R.id.shop_destination_prompt_container)
    ViewGroup mContainer;

    // -------------------------------------------------------------------------------- BaseFragment

    @Override
    protected void initView(View target, Context context, Bundle state, Bundle args) {
        mBtnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // callbacks may be null when nothing is attached; the tap is then ignored.
                if (callbacks != null) {
                    callbacks.goBack();
                }
            }
        });

        mBtnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes only this prompt, unlike Yes, which leaves through callbacks.goBack().
                popFragment();
            }
        });

        // Kept hidden until an animation shows it, so the buttons don't flash before the animation
        // starts.
        mContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void startExitAnimation() {
        // Animates the container's groups with scaleIn, each step delayed by 40 after the previous
        // one.
        Melderel.scaleIn().setStepDelay(40).startWithGroups(mContainer);
    }

    @Override
    protected void completeExitAnimation() {
        // scaleOut runs reversed and leaves the container INVISIBLE at the end, the same state
        // initView sets.
        Melderel.scaleOut()
                .setStepDelay(40)
                .reverse()
                .setEndVisibility(View.INVISIBLE)
                .startWithGroups(mContainer);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_shop_destination_prompt;
    }
}
