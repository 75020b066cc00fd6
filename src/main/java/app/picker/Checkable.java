/*
 * Lets a caller ask whether an item is currently checked.
 */
package app.picker;

public interface Checkable {
    boolean isChecked();
}
