/*
 * Shows the signed-in member's profile card, a horizontal list of benefit highlights, and edit,
 * logout and delete-account buttons inside a scroll view whose header moves with parallax and
 * fades as the page scrolls. initView wires the clicks and the scroll listener first. Only when a
 * session exists does it turn loading on, build the highlights list, request highlights from the
 * API and subscribe to the member stream; showMember and showFallback later end loading through
 * hideLoadingIfNeeded. Returning from the edit-profile page with request code 105 fetches the
 * member again. Scroll position becomes a progress value passed to a parent that implements
 * ProgressListener; that parent is captured in onAttach and cleared in onDetach.
 */
package dk.elvotec.cphairport.app.advantage.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import melderel.Melderel;
import melderel.ViewUtils;

import io.reactivex.disposables.Disposable;

import butterknife.BindDimen;
import butterknife.BindView;

import decoration.CardSpacingDecoration;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.app.base.widget.CardLayout;
import dk.elvotec.cphairport.app.base.widget.ListeningScrollView;
import dk.elvotec.cphairport.model.advantage.AdvantageHighlight;
import dk.elvotec.cphairport.model.advantage.AdvantageMember;
import dk.elvotec.cphairport.service.common.rest.APIError;
import dk.elvotec.cphairport.service.cphapi.CPHApiManager;
import dk.elvotec.cphairport.service.cphapi.response.GetBenefitsAndHighlightsResponse;

import kotlin.Unit;

import app.advantage.AdvantageHighlightAdapter;

import app.idp.IdpBackend;

import java.util.List;

import logging.Logger2;

import fragment.ProgressCallbacks;

import app.translations.Translations;

import animation.HeaderAnimator;
import com.jakewharton.rxbinding3.view.RxView;

public class AdvantageInfoFragment extends BaseFragment<BaseFragment.FragmentListener> implements ProgressCallbacks {

    @BindView(R.id.header_pic) ImageView mIVHeaderPic;
    @BindView(R.id.header_background) View mHeaderBackground;
    @BindView(R.id.header_overlay_bottom) View mHeaderOverlayBottom;
    @BindView(R.id.toolbar_background) View mToolbarBackground;
    @BindView(R.id.advantage_info_scroll_view) ListeningScrollView mScrollView;
    @BindView(R.id.advantage_info_content_view) ViewGroup mContentView;
    @BindView(R.id.advantage_info_card) CardLayout mInfoCard;
    @BindView(R.id.advantage_info_name) TextView mTVMemberName;
    @BindView(R.id.advantage_info_email) TextView mTVMemberEmail;
    @BindView(R.id.advantage_info_phone) TextView mTVMemberPhone;
    @BindView(R.id.advantage_info_permission_newsletter) TextView mTVPermissionNewsletter;
    @BindView(R.id.advantage_info_permission_parking) TextView mTVPermissionParking;
    @BindView(R.id.advantage_info_button_edit) Button mBtnEdit;
    @BindView(R.id.advantage_info_items_recycler_view) RecyclerView mHighlightsView;
    @BindView(R.id.advantage_info_button_logout) Button mBtnLogout;
    @BindView(R.id.advantage_info_button_delete_account) Button mBtnDeleteAccount;

    @BindDimen(R.dimen.card_list_spacing) int mSpacing;

    private AdvantageHighlightAdapter highlightsAdapter;
    /**
     * Set when the highlights list comes back empty, the request fails, or the adapter asks for
     * the fallback; isLoadingEnabled reads it, and nothing in this class resets it.
     */
    private boolean fallbackShown;
    /**
     * Null until setupParallax runs after layout, so onComplete reports nothing if the tab is
     * selected before then.
     */
    private HeaderAnimator parallaxAnimator;
    private ProgressCallbacks.ProgressListener parentListener;

    /**
     * Called through runWhenLaidOut because it needs the header image's measured height, which is
     * 0 before layout. The picture, background and bottom overlay move at half the scroll speed.
     * The picture fades out and the toolbar background fades in over the first half of the header,
     * so a 400 px header fades across 200 px of scroll.
     */
    private void setupParallax() {
        if (!isViewCreated()) return;
        HeaderAnimator animator = new HeaderAnimator(mScrollView);
        int headerHeight = mIVHeaderPic.getHeight();
        animator.setRange(0, headerHeight);
        // parallax
        animator.with(mIVHeaderPic)
                .parallax()
                .setFactor(0.5f);
        animator.with(mHeaderBackground)
                .parallax()
                .setFactor(0.5f);
        animator.with(mHeaderOverlayBottom)
                .parallax()
                .setFactor(0.5f);
        // fade-out
        animator.with(mIVHeaderPic)
                .from(1f)
                .to(0f)
                .setDistance(headerHeight * 0.5f);
        // fade-in
        animator.with(mToolbarBackground)
                .from(0f)
                .to(1f)
                .setDistance(headerHeight * 0.5f);
        parallaxAnimator = animator;
    }

