/*
 * Base for the app's fragments. It inflates the layout from getLayoutRes, binds views, wires the
 * back and close buttons to onBackRequested and hands the view to initView. The host activity is
 * cast to the listener in onAttach, and the fragment registers with ApiErrorHandler so API errors
 * appear as messages. Transition progress is kept as a SelectionChange that propagateState
 * publishes through a PublishSubject and pushes down to each child BaseFragment. onCreateAnimation
 * and two animation listeners drive it through onShowStarted, onHideFinished, onExitStarted and
 * onExitFinished, which also notify the current FragmentTransitionListener.
 */
package dk.elvotec.cphairport.app.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleObserver;
import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding3.view.RxView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.AnalyticsEvents;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.base.widget.LifecycleDelegate;
import dk.elvotec.cphairport.app.base.widget.ListeningScrollView;
import dk.elvotec.cphairport.app.common.widget.LoadingLayout;
import dk.elvotec.cphairport.app.common.widget.map.CPHMapLifecycleHandler;
import dk.elvotec.cphairport.service.common.rest.APIError;
import dk.elvotec.cphairport.service.common.rest.ApiErrorHandler;
import dk.elvotec.cphairport.util.Refreshable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;

import kotlin.Unit;

import io.reactivex.functions.Consumer;

import app.translations.Translations;

import logging.Logger2;

import maps.MapLifecycleProvider;

import navigation.FragmentTransitionListener;
import navigation.Navigator;
import navigation.NavigatorProvider;
import navigation.NoOpNavigator;

import io.reactivex.Observable;

import io.reactivex.subjects.PublishSubject;

/**
 * Base {@link Fragment} that binds views with ButterKnife and handles view creation, transitions
 * and loading state.
 */

