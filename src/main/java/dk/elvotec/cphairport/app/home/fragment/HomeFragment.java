/*
 * Builds the home screen: a card list fed by the shared API manager, and a toolbar header that
 * shows either the signed-in member's name or a login prompt and collapses as the list scrolls.
 * initView wires the list and registers the adapter with CPHApiManager, which onDestroyView
 * undoes. It follows login changes through IdpBackend events and defers header animation setup
 * until the view is laid out, because that setup needs the toolbar's measured height. The animator
 * field stays null until then, so every method that touches it checks for null first. Navigation
 * and lifecycle outcomes go to the HomeView listener.
 */
package dk.elvotec.cphairport.app.home.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindDimen;
import butterknife.BindView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.app.base.widget.ExpandableCardWidget;
import dk.elvotec.cphairport.app.base.widget.LifecycleDelegate;
import dk.elvotec.cphairport.app.common.view.ExpandState;
import dk.elvotec.cphairport.app.home.view.ScrollingPatternView;
import dk.elvotec.cphairport.model.advantage.AdvantageMember;
import dk.elvotec.cphairport.model.flights.Flight;
import dk.elvotec.cphairport.model.flights.FlightWithDetails;
import dk.elvotec.cphairport.model.home.HomeCard;
import dk.elvotec.cphairport.model.travelplanner.ItineraryItem;
import dk.elvotec.cphairport.service.cphapi.CPHApiManager;

import animation.HeaderAnimator;
import melderel.ViewUtils;
import app.fragment.AboutView;
import app.fragment.FragmentCallback;
import app.home.adapter.HomeCardAdapter;
import app.idp.IdpBackend;
import app.startup.AppConfig;
import decoration.CardSpacingDecoration;
import logging.Logger2;
import model.itinerary.Itinerary;

import java.util.List;

import org.joda.time.DateTime;

