/*
 * Plays an animated blur onto a view. A singleton creates RenderScript and an intrinsic blur
 * script on a background task, and builders then turn one source bitmap into a sequence of
 * progressively blurred frames. runAnimation splits the duration into 33 ms slots and grades each
 * slot through an interpolator, and scheduleFrame starts one BlurTask per slot on the thread pool.
 * postFrame installs each finished frame on the target, drives alpha fading and listener calls,
 * and frees older frames. Frames requested before init finishes are queued as Deferred callbacks
 * and replayed when InitTask completes, so init must be called before newBuilder.
 */
package melderel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import java.util.HashSet;
import java.util.Set;

import dk.elvotec.cphairport.util.StopWatch;
import logging.Logger2;

@SuppressWarnings("UnusedReturnValue")
public class BlurManager {
    /**
     * Work parked until initialization ends; scheduleFrame stores one of these for each frame
     * requested while RenderScript is not ready.
     */
    public interface Deferred {
        void run();
    }

    /**
     * isReversed is true for calls from reverse and false for blur and blurView. onStart comes
     * with the first posted frame, onDone with the last index, and onError when init failed or no
     * source bitmap could be made.
     */
    public interface BlurListener {
        void onStart(boolean isReversed);
        void onDone(boolean isReversed);
        void onError(boolean isReversed);
    }

    /**
     * Set only by init; newBuilder dereferences it, so calling newBuilder before init throws a
     * NullPointerException.
     */
    private static BlurManager instance;

    private RenderScript renderScript;
    private ScriptIntrinsicBlur blurScript;
    private Resources resources;
    /**
     * Created lazily by scheduleFrame and set back to null after runPendingCallbacks replays it.
     */
    private Set<Deferred> pendingCallbacks;
    private boolean debugEnabled = false;
    // 0 = not started, 1 = initializing, 2 = ready, -1 = failed
    private int state = 0;

    private BlurManager() {
    }

    public static BlurBuilder newBuilder() {
        return instance.createBuilder();
    }

    private BlurBuilder createBuilder() {
        return new BlurBuilder();
    }

    /**
     * Later calls do nothing, even after a failed first init, because instance stays non-null.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new BlurManager();
            // RenderScript creation runs in InitTask.doInBackground; queued frames are replayed in
            // its onPostExecute.
            new InitTask(instance).execute(context);
        }
    }

    @SuppressWarnings("deprecation")
    private void initRenderScript(Context context) {
        state = 1;
        Logger2.d("Initializing...");
        long startTime = System.currentTimeMillis();
        try {
            renderScript = RenderScript.create(context);
            // A null from create is handled like a thrown exception, so state ends at -1 either
            // way.
            if (renderScript == null) {
                onInitFailed(new Exception("RenderScript.create() returned null"));
                return;
            }
            // U8_4 is four unsigned 8-bit channels per pixel, the layout of ARGB_8888 bitmaps.
            blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            resources = context.getResources();
            // State becomes 2 only after the script and resources are stored; scheduleFrame itself
            // checks renderScript and blurScript rather than state.
            state = 2;
            Logger2.d("Init complete. Time spent: %d ms", System.currentTimeMillis() - startTime);
        } catch (Exception e) {
            onInitFailed(e);
        }
    }

    private void onInitFailed(Exception e) {
        Logger2.e(e, "Failed to initialize RenderScript");
        state = -1;
    }

    /**
     * Replays each queued frame and then drops the set. If init failed, each replay stops at the
     * state -1 guard in scheduleFrame and is not queued again.
     */
    private void runPendingCallbacks() {
        if (pendingCallbacks != null) {
            for (Deferred d : pendingCallbacks) {
                d.run();
            }
            pendingCallbacks = null;
        }
    }

    public int getState() {
        return state;
    }

