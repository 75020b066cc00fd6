/*
 * Stand-in for the Play Core split-install internal provider interface
 * (com.google.android.play.core.internal, obfuscated in the library, no public name), used by the
 * copied splitinstall/* classes. Called members only: get().
 */
package internal;

public interface Provider {

  Object get();
}
