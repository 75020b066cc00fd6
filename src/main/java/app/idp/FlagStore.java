package app.idp;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import app.startup.AppConfig;

import java.util.Map;

import app.api.AppPreferences;

public class FlagStore {
  private static SharedPreferences getPreferences() {
    return AppPreferences.getInstance()
            .getDisabledTabsPreferences();
  }


  /**
   * Puts the flags from the map into the flag store
   *
   * @param flags A mapping of flag name ({@link Map#keySet}) to value ({@link Map#get})
   */
  @SuppressLint("ApplySharedPref")
  public static void putFlags(Map<String, Boolean> flags) {
    // A null map is a no-op. A null value inside the map throws when unboxed.
    if (flags == null) {
      return;
    }
    SharedPreferences.Editor editor = getPreferences().edit();
    for (Map.Entry<String, Boolean> entry : flags.entrySet()) {
      editor.putBoolean(entry.getKey(), entry.getValue());
    }
    // commit writes synchronously, so the flags are stored when this returns.
    editor.commit();
  }

  /**
   * Check if the specified flag is enabled.
   *
   * @param id The id of the flag
   * @return True of the flag is enabled or false otherwise
   */
  @SuppressLint("ApplySharedPref")
  public static boolean getFlag(String id) {
    AppConfig.isDebuggable();

    try {
      return getPreferences().getBoolean(id, false);
    } catch (ClassCastException e) {
      // This is a migration. Flags stored as strings are converted and removed.
      String old = getPreferences().getString(id, "0");
      // Only "1", in any letter case, becomes true. "0", "true" and any other text read as false.
      boolean value = old.equalsIgnoreCase("1");
      getPreferences().edit().remove(id).commit();
      return value;
    }
  }
}