public class HomeFragment extends BaseFragment<HomeFragment.HomeView>
    implements AboutView, HomeCardAdapter.HomeCardListener {

  @BindView(R.id.home_toolbar_bg) ImageView mIVToolbarBackground;
  @BindView(R.id.home_toolbar_cph_logo) ImageView mIVCPHLogo;
  @BindView(R.id.home_toolbar_cph_logo_glow) ImageView mIVCPHLogoGlow;
  @BindView(R.id.home_toolbar_advantage_container) View mAdvantageContainer;
  @BindView(R.id.home_toolbar_advantage_icon) ImageView mIVUserProfileImage;
  @BindView(R.id.home_toolbar_advantage_name) TextView mTVAdvantageName;
  @BindView(R.id.home_toolbar_advantage_login) TextView mTVAdvantageLogin;
  @BindView(R.id.recycler_view) RecyclerView mRecyclerView;
  @BindView(R.id.recycler_view_background) View mRVBackground;

  /**
   * Set by the generated binding to the dimension's pixel size before initView reads it for the
   * item decoration.
   */
  @SuppressWarnings("unused") // View binder
  @BindDimen(R.dimen.card_list_spacing) int mCardListSpacing;

  /**
   * Kept so scrollToCard can scroll to an adapter position with a pixel offset.
   */
  private LinearLayoutManager layoutManager;
  private HomeCardAdapter adapter;
  /**
   * Makes onHomeShown fire only on the first enable, not on each later one.
   */
  private boolean screenShown = false;
  /**
   * Null until the first layout pass runs animateToolbarCollapse.
   */
  private HeaderAnimator animator;
  private ScrollingPatternView holidayDecor;

  @Override
  protected int getLayoutRes() {
    return R.layout.fragment_home;
  }

  @Override
  public CPHAnalytics.Screen getScreen() {
    return CPHAnalytics.Screen.HOME;
  }

  @Override
  public LifecycleDelegate.LifecycleDelegateListener getHeaderBinder() {
    return this;
  }

  @Override
  @SuppressLint("ClickableViewAccessibility")
  protected void initView(View view, Context context, Bundle savedInstanceState,
                          Bundle viewState) {

    layoutManager = new LinearLayoutManager(context);
    mRecyclerView.setHasFixedSize(true);
    mRecyclerView.addItemDecoration(new CardSpacingDecoration(mCardListSpacing));
    mRecyclerView.setLayoutManager(layoutManager);
    // The adapter is added to disposables so it is disposed together with the fragment's other
    // subscriptions.
    mRecyclerView.setAdapter(adapter = new HomeCardAdapter(context, this, listener));
    disposables.add(adapter);

    mAdvantageContainer.setOnClickListener(this::onAdvantageClick);
    mIVUserProfileImage.setOnClickListener(this::onAdvantageClick);

    // Sets the initial header from the current login state; later changes arrive through the event
    // subscription below.
    if(IdpBackend.getInstance().isLoggedIn())
      loadAdvantageMember();
    else
      showAdvantageLogin();

    disposables.add(IdpBackend
        .getInstance()
        .getEvents()
        .subscribe(this::onAdvantageEvent));

    // The boolean result of addListener decides whether loading starts hidden (true) or shown
    // (false).
    if(CPHApiManager.getInstance().addListener(adapter, true)) {
      setLoading3(false);
    } else {
      setLoading3(true);
    }

    // In debuggable builds a long press on the logo resets notifications.
    if (AppConfig.isDebuggable()) {
      mIVCPHLogo.setOnLongClickListener(HomeFragment::onResyncLongClick);
    }

    // Heights are still zero before layout, and the collapse setup reads the toolbar background's
    // height.
    ViewUtils.whenLaidOut(view, this::onLogoAnimationReady);
  }

  private void addHolidayDecor(final int toolbarHeight) {
    final DateTime now = new DateTime();

    // Decoration is only shown from 25 November to 28 December
    if (
        !((now.getMonthOfYear() == 11 && now.getDayOfMonth() >= 25)
            || (now.getMonthOfYear() == 12 && now.getDayOfMonth() <= 28))) {
      return;
    }

    // The root view is assumed to be a ConstraintLayout; the cast throws otherwise.
    final ConstraintLayout cl = (ConstraintLayout) view;
    final Context context = cl.getContext();

    Logger2.info("Ho ho ho!");
    holidayDecor = new ScrollingPatternView(context);
    final int decorartionId = ViewCompat.generateViewId();
    holidayDecor.setId(decorartionId);
    // Inserting at the background's index plus one draws the decoration just above the background
    // and below later children; width 0 lets the constraints size it.
    cl.addView(
        holidayDecor,
        cl.indexOfChild(mIVToolbarBackground) + 1,
        new ConstraintLayout.LayoutParams(0, toolbarHeight));

    // Cloning the current constraints first keeps the existing layout, so only the decoration's
    // centering and top anchor are added.
    ConstraintSet cs = new ConstraintSet();
    cs.clone(cl);
    cs.centerHorizontally(decorartionId, 0);
    cs.connect(decorartionId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
    cs.applyTo(cl);
  }

  @Override
  protected void onBackRequested() {
    if(listener != null) {
      listener.onClose();
    }
  }

  @Override
  public void onEnabledChanged(boolean enabled) {
    if(enabled) {
      hideLoadingIfNeeded();
      if(!screenShown) {
        screenShown = true;
        if(listener != null) {
          listener.onHomeShown();
        }
      }
    } else {
      setLoading3(true);
    }

    // Any running header animation is cancelled whether the screen is enabled or disabled.
    if(animator != null)
      animator.cancel();
  }

  @Override
  public void onDestroyView() {
    // The adapter is removed before the base teardown so it stops receiving API updates once the
    // views are gone.
    CPHApiManager.getInstance().removeListener(adapter);
    super.onDestroyView();
  }

  @Override
  public void onCardStateChanged(final int index, final ExpandableCardWidget card,
                                 final ExpandState oldState, final ExpandState newState) { }

  @Override
  public void onCardExpanding(final int index, final ExpandableCardWidget card,
                              final float slide, final int oldState, final ExpandState newState) {
  }

  /**
   * Returns true after scrolling to the first card whose content id equals contentId. It returns
   * false if the list or id is null or nothing matches. Cards without an id are skipped. The
   * offset of -200 places the card's top edge 200 pixels above the list's top edge.
   */
  public boolean scrollToCard(final String contentId) {
    Logger2.debug("PAR-3169: Looking for card...");
    if (mRecyclerView != null && contentId != null) {
      List<HomeCard> cards = adapter.getCards();
      for (int i = 0; i < cards.size(); i++) {
        HomeCard card = cards.get(i);
        if (card.getContentId() != null && card.getContentId().equals(contentId)) {
          Logger2.debug("PAR-3169: FOUND CARD");
          layoutManager.scrollToPositionWithOffset(i, -200);

          return true;
        }
      }
      Logger2.debug("PAR-3169: CARD NOT FOUND");
    } else {
      Logger2.debug("PAR-3169: recycler is %s &&&&& contentId is %s", mRecyclerView != null, contentId);
    }
    return false;
  }

  /**
   * Type 1 loads the member, type 2 shows the login prompt, and any other type is ignored.
   */
  private void onAdvantageEvent(final IdpBackend.LoginEvent event) {
    switch (event.type) {
      case 1:
        loadAdvantageMember();
        break;

      case 2:
        showAdvantageLogin();
        break;
    }
  }

  private void onAdvantageClick(final View view) {
    if (listener != null) {
      listener.onAdvantageTapped();
    }
  }

  /**
   * Only the member is used; a null member leaves the name view unchanged.
   */
  private void onMemberLoaded(final AdvantageMember member, final Throwable throwable) {
    bindAdvantageName(member);
  }

  private void showAdvantageLogin() {
    setAdvantageVisible(false);
  }

  private void loadAdvantageMember() {
    // The name view is made visible at once, before the member arrives, so it may show empty or
    // stale text until onMemberLoaded binds it.
    disposables.add(IdpBackend.getInstance().getMember().subscribe(this::onMemberLoaded));
    setAdvantageVisible(true);
  }

  /**
   * Joins whichever name parts exist: both give "first last", one gives that part alone, and none
   * clears the text.
   */
  private void bindAdvantageName(final AdvantageMember member) {
    // The field check covers a result arriving after unbind has nulled the views.
    if (member != null  && mTVAdvantageName != null) {
      if (member.getFirstName() != null && member.getLastName() != null) {
        mTVAdvantageName.setText(String.format("%s %s", member.getFirstName(), member.getLastName()));
      } else if (member.getFirstName() != null && member.getLastName() == null) {
        mTVAdvantageName.setText(member.getFirstName());
      } else if (member.getFirstName() == null && member.getLastName() != null) {
        mTVAdvantageName.setText(member.getLastName());
      } else {
        mTVAdvantageName.setText(null);
      }

      setAdvantageVisible(true);
    }
  }

  /**
   * The name and the login label are shown in turn, never both at once.
   */
  private void setAdvantageVisible(final boolean visible) {
    mTVAdvantageName.setVisibility(visible ? View.VISIBLE : View.GONE);
    mTVAdvantageLogin.setVisibility(visible ? View.GONE : View.VISIBLE);
  }

  private void animateToolbarCollapse() {
    if (!isViewCreated())
      return;

    animator=new HeaderAnimator(mRecyclerView);
    // Every animated property below runs over this height, measured after layout.
    final int toolbarHeight = mIVToolbarBackground.getHeight();

    HeaderAnimator.PropertyDefinition toolbarBgPropertyDef =
        animator.animate(mRVBackground).beginProperty();
    toolbarBgPropertyDef.distance(toolbarHeight);


    animator.animate(mIVToolbarBackground)
        .fromScale(1.3f).toScale(1.0f).distance(toolbarHeight);

    // The back button, member container, logo and glow each get the same three entries. The first
    // fades alpha from 1 to 0, clamped, at speed 1.3. The second adds a property at speed 0.6. The
    // third scales from 1.0 to 0.5. The profile image only fades and adds a property at speed 0.5.
    animator.animate(mBtnBack)
        .fromAlpha(1.0f).toAlpha(0.0f).speed(1.3f).distance(toolbarHeight).clamp();
    animator.animate(mBtnBack)
        .beginProperty().speed(0.6f).distance(toolbarHeight);
    animator.animate(mBtnBack)
        .fromScale(1.0f).toScale(0.5f).distance(toolbarHeight);

    animator.animate(mAdvantageContainer)
        .fromAlpha(1.0f).toAlpha(0.0f).distance(toolbarHeight).speed(1.3f).clamp();
    animator.animate(mAdvantageContainer)
        .beginProperty().speed(0.6f).distance(toolbarHeight);
    animator.animate(mAdvantageContainer)
        .fromScale(1.0f).toScale(0.5f).distance(toolbarHeight);

    animator.animate(mIVCPHLogo)
        .fromAlpha(1.0f).toAlpha(0.0f).distance(toolbarHeight).speed(1.3f).clamp();
    animator.animate(mIVCPHLogo)
        .beginProperty().speed(0.6f).distance(toolbarHeight);
    animator.animate(mIVCPHLogo)
        .fromScale(1.0f).toScale(0.5f).distance(toolbarHeight);

    animator.animate(mIVCPHLogoGlow)
        .fromAlpha(1.0f).toAlpha(0.0f).distance(toolbarHeight).speed(1.3f).clamp();
    animator.animate(mIVCPHLogoGlow)
        .beginProperty().speed(0.6f).distance(toolbarHeight);
    animator.animate(mIVCPHLogoGlow)
        .fromScale(1.0f).toScale(0.5f).distance(toolbarHeight);

    animator.animate(mIVUserProfileImage)
        .fromAlpha(1.0f).toAlpha(0.0f).distance(toolbarHeight).clamp();
    animator.animate(mIVUserProfileImage)
        .beginProperty().speed(0.5f).distance(toolbarHeight);

    // Half the toolbar height, for example 200 for a 400-pixel toolbar.
    animator.setScrollOffset(toolbarHeight * 0.5f);

    // Called last so the decoration gets the same measured height as the animations.
    addHolidayDecor(toolbarHeight);
  }

  /**
   * Alpha is reset to 0 and scale to 1 before the 400 ms fade, so the fade always starts from
   * transparent and full size, whatever state the collapse animation left.
   */
  public void showLogo() {
    if (animator != null) {
      animator.setVisible(true);
    }
    if (mIVCPHLogo != null) {
      mIVCPHLogo.setAlpha(0);
      mIVCPHLogo.setScaleX(1.0f);
      mIVCPHLogo.setScaleY(1.0f);
      mIVCPHLogo.setVisibility(View.VISIBLE);
      mIVCPHLogo.animate().alpha(1.0f).setDuration(400).setInterpolator(new DecelerateInterpolator());
    }
  }

  public void hideLogo() {
    if (animator != null)
      animator.setVisible(false);
    if (mIVCPHLogo != null) {
      // INVISIBLE keeps the logo's layout space, so constraints that depend on it do not shift.
      mIVCPHLogo.setVisibility(View.INVISIBLE);
    }
  }

  private static boolean onResyncLongClick(View v) {
    CPHApiManager.getInstance().resetNotifications();
    Toast.makeText(v.getContext(), "Resyncing...", Toast.LENGTH_SHORT).show();
    // Returning true consumes the long press so no click follows.
    return true;
  }

  private void onLogoAnimationReady() {
    animateToolbarCollapse();

    if (listener != null) {
      // The logo is handed to the listener only after the animator exists, so a transition can
      // rely on header setup being done.
      listener.onLogoTransition(mIVCPHLogo);
    }
  }

  /**
   * Callbacks the hosting screen implements for navigation, card actions and member actions.
   */
  public interface HomeView extends FragmentCallback {

    void onItineraryClicked(FlightWithDetails flight, Itinerary itinerary, ItineraryItem item, View logo);

    void onFlightDetails(Flight flight);

    void onCardsLoaded();

    void onShowFlights();

    void onLogoTransition(ImageView mIVCPHLogo);

    void onRemoveFlight(Flight flight);

    void onAdvantageRefresh();

    void onAdvantageTapped();

    void onHomeShown();
  }
}
