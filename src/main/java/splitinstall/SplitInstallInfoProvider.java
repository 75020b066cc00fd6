/*
 * Holds the context and its package name, captured once at construction. The constructor is
 * package-private, so instances come from this package, such as through the factory.
 */
package splitinstall;

import android.content.Context;

import internal.Logger;

public final class SplitInstallInfoProvider {

  private static final Logger logger =
          new Logger("SplitInstallInfoProvider");
  private final Context context;
  private final String packageName;

  SplitInstallInfoProvider(Context context) {
    this.context = context;
    this.packageName = context.getPackageName();
  }

}
