package populater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.ButterKnife;

/**
 * Inflates one cell layout and binds the populater's annotated view fields to it. The cell is
 * then added to a container by the caller, through {@link #view} (or its alias {@link #rootView}).
 */
public class CellPopulater {

    public final View view;
    public final View rootView;

    public CellPopulater(LayoutInflater inflater, int layoutRes) {
        this.view = inflater.inflate(layoutRes, null, false);
        this.rootView = view;
        ButterKnife.bind(this, view);
    }

    public Context getContext() {
        return view.getContext();
    }
}
