package json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The Gson instance shared by the REST clients whose models mark every mapped field with
 * {@code @Expose}; other fields (parsed caches and the like) are left out.
 */
public final class GsonHolder {
    private static Gson gson;

    private GsonHolder() {
    }

    public static synchronized Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create();
        }
        return gson;
    }
}
