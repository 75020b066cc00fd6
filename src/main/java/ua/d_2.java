package ua;

import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Scheduling of a backend call: the call runs on the io threads, its result arrives on the main
 * thread.
 */
public final class d_2 {

    private d_2() {
    }

    public static <T> SingleTransformer<T, T> c() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
