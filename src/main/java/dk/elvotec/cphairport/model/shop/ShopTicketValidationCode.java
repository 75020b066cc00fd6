/*
 * Holds a ticket validation result read from JSON: the id, whether it is valid and an error code.
 * Its nested Gson serializer, once registered, writes the object back as a JSON object that
 * contains only the id, under the key "code".
 */
package dk.elvotec.cphairport.model.shop;

import android.annotation.SuppressLint;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;

import java.lang.reflect.Type;

public class ShopTicketValidationCode {
    @Expose private String ticketValidationId;
    @Expose private boolean isValid;
    @Expose private int errorCode;

    public String getTicketValidationId() {
        return ticketValidationId;
    }

    public boolean isValid() {
        return isValid;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @SuppressLint("DefaultLocale") @Override
    public String toString() {
        return String.format("id: %s, valid: %b, error code: %d", ticketValidationId, isValid, errorCode);
    }

    /**
     * Drops isValid and errorCode, so a round trip through this serializer keeps only the id.
     */
    public static class Serializer implements JsonSerializer<ShopTicketValidationCode> {
        @Override public JsonElement serialize(ShopTicketValidationCode src, Type typeOfSrc,
                JsonSerializationContext context) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("code", src.getTicketValidationId());
            return jsonObject;
        }
    }
}
