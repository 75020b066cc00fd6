/*
 * Builds user-facing IDP error messages from error bodies, looking each one up in the shared
 * translations by a key derived from the body.
 */
package dk.elvotec.cphairport.service.idp;

import app.translations.Translations;

import dk.elvotec.cphairport.service.common.error.CPHError;

public class IDPError extends CPHError {

    public IDPError(Throwable e) {
        super(e);
    }

    @Override
    protected String messageFromBody(String errorBody, int code) {
        Translations mTranslations = Translations.getInstance();
        // The error body "Bad request" gives the key "advantageIDPErrorBadrequest".
        String translationKey = "advantageIDPError" + errorBody.replaceAll("\\s", "");
        String translationFallback = errorBody;

        return mTranslations.translateKey(translationKey, translationFallback);
    }
}
