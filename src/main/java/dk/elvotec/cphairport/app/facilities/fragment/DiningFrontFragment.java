/*
 * Builds the dining landing screen: three category tiles whose clicks open a list screen, and a
 * search button that opens a search screen. initView hides the content group, subscribes to the
 * shared merchant stream and wires every click; all subscriptions go into the inherited
 * disposables. When merchants arrive, onMerchantsLoaded reveals the content. It shows the
 * order-food tile group only when there are grab merchants. It plays the entry animation once, on
 * the first reveal. Navigation passes a MerchantSource to the target fragment under the
 * "presenter" argument key.
 */
package dk.elvotec.cphairport.app.facilities.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.BindView;

import app.merchants.MerchantRepository;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.model.merchants.CPHMerchants;
import dk.elvotec.cphairport.model.merchants.Merchant;
import dk.elvotec.cphairport.model.merchants.MerchantConstants;

import app.fragment.AboutView;
import app.fragment.FragmentCallback;

import app.facilities.FacilityListFragment;

import view.ViewExtensionsKt;

import java.util.ArrayList;
import java.util.List;

import com.jakewharton.rxbinding3.view.RxView;

import melderel.Melderel;

import kotlin.Unit;

import app.guide.DiningListProvider;
import app.guide.DiningSearchProvider;
import app.guide.MerchantSource;

public class DiningFrontFragment extends BaseFragment<FragmentCallback> implements AboutView
{
	@BindView(R.id.toolbar_search_btn)
	ImageButton mBtnSearch;

	@BindView(R.id.dining_content_group)
	Group mGroupContent;

	@BindView(R.id.dining_restaurants_image)
	ImageView mIVRestaurantsImage;
	@BindView(R.id.dining_restaurants_icon)
	ImageView mIVRestaurantsIcon;
	@BindView(R.id.dining_restaurants_text)
	TextView mTVRestaurantsText;

	@BindView(R.id.dining_cafes_image)
	ImageView mIVCafesImage;
	@BindView(R.id.dining_cafes_icon)
	ImageView mIVCafesIcon;
	@BindView(R.id.dining_cafes_text)
	TextView mTVCafesText;

	@BindView(R.id.dining_order_food_image)
	ImageView mIVOrderFoodImage;
	@BindView(R.id.dining_order_food_icon)
	ImageView mIVOrderFoodIcon;
	@BindView(R.id.dining_order_food_text)
	TextView mTVOrderFoodText;
	@BindView(R.id.dining_order_food_grab)
	View mIVOrderFoodGrabIcon;

	@BindView(R.id.dining_order_food_group)
	Group mGroupOrderFood;

	private void animateCategories()
	{
		// Animation can be requested after the view is gone, when the bound view fields have been
		// cleared to null by the view binding.
		if (!isViewCreated())
		{
			return;
		}

		// The first list holds the large images, which scale in, stepped at 100. The second holds
		// the icons and texts, which slide in, stepped at 75 after a start delay of 100.
		final List<View> mViewList1 = new ArrayList<>();
		mViewList1.add(mIVRestaurantsImage);
		mViewList1.add(mIVCafesImage);

		final List<View> mViewList2 = new ArrayList<>();
		mViewList2.add(mIVRestaurantsIcon);
		mViewList2.add(mIVCafesIcon);
		mViewList2.add(mTVRestaurantsText);
		mViewList2.add(mTVCafesText);

		// Order-food views join only when their group is visible. With grab merchants, that is 3
		// images and 7 small views; without them, 2 and 4.
		if (mGroupOrderFood.getVisibility() == View.VISIBLE)
		{
			mViewList1.add(mIVOrderFoodImage);
			mViewList2.add(mIVOrderFoodIcon);
			mViewList2.add(mTVOrderFoodText);
			mViewList2.add(mIVOrderFoodGrabIcon);
		}

		Melderel.scaleIn().setScale(1.05f).setStepDelay(100).setInterpolator(new DecelerateInterpolator(1.5f)).startWithViewCollection(mViewList1);
		Melderel.slideIn().setStepDelay(75).setStartDelay(100).setInterpolator(new DecelerateInterpolator(1.5f)).startWithViewCollection(mViewList2);
	}

	private void onSearchClicked(Unit ev)
	{
		openSearch();
	}

	private void onRestaurantsClicked(Unit ev)
	{
		openRestaurants();
	}

