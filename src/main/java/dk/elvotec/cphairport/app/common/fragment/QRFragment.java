/*
 * Full-screen QR viewer that grows a QR code out of a small on-screen thumbnail. initView reads
 * the QR text and the thumbnail's size and screen position, optionally inflates extra content and
 * fills its TextViews, hides every view, and schedules animateQrFromStart for after layout. That
 * method places the full-size image over the thumbnail and records both poses. startExitAnimation
 * moves the image to its laid-out pose and raises screen brightness, while completeExitAnimation
 * sends it back to the thumbnail, fades it out and restores brightness.
 */
package dk.elvotec.cphairport.app.common.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseBlurFragment;
import dk.elvotec.cphairport.util.QrCodeGenerator;
import dk.elvotec.cphairport.util.SerializableSparseArray;

import melderel.Melderel;
import melderel.ViewUtils;

import logging.Logger2;

public class QRFragment extends BaseBlurFragment<BaseBlurFragment.BlurSource>
{
	@BindView(R.id.qr_background)
	View mBackground;

	@BindView(R.id.qr_image)
	ImageView mIVQR;

	@BindView(R.id.qr_close)
	ImageButton mBtnClose;

	@BindView(R.id.qr_content)
	ConstraintLayout mContentView;

	/**
	 * startX and startY hold the image's laid-out position; targetX, targetY and targetScale
	 * describe the thumbnail pose it starts and ends in.
	 */
	private int startX;
	private int startY;
	private int targetX;
	private int targetY;
	private float targetScale;

	@Override
	protected int getLayoutRes()
	{
		return R.layout.fragment_qr;
	}

	@Override
	protected void initView(View v, Context context, Bundle args, Bundle state)
	{
		if (args != null)
		{
			final String qrString = args.getString("arg_qr-string");
			final int startSize = args.getInt("arg_qr-start-size");
			final int startScreenX = args.getInt("arg_qr-start-x");
			final int startScreenY = args.getInt("arg_qr-start-y");
			final int contentLayout = args.getInt("arg_content-layout");
			// Deferred because the image's width and screen location are only known after layout.
			ViewUtils.runAfterLayout(v, () -> startQrAnimation(qrString, startSize, startScreenX, startScreenY));

			if (contentLayout != 0)
			{
				final LayoutInflater inflater = LayoutInflater.from(context);
				inflater.inflate(contentLayout, mContentView);

				// Maps view ids inside the inflated content to strings; ids not found there are
				// skipped.
				final SparseArray contentValues
						= (SerializableSparseArray) args.getSerializable("arg_content-values");
				if (contentValues != null)
				{
					for (int i = 0; i < contentValues.size(); i++)
					{
						int key = contentValues.keyAt(i);
						String value = (String) contentValues.get(key);
						final TextView tv = mContentView.findViewById(key);
						if (tv != null)
							tv.setText(value);
					}
				}
			}
		}

		mBtnClose.setOnClickListener(b -> onCloseClicked(b));

		// All four views start hidden and are revealed by the animations.
		mBackground.setVisibility(View.INVISIBLE);
		mIVQR.setVisibility(View.INVISIBLE);
		mBtnClose.setVisibility(View.INVISIBLE);
		mContentView.setVisibility(View.INVISIBLE);
	}

	private void startQrAnimation(String qrString, int startSize, int startScreenX, int startScreenY)
	{
		animateQrFromStart(qrString, startSize, startScreenX, startScreenY);
	}

	private void onCloseClicked(View b)
	{
		popFragment();
	}

	@Override
	protected void startExitAnimation()
	{
		// Moves the image from the thumbnail pose to its laid-out position at full scale, while
		// the surrounding views scale in 50 ms apart.
		mIVQR.setVisibility(View.VISIBLE);
		mIVQR.animate()
				.x(startX)
				.y(startY)
				.scaleX(1.f)
				.scaleY(1.f)
				.setInterpolator(new DecelerateInterpolator());

		Melderel.scaleIn()
				.setStepDelay(50)
				.startWithViews(mBackground, mBtnClose, mContentView);

		// Sets the window to full brightness while the QR code is shown.
		setBrightnessFull();
	}

	@Override
	protected void completeExitAnimation()
	{
		mIVQR.animate()
				.x(targetX)
				.y(targetY)
				.scaleX(targetScale)
				.scaleY(targetScale)
				.setInterpolator(new DecelerateInterpolator())
				.withEndAction(() -> hideQrView());

		Melderel.scaleOut()
				.setStepDelay(50)
				.reverse()
				.setEndVisibility(View.INVISIBLE)
				.startWithViews(mBackground, mBtnClose, mContentView);

		// Brightness goes back to the system setting as the viewer closes.
		restoreBrightness();
	}

	private void hideQrView()
	{
		// The end action can run after unbind has nulled mIVQR; the fade is skipped in that case.
		if (mIVQR != null)
			Melderel.fadeOut().startWithViews(mIVQR);
	}

	private void animateQrFromStart(String qrString, int startQrSize, int startQrX, int startQrY)
	{
		// The post-layout callback may arrive after the view is gone.
		if (!isViewCreated())
			return;

		final int targetSize = mIVQR.getWidth();
		// Example: a 600 px image and a 120 px thumbnail give a scale of 0.2.
		targetScale = (float) startQrSize / (float) targetSize;

		startX = (int) mIVQR.getX();
		startY = (int) mIVQR.getY();

		final int[] viewPos = new int[2];
		mIVQR.getLocationOnScreen(viewPos);

		// Difference between the thumbnail's screen position and the image's. Example: an image at
		// screen (60, 400) with layout position (60, 300) and a thumbnail at (900, 1500) gives
		// deltas of 840 and 1100, so the target pose is (900, 1400).
		final int deltaX = startQrX - viewPos[0];
		final int deltaY = startQrY - viewPos[1];

		targetX = startX + deltaX;
		targetY = startY + deltaY;

		mIVQR.setX(targetX);
		mIVQR.setY(targetY);
		// A top-left pivot keeps the scaled image's corner on the thumbnail's corner.
		mIVQR.setPivotX(0);
		mIVQR.setPivotY(0);
		mIVQR.setScaleX(targetScale);
		mIVQR.setScaleY(targetScale);

		// The bitmap is rendered at the full laid-out width so it stays sharp when scaled up.
		final Bitmap bmp = QrCodeGenerator.createQrBitmap(qrString, targetSize);
		mIVQR.setImageBitmap(bmp);

		Logger2.debug("init: %d, %d, %d, %d, %f", targetX, targetY, startX, startY, targetScale);
	}

	private void setBrightnessFull()
	{
		setScreenBrightness(1f);
	}

	private void restoreBrightness()
	{
		setScreenBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
	}

	private void setScreenBrightness(float value)
	{
		// Does nothing if the fragment is detached or has no window; the attributes must be set
		// back on the window to take effect.
		final Activity handler = getActivity();
		if (handler != null)
		{
			final Window window = handler.getWindow();
			if (window != null)
			{
				final WindowManager.LayoutParams layout = window.getAttributes();
				layout.screenBrightness = value;
				window.setAttributes(layout);
			}
		}
	}
}
