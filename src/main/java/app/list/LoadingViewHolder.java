/*
 * Holder for the loading-next-page row. Its layout is inflated with the parent's parameters but
 * left unattached.
 */
package app.list;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import dk.elvotec.cphairport.R;

import app.sections.PlainViewHolder;

public class LoadingViewHolder extends PlainViewHolder {
    public LoadingViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_loading_next_page, parent, false));
    }
}
