/*
 * Models a POST response whose "result" may be an object or a plain value. The Deserializer first
 * maps the JSON with its own expose-only Gson, then inspects "result" by hand and fills either
 * result or resultString. The error getters prefer the JSON-RPC error object, then result, then
 * resultString. Success needs a result object.
 */
package dk.elvotec.cphairport.service.cphapi.response;

import java.lang.reflect.Type;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.google.gson.annotations.Expose;

public class CPHAPIPostResponse extends CPHAPIBaseResponse {

    @Expose
    private Error error;
    /**
     * Under the underscore naming policy the JSON key is result_string; beyond that, the
     * Deserializer fills this field from a non-object result.
     */
    @Expose
    private String resultString;
    private Result result;

    @Override
    public int getErrorCode() {
        if (error != null) {
            return error.code;
        } else if (result != null) {
            return result.errorcode;
        }
        // Returns -1 when there is neither an error object nor a result object, for example when
        // result was a string.
        return -1;
    }

    @Override
    public String getErrorMessage() {
        if (error != null) {
            return error.message;
        } else if (result != null) {
            return result.errormsg;
        } else if (resultString != null) {
            return resultString;
        } else {
            return "";
        }
    }

    @Override
    public boolean isSuccess() {
        // A plain-string result counts as failure. For example, {"result":{"status":"ok"}} gives
        // true, while {"result":"done"} or {"result":{"status":"error"}} gives false.
        return error == null && result != null && result.status != null && !result.status.equals("error");
    }

    private class Result {
        @Expose
        private int errorcode;
        @Expose
        private String errormsg;
        @Expose
        private String status;
    }

    private class Error {
        @Expose
        private int code;
        @Expose
        private Object data;
        @Expose
        private String message;
    }

    public static class Deserializer implements JsonDeserializer<CPHAPIPostResponse> {

        /**
         * Built once per Deserializer and reused for both the outer response and the nested
         * Result.
         */
        final private Gson mGson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .excludeFieldsWithoutExposeAnnotation()
                .create();

        @Override
        public CPHAPIPostResponse deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
            // This pass fills error and any result_string key but leaves result null.
            final CPHAPIPostResponse resp = mGson.fromJson(json, CPHAPIPostResponse.class);
            final JsonObject jsonObj = json.getAsJsonObject();

            // "result" may be either an object or a plain string
            if (jsonObj != null && jsonObj.has("result")) {
                final JsonElement element = jsonObj.get("result");
                // A non-object, non-null result is kept as text in resultString, which
                // getErrorMessage falls back to.
                if (element.isJsonObject())
                    resp.result = mGson.fromJson(element, Result.class);
                else if (element.isJsonPrimitive())
                    resp.resultString = element.getAsString();
                else if (!element.isJsonNull())
                    resp.resultString = element.toString();
            }

            return resp;
        }
    }
}
