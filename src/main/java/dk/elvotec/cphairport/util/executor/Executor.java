/*
 * Runs a group of asynchronous actions, either all at once or one after another. It counts each
 * reported success and failure and calls a single conclusion once every action has reported or the
 * run is cancelled. Each action receives the executor and a result listener, and the listener
 * updates the counters and the pending list under one lock. The pending list tracks progress:
 * actions leave it as they report, and an empty list triggers completion. Completion releases the
 * list, so an executor runs only once: create it, add actions, configure it, then call execute.
 */
package dk.elvotec.cphairport.util.executor;

import android.os.Bundle;

import dk.elvotec.cphairport.util.DebugUtils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class Executor {

    private final Object LOCK = new Object();
    private final Mode mMode;
    /**
     * Actions that have not reported yet. It becomes null once the executor concludes.
     */
    private List<Action> mActions;
    private boolean mRunning;
    private boolean mConcluded;
    private boolean mCancelled;
    private int mSucceses;
    private int mFailures;
    /**
     * Cleared after use so that the conclusion is invoked at most once.
     */
    private Conclusion mConclusion;
    private long mTimeRef;
    private Bundle mResults;
    private boolean mCancelOnFailure;
    private boolean mConcludeOnCancel;

    public Executor(Mode mode) {
        mMode = mode;
        mActions = new ArrayList<>();

        mRunning = false;
        mConcluded = false;
        mCancelled = false;
        mCancelOnFailure = false;
        mSucceses = 0;
        mFailures = 0;
    }

    /**
     * Also reached directly from cancel. If cancelled, only the actions still pending that
     * implement CancellableAction get onCancel, because actions that already reported have left
     * the list.
     */
    private void complete() {
        synchronized (LOCK) {
            mRunning = false;
            mConcluded = true;
            if (mCancelled) {
                Timber.d("Cancelled!");

                //call any cancellable actions
                for (Action action : mActions) {
                    if (action instanceof CancellableAction)
                        ((CancellableAction) action).onCancel(this);
                }
            }

            Timber.d("Concluded! Time spent: %d ms", (System.currentTimeMillis() - mTimeRef));
            if(mConclusion!=null) {
                // A cancelled run reaches the conclusion only when concludeOnCancel is set.
                if (!mCancelled || mConcludeOnCancel)
                    mConclusion.conclude(this);
                mConclusion = null;
            }
            //release the actions so they can be garbage collected
            mActions = null;
        }
    }

    private void executeParallel() {
        // An empty executor concludes at once. Otherwise the loop walks a copy, because an action
        // that reports synchronously removes itself from mActions during the loop.
        if (count() > 0) {      //action available
            if (!mCancelled)
                for (Action action : new ArrayList<>(mActions))
                    executeParallel(action);
        } else                  //no actions available, conclude
            complete();
    }

    /**
     * Only the head of the list runs. Its report removes it and calls back here, so actions A, B
     * and C run as A, then B, then C.
     */
    private void executeSerial() {
        if (count() > 0) {
            if (!mCancelled)
                executeSerial(mActions.get(0));
        } else
            complete();
    }

    private void handleResult(boolean success) {
        if (success)
            mSucceses++;
        else {
            mFailures++;
            // With cancelOnFailure set, the first failure cancels and completes the executor
            // before the remaining actions report.
            if (mCancelOnFailure) {
                cancel();
            }
        }
    }

    public static Executor parallel() {
        return new Executor(Mode.PARALLEL);
    }

    public static Executor serial() {
        return new Executor(Mode.SERIAL);
    }

    public Executor addAction(Action action) {
        synchronized (LOCK) {
            if (mConcluded)
                throw new IllegalStateException("Can't add action to concluded Executor");
            if (mCancelled)
                throw new IllegalStateException("Can't add action to cancelled Executor");
            mActions.add(action);
            // An action added while a parallel run is in progress starts immediately. In serial
            // mode it is appended and reached in turn, and before execute it simply waits.
            if (mRunning && mMode == Mode.PARALLEL)
                executeParallel(action);
        }
        return this;
    }

    public void cancel() {
        synchronized (LOCK) {
            // Only the first cancel on a live executor has an effect. Cancelling before execute
            // also concludes, so a later execute throws.
            if (!mCancelled && !mConcluded) {
                mCancelled = true;
                complete();
            }
        }
    }

    public int count() {
        // Returns 0 after conclusion, since the list has been released.
        return mActions != null ? mActions.size() : 0;
    }

    public Executor execute(Conclusion conclusion) {
        if (mRunning)
            throw new IllegalStateException("Tried to start executor that was already running");
        if (mConcluded)
            throw new IllegalStateException("Can't start concluded executor");
        if (mCancelled)
            throw new IllegalStateException("Can't start cancelled executor");

        mRunning = true;
        // The conclusion may be null, in which case completion only updates state.
        mConclusion = conclusion;
        mTimeRef = System.currentTimeMillis();
        Timber.d("Executing %d actions %s, Calling class: %s", count(), mMode, DebugUtils.getCallingClass());

        switch (mMode) {
            case PARALLEL:
                executeParallel();
                break;
            case SERIAL:
                executeSerial();
                break;
        }
        return this;
    }

    public int getExecutedCount() {
        return mSucceses + mFailures;
    }

    public int getFailureCount() {
        return mFailures;
    }

    public Mode getMode() {
        return mMode;
    }

    public int getSuccesCount() {
        return mSucceses;
    }

    public boolean isCancelOnFailure() {
        return mCancelOnFailure;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    public boolean isConcludeOnCancel() {
        return mConcludeOnCancel;
    }

    public boolean isConcluded() {
        return mConcluded;
    }

    public boolean isRunning() {
        return mRunning;
    }

    public Bundle results() {
        // Created lazily so that actions can store values for the conclusion to read.
        if (mResults == null)
            mResults = new Bundle();
        return mResults;
    }

    public Executor setCancelOnFailure(boolean cancelOnFailure) {
        mCancelOnFailure = cancelOnFailure;
        return this;
    }

    public Executor setConcludeOnCancel(boolean concludeOnCancel) {
        mConcludeOnCancel = concludeOnCancel;
        return this;
    }

    private void executeSerial(Action action) {
        action.execute(this, success -> {
            synchronized (LOCK) {
            // Reports that arrive after a cancel are not counted. The second check is needed
            // because handleResult itself may cancel.
            if (mCancelled)
                return;
            handleResult(success);
            if (mCancelled)
                return;

            if (mActions == null) {
                Timber.w("Action completed after conclusion! Most likely an action was completed more than once.");
            } else {
                // Only a report from the current head advances the queue. A report from an action
                // that was already removed is counted by handleResult but only logged here.
                if (mActions.get(0) == action) {
                    mActions.remove(0);
                    executeSerial();
                }
                else
                    Timber.w("Action was completed more than once!");
            }
            }
        });
    }

    private void executeParallel(Action action) {
        action.execute(this, success -> {
            synchronized (LOCK) {
                if (mCancelled)
                    return;
                handleResult(success);
                if (mCancelled)
                    return;

                if (mActions == null) {
                    Timber.w("Action completed after conclusion! Most likely an action was completed more than once.");
                } else {
                    // remove returns false if this action already reported. The report that
                    // empties the list concludes the run.
                    if (mActions.remove(action)) {
                        if (count() == 0) {
                            complete();
                        }
                    } else {
                        Timber.w("Action was completed more than once!");
                    }
                }
            }
        });
    }

    /**
     * An action is expected to call onResult exactly once, either synchronously or later from any
     * thread.
     */
    public interface Action {
        void execute(Executor executor, ResultListener resultListener);
    }

    /**
     * onCancel is called only for actions that are still pending when the executor is cancelled.
     */
    public interface CancellableAction extends Action {
        void onCancel(Executor executor);
    }

    public interface Conclusion {
        void conclude(Executor executor);
    }

    public enum Mode {
        PARALLEL, SERIAL
    }

    public interface ResultListener {
        void onResult(boolean success);
    }

}