	private void onCafesClicked(Unit ev)
	{
		openBarsCafes();
	}

	private void onOrderFoodClicked(Unit ev)
	{
		openGrab();
	}

	private void onAnimationRequested(Unit v)
	{
		animateCategories();
	}

	private void onMerchantsLoaded(View view, CPHMerchants merchants)
	{
		// Read before the view check, so a merchants object without a grab list fails here even
		// when the view is gone.
		final List<Merchant> mGrabMerchants = merchants.getGrabMerchants();

		if (isViewCreated())
		{
			// True only on the first delivery, because initView sets the group INVISIBLE and this
			// method only ever makes it VISIBLE.
			final boolean isHidden = mGroupContent.getVisibility() != View.VISIBLE;

			mGroupContent.setVisibility(View.VISIBLE);
			// An empty grab list removes the whole order-food tile. animateCategories reads this
			// same visibility to decide what to animate.
			mGroupOrderFood.setVisibility(mGrabMerchants.isEmpty() ? View.GONE : View.VISIBLE);

			// Animate the categories only the first time the content is shown
			if (isHidden) {
				// firstElement limits the animation to a single run, triggered by the first event
				// the view emits, not immediately.
				disposables.add(ViewExtensionsKt.getViewEvents(view).firstElement().subscribe(this::onAnimationRequested));
			}
		}
	}

	/**
	 * Static helper that routes stream errors to the fragment's reportError.
	 */
	private static void showError(final DiningFrontFragment inst, Throwable t)
	{
		inst.reportError(t);
	}

	private void openBarsCafes()
	{
		final DiningListProvider presenter = new DiningListProvider(MerchantConstants.DiningGroup.BARS_CAFES);

		navigateWithPresenter(presenter);
	}

	private void openGrab()
	{
		final DiningListProvider provider = new DiningListProvider(MerchantConstants.DiningGroup.GRAB);

		navigateWithPresenter(provider);
	}

	private void openRestaurants()
	{
		final DiningListProvider presenter = new DiningListProvider(MerchantConstants.DiningGroup.RESTAURANTS);

		navigateWithPresenter(presenter);
	}

	/**
	 * Uses the same "presenter" key as the category tiles, but targets the search fragment.
	 */
	private void openSearch()
	{
		final DiningSearchProvider presenter = new DiningSearchProvider();

		getNavigator()
				.beginNavigation()
				.toFragment(FacilitySearchFragment.class)
				.openWithArgument("presenter", presenter);
	}

	/**
	 * Shared by all three category tiles. Only the dining group inside the provider differs, so
	 * the list fragment needs the MerchantSource under the "presenter" key.
	 */
	private void navigateWithPresenter(final MerchantSource presenter)
	{
		getNavigator()
				.beginNavigation()
				.toFragment(FacilityListFragment.class)
				.openWithArgument("presenter", presenter);
	}

	@Override
	protected int getLayoutRes()
	{
		return R.layout.fragment_dining_front;
	}

	@Override
	protected void onBackRequested()
	{
		// The listener may be unset when the fragment has no host callback, in which case back is
		// ignored.
		if (null != listener)
		{
			listener.onBack();
		}
	}

	@Override
	protected void initView(final View view, final Context context, final Bundle args, final Bundle savedInstanceState)
	{
		// Each click stream is added to disposables, so the inherited teardown can end it with the
		// view.
		disposables.add(RxView.clicks(mBtnSearch).subscribe(this::onSearchClicked));
		disposables.add(RxView.clicks(mIVRestaurantsImage).subscribe(this::onRestaurantsClicked));
		disposables.add(RxView.clicks(mIVCafesImage).subscribe(this::onCafesClicked));
		disposables.add(RxView.clicks(mIVOrderFoodImage).subscribe(this::onOrderFoodClicked));

		// Keeps the tiles hidden until merchants load. onMerchantsLoaded relies on this starting
		// state to detect the first reveal.
		mGroupContent.setVisibility(View.INVISIBLE);

		// The view is captured so that the animation trigger can listen to its events. Stream
		// errors go to showError instead of being thrown.
		disposables.add(MerchantRepository.getInstance().observeMerchants().subscribe(m -> onMerchantsLoaded(view, m), t -> showError(this, t)));
	}

	@Override
	public CPHAnalytics.Screen getScreen() {
		return CPHAnalytics.Screen.DINING;
	}
}
