package errors;

import dk.elvotec.cphairport.service.common.error.CPHError;
import io.reactivex.Single;
import io.reactivex.SingleTransformer;

/**
 * Transformers that turn the errors of backend calls into {@link CPHError}s, whose message is read
 * from the backend's error body of the given type.
 */
public final class ErrorTransformers {

    private ErrorTransformers() {
    }

    public static <T> SingleTransformer<T, T> forErrorBody(final Class<? extends LocalizedException> errorBody) {
        return upstream -> upstream.onErrorResumeNext(
                error -> Single.error(error instanceof CPHError ? error : new CPHError(error, errorBody)));
    }
}
