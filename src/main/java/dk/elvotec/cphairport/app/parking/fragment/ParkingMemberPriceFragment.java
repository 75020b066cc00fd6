/*
 * Shows member and non-member prices for the product chosen in the booking state, with login and
 * reserve buttons. initView takes the first state the listener emits and binds it once: a header
 * with bold markup, a banner, a bullet list split from a translated string, and two DKK prices.
 * Reserve hands the product back to the listener. Login launches the advantage login activity
 * through a result launcher, and a result with data asks the listener to hide loading. The header
 * animation is set up once the scroll view is laid out.
 */
package dk.elvotec.cphairport.app.parking.fragment;

import static com.jakewharton.rxbinding3.view.RxView.clicks;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import butterknife.BindDimen;
import butterknife.BindView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.advantage.activity.AdvantageLoginActivity;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.app.base.widget.ListeningScrollView;
import dk.elvotec.cphairport.model.base.Currency;
import dk.elvotec.cphairport.model.parking.ParkingBookingState;
import dk.elvotec.cphairport.model.parking.ParkingStructuredProduct;
import dk.elvotec.cphairport.util.FormatUtils;
import dk.elvotec.cphairport.util.TypefaceCache;

import androidx.appcompat.content.res.AppCompatResources;

import app.parking.ParkingStructuredProductView;

import app.translations.Translations;

import animation.HeaderAnimator;

import melderel.ViewUtils;

import kotlin.Unit;

import matching.MarkupMatcher;

import styles.StyleRule;
import styles.TypefaceStyle;

import styling.TextStyler;

public class ParkingMemberPriceFragment extends BaseFragment<ParkingStructuredProductView>
{
	@BindView(R.id.parking_member_price_button_reserve)
	TextView mTVButtonReserve;

	@BindView(R.id.parking_member_price_button_login)
	TextView mTVButtonLogin;

	@BindView(R.id.parking_member_price_header)
	TextView mTVHeader;

	@BindView(R.id.parking_member_price_discount_banner)
	TextView mTVDiscountBanner;

	@BindView(R.id.parking_member_price_non_member_price)
	TextView mTVNonMemberPrice;

	@BindView(R.id.parking_member_price_member_price)
	TextView mTVMemberPrice;

	@BindDimen(R.dimen.default_spacing_half)
	int mBulletSpacing;

	@BindDimen(R.dimen.text_bullet_gap)
	int mBulletGap;

	@BindView(R.id.parking_member_price_advantages_bullets)
	LinearLayout mAdvantagesBullets;

	@BindView(R.id.facility_details_header_image)
	ImageView mHeaderImage;

	@BindView(R.id.header_overlay_top)
	View mHeaderOverlayTop;

	@BindView(R.id.header_overlay_bottom)
	View mHeaderOverlayBottom;

	@BindView(R.id.parking_member_price_scroll_view)
	ListeningScrollView mScrollView;

	@BindView(R.id.toolbar_background)
	View mToolbarBackground;

	/**
	 * Created as a field initializer because AndroidX requires result launchers to be registered
	 * before the fragment is started.
	 */
	private final ActivityResultLauncher<AdvantageLoginActivity.LoginContract.ContractArgs> loginResultLauncher = registerForActivityResult(new AdvantageLoginActivity.LoginContract(), this::onLoginResult);

	@Override
	protected void initView(View view, Context context, @Nullable Bundle savedInstanceState, @Nullable Bundle savedViewState)
	{
		// Loading is turned off before the booking state arrives.
		setLoading3(false);
		if (listener != null)
		{
			// firstOrError binds only the first state; later emissions are ignored.
			disposables.add(listener.getState().firstOrError().subscribe(this::bindBookingState));
		}
	}

	@Override
	protected int getLayoutRes()
	{
		return R.layout.fragment_parking_member_price;
	}

	@Override
	public CPHAnalytics.Screen getScreen()
	{
		return CPHAnalytics.Screen.PARKING_PRODUCTS_MEMBER_PRICE;
	}

	private void reserveProduct(ParkingStructuredProduct product, Unit evt)
	{
		if (listener != null)
		{
			// Passes the selected product back to the host.
			listener.showProduct(product, true);
		}
	}

	private void onLoginClicked(Unit evt)
	{
		final AdvantageLoginActivity.LoginContract.ContractArgs args = new AdvantageLoginActivity.LoginContract.ContractArgs(CPHAnalytics.Screen.PARKING_PRODUCTS_MEMBER_LOGIN);
		// The launcher delivers its outcome to onLoginResult.
		loginResultLauncher.launch(args);
	}

