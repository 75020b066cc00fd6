package app.sections;

import android.view.View;

/**
 * Implementation of BaseViewHolder that can be used when implementing simple adapters
 */
public class PlainViewHolder extends BaseViewHolder {
    public PlainViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Final and empty, so subclasses cannot put per-position binding here.
     */
    @Override
    public final void bind(int i) {
        // no usage for this method in PlainViewHolder
    }
}
