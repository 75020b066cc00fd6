/*
 * Full-screen notice shown over a blurred background when the connection is lost. Every direct
 * child of the root starts invisible. startExitAnimation scales the title and text in one after
 * the other, and completeExitAnimation scales them out in reverse and leaves them invisible.
 */
package dk.elvotec.cphairport.app.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.base.fragment.BaseBlurFragment;

import melderel.Melderel;

public class ConnectionLostFragment extends BaseBlurFragment<BaseBlurFragment.BlurSource>
{
	@BindView(R.id.connection_lost_title)
	TextView mTVTitle;

	@BindView(R.id.connection_lost_text)
	TextView mTVText;

	@Override
	public boolean handleBack()
	{
		// Returns true on every call, with no condition on state.
		return true;
	}

	@Override
	public CPHAnalytics.Screen getScreen()
	{
		return dk.elvotec.cphairport.analytics.CPHAnalytics.Screen.CONNECTION_LOST;
	}

	@Override
	protected int getLayoutRes()
	{
		return R.layout.fragment_connection_lost;
	}

	@Override
	protected void initView(View v, Context context, Bundle args, Bundle state)
	{
		// Assumes the root view is a ViewGroup; only its direct children are hidden, and the two
		// animations later reveal the title and text.
		final ViewGroup container = (ViewGroup) v;
		for (int i = 0; i < container.getChildCount(); ++i)
			container.getChildAt(i).setVisibility(View.INVISIBLE);
	}

	@Override
	protected void startExitAnimation()
	{
		// Title first, then text, 50 ms apart.
		Melderel.scaleIn()
				.setStepDelay(50)
				.addViews(mTVTitle, mTVText)
				.start();
	}

	@Override
	protected void completeExitAnimation()
	{
		Melderel
				.scaleOut()
				.setStepDelay(50)
				.setEndVisibility(View.INVISIBLE)
				.reverse()
				.addViews(mTVTitle, mTVText)
				.start();
	}
}