public abstract class BaseFragment<TListener extends BaseFragment.FragmentListener> extends Fragment
		implements ApiErrorHandler.ErrorListener, LifecycleDelegate.LifecycleDelegateListener, NavigatorProvider
{
	/**
	 * Argument key under which getScreen looks for a serialized analytics Screen.
	 */
	private static final String EXTRA_ANALYTICS_KEY = "analytics_screen";

	private boolean debugEnabled = false;

	/**
	 * Interface to be implemented by the {@link android.app.Activity} hosting a {@link
	 * BaseFragment}.
	 * It is used by the {@link BaseFragment} to communicate events or ask for assistance of any
	 * kind from the {@link android.app.Activity}.
	 */
	public interface FragmentListener
	{
		void onBack();
		void showAlert(String message, boolean cancellable, Refreshable listener);
		void showConfirm(String message, boolean allowCancel, Refreshable yes, Refreshable no);
		void showDialog(String title, String message, boolean allowCancel, Refreshable yes, Refreshable no);
		void showMessage(String message);
		void setupRecycler(RecyclerView recyclerView);
		void setupEditText(EditText editText);
		void attachScroll(ListeningScrollView scrollView);
		void detachScroll(ListeningScrollView scrollView);
		void attachRecycler(RecyclerView recyclerView);
		void startActivity(Intent intent);
		void startActivityForResult(Intent intent, int requestCode);
		boolean hasConnection();
		void onEmpty();
		void onError2(Throwable e);
		void onRetry();
		<T extends Fragment> T findFragment(Class<T> cls);
		NavigatorProvider getHost();
	}

	/**
	 * Set in onAttach by casting the host context and reset to null in onDetach, so callers check
	 * it first.
	 */
	public TListener listener;
	public View view;
	@BindView(R.id.toolbar_back_button) protected ImageButton mBtnBack;
	@BindView(R.id.toolbar_close_button) protected ImageButton mBtnClose;
	@BindView(R.id.loading_layout) protected LoadingLayout mLoadingLayout;

	private Unbinder unbinder;

	/**
	 * Cleared in onDestroyView. viewDisposables is nested inside disposables at view creation and
	 * is cleared on every onPause, so anything added to it lasts only until the next pause.
	 */
	protected final CompositeDisposable disposables = new CompositeDisposable();
	protected final CompositeDisposable viewDisposables = new CompositeDisposable();

	/**
	 * Shows the error's message, or a general error text, and hides the loading layout.
	 */
	protected final Consumer<Throwable> errorHandler = e -> {
		final String errorMessage = e.getLocalizedMessage();
		final String errorText = TextUtils.isEmpty(errorMessage)
				? Translations.getInstance().getGeneralErrorText()
				: errorMessage;

		showError(errorText);
	};

	private void showError(String errorText)
	{
		showErrorMessage(errorText);
		// Hiding the loading layout does nothing when the view is not created.
		setLoading3(false);
	}
	private void onBackPressed(Unit clickEvent)
	{
		onBackRequested();
	}

	private final PublishSubject<SelectionChange> stateSubject = PublishSubject.create();

	private SelectionChange state = new SelectionChange();

	/**
	 * Builds a SelectionChange from the new value and the previous current value, emits it, then
	 * recurses into each child BaseFragment, so nested fragments pass through the same states
	 * depth first.
	 */
	private void propagateState(int newState)
	{
		final int prev = state.current;
		state = new SelectionChange(newState, prev);

		stateSubject.onNext(state);

		for (BaseFragment fragment : getChildFragmentsOf(BaseFragment.class))
		{
			fragment.propagateState(newState);
		}
	}

	/**
	 * A PublishSubject does not replay, so this hands a new subscriber the current state at
	 * subscription time.
	 */
	private void notifyState(fragment.FragmentListener listener, Disposable subscription)
	{
		listener.onFragmentChanged(getState());
	}

	protected boolean shouldShowLoadingOnCreate()
	{
		return false;
	}

	/**
	 * Track analytics screen event for this fragment.
	 */
	public void trackScreen()
	{
		final CPHAnalytics.Screen screen = getScreen();
		if (screen != null)
		{
			CPHAnalytics.getInstance().post(AnalyticsEvents.screenViewArgs(screen, getClass(), getAnalyticsArgs()));
		}
	}

	protected Object[] getAnalyticsArgs()
	{
		return null;
	}

	public SelectionChange getState() { return state; }

	/**
	 * Override this callback to initialize your view.
	 */
	protected abstract void initView(View view, Context context, Bundle arguments, Bundle state);

	/**
	 * Override this method to provide layout resource.
	 *
	 * @return resource layout to inflate
	 */
	protected abstract int getLayoutRes();

	protected void onEnterReady() { }

	/**
	 * Reports a cancelled result with no data to the target fragment, if one is set.
	 */
	protected void notifyTargetResult()
	{
		final Fragment targetFragment = getTargetFragment();

		if (targetFragment != null)
		{
			targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
		}
	}

	/**
	 * Returns false so the caller still performs its own back handling. The only effect here is
	 * the cancelled result.
	 */
	public boolean handleBack()
	{
		notifyTargetResult();
		return false;
	}

	protected void onBackRequested()
	{
		notifyTargetResult();
		popFragment();
	}

	/**
	 * The unbinder is set only after a successful bind in onCreateView and cleared in
	 * onDestroyView, so it marks a live, bound view.
	 */
	protected boolean isViewCreated()
	{
		return unbinder != null;
	}

	@Override
	public boolean handle(APIError apiError)
	{
		final int status = state.current;

		// errors are not handled while the fragment exits
		switch (status)
		{
			case STATE_FADEOUT_END:
			case STATE_FADEOUT_START:
				return false;
		}

		// Loading is hidden only for fragments that keep loading enabled. Returning true marks the
		// error as handled, with "Error" shown when there is no display message.
		hideLoadingIfNeeded();

		String message = apiError.getDisplayMessage() != null ? apiError.getDisplayMessage() : "Error";
		showErrorMessage(message);
		return true;
	}

	/**
	 * onEnterReady runs only when the fragment animates its own transitions, was not marked with
	 * markNoTransition, has no forced animation pending and has a bound view.
	 */
	public void onEnterTransition(FragmentTransitionListener navigator)
	{
		this.navigator = navigator;

		if (isTransitionAnimated() && !keepState && transitionAnimRes == -1 && isViewCreated())
		{
			onEnterReady();
		}
	}

	/**
	 * Ends an enter. The navigator is told and then dropped, so later callbacks do not reach it.
	 * The state becomes FADEIN_END (2).
	 */
	public final void onHideFinished(boolean instant)
	{
		if (navigator != null)
		{
			navigator.onFragmentHidden(this, true, instant);
			navigator = null;
		}

		propagateState(STATE_FADEIN_END);
	}

	/**
	 * An instant show jumps straight to ENTER_END (5). Otherwise the state becomes FADEIN_START
	 * (1).
	 */
	public final void onShowStarted(boolean instant)
	{
		if (navigator != null)
		{
			navigator.onFragmentShown(this, true, instant);
		}

		if (instant)
		{
			propagateState(STATE_ENTER_END);
		}
		else
		{

			propagateState(STATE_FADEIN_START);
		}
	}

	private FragmentTransitionListener navigator;

	/**
	 * Clears the exiting flag. An instant exit ends in FADEOUT_END (4), an animated one in
	 * FADEOUT_END_FX (7).
	 */
	public final void onExitFinished(boolean instant)
	{
		if (navigator != null)
		{
			navigator.onFragmentHidden(this, false, instant);
			navigator = null;
		}

		exiting = false;

		if (instant) propagateState(STATE_FADEOUT_END);
		else propagateState(STATE_FADEOUT_END_FX);
	}

	/**
	 * An instant exit starts in FADEOUT_START (3), an animated one in FADEOUT_START_FX (6).
	 */
	public final void onExitStarted(boolean instant)
	{
		if (navigator != null)
		{
			navigator.onFragmentShown(this, false, instant);
		}

		if (instant)
		{
			propagateState(STATE_FADEOUT_START);
		}
		else
		{
			propagateState(STATE_FADEOUT_START_FX);
		}
	}

	/**
	 * Setting exiting makes onCreateAnimation and the hide listener treat the exit as instant. The
	 * fragment also stops receiving API errors.
	 */
	public void onExitTransition(FragmentTransitionListener listener)
	{
		this.navigator = listener;
		exiting = true;

		// stop listening...
		ApiErrorHandler.getInstance().removeListener(this);
	}

	/**
	 * Re-registers for API errors and tracks the screen each time a transition is registered.
	 */
	public void onRegisterTransition(FragmentTransitionListener listener)
	{
		this.navigator = listener;

		ApiErrorHandler.getInstance().addListener(this);

		if (shouldTrackScreen())
		{
			trackScreen();
		}
	}

	@Override
	public void onObserverAttached(LifecycleObserver observer)
	{
		if (observer != null)
		{
			getLifecycle().addObserver(observer);
		}
	}

	@Override
	public void onObserverDetached(LifecycleObserver observer)
	{
		if (observer != null)
		{
			getLifecycle().removeObserver(observer);
		}
	}

	public void setTransitionHandler(FragmentTransitionListener holder)
	{
		navigator = holder;
	}

	/**
	 * keepState is private and only set here, so onEnterReady is blocked for the rest of this
	 * instance's life.
	 */
	public final void markNoTransition()
	{
		keepState = true;
	}

	protected boolean isLoadingEnabled()
	{
		return true;
	}

	/**
	 * Climbs to the outermost BaseFragment parent, which pops through the host's navigator.
	 */
	protected void popFragment()
	{
		final Fragment parentFragment = getParentFragment();
		if (parentFragment instanceof BaseFragment)
		{
			((BaseFragment) parentFragment).popFragment();
		}
		else
		{
			getNavigator().pop();
		}
	}

	/**
	 * Does nothing before the view is bound, and only logs when the layout has no loading_layout.
	 * The resumed flag is passed both to the layout and to the hooks.
	 */
	protected final void setLoading3(boolean loading)
	{
		if (!isViewCreated()) return;

		if (mLoadingLayout == null)
		{
			Logger2.error("setLoading() was called, but loading layout was null. A loading layout with id " +
					"" +
					"loading_layout must be included in fragment layout.");
			return;
		}

		final boolean resumed = isResumed();

		if (loading)
		{
			mLoadingLayout.setVisibleAnimated(resumed);
			onLoadingShown(resumed);
		}
		else
		{
			mLoadingLayout.setVisible(resumed);
			onLoadingHidden(resumed);
		}
	}

	protected void setLoadingBackgroundColor(int color)
	{
		if (mLoadingLayout != null) mLoadingLayout.setBackgroundColor(color);
	}

	protected void setLoadingProgressColor(int color)
	{
		if (mLoadingLayout != null) mLoadingLayout.setProgressColor(color);
	}

	protected void hideLoadingIfNeeded()
	{
		if (isLoadingEnabled()) setLoading3(false);
	}

	protected final boolean isLoading()
	{
		return mLoadingLayout != null && mLoadingLayout.isLoading();
	}

	protected void onLoadingShown(boolean resumed) { }
	protected void onLoadingHidden(boolean resumed) { }

	protected boolean shouldTrackScreen()
	{
		return true;
	}

	/**
	 * The cast is unchecked, so it tests the context only against FragmentListener, the erased
	 * bound. A host lacking that interface is logged and the exception is rethrown.
	 */
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		ApiErrorHandler.getInstance().addListener(this);

		try
		{
			listener = (TListener) context;
		}
		catch (ClassCastException ce)
		{
			Logger2.error("%s must implement fragment listener for fragment %s", context.getClass().getSimpleName(), getClass().getSimpleName());
			throw ce;
		}
	}

	/**
	 * Results are forwarded to every child fragment of any type.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		 final List<Fragment> childFragments = getChildFragmentsOf(Fragment.class);

		 for (Fragment fragment : childFragments)
		 {
		 	fragment.onActivityResult(requestCode, resultCode, data);
		 }
	}

	/**
	 * viewDisposables is nested into disposables before anything else, so onDestroyView can detach
	 * and clear it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		disposables.add(viewDisposables);

		final int layoutRes = getLayoutRes();
		// A zero layout resource is rejected before inflation.
		if (layoutRes == 0)
		{
			throw new IllegalArgumentException("Layout was 0. Please return layout resource for fragment " + this.getClass().getSimpleName());
		}

		final Context context = getContext();

		view = inflater.inflate(layoutRes, container, false);

		// Returning before bind leaves unbinder null, so isViewCreated stays false and setLoading3
		// does nothing.
		if (view == null || context == null)
		{
			return null;
		}

		if (debugEnabled) Logger2.debug("Setting up view...");

		unbinder = ButterKnife.bind(this, view);

		// setup back button if exists
		final Consumer<Unit> closeListener = this::onBackPressed;
		// Back and close both route to onBackRequested. The subscriptions last until
		// onDestroyView.
		if (mBtnBack != null) disposables.add(RxView.clicks(mBtnBack).subscribe(closeListener));
		if (mBtnClose != null) disposables.add(RxView.clicks(mBtnClose).subscribe(closeListener));

		final Bundle arguments = getArguments();
		// initView always receives a non-null arguments bundle, using Bundle.EMPTY when none was
		// set.
		final Bundle args = arguments == null ? Bundle.EMPTY : arguments;

		initView(view, context, args, savedInstanceState);

		// A map lifecycle handler is hooked both to this fragment's lifecycle and to its
		// transition states.
		if (this instanceof MapLifecycleProvider)
		{
			final MapLifecycleProvider provider = (MapLifecycleProvider) this;
			final CPHMapLifecycleHandler handler = provider.getLifecycleHandler();
			if (handler != null)
			{
				onObserverAttached(handler);
				bindStateListener(handler);
			}
		}

		if (debugEnabled) Logger2.debug("Done!");

		if (mLoadingLayout != null && shouldShowLoadingOnCreate())
		{
			setLoading3(!isLoadingEnabled());
		}

		return view;
	}

	@Override
	public void onDestroyView()
	{
		// delete removes the nested set without disposing it. Clearing both sets disposes their
		// contents but leaves the sets usable for the next view.
		disposables.delete(viewDisposables);
		viewDisposables.clear();
		disposables.clear();

		if (unbinder != null)
		{
			unbinder.unbind();
			unbinder = null;
		}

		super.onDestroyView();
	}

	@Override
	public void onDetach()
	{
		// Cleared before unregistering, so nothing routed to the listener runs after detach.
		listener = null;

		ApiErrorHandler.getInstance().removeListener(this);

		super.onDetach();
	}

	@Override
	public void onPause()
	{
		// Only view-scoped subscriptions end on pause. The rest live until the view is destroyed.
		viewDisposables.clear();
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if (shouldTrackScreen())
		{
			trackScreen();
		}
	}

	/**
	 * -1 means no forced enter/exit animation. A set value is used once by onCreateAnimation and
	 * then reset.
	 */
	private int transitionAnimRes = -1;
	private boolean keepState = false;
	private boolean exiting = false;

	/**
	 * With a loadable animation resource, the show or hide listener fires the transition callbacks
	 * at its start and end. With resource 0, the callbacks are dispatched at once unless this
	 * fragment animates itself. In that case a zero-length animation replaces a requested
	 * nextAnim. If the animation cannot be loaded, the default is returned.
	 */
	@Override
	public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim)
	{
		Logger2.debug("onCreateAnimation %d enter: %b (%s)", nextAnim, enter, getClass().getSimpleName());

		int animRes = nextAnim;

		if (transitionAnimRes != -1)
		{
			// force custom animation resource, used only once
			animRes = transitionAnimRes;
			transitionAnimRes = -1;
		}

		if (animRes != 0)
		{
			final Animation animation = AnimationUtils.loadAnimation(getContext(), animRes);

			if (animation != null)
			{
				animation.setAnimationListener(enter ? showAnimListener : hideAnimListener);
				return animation;
			}
		}
		else
		{
			// && binds tighter than ||, so this is true while exiting or while current is 3, 4 or
			// 5. The _FX states 6 and 7 and fade-in states 0 to 2 fall outside. For example, after
			// onExitStarted(true) current is 3, and an enter is then reported as instant.
			final boolean enterStarted = exiting || state.current >= STATE_FADEOUT_START && state.current <= STATE_ENTER_END;

			// without an animation the transition callbacks are dispatched right away
			if (enterStarted || !isTransitionAnimated())
			{
				if (enter)
				{
					onShowStarted(enterStarted);
					onHideFinished(enterStarted);
				}
				else
				{
					onExitStarted(enterStarted);
					onExitFinished(enterStarted);
				}
			}

			if (nextAnim != 0)
			{
				final Animation emptyAnimation = new Animation() { };
				emptyAnimation.setDuration(0);

				return emptyAnimation;
			}
		}

		return super.onCreateAnimation(transit, enter, nextAnim);
	}

	private final Animation.AnimationListener showAnimListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation)
		{
			// The show counts as instant if the fragment had fully exited (state 4). The finish
			// counts as instant if it had already reached ENTER_END (5).
			onShowStarted(state.current == STATE_FADEOUT_END);
		}

		@Override
		public void onAnimationEnd(Animation animation)
		{
			onHideFinished(state.current == STATE_ENTER_END);
		}

		@Override
		public void onAnimationRepeat(Animation animation) { }
	};

	private final Animation.AnimationListener hideAnimListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation)
		{
			Logger2.debug("%s EXIT START", BaseFragment.this.getClass().getSimpleName());
			// The exit counts as instant whenever onExitTransition has set exiting.
			onExitStarted(exiting);
		}

		@Override
		public void onAnimationEnd(Animation animation)
		{
			Logger2.debug("%s EXIT END", BaseFragment.this.getClass().getSimpleName());
			onExitFinished(exiting);
		}

		@Override
		public void onAnimationRepeat(Animation animation) { }
	};


	/**
	 * False by default. Subclasses returning true run their own transition, so onCreateAnimation
	 * skips the immediate callbacks and onEnterTransition calls onEnterReady.
	 */
	public boolean isTransitionAnimated()
	{
		return false;
	}

	/* package */ static final int STATE_FADEIN_REQUEST = 0;
	/* package */ static final int STATE_FADEIN_START = 1;
	/* package */ static final int STATE_FADEIN_END = 2;
	/* package */ static final int STATE_FADEOUT_START = 3;
	/* package */ static final int STATE_FADEOUT_START_FX = 6;
	/* package */ static final int STATE_FADEOUT_END = 4;
	/* package */ static final int STATE_FADEOUT_END_FX = 7;
	/* package */ static final int STATE_ENTER_END = 5;

	@Override
	public Navigator getNavigator()
	{
		// Returns a fresh NoOpNavigator while no host is attached, so callers never get null.
		return listener != null ? listener.getHost().getNavigator() : new NoOpNavigator();
	}

	/**
	 * Rely on the containing activity to do anything with the error
	 */
	protected void reportError(Throwable e)
	{
		if (listener == null) return;

		listener.onError2(e);
	}

	/**
	 * Shows a message through the listener.
	 */
	protected void showErrorMessage(String message)
	{
		if (listener != null) listener.showMessage(message);
	}

	protected void navigateBack()
	{
		if (listener != null) listener.onBack();
	}

	public CPHAnalytics.Screen getScreen()
	{
		final Bundle bundle = getArguments();
		// Null when there are no arguments or the key is absent.
		return bundle == null ? null : (CPHAnalytics.Screen) bundle.getSerializable(EXTRA_ANALYTICS_KEY);
	}

	public Observable<SelectionChange> observeState()
	{
		// Subscribers see only changes emitted after they subscribe, unless bindStateListener
		// seeds them.
		return stateSubject.ofType(SelectionChange.class);
	}

	public void bindStateListener(fragment.FragmentListener listener)
	{
		if (listener == null) return;

		// The listener first gets the current state, then every change. The subscription lasts
		// until onDestroyView clears disposables.
		disposables.add(
				observeState().doOnSubscribe(subscription -> notifyState(listener, subscription))
						.subscribe(change -> listener.onFragmentChanged(change)));
	}

	public NavigatorProvider getPresenter() { return this; }

	protected <TFragment extends Fragment> TFragment findChildFragment(Class<? extends TFragment> cls)
	{
		// Returns the first child in the child manager's order whose class is cls or a subclass,
		// or null when the fragment is not added or has no activity.
		if (!isAdded()) return null;

		if (getActivity() != null)
		{
			final FragmentManager fm = getChildFragmentManager();
			final List<Fragment> fragments = fm.getFragments();

			for (Fragment fragment : fragments)
			{
				if (cls.isAssignableFrom(fragment.getClass()))
				{ // compare hierarchy
					//noinspection unchecked
					return (TFragment) fragment;
				}
			}
		}

		return null;
	}

	protected List<Fragment> getChildFragments()
	{
		// Empty when the fragment has no activity, because the child manager is not consulted
		// then.
		if (getActivity() != null)
		{
			final FragmentManager fm = getChildFragmentManager();
			return fm.getFragments();
		}

		return Collections.emptyList();
	}

	protected <TFragment extends Fragment> List<TFragment> getChildFragmentsOf(Class<? extends TFragment> cls)
	{
		// Every matching child, in manager order. The list is empty when there is no activity.
		final List<TFragment> result = new ArrayList<>();

		if (getActivity() != null)
		{
			final FragmentManager fm = getChildFragmentManager();
			final List<Fragment> fragments = fm.getFragments();

			for (Fragment fragment : fragments)
			{
				if (cls.isAssignableFrom(fragment.getClass()))
				{ // compare hierarchy
					//noinspection unchecked
					result.add((TFragment) fragment);
				}
			}
		}

		return result;
	}

	public int getTransitionAnimRes() {
		return transitionAnimRes;
	}
}
