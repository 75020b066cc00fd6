package app.component;

import core.RuntimeVersion;

public final class BuildInfo {
    /**
     * Returns null when the runtime class cannot load, so callers must accept null.
     */
    public static String readBuildInfo() {
        try {
            return RuntimeVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            // The runtime class may be absent from the classpath.
            return null;
        }
    }
}