    /**
     * Null or empty values become a translated "not filled" text, looked up by key with the
     * bundled string as the default.
     */
    private String valueOrNotFilled(String value) {
        if (value == null || TextUtils.isEmpty(value)) {
            return Translations.getInstance().translateResource(R.string.advantage_info_not_filled_key, R.string.advantage_info_not_filled);
        }
        return value;
    }

    private void showFallback() {
        fallbackShown = true;
        hideLoadingIfNeeded();
    }

    /**
     * The name is built from whichever parts are non-null: "First Last" when both exist, one part
     * alone otherwise, and the placeholder when both are null. Only null is tested, so an empty
     * first or last name is shown as it is. Permission rows are enabled or disabled to reflect the
     * flags rather than hidden.
     */
    private void showMember(AdvantageMember member) {
        if (!isViewCreated()) return;

        if (member.getFirstName() != null && member.getLastName() != null) {
            mTVMemberName.setText(String.format("%s %s", member.getFirstName(), member.getLastName()));
        } else if (member.getFirstName() != null && member.getLastName() == null) {
            mTVMemberName.setText(member.getFirstName());
        } else if (member.getFirstName() == null && member.getLastName() != null) {
            mTVMemberName.setText(member.getLastName());
        } else {
            mTVMemberName.setText(valueOrNotFilled(null));
        }
        mTVMemberEmail.setText(valueOrNotFilled(member.getEmailAddress()));
        mTVMemberPhone.setText(valueOrNotFilled(member.getPhoneNumber()));
        mTVPermissionNewsletter.setEnabled(member.isNewsletterSubscription());
        mTVPermissionParking.setEnabled(member.isParkingServicesPermission());
        hideLoadingIfNeeded();
    }

    /**
     * A non-empty list is laid out only after the RecyclerView has been measured, because card
     * size is derived from its height; an empty list shows the fallback instead. If the views are
     * already unbound, a non-empty result is dropped.
     */
    private void showHighlights(List<AdvantageHighlight> highlights) {
        if (!highlights.isEmpty()) {
            if (mHighlightsView != null) {
                ViewUtils.runWhenLaidOut(mHighlightsView, () -> layoutHighlights(highlights));
            }
        } else {
            showFallback();
        }
    }

    private void loadHighlights() {
        // Both outcomes end in either laying out highlights or showing the fallback, so loading is
        // not left waiting on this request.
        CPHApiManager.getInstance().getBenefitsAndHighlights(new CPHApiManager.ApiCallback<GetBenefitsAndHighlightsResponse>() {
            @Override
            public void onSuccess(GetBenefitsAndHighlightsResponse data) {
                List<AdvantageHighlight> highlights = data.getHighlights();
                showHighlights(highlights);
            }

            @Override
            public boolean onError(APIError error) {
                showFallback();
                return false;
            }
        });
    }

    /**
     * Runs when the member refetch is subscribed, turning loading back on so the content stays
     * hidden until showMember finishes.
     */
    private void onProfileChanged(Disposable r) {
        setLoading3(true);
    }

    /**
     * Cards take the list's inner height, and their width is 84% of that height. For example, a
     * 300 px list with 20 px top and bottom padding gives 260 px tall cards that are (int) 218.4 =
     * 218 px wide. Size is set before the items so the cards bind with it.
     */
    private void layoutHighlights(List<AdvantageHighlight> highlights) {
        if (mHighlightsView != null) {
            int listHeight = mHighlightsView.getHeight() - mHighlightsView.getPaddingTop() - mHighlightsView.getPaddingBottom();
            highlightsAdapter.setCardSize((int) (listHeight * 0.84f), listHeight);
            highlightsAdapter.setHighlights(highlights);
        }
    }

    /**
     * Only the vertical offset t is used. Progress is t divided by the header height, scaled by
     * 0.7, so 100 px into a 200 px header gives 0.35; the value is not clamped, so it grows past
     * 0.7 once the scroll exceeds the header.
     */
    private void onScrolled(ListeningScrollView view, int l, int ol, int t, int ot) {
        float progress = ((float) t / (float) mIVHeaderPic.getHeight()) * 0.7f;
        if (parentListener != null) {
            parentListener.onProgress(progress);
        }
    }

    /**
     * Opens the translated edit-profile URL with a VIEW intent. Request code 105 routes the return
     * to onActivityResult, which refetches the member whatever the result code.
     */
    private void onEditClick(Unit e) {
        Uri pageUri = Uri.parse(Translations.getInstance().translateResource(R.string.advantage_info_edit_profile_url_key, R.string.advantage_info_edit_profile_url));
        Logger2.d("Edit profile url: %s", pageUri);
        Intent intent = new Intent(Intent.ACTION_VIEW, pageUri);
        startActivityForResult(intent, 105);
    }

