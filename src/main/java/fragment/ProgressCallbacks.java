package fragment;

/**
 * Interface for listening of progress callback
 */
public interface ProgressCallbacks {

    /**
     * Signals completion; incremental updates go through ProgressListener instead.
     */
    void onComplete();

    interface ProgressListener {

        void onProgress(float progress);

    }

}
