/*
 * Immutable pair of current and previous int values that defaults to 0 and 0; toString renders,
 * for example, "current: 3, previous: 1".
 */
package dk.elvotec.cphairport.app.base.fragment;

import android.annotation.SuppressLint;

public final class SelectionChange {
    public final int current, previous;

    SelectionChange() {
        this(0, 0);
    }

    SelectionChange(int current, int previous) {
        this.current = current;
        this.previous = previous;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String toString() {
        return String.format("current: %d, previous: %d", current, previous);
    }
}
