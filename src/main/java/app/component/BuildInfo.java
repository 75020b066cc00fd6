package app.component;

import kotlin.KotlinVersion;

public final class BuildInfo {
    /**
     * Returns null when the runtime class cannot load, so callers must accept null.
     */
    public static String readBuildInfo() {
        try {
            return KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            // The runtime class may be absent from the classpath.
            return null;
        }
    }
}