    /**
     * Holds one animation: the source bitmap in result, the target view, and the live tasks keyed
     * by frame index. blur or blurView starts a forward run. reverse reuses the same result with
     * grades falling back toward 0, and its last frame recycles result and detaches the target.
     */
    public final class BlurBuilder {
        private BlurListener listener;
        private Bitmap result;
        private View target;
        private final StopWatch stopwatch = new StopWatch();
        /**
         * Maps frame index to BlurTask. Entries leave when postFrame releases older frames or when
         * a cancelled task reports done; cancel sets the map to null.
         */
        private SparseArray<BlurTask> tasks;
        private long[] frameTimes;
        /**
         * Checked in onFrameReady so frames finishing after cancel are not shown.
         */
        private boolean cancelled = false;
        /**
         * Makes onStart fire once per run; runAnimation and reverse clear it.
         */
        private boolean started = false;
        /**
         * Handed to ScreenshotUtils when the source is prepared; the per-frame blur radius comes
         * from grade times 16 in BlurTask instead.
         */
        private float radius = 4f;
        private int duration = 400;
        /**
         * When above 0, the target's alpha follows grade divided by this value, capped at 1.
         */
        private float fadeGrade = 0f;
        private boolean asBackground = false;

        private BlurBuilder() {
        }

        /**
         * Builds the frame schedule. With duration 400, n = 12: frame i is posted at time i*33 and
         * graded at (i+1)*33/400, so frame 0 uses 0.0825 and frame 11 uses 0.99. For example,
         * AccelerateInterpolator gives 0.99 squared, 0.9801, so the last reverse grade is 0.0199
         * and not exactly 0. A duration under 33 gives n = 0, which schedules no frames and fires
         * no listener calls.
         */
        private void runAnimation(boolean reverse, Interpolator interpolator) {
            stopwatch.start();
            cancelled = false;
            started = false;
            log("Starting blur...");
            tasks = new SparseArray<>();
            // one frame every 33 ms
            int n = duration / 33;
            if (debugEnabled) {
                frameTimes = new long[n];
            }
            long time = 0;
            for (int i = 0; i < n; i++) {
                // Each frame is graded by the end of its slot, t, but scheduled for the slot's
                // start, time.
                long t = time + 33;
                float grade = interpolator.getInterpolation((float) t / duration);
                // Clamped so an interpolator that overshoots cannot push the grade, and with it
                // the blur radius, past 1.
                grade = grade >= 1 ? 1 : grade;
                if (reverse) {
                    grade = 1 - grade;
                }
                log("i: %d/%d, T: %d grade: %.2f", i, n, time, grade);
                scheduleFrame(i, n, time, grade, reverse);
                time = t;
            }
        }

        /**
         * Runs on the main thread from onPostExecute. It returns early once a finished reverse has
         * cleared target.
         */
        private void postFrame(BlurTask task, Bitmap bitmap, int iterations, boolean reverse) {
            if (target == null) return;
            BitmapDrawable result = new BitmapDrawable(resources, bitmap);
            log("Posting update: index: %d/%d, time: %d, grade: %.2f, reverse: %b",
                task.index, iterations, task.postTime, task.grade, reverse);
            // ImageViews get the frame as their image unless asBackground is set; any other view
            // gets it as its background.
            if (!(target instanceof ImageView) || asBackground) {
                target.setBackground(result);
            } else {
                ((ImageView) target).setImageDrawable(result);
            }
            float fg = fadeGrade;
            if (fg > 0) {
                // With fadeGrade 0.5, grade 0.25 gives alpha 0.5 and grade 0.8 gives alpha 1.
                float alpha = Math.min(task.grade / fg, 1f);
                log("Alpha: %f", alpha);
                target.setAlpha(alpha);
            }
            if (listener != null && !started) {
                started = true;
                listener.onStart(reverse);
            }
            // onDone depends on the index alone, so it fires when the last frame arrives even if
            // earlier frames were dropped.
            if (listener != null && task.index == iterations-1) {
                listener.onDone(reverse);
            }
            // release frames older than this one
            for (int i = task.index-1; i >= 0; i--) {
                // release recycles the bitmap of a frame already delivered, or cancels a task that
                // has not delivered yet.
                BlurTask old = this.tasks.get(i);
                if (old != null) {
                    old.release();
                    this.tasks.remove(i);
                }
            }
            // Only the end of a reverse run frees the source; a forward run keeps result so that
            // reverse can reuse it.
            if (reverse && task.index == iterations-1) {
                this.result.recycle();
                this.result = null;
                target = null;
            }
        }

        private void log(String fmt, Object... args) {
            if (debugEnabled) {
                Logger2.d("%s Time: %d ms Split: %d",
                    String.format(fmt, args),
                    stopwatch.elapsed(),
                    stopwatch.lap());
            }
        }

