/*
 * Shows an onboarding pager of four images, with an animated title for each page and buttons to
 * create an account or log in. Titles come from two parallel string arrays, translated key by key,
 * and the text animator follows the selected page. Login first fetches an intent from IdpBackend
 * and then launches it; the result goes back to IdpBackend, whose type 3 and 4 events end the
 * loading state. Signup launches the backend's intent and ignores the result.
 */
package dk.elvotec.cphairport.app.advantage.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.viewpager.widget.ViewPager;

import app.idp.IdpBackend;
import app.list.ImagePagerAdapter;
import app.translations.Translations;

import butterknife.BindView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.AnalyticsEvents;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.app.common.view.TextAnimator;
import dk.elvotec.cphairport.app.common.widget.ViewPagerIndicator;

import app.fragment.AboutView;

import java.util.ArrayList;
import java.util.List;

import com.jakewharton.rxbinding3.view.RxView;

import kotlin.Unit;

public class AdvantageFirstRunFragment extends BaseFragment<BaseFragment.FragmentListener>
        implements AboutView, ViewPager.OnPageChangeListener {

    @BindView(R.id.first_run_btn_create_account)
    Button mBtnCreateAccount;

    @BindView(R.id.first_run_btn_login)
    Button mBtnLogin;

    @BindView(R.id.first_run_pager)
    ViewPager mPager;

    @BindView(R.id.first_run_pager_indicator)
    ViewPagerIndicator mIndicator;

    @BindView(R.id.first_run_text)
    TextAnimator mTextAnimator;

    /**
     * One title per page, filled in initView; onPageSelected indexes this list by page position,
     * so it needs an entry for every page.
     */
    private List<CharSequence> titles;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_advantage_first_run;
    }

    @Override
    public CPHAnalytics.Screen getScreen() {
        CPHAnalytics.Screen screen = super.getScreen();
        return screen != null ? screen : CPHAnalytics.Screen.PROFILE_ONBOARDING;
    }

    @Override
    protected boolean shouldTrackScreen() {
        return true;
    }

    private void onCreateAccountClicked(Unit event) {
        startSignup();
    }

    private void onLoginClicked(Unit event) {
        startLogin();
    }

    /**
     * Both launchers are registered as field initializers, during construction, because
     * registerForActivityResult must be called before the fragment is created.
     */
    private final ActivityResultLauncher<Intent> signupLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), AdvantageFirstRunFragment::onSignupResult);
    private final ActivityResultLauncher<Intent> loginLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), AdvantageFirstRunFragment::onLoginResult);

    private static void onSignupResult(ActivityResult result) {
        // The signup result is not used
    }

    /**
     * Routes the result of the login flow to the IdpBackend.
     *
     * @param result the result from the Login Flow
     */
    private static void onLoginResult(ActivityResult result) {
        IdpBackend.getInstance().handleAuthResponse(result.getData());
    }

    private static void onLoginStarted(Intent intent) {
        CPHAnalytics.getInstance().post(AnalyticsEvents.profileEvent(CPHAnalytics.Subject.LOGIN, CPHAnalytics.Action.INITIATE));
    }

    private static void showLoginError(AdvantageFirstRunFragment fragment, Throwable error) {
        fragment.reportError(error);
    }

    /**
     * Type 3 shows the event message through the listener when one is attached, and type 4 only
     * ends loading. Every other type returns without touching the loading state.
     */
    private void onAuthStatus(IdpBackend.LoginEvent event) {
        switch (event.type) {
            case 3:
                if (listener != null) {
                    listener.showMessage(event.message);
                }
                break;
            case 4:
                break;
            default:
                return;
        }

        setLoading3(false);
    }

    private void startSignup() {
        Intent intent = IdpBackend.getInstance().buildSignupIntent();
        signupLauncher.launch(intent);
        CPHAnalytics.getInstance().post(AnalyticsEvents.profileEvent(CPHAnalytics.Subject.SIGNUP, CPHAnalytics.Action.INITIATE));
    }

    private void startLogin() {
        // Loading is switched on before the intent is fetched and is switched off later by
        // onAuthStatus on a type 3 or 4 event.
        setLoading3(true);

        // doOnSuccess runs before the subscriber, so the analytics event is posted just before the
        // launcher opens the login flow.
        disposables.add(IdpBackend.getInstance()
                .observeLoginIntent()
                .doOnSuccess(AdvantageFirstRunFragment::onLoginStarted)
                .subscribe(
                        loginLauncher::launch,
                        error -> AdvantageFirstRunFragment.showLoginError(AdvantageFirstRunFragment.this, error)
                ));
    }

    @Override
    protected void initView(View view, Context context, Bundle state, Bundle arguments) {

        ImagePagerAdapter adapter = new ImagePagerAdapter(getChildFragmentManager());

        // The two arrays are parallel: pageTexts[i] is the fallback for translationKeys[i].
        // pageTexts therefore needs at least as many entries as translationKeys, or the loop
        // throws ArrayIndexOutOfBoundsException.
        String[] translationKeys = getResources().getStringArray(R.array.advantage_first_run_text_keys);
        String[] pageTexts = getResources().getStringArray(R.array.advantage_first_run_page_texts);
        List<Integer> imageIds = new ArrayList<>();

        titles = new ArrayList<>();
        for (int i = 0; i < translationKeys.length; i++) {
            titles.add(Translations.getInstance().translateKey(translationKeys[i], pageTexts[i]));
        }

        imageIds.add(R.drawable.advantage_firstrun_slide_parking);
        imageIds.add(R.drawable.advantage_firstrun_slide_taxfree);
        imageIds.add(R.drawable.advantage_firstrun_slide_dining);
        imageIds.add(R.drawable.advantage_firstrun_slide_airport);

        adapter.setImageIds(imageIds);

        mPager.setAdapter(adapter);
        // Keeps one page on each side of the current one alive.
        mPager.setOffscreenPageLimit(1);
        mIndicator.setupWithViewPager(mPager);
        mPager.addOnPageChangeListener(this);
        // The first title is set directly because ViewPager does not call onPageSelected for the
        // initial page.
        mTextAnimator.setText(titles.get(mPager.getCurrentItem()));

        disposables.add(RxView.clicks(mBtnCreateAccount).subscribe(this::onCreateAccountClicked));
        disposables.add(RxView.clicks(mBtnLogin).subscribe(this::onLoginClicked));

        // AdvantageLoginActivity subscribes to the same stream for type 1; only types 3 and 4
        // matter here.
        disposables.add(IdpBackend.getInstance().getEvents().subscribe(this::onAuthStatus));

        // Clears any loading state left on when the view is built again.
        setLoading3(false);
    }


    @Override
    public void onPageSelected(int i) {
        // The null check covers callbacks that arrive after unbind has cleared the bound view.
        if (mTextAnimator != null) {
            mTextAnimator.setText(titles.get(i));
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) { /* Not used */ }

    @Override
    public void onPageScrollStateChanged(int i) { /* Not used */ }
}