    private static void logoutNow() {
        IdpBackend.getInstance().logout();
    }

    /**
     * Logout runs only after the user confirms the alert; without an attached listener the click
     * does nothing.
     */
    private void onLogoutClick(Unit e) {
        if (listener != null) {
            String message = Translations.getInstance().translateKey(getString(R.string.advantage_logout_confirm_key), getString(R.string.advantage_logout_confirm));
            listener.showAlert(message, true, () -> logoutNow());
        }
    }

    /**
     * Navigation goes through getNavigator, but it still requires a listener to be attached.
     */
    private void onDeleteAccountClick(Unit e) {
        if (listener != null) {
            getNavigator().router().to(AdvantageDeleteAccountFragment.class).navigate();
        }
    }

    @Override
    protected boolean shouldTrackScreen() {
        return false;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_advantage_info;
    }

    @Override
    public CPHAnalytics.Screen getScreen() {
        return CPHAnalytics.Screen.PROFILE;
    }

    @Override
    protected boolean isLoadingEnabled() {
        // Requires an active session and the fallback to be shown
        return IdpBackend.getInstance().isLoggedIn() && fallbackShown;
    }

    /**
     * Content groups scale in one after another, 50 ms apart, on a decelerating curve; this is
     * skipped when the view is gone.
     */
    @Override
    protected void onLoadingHidden(boolean animated) {
        if (!isViewCreated()) return;
        Melderel.scaleIn()
                .setStepDelay(50)
                .setInterpolator(new DecelerateInterpolator(1.5f))
                .startWithGroups(mContentView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The refetch is kept in disposables with the fragment's other subscriptions, and its
        // errors go to reportError.
        switch (requestCode) {
            case 105:
                disposables.add(IdpBackend.getInstance().fetchMember()
                        .doOnSubscribe(e -> this.onProfileChanged(e))
                        .subscribe(m -> showMember(m),
                                   e -> handleMemberError(this, e)));
                break;
        }
    }

    /**
     * The scroll listener and button clicks are wired even when logged out. The method then
     * returns before loading, the adapter and the data requests, so highlightsAdapter stays null
     * in that case.
     */
    @Override
    protected void initView(View view, Context context, Bundle savedInstanceState, Bundle animations) {
        mScrollView.setOnScrollListener((v, l, ol, t, ot) -> onScrolled(v, l, ol, t, ot));
        disposables.add(RxView.clicks(mBtnEdit).subscribe(e -> onEditClick(e)));
        disposables.add(RxView.clicks(mBtnLogout).subscribe(e -> onLogoutClick(e)));
        disposables.add(RxView.clicks(mBtnDeleteAccount).subscribe(e -> onDeleteAccountClick(e)));

        IdpBackend idp = IdpBackend.getInstance();
        if (!idp.isLoggedIn()) {
            return;
        }

        setLoading3(true);

        mHighlightsView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        mHighlightsView.addItemDecoration(new CardSpacingDecoration(mSpacing));


        highlightsAdapter = new AdvantageHighlightAdapter();
        mHighlightsView.setAdapter(highlightsAdapter);

        // Lets the adapter request the fallback itself, in addition to the empty-list and error
        // paths.
        highlightsAdapter.setListener(() -> showFallback());

        loadHighlights();

        // The member stream runs independently of the highlights request; either path can call
        // hideLoadingIfNeeded first.
        disposables.add(idp.getMember().subscribe(m -> showMember(m),
                                                  e -> handleLoadError(this, e)));
        // setup parallax after header has been layouted
        ViewUtils.runWhenLaidOut(mScrollView, () -> setupParallax());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        // Progress is reported only when the parent implements ProgressListener, as
        // AdvantageRootFragment does.
        if (parent instanceof ProgressCallbacks.ProgressListener) {
            this.parentListener = (ProgressCallbacks.ProgressListener) parent;
        }
    }

    @Override
    public void onDetach() {
        parentListener = null;
        super.onDetach();
    }

    /**
     * The parent calls this when this tab is selected again; it resends the animator's current
     * progress so the tab indicator matches this page's scroll state.
     */
    @Override
    public void onComplete() {
        if (parentListener != null && parallaxAnimator != null) {
            parentListener.onProgress(parallaxAnimator.getProgress());
        }
    }

    /**
     * Static helpers taking the fragment explicitly; both simply forward to reportError.
     */
    private static void handleLoadError(AdvantageInfoFragment self, Throwable throwable) {
        self.reportError(throwable);
    }

    private static void handleMemberError(AdvantageInfoFragment self, Throwable error) {
        self.reportError(error);
    }
}
