/*
 * A base activity that runs all of its fragment navigation through SectionTransition objects,
 * which act as both Navigator builders and transition listeners. getNavigator posts each new
 * transition to the main handler. When it runs, currentTransition marks it as in progress, and
 * other transitions meanwhile are either queued in pendingTransitions or dropped.
 * runNextTransition clears the mark and starts the next queued one once a transition completes or
 * fails. Subclasses must call initActivity after their content view is set, and onSetupComplete
 * fires once the content container has been laid out. The class also handles the back-press order,
 * passes RecyclerView and ListeningScrollView scrolling to onContentScrolled, and offers the
 * content container as the blur source.
 */
package dk.elvotec.cphairport.app.base.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.startup.AppConfig;
import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.base.fragment.BaseBlurFragment;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.app.base.widget.ListeningScrollView;
import dk.elvotec.cphairport.app.common.widget.LoadingLayout;
import navigation.FragmentTransitionListener;
import navigation.Navigator;
import navigation.NavigatorProvider;
import navigation.TransitionAnimations;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;

import logging.Logger2;

public abstract class BaseFragmentActivity extends BaseActivity implements BaseFragment.FragmentListener,
        BaseBlurFragment.BlurSource, NavigatorProvider {
    
    /**
     * An optional binding, so it may stay null when the layout has no loading view; setLoading2
     * checks for that.
     */
    @BindView(R.id.activity_loading_layout) protected LoadingLayout mLoadingLayout;
    
    private boolean settingUp = false;
    private boolean loggingEnabled = false;
    
    /**
     * The default container id for new transitions. Each SectionTransition copies it when it is
     * built, so a transition built before initActivity gets 0.
     */
    private int contentId;
    private FrameLayout contentLayout;
    /**
     * FIFO of transitions that arrived while another was in progress and had asked to be queued
     * through addToBackStack().
     */
    private final Queue<SectionTransition> pendingTransitions = new ArrayDeque<>();
    /**
     * Non-null while a transition is being carried out. It is set in SectionTransition.run and
     * cleared only by runNextTransition, and while it is set, other transitions are queued or
     * ignored.
     */
    private SectionTransition currentTransition;
    
    /**
     * Caches one tag per fragment class, so adding, popping and lookups all agree on the same tag
     * for a section.
     */
    private final Map<Class<? extends Fragment>, String> sectionTags = new HashMap<>();
    
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
            // dragging is true only while the user drags the list, not during a fling or idle
            // scroll.
            onContentScrolled(dx, dy, (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING));
        }
    };
    
    
    public void setLoading2(final boolean show) {
        if (mLoadingLayout != null) {
            // The second argument tells the loading layout whether the activity is at least
            // resumed.
            mLoadingLayout.updateVisibility(show, getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED));
        }
    }
    
    
    @Override
    public void onBackPressed() {
        // onBack always runs first, even when a fragment or consumeBackPress then takes the press.
        onBack();
        
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof BaseFragment) {
            if (((BaseFragment) currentFragment).handleBack()) {
                return;
            }
        }
        if (consumeBackPress()) {
            return;
        }
        
        // Only pops while more than one back stack entry exists. With a depth of 1 or 0 the
        // activity finishes instead, so the last section is never popped into an empty container.
        if (getBackStackDepth() > 1) {
            // getNavigator().pop() builds a pop with no sections, which goes back exactly one
            // level.
            getNavigator().pop();
        } else {
            finishAfterTransition();
        }
    }
    
    
    protected abstract void onSetupComplete();
    
    
    /**
     * A hook for subclasses to take the back press after the fragment declines it; the default
     * declines.
     */
    protected boolean consumeBackPress() {
        return false;
    }
    
    
    private void runNextTransition() {
        // Cleared before polling, so the next transition does not see the activity as busy when
        // its posted run executes.
        currentTransition = null;
        
        SectionTransition transition = pendingTransitions.poll();
        if (transition != null) {
            logDebug("Executing pending section transition");
            // Posted rather than run inline, so it runs on a later looper pass after the current
            // callback returns.
            transition.schedule();
        }
    }
    
    
    @SuppressLint("StringFormatInTimber")
    protected void logDebug(final String message, final Object... args) {
        // Output needs both the loggingEnabled flag and a debuggable build, and it is formatted
        // with Locale.ROOT so numbers do not depend on the device locale.
        if (loggingEnabled && AppConfig.isDebuggable()) {
            String content = String.format(Locale.ROOT, message, args);
            Logger2.debug("[%s] %s", getClass().getSimpleName(), content);
        }
    }
    
    
    /**
     * Must be called after the content view is set, because it binds views and looks up the
     * container by id; contentViewId also becomes the default container for transitions.
     */
    protected final void initActivity(final int contentViewId) {
        logDebug("Setting up activity...");
        settingUp = true;
        
        ButterKnife.bind(this);
        setLoading2(false);
        
        contentId = contentViewId;
        contentLayout = findViewById(contentViewId);
        
        // Before the first layout the container's width is 0. The listener keeps returning true so
        // drawing goes on, and it removes itself at the first pre-draw with a positive width, so
        // onSetupComplete fires once.
        contentLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (contentLayout.getWidth() > 0) {
                    contentLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                    logDebug("Setup complete");
                    settingUp = false;
                    
                    onSetupComplete();
                }
                return true;
            }
        });
    }
    
    
    @Override
    public void setupRecycler(final RecyclerView recyclerView) {
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
    }
    
    
    @Override
    public void attachRecycler(final RecyclerView recyclerView) {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
    }
    
    
    @Override
    public View getBlurView(final BaseBlurFragment<?> fragment) {
        // The content container is the view that blur fragments blur; no ready-made bitmap is
        // supplied, as getBlurBitmap returns null.
        return contentLayout;
    }
    
    
    @Override
    public Bitmap getBlurBitmap(final BaseBlurFragment<?> fragment) {
        return null;
    }
    
    
    @Override
    public NavigatorProvider getHost() {
        return this;
    }
    
    
    private void onListenerScroll(final ListeningScrollView listeningScrollView,
                                  final int scrollX, final int scrollY, final int oldX, final int oldY) {
        // For scroll views the dx and dy slots get the new and old vertical positions, not deltas,
        // and dragging is true when getScrollState returns 2.
        onContentScrolled(scrollY, oldY, (listeningScrollView.getScrollState() == 2));
    }
    
    
    @Override
    public void attachScroll(final ListeningScrollView view) {
        if (view != null) {
            view.addScrollListener(scrollCallback);
        }
    }
    
    
    @Override
    public void detachScroll(final ListeningScrollView view) {
        if (view != null) {
            view.removeScrollListener(scrollCallback);
        }
    }
    
    
    /**
     * An empty hook for subclasses; both the recycler and scroll-view paths lead here.
     */
    protected void onContentScrolled(final int dx, final int dy, final boolean dragging) {
        
    }
    
    
    /**
     * The lambda names its second to fifth parameters scrollX, oldX, scrollY, oldY and reorders
     * them for onListenerScroll.
     */
    private final ListeningScrollView.ScrollListener scrollCallback = (scrollView, scrollX, oldX, scrollY, oldY) -> {
        onListenerScroll(scrollView, scrollX, scrollY, oldX, oldY);
    };
    
    
    @Override
    public Navigator getNavigator() {
        // Each call builds and posts a fresh transition. Chained builder calls on the returned
        // object still take effect, because run only executes once the handler processes the post,
        // after the caller's code has returned; for example getNavigator().clearTop().forward(X)
        // has its type and section set before run.
        SectionTransition transition = new SectionTransition();
        transition.schedule();
        return transition;
    }
    
    
    protected final Fragment getCurrentFragment() {
        // The current fragment is the last entry in the fragment manager's list; see
        // getBackStackFragment.
        return getBackStackFragment(0);
    }
    
    
    private void performSectionTransition(final SectionTransition transition) {
        // Nothing is done once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        
        logDebug("Performing section transition: %s", transition);
        
        @SuppressWarnings("unchecked")
        Class<Fragment> fragmentClass = (Class<Fragment>) transition.getSectionClass();
        Fragment fragment = null;
        
        // newInstance needs an accessible no-argument constructor. Any failure is logged, fragment
        // stays null, and the branch below warns and moves on to the next transition.
        try {
            //noinspection ConstantConditions
            fragment = fragmentClass.newInstance();
        } catch (Exception e) {
            Logger2.error(e);
        }
        
        if (fragment == null) {
            Logger2.warn("Fragment instance was null - section: %s",
                    fragmentClass != null ? fragmentClass.getSimpleName() : "null");
            runNextTransition();
            
        } else {
            // Subclasses see the new fragment before its arguments and target are set.
            onSectionCreated(transition, fragment);
            
            if (transition.hasArguments()) {
                fragment.setArguments(transition.getArguments());
            }
            
            if (transition.targetFragment != null) {
                fragment.setTargetFragment(transition.targetFragment, transition.targetRequestCode);
            }
            
            final FragmentManager fragmentManager = getSupportFragmentManager();
            String sectionTag = getSectionTag(fragmentClass);
            final Fragment current = getCurrentFragment();
            
            // The fragment being covered is told about the transition: an add (type 1) calls
            // onExitTransition and a replace (type 2) calls onEnterTransition, each with the
            // transition as its argument.
            if ((current != null) && (current instanceof BaseFragment)) {
                switch (transition.type) {
                    case 1:
                        ((BaseFragment) current).onExitTransition(transition);
                        break;
                    
                    case 2:
                        ((BaseFragment) current).onEnterTransition(transition);
                        break;
                }
            }
            
            boolean transitionAnimated = false;
            if (fragment instanceof BaseFragment) {
                transitionAnimated = ((BaseFragment) fragment).isTransitionAnimated();
            }
            
            if (transitionAnimated) { // animated transitions also take care of the previous fragment once hidden
                ((BaseFragment) fragment).setTransitionHandler(new FragmentTransitionListener() {
                    
                    @Override
                    public void onFragmentShown(final Fragment fragment, final boolean entering,
                                                final boolean animated) {
                        // Shown events go straight to the transition; only the hidden event also
                        // deals with the previous fragment.
                        transition.onFragmentShown(fragment, entering, animated);
                    }
                    
                    
                    @Override
                    public void onFragmentHidden(final Fragment fragment, final boolean exiting,
                                                 final boolean animated) {
                        if (current != null) {
                            // A retained previous fragment stays visible and is only reported to
                            // the transition as hidden; otherwise it is hidden in its own
                            // transaction, and a commit failure there is logged so the callback
                            // still finishes.
                            if (transition.retainPrevious) {
                                transition.onFragmentHidden(current, false, true);
                            } else {
                                try {
                                    fragmentManager
                                            .beginTransaction()
                                            .hide(current)
                                            .commit();
                                } catch (IllegalStateException e) {
                                    Logger2.error(e);
                                }
                            }
                        }
                        
                        // The new fragment's own hidden event is passed on last, after the
                        // previous fragment has been dealt with.
                        transition.onFragmentHidden(fragment, exiting, animated);
                    }
                });
            } else if (fragment instanceof BaseFragment) {
                // if the fragment is a BaseFragment, then update its transition handler
                ((BaseFragment) fragment).setTransitionHandler(transition);
            }
            
            try {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                
                if (! transitionAnimated) {
                    // custom animations are only applied if the fragment is not transition animated
                    transaction.setCustomAnimations(transition.animations.enterAnim, transition.animations.exitAnim,
                            transition.animations.popEnterAnim, transition.animations.popExitAnim);
                }
                
                // For an add, a non-retained previous fragment is hidden in the same transaction,
                // unless the fragment is animated, in which case its listener hides it later. Both
                // add and replace push a back stack entry named by the section tag, which
                // performPop later uses with popBackStack(tag, 0).
                switch (transition.type) {
                    case 1:
                        if ((current != null) && (! transition.retainPrevious) && (! transitionAnimated)) {
                            transaction.hide(current);
                        }
                        
                        transaction
                                .add(transition.containerId, fragment, sectionTag)
                                .addToBackStack(sectionTag)
                                .commit();
                        break;
                    
                    case 2:
                        transaction.replace(transition.containerId, fragment, sectionTag)
                                .addToBackStack(sectionTag)
                                .commit();
                        // A replace gets no exit callback for the replaced fragment from the
                        // fragment itself, so scheduleExit reports it as exited 1000 ms later.
                        if (current != null) {
                            transition.scheduleExit(current);
                        }
                        break;
                }
                
                // This runs only if the commit did not throw.
                onSectionAttached(transition, fragment);
            } catch (IllegalStateException e) {
                Logger2.error(e);
                runNextTransition();
            }
        }
    }
    
    
    @SuppressLint("DefaultLocale")
    private String getSectionTag(final Class<? extends Fragment> fragmentClass) {
        String tag = sectionTags.get(fragmentClass);
        if (tag == null) {
            // Given the activity class FooActivity and fragment BarFragment, the tag is
            // "FooActivity_section_BarFragment"; it is the same for every instance of that
            // fragment class in this activity.
            tag = String.format("%s_section_%s", getClass().getSimpleName(), fragmentClass.getSimpleName());
            sectionTags.put(fragmentClass, tag);
        }
        return tag;
    }
    
    
    protected final Fragment getPreviousFragment() {
        return getBackStackFragment(1);
    }
    
    
    /**
     * Counts back from the end of getFragments(), not from the back stack entries. With 3
     * fragments, levelsBack 0 gives index 2 and levelsBack 1 gives index 1. Any index out of
     * range, such as -1 for an empty list, logs a warning and returns null.
     */
    protected final Fragment getBackStackFragment(final int levelsBack) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        int count = fragments.size();
        int index = count - levelsBack - 1;
        logDebug("Getting fragment for back stack index: %d", levelsBack);
        if ((index >= 0) && (index < count)) {
            return fragments.get(index);
        }
        Logger2.warn("No fragment instance found at index: %d", index);
        return null;
    }
    
    
    protected final int getBackStackDepth() {
        // The number of back stack entries, which can differ from the number of fragments in
        // getFragments().
        return getSupportFragmentManager().getBackStackEntryCount();
    }
    
    
    /**
     * Returns the first class in list order that has a fragment under its section tag, so the
     * order of the list sets the priority; it returns null if none match or the list is empty.
     */
    protected final Fragment findFragmentInSections(final List<Class<? extends Fragment>> fragmentClasses) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        String tag;
        Fragment fragment;
        
        for (Class<? extends Fragment> fragmentClass : fragmentClasses) {
            tag = getSectionTag(fragmentClass);
            fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment != null) {
                return fragment;
            }
        }
        
        return null;
    }
    
    
    protected void onSectionAttached(final SectionTransition transition, final Fragment fragment) {
        if (fragment != null) {
            // Records the last attached section's class name as a Crashlytics custom key, so crash
            // reports show which section was on screen.
            FirebaseCrashlytics.getInstance().setCustomKey("Attached section", fragment.getClass().getSimpleName());
        }
    }
    
    
    protected void onSectionCreated(final SectionTransition transition, final Fragment fragment) {
    
    }
    
    
    /**
     * Called from SectionTransition.onFragmentHidden when a fragment has finished entering; the
     * default does nothing, as do the hooks beside it.
     */
    protected void onSectionEntered(final Fragment fragment, final boolean animated) {
    
    }
    
    
    protected void onSectionExited(final Fragment fragment, final boolean animated) {
    
    }
    
    
    protected void onSectionEntryBegin(final Fragment fragment, final boolean animated) {
    
    }
    
    
    protected void onSectionExitBegin(final Fragment fragment, final boolean animated) {
    
    }
    
    
    /**
     * Called when a pop finds no fragment to return to, just before the queue moves on.
     */
    protected void onPopFailed() {
    
    }
    
    
    protected void onFragmentSwitching(final Fragment fromFragment, final Fragment toFragment) {
    
    }
    
    
    /**
     * A pop with no sections goes back one level to the previous fragment. With sections it goes
     * back to the first of them that has a fragment, using that section's tag. In both cases the
     * target is shown before the back stack is popped.
     */
    private void performPop(final SectionTransition transition) {
        if (isFinishing()) {
            return;
        }
        
        onBack();
        
        Fragment currentFragment = getCurrentFragment();
        
        // With no fragments at all there is nothing to pop; the queue moves on so it does not
        // stall.
        if (currentFragment == null) {
            Logger2.warn("Pop failed, back stack was empty.");
            runNextTransition();
            
        } else {
            Fragment nextFragment;
            // An empty sections list is what marks a plain one-level pop, and endStack below takes
            // the same test.
            if (transition.sections.isEmpty()) {
                nextFragment = getPreviousFragment();
            } else {
                nextFragment = findFragmentInSections(transition.sections);
            }
            // Happens when there is no previous fragment or none of the named sections has been
            // added.
            if (nextFragment == null) {
                onPopFailed();
                runNextTransition();
                
            } else {
                if (nextFragment instanceof BaseFragment) {
                    ((BaseFragment) nextFragment).onRegisterTransition(transition);
                }
                
                onFragmentSwitching(currentFragment, nextFragment);
                boolean endStack = transition.sections.isEmpty();
                final FragmentManager fragmentManager = getSupportFragmentManager();
                
                // This path is taken only for a one-level pop of a BaseFragment that is transition
                // animated and reports -1 as its transition animation resource. It returns early
                // so the generic show-and-pop below does not run as well.
                if (endStack && (currentFragment instanceof BaseFragment)) {
                    final Fragment pendingExit = nextFragment;
                    final BaseFragment baseFragment = (BaseFragment) currentFragment;
                    
                    if (baseFragment.isTransitionAnimated() && (baseFragment.getTransitionAnimRes() == -1)) {
                        // the current fragment runs its own exit, the previous one is shown
                        // when it starts and the back stack is popped once it has finished
                        FragmentTransitionListener listener = new FragmentTransitionListener() {
                            @Override
                            public void onFragmentShown(final Fragment fragment, final boolean entered,
                                                        final boolean animated) {
                                if (pendingExit.isHidden()) {
                                    try {
                                        fragmentManager
                                                .beginTransaction()
                                                .show(pendingExit)
                                                .commit();
                                    } catch (IllegalStateException e) {
                                        Logger2.error(e);
                                    }
                                    
                                } else {
                                    // A next fragment that is already visible is reported to the
                                    // transition as hidden with entering set to true, which marks
                                    // the transition entered.
                                    transition.onFragmentHidden(pendingExit, true, true);
                                }
                                
                                transition.onFragmentShown(fragment, entered, animated);
                            }
                            
                            
                            @Override
                            public void onFragmentHidden(final Fragment fragment, final boolean exiting,
                                                         final boolean animated) {
                                try {
                                    // The back stack is popped only after the current fragment
                                    // reports that its own exit has finished.
                                    fragmentManager.popBackStack();
                                } catch (IllegalStateException e) {
                                    Logger2.error(e);
                                }
                                
                                transition.onFragmentHidden(fragment, exiting, animated);
                            }
                        };
                        
                        baseFragment.onEnterTransition(listener);
                        return;
                    }
                }
                
                // if the fragment is a BaseFragment, then signal that an animation is starting
                if (currentFragment instanceof BaseFragment) {
                    // Popping to a named section skips the current fragment's animation, because
                    // several entries may be removed at once.
                    if (! endStack) {
                        ((BaseFragment) currentFragment).markNoTransition();
                    }
                    ((BaseFragment) currentFragment).onEnterTransition(transition);
                }
                
                try {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    
                    // Only the pop animations are used, so the shown fragment enters with
                    // popEnterAnim and the removed one leaves with popExitAnim.
                    if (transition.animations != null) {
                        transaction.setCustomAnimations(transition.animations.popEnterAnim, transition.animations.popExitAnim);
                    }
                    
                    // The target was hidden when something was added over it, so it must be shown
                    // again. The show is committed before the back stack is popped.
                    transaction.show(nextFragment).commit();
                    
                    if (endStack) {
                        fragmentManager.popBackStack();
                    } else {
                        String tag = getSectionTag(nextFragment.getClass());
                        // With flags 0, popBackStack(tag, 0) removes every entry above the one
                        // with that name and keeps that entry. For a stack A, B, C popped to A,
                        // both B and C are removed.
                        fragmentManager.popBackStack(tag, 0);
                    }
                    
                    onSectionAttached(transition, nextFragment);
                    
                } catch (IllegalStateException e) {
                    Logger2.error(e);
                    runNextTransition();
                }
            }
        }
    }
    
    
    @Override
    public <T extends Fragment> T findFragment(final Class<T> fragmentClass) {
        // Only fragments added by a section transition carry this tag, so any other fragment
        // yields null. The cast to T is unchecked.
        String tag = getSectionTag(fragmentClass);
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            return (T) fragment;
        }
        
        return null;
    }
    
    
    /**
     * One navigation request. Builder calls set its type, sections, arguments and flags, and
     * schedule posts it to run. While it is in progress it also receives the fragments' shown and
     * hidden events, and it calls runNextTransition once entry has completed.
     */
    public class SectionTransition implements Navigator {
        
        /**
         * Created when the transition is built, so it uses the looper of that thread; getNavigator
         * is expected to be called on the main thread.
         */
        private final Handler handler = new Handler();
        /**
         * Set once the entering fragment reports that entry has completed; until then, hidden
         * events do not move the queue on.
         */
        private boolean entered = false;
        
        private final List<Class<? extends Fragment>> sections = new ArrayList<>();
        // 1: add, 2: replace, 3: pop
        private int type;
        /**
         * Copied from the activity when the transition is built, and used as the container for add
         * and replace.
         */
        private int containerId = contentId;
        private boolean retainPrevious = false;
        private boolean queueIfBusy = false;
        private boolean unique = false;
        private boolean requireEmptyStack = false;
        private TransitionAnimations animations = TransitionAnimations.DEFAULT;
        
        private Bundle arguments;
        /**
         * A delayed fallback that reports the exit as complete 1000 ms after it starts, in case
         * the exiting fragment never reports being hidden; it is cancelled when a real
         * exit-complete arrives.
         */
        private Runnable pendingExit;
        private Fragment targetFragment;
        private int targetRequestCode;
        
        private SectionTransition() {
        
        }
        
        
        @Override
        public void onFragmentShown(final Fragment fragment, final boolean entering, final boolean animated) {
            if (entering) {
                logDebug("Section transition - entry begin (%s)", fragment.getClass().getSimpleName());
                onSectionEntryBegin(fragment, animated);
                
            } else {
                // Only the first exit start arms the fallback, so repeated shown events do not
                // stack several delayed completions.
                if (pendingExit == null) {
                    pendingExit = () -> SectionTransition.this.completeExitAnimated(fragment, animated);
                    handler.postDelayed(pendingExit, 1000);
                }
                
                logDebug("Section transition - exit begin (%s)", fragment.getClass().getSimpleName());
                onSectionExitBegin(fragment, animated);
            }
        }
        
        
        @Override
        public void onFragmentHidden(final Fragment fragment, final boolean entering, final boolean animated) {
            if (entering) {
                logDebug("Section transition - entry complete (%s)", fragment.getClass().getSimpleName());
                entered = true;
                onSectionEntered(fragment, animated);
                
            } else {
                // Cancelling the fallback here keeps a real exit completion from being followed by
                // a second, synthetic one.
                if (pendingExit != null) {
                    handler.removeCallbacks(pendingExit);
                    pendingExit = null;
                }
                
                logDebug("Section transition - exit complete (%s)", fragment.getClass().getSimpleName());
                onSectionExited(fragment, animated);
            }
            
            // After entry has completed, any hidden callback advances the queue, exit ones
            // included, while this transition is still the current one.
            if (entered && (currentTransition == this)) {
                logDebug("Section transition complete");
                runNextTransition();
            }
        }
        
        
        private boolean hasArguments() {
            return (arguments != null);
        }
        
        
        private void completeExit(final Fragment fragment) {
            // Reports the exit without animation; scheduleExit sets it up for replaced fragments.
            onFragmentHidden(fragment, false, false);
        }
        
        
        private void completeExitAnimated(final Fragment fragment, final boolean animated) {
            onFragmentHidden(fragment, false, animated);
        }
        
        
        @Override
        public SectionTransition setAnimations(final TransitionAnimations animations) {
            this.animations = animations;
            return this;
        }
        
        
        @Override
        public SectionTransition addToBackStack() {
            // This sets no back stack flag: it makes run queue this transition while another is in
            // progress, instead of dropping it.
            queueIfBusy = true;
            
            return this;
        }
        
        
        @Override
        public SectionTransition reset() {
            // Only the animations change, to SLIDE_FROM_BOTTOM.
            return setAnimations(TransitionAnimations.SLIDE_FROM_BOTTOM);
        }
        
        
        @Override
        public SectionTransition clearHistory() {
            // Only the animations change, to NONE; the history is left untouched.
            animations = TransitionAnimations.NONE;
            
            return this;
        }
        
        
        @Override
        public SectionTransition unique() {
            // run then skips the transition when a fragment of the first section class already
            // exists under its tag.
            unique = true;
            return this;
        }
        
        
        @Override
        public SectionTransition commitNow() {
            // run then skips the transition silently if the back stack has any entries.
            requireEmptyStack = true;
            return this;
        }
        
        
        public int getType() {
            return type;
        }
        
        
        public Class<? extends Fragment> getSectionClass() {
            // Only the first added section is used for add and replace. On an empty list,
            // ArrayList.get(0) throws IndexOutOfBoundsException.
            return sections.get(0);
        }
        
        
        /**
         * Any pending exit runnable is replaced, and after 1000 ms the fragment is reported as
         * exited without animation.
         */
        public void scheduleExit(final Fragment fragment) {
            pendingExit = () -> SectionTransition.this.completeExit(fragment);
            handler.postDelayed(pendingExit, 1000);
        }
        
        
        private void validate() {
            // 0 means no type was ever chosen: the type setters below set 1 for add, 2 for replace
            // and 3 for pop.
            if (type == 0) {
                throw new IllegalArgumentException(
                        "Please specify the transition type by calling add(), replace() or pop()");
            }
            if ((type != 3) && sections.isEmpty()) {
                throw new IllegalArgumentException(
                        "Please specify a section class for the transition by calling section(Class)");
            }
            // This can only happen through setAnimations(null), because the field starts as
            // DEFAULT.
            if (animations == null) {
                throw new IllegalArgumentException(
                        "Animations was null. Use noAnimations() or FragmentAnimations.NONE instead"
                                + " of null");
            }
        }
        
        
        public Bundle getArguments() {
            return arguments;
        }
        
        
        private Bundle ensureArguments() {
            // The bundle is created on the first put, so hasArguments stays false and setArguments
            // is skipped when no value was ever put.
            if (arguments == null) {
                arguments = new Bundle();
            }
            return arguments;
        }
        
        
        private void schedule() {
            handler.post(this);
        }
        
        
        @Override
        public Navigator setScreen(final CPHAnalytics.Screen screen) {
            // The screen is stored in the fragment arguments under the key "analytics_screen".
            return putSerializable2("analytics_screen", screen);
        }
        
        
        @Override
        public void run() {
            if (currentTransition != null) {
                // While another transition is in progress, this one waits in the FIFO only if
                // addToBackStack() was called; otherwise it is dropped with just a debug log.
                if (queueIfBusy) {
                    pendingTransitions.add(this);
                    
                } else {
                    logDebug("Ignoring fragment transition, transition was in progress");
                }
                
            } else {
                // Checks run only when the transition actually starts, so a bad build throws
                // IllegalArgumentException from the handler callback and not at the call site.
                validate();
                if (unique && (findFragment(getSectionClass()) != null)) {
                    // fragment is require to be unique
                    // but duplicate was found, ignoring
                    Logger2.debug("Unique fragment duplicate encountered. Ignoring.");
                    return;
                }
                
                if (requireEmptyStack && (getBackStackDepth() > 0)) {
                    return;
                }
                
                // The transition is marked current only after every check passes, so a skipped or
                // rejected transition never blocks the queue.
                currentTransition = this;
                
                switch (getType()) {
                    case 3:
                        // Both add (type 1) and replace (type 2) go to performSectionTransition,
                        // which tells them apart by type.
                        performPop(this);
                        break;
                    
                    case 2:
                    case 1:
                        performSectionTransition(this);
                        break;
                }
            }
        }
        
        
        @Override
        public SectionTransition pop() {
            // Selects the pop transition, type 3.
            type = 3;
            
            return this;
        }
        
        
        @Override
        public SectionTransition resetAll() {
            // Selects the replace transition, type 2.
            type = 2;
            
            return this;
        }
        
        
        @Override
        public SectionTransition clearTop() {
            // Selects the add transition, type 1.
            type = 1;
            
            return this;
        }
        
        
        @Override
        public SectionTransition forward(final Class<? extends Fragment> sectionClass) {
            // For add and replace, only the first class added is used. For a pop, the list gives
            // the target sections, searched in order.
            sections.add(sectionClass);
            
            return this;
        }
        
        
        @Override
        public SectionTransition putSerializable2(final String key, final Serializable serializable) {
            ensureArguments().putSerializable(key, serializable);
            
            return this;
        }
        
        
        @Override
        public SectionTransition putBoolean2(final String key, final boolean value) {
            ensureArguments().putBoolean(key, value);
            
            return this;
        }
        
        
        @Override
        public SectionTransition putString2(final String key, final String value) {
            ensureArguments().putString(key, value);
            
            return this;
        }
        
        
        @Override
        public SectionTransition putInt2(final String key, final int value) {
            ensureArguments().putInt(key, value);
            
            return this;
        }
        
        
        @Override
        public SectionTransition putParcelable2(final String key, final Parcelable value) {
            ensureArguments().putParcelable(key, value);
            
            return this;
        }
        
        
        @SuppressLint("DefaultLocale")
        @Override
        public String toString() {
            // Prints "none" when no section has been added, so logging a pop does not call
            // getSectionClass on an empty list.
            return String.format("Section: %s, type: %s", (sections.isEmpty() ? "none" : getSectionClass().getSimpleName()), type);
        }
        
        
        @Override
        public SectionTransition replace2(final Fragment fragment, final int requestCode) {
            // The fragment and request code are given to the new fragment through
            // setTargetFragment, and only for add and replace; a pop ignores them.
            this.targetFragment = fragment;
            this.targetRequestCode = requestCode;
            return this;
        }
    }
    
}