        /**
         * The arguments are captured so that the same call can be replayed unchanged from
         * pendingCallbacks.
         */
        private void scheduleFrame(final int index, final int iterations,
                                   final long time, final float grade, final boolean reverse) {
            if (getState() == -1) return;
            if (renderScript == null || blurScript == null) {
                // RenderScript not ready yet, retry once init has finished
                if (pendingCallbacks == null) {
                    pendingCallbacks = new HashSet<>();
                }
                pendingCallbacks.add(new Deferred() {
                    @Override
                    public void run() {
                        scheduleFrame(index, iterations, time, grade, reverse);
                    }
                });
                return;
            }

            // The callback ties the static task to this builder's stopwatch, logger and task map.
            BlurTask task = new BlurTask(renderScript, blurScript, index, time, grade, new TaskCallback<BlurTask>() {
                @Override
                public long now() {
                    return stopwatch.elapsed();
                }

                @Override
                public void log(String msg, Object... args) {
                    BlurBuilder.this.log(msg, args);
                }

                @Override
                public void onTaskDone(BlurTask task) {
                    // The identity check leaves an entry alone if a later run has put a new task
                    // at the same index.
                    if (tasks != null && tasks.get(task.index) == task) {
                        tasks.remove(task.index);
                    }
                }

                @Override
                public void onFrameReady(BlurTask task, Bitmap bitmap) {
                    if (debugEnabled) {
                        // Stored under the captured index, which fits within frameTimes because
                        // index is below n.
                        frameTimes[index] = task.blurTime;
                    }

                    if (!cancelled) {
                        postFrame(task, bitmap, iterations, reverse);
                    }
                }
            });
            tasks.put(index, task);
            // Every task receives the same result bitmap as input. BlurTask blurs into a copy, so
            // the source stays unblurred for later frames and for reverse.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result);
        }

        /**
         * cancel(true) interrupts running tasks. An interrupted sleep in BlurTask returns early,
         * and onCancelled then recycles that task's bitmap.
         */
        public void cancel() {
            cancelled = true;
            if (tasks != null) {
                for (int i = 0; i < tasks.size(); i++) {
                    BlurTask t = tasks.get(tasks.keyAt(i));
                    if (t != null) {
                        t.cancel(true);
                    }
                }
            }
            tasks = null;
        }

        /**
         * Needs an earlier blur or blurView to have left result in place; after a completed
         * reverse result is null, so a second reverse reports onError.
         */
        public void reverse() {
            if (instance.getState() == -1) {
                if (listener != null) listener.onError(true);
                return;
            }
            // Stops any forward frames still in flight so they cannot land after reverse frames.
            cancel();
            started = false;
            stopwatch.start();
            log("Reversing...");
            if (result != null) {
                runAnimation(true, new AccelerateInterpolator());
            } else {
                if (listener != null) listener.onError(true);
            }
        }

        public BlurBuilder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public BlurBuilder setFadeGrade(float fadeGrade) {
            this.fadeGrade = fadeGrade;
            return this;
        }

        public BlurBuilder setListener(BlurListener listener) {
            this.listener = listener;
            return this;
        }

        public BlurBuilder setRadius(float radius) {
            this.radius = radius;
            return this;
        }

        public void blur(Bitmap bitmap, View view) {
            if (instance.getState() == -1) {
                if (listener != null) listener.onError(false);
                return;
            }
            if (bitmap == null) {
                Logger2.w("Can't blur, source is null");
                return;
            }
            if (view == null) {
                Logger2.w("Can't blur, target is null");
                return;
            }

            target = view;
            stopwatch.start();
            log("Starting...");
            // A radius of exactly 1 uses a plain copy of the caller's bitmap. Any other value goes
            // through scaleBitmap.
            result = radius != 1 ? ScreenshotUtils.scaleBitmap(bitmap, radius, 16) : bitmap.copy(bitmap.getConfig(), false);
            // result is null when scaling or copying fails, which is reported through onError
            // instead of starting frames.
            if (result != null) {
                runAnimation(false, new DecelerateInterpolator());
            } else {
                if (listener != null) listener.onError(false);
            }
        }

        public void blurView(View source, View target) {
            if (instance.getState() == -1) {
                if (listener != null) listener.onError(false);
                return;
            }
            if (source == null) {
                Logger2.w("Can't blur, source is null");
                return;
            }
            if (target == null) {
                Logger2.w("Can't blur, target is null");
                return;
            }
            this.target = target;
            stopwatch.start();
            log("Starting...");
            // The source view is captured into a bitmap, and radius is passed along as in blur.
            result = ScreenshotUtils.capture(source, radius);
            if (result != null) {
                runAnimation(false, new DecelerateInterpolator());
            } else {
                if (listener != null) listener.onError(false);
            }
        }
    }