	private void animateHeaderOnScroll()
	{
		// The layout callback can fire after the view is destroyed, so the method checks first.
		if (!isViewCreated())
		{
			return;
		}

		final HeaderAnimator animator = new HeaderAnimator(mScrollView);
		final DecelerateInterpolator interpolator = new DecelerateInterpolator();

		// As on the front screen, the range is twice the header height, here the image's.
		final int scrollRange = mHeaderImage.getHeight() * 2;
		animator.setScrollRange(0, scrollRange);

		animator.animate(mHeaderImage)
				.reset()
				.duration(0.5f)
		;

		// The header image fades out over the scroll range.
		animator.animate(mHeaderImage)
				.fromAlpha(1f).toAlpha(0f)
				.start()
		;

		animator.animate(mHeaderOverlayBottom)
				.reset()
				.duration(0.5f)
				.start()
		;

		// The toolbar background fades in between 15% and 35% of the scroll range.
		animator.animate(mToolbarBackground)
				.fromAlpha(0f).toAlpha(1f)
				.fromTranslation(scrollRange * 0.15f).toTranslation(scrollRange * 0.35f)
				.interpolator(interpolator)
		;
	}

	private void onLoginResult(boolean withResult)
	{
		// Only a login that returns with a result hides the host's loading state.
		if (withResult && listener != null)
		{
			listener.hideLoading();
		}
	}

	private void bindBookingState(ParkingBookingState state)
	{
		final Context context = getContext();
		final ParkingStructuredProduct product = state.getSelectedProduct();

		// All three values are required; otherwise nothing is bound and no click handlers are
		// attached.
		if (context != null && product != null && isViewCreated())
		{
			// The click handlers are attached here rather than in initView because reserve needs
			// the product.
			disposables.add(clicks(mTVButtonReserve).subscribe(e -> reserveProduct(product, e)));
			disposables.add(clicks(mTVButtonLogin).subscribe(e -> onLoginClicked(e)));

			Translations translations = Translations.getInstance();

			// The car park name fills the translated format string, and the bold typeface applies
			// to the parts the markup matcher finds.
			TextStyler.getInstance()
					.withRule(StyleRule.builder().matcher(MarkupMatcher.create()).style(TypefaceStyle.create(TypefaceCache.getBold(context))))
					.setText(String.format(
							translations.translateResource(R.string.parking_member_price_header_key, R.string.parking_member_price_header),
							product.getCarParkName()
					), mTVHeader);

			mTVDiscountBanner.setText(product.getBannerText());

			// Bullet icon shown in front of each advantage
			Drawable iconDot = AppCompatResources.getDrawable(context, 2131231011);

			// Without the bullet icon, no advantage bullets are added.
			if (iconDot != null)
			{
				String advantages = translations.translateResource(
						R.string.parking_member_price_advantages_bullets_key,
						R.string.parking_member_price_advantages_bullets
				);

				// Bullets are separated by "[o]" markers
				for (String bullet : advantages.split("\\[o]"))
				{
					// Splitting "[o]A[o]B" gives "", "A" and "B"; empty pieces are skipped, so two
					// bullets result.
					if (!bullet.isEmpty())
					{
						TextView bulletView = new AppCompatTextView(context);

						TextViewCompat.setTextAppearance(bulletView, R.style.Text_Regular_Primary_Medium);

						// Half the spacing above and below each bullet, so adjacent bullets are a
						// full spacing apart.
						int padding = mBulletSpacing / 2;
						bulletView.setPadding(0, padding, 0, padding);

						bulletView.setCompoundDrawablesRelativeWithIntrinsicBounds(iconDot, null, null, null);
						bulletView.setCompoundDrawablePadding(mBulletGap);

						bulletView.setText(bullet);

						// Views are appended, so the list must be bound only once; firstOrError
						// makes sure of that.
						mAdvantagesBullets.addView(bulletView);
					}
				}
			}

			// Prices go in as whole minor units, so 149.5 becomes Math.round(14950.0) = 14950. The
			// member price uses bold as its second typeface.
			mTVMemberPrice.setText(FormatUtils.formatPrice(
					TypefaceCache.getRegular(context), TypefaceCache.getBold(context),
					(int) Math.round(product.getMemberPrice() * 100), Currency.DKK
			));

			// The non-member price uses the regular typeface for both parts.
			mTVNonMemberPrice.setText(FormatUtils.formatPrice(
					TypefaceCache.getRegular(context), TypefaceCache.getRegular(context),
					(int) Math.round(product.getNonMemberPrice() * 100), Currency.DKK
			));

			// The animation reads the header image height, so it waits until layout.
			ViewUtils.runWhenLaidOut(mScrollView, this::animateHeaderOnScroll);
		}
	}
}
