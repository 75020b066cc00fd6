/*
 * Wraps every error of a Completable in a CPHError built with the given error body class.
 */
package errors;

import dk.elvotec.cphairport.service.common.error.CPHError;
import io.reactivex.Completable;
import io.reactivex.CompletableTransformer;

/**
 * The {@link ErrorTransformers} counterpart for calls without a result.
 */
public final class ErrorMappers {

    private ErrorMappers() {
    }

    public static CompletableTransformer forErrorBody(final Class<? extends LocalizedException> errorBody) {
        // Errors that already are CPHErrors pass through unchanged, so chaining the transformer
        // twice wraps them only once.
        return upstream -> upstream.onErrorResumeNext(
                error -> Completable.error(error instanceof CPHError ? error : new CPHError(error, errorBody)));
    }
}