    /**
     * Lets the static BlurTask reach the builder's clock, logger and task map through one
     * interface.
     */
    private interface TaskCallback<TTask extends AsyncTask> {
        long now();
        void log(String fmt, Object... args);
        void onFrameReady(TTask task, Bitmap result);
        void onTaskDone(TTask task);
    }

    /**
     * Renders one frame. It blurs its input at radius grade times 16 in the background, waits
     * until postTime on the builder's stopwatch, then delivers on the main thread. Because grade
     * is at most 1, the radius stays at or below 16, within the intrinsic's limit of 25. The
     * delivered bitmap is kept in result so that release can recycle it later.
     */
    private static class BlurTask extends AsyncTask<Bitmap, Void, Bitmap> {
        final int index;
        final long postTime;
        final float grade;
        long startTime, blurTime;
        private Bitmap result;

        private final RenderScript renderScript;
        private final ScriptIntrinsicBlur script;
        private final TaskCallback<BlurTask> callback;

        BlurTask(RenderScript rs, ScriptIntrinsicBlur script,
                 int index, long postTime, float grade, TaskCallback<BlurTask> callback) {
            this.renderScript = rs;
            this.script = script;
            this.callback = callback;
            this.index = index;
            this.postTime = postTime;
            this.grade = grade;
        }

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            Bitmap input = params[0];
            if (input == null) {
                Logger2.w("Input was null");
                return null;
            }
            // A grade of 0 or less means no blur, and an unblurred copy of the input is returned.
            if (grade <= 0) {
                return input.copy(input.getConfig(), false);
            }
            startTime = System.currentTimeMillis();
            callback.log("%d: Blurring... Grade: %.2f.", index, grade);
            Bitmap result = input.copy(input.getConfig(), false);
            if (result == null) {
                return null;
            }
            // Both allocations are backed by bitmaps: the input feeds the script, the output
            // receives the blur, and copyTo writes it back into result.
            Allocation inAlloc = Allocation.createFromBitmap(renderScript, input);
            Allocation outAlloc = Allocation.createFromBitmap(renderScript, result);
            script.setRadius(grade * 16f);
            script.setInput(inAlloc);
            script.forEach(outAlloc);
            outAlloc.copyTo(result);

            // With postTime 66 and now 40, the task sleeps 26 ms. If blurring ran past postTime,
            // dt is not positive and the frame is delivered at once.
            long nt = callback.now(),
                dt = postTime - nt;
            blurTime = System.currentTimeMillis() - startTime;
            callback.log("%d: Blurring done (blur time: %d, post time: %d, current time: %d, delay: %d).",
                blurTime, index, postTime, nt, dt);
            // hold the frame until its scheduled time
            if (dt > 0) {
                try {
                    Thread.sleep(dt);
                } catch (InterruptedException e) {
                    callback.log("%d: Thread was interrupted.", index);
                }
            }
            return result;
        }

        /**
         * A cancelled task's frame is never shown, so its bitmap is recycled here and its map
         * entry removed.
         */
        @Override
        protected void onCancelled(Bitmap bitmap) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            callback.onTaskDone(this);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Kept even though onFrameReady may skip posting, so that a later release can still
            // recycle it.
            result = bitmap;
            if (!isCancelled()) {
                callback.onFrameReady(this, bitmap);
            }
        }

        /**
         * Recycles the bitmap of a delivered frame. For a frame that has not delivered yet, it
         * cancels the task, so onCancelled recycles the output.
         */
        void release() {
            if (result != null) {
                callback.log("%d: Recycling bitmap", index);
                result.recycle();
                result = null;
            } else {
                callback.log("%d: Cancelling outdated task", index);
                cancel(true);
            }
        }
    }

    private static class InitTask extends AsyncTask<Context, Void, Void> {
        private final BlurManager owner;

        InitTask(BlurManager owner) {
            this.owner = owner;
        }

        @Override
        protected Void doInBackground(Context... params) {
            Context context = params[0];
            owner.initRenderScript(context);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            owner.runPendingCallbacks();
        }
    }
}
