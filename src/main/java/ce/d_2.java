package ce;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class d_2 {

  /**
   * VIEW plus BROWSABLE on a bare http URI; used both to find the default handler and to list
   * candidate browsers.
   */
  static final Intent a = new Intent()
    .setAction(Intent.ACTION_VIEW)
    .addCategory(Intent.CATEGORY_BROWSABLE)
    .setData(Uri.fromParts("http", "", null));

  @SuppressLint("PackageManagerGetSignatures")
  public static List<b_2> a(Context context) {
    PackageManager pm = context.getPackageManager();
    List<b_2> packageList = new ArrayList<>();

    int flags;
    // MATCH_ALL, available from API 23, lists all handlers instead of only defaults.
    // GET_RESOLVED_FILTER fills info.filter, which c rejects when it is null.
    if (Build.VERSION.SDK_INT >= 23) {
      flags = PackageManager.MATCH_ALL |
        PackageManager.GET_RESOLVED_FILTER;
    } else {
      flags = PackageManager.GET_RESOLVED_FILTER;
    }

    // When nothing resolves, stringDefaultBrowser stays null and no entry is moved to the front.
    ResolveInfo resInfo = pm.resolveActivity(a, 0);
    String stringDefaultBrowser = null;

    if (resInfo != null) {
      stringDefaultBrowser = resInfo.activityInfo.packageName;
    }

    for (ResolveInfo info : pm.queryIntentActivities(a, flags)) {
      if (c(info)) {
        try {
          PackageInfo packageInfo = pm.getPackageInfo(info.activityInfo.packageName,
            PackageManager.GET_SIGNATURES);

          // Each browser yields up to two entries: a custom-tabs one when supported, followed by a
          // plain one.
          boolean hasCustomTabs = b(pm, info.activityInfo.packageName);
          if (hasCustomTabs) {
            b_2 tabsBrowser = new b_2(packageInfo, true);

            // The default browser's entries go first: custom tabs at index 0 and plain at 1, or
            // plain at 0 without custom tabs.
            if (info.activityInfo.packageName.equals(stringDefaultBrowser)) {
              packageList.add(0, tabsBrowser);
            } else {
              packageList.add(tabsBrowser);
            }
          }

          b_2 stockBrowser = new b_2(packageInfo, false);
          if (info.activityInfo.packageName.equals(stringDefaultBrowser)) {
            packageList.add(hasCustomTabs ? 1 : 0, stockBrowser);
          } else {
            packageList.add(stockBrowser);
          }

        } catch (PackageManager.NameNotFoundException e) {
          // The package could not be found, so this entry is skipped.
          continue;
        }
      }
    }

    return packageList;
  }

  private static boolean b(PackageManager pm, String packageName) {
    Intent serviceIntent = new Intent();
    serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
    serviceIntent.setPackage(packageName);

    return pm.resolveService(serviceIntent, 0) != null;
  }

  /**
   * Determines if a {@link ResolveInfo} is a suspected browser and should be included in the list
   * returned by {@link #a(Context)}.
   * <p>
   * Our definition of a suspected browser is:
   * <ul>
   * <li>Specifies at least one URI scheme (e.g. {@code content://} or {@code tel://}).
   * <li>Specifies at least the "http" and "https" scheme.
   * <li>Specifies at least the {@link Intent#ACTION_VIEW} action.
   * <li>Specifies at least the {@link Intent#CATEGORY_BROWSABLE} category.
   * <li>Does not specify authority information.
   * </ul>
   *
   * @param info the info to check
   * @return true if it is a browser to include
   */
  private static boolean c(ResolveInfo info) {
    if (info.filter == null) return false;

    if (!info.filter.hasAction(Intent.ACTION_VIEW)) return false;

    if (!info.filter.hasCategory(Intent.CATEGORY_BROWSABLE)) return false;

    if (info.filter.schemesIterator() == null) return false;

    // Filters that name authorities handle specific hosts only, not arbitrary web links.
    if (info.filter.authoritiesIterator() != null) return false;

    boolean hasHttp = false;
    boolean hasHttps = false;
    for (Iterator<String> i = info.filter.schemesIterator(); i.hasNext(); ) {
      String scheme = i.next();
      hasHttp |= "http".equals(scheme);
      hasHttps |= "https".equals(scheme);

      if (hasHttp && hasHttps) return true;
    }

    return false;
  }

  /**
   * Prefers the first matching custom-tabs entry, otherwise the first matching entry of any kind,
   * and returns null when nothing matches. The list order favours the default browser.
   */
  @SuppressLint("PackageManagerGetSignatures")
  public static b_2 d(
    Context context,
    c_2 matcher
  ) {
    List<b_2> installedBrowsers = a(context);

    b_2 firstBrowser = null;
    for (b_2 browser : installedBrowsers) {
      if (!matcher.a(browser)) {
        continue;
      }
      if (browser.d) {
        return browser;
      }
      if (firstBrowser == null) {
        firstBrowser = browser;
      }
    }

    return firstBrowser;
  }
}
