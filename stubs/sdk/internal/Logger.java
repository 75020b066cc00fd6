/*
 * Stand-in for the Play Core split-install internal logger (com.google.android.play.core.internal,
 * obfuscated in the library, no public name), used by the copied splitinstall/* classes.
 * Called members only: the constructor taking the log tag.
 */
package internal;

public final class Logger {

  private final String tag;

  public Logger(String tag) {
    this.tag = tag;
  }
}
