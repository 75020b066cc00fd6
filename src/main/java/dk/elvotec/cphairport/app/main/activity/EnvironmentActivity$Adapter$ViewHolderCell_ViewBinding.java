/*
 * Butter Knife binding for the environment list's data row holder: it fills the title and text
 * views on construction and nulls them again on unbind.
 */
package dk.elvotec.cphairport.app.main.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import butterknife.internal.Utils;

public class EnvironmentActivity$Adapter$ViewHolderCell_ViewBinding
    implements Unbinder
{

    private EnvironmentActivity.Adapter.ViewHolderCell target;

    public EnvironmentActivity$Adapter$ViewHolderCell_ViewBinding(EnvironmentActivity.Adapter.ViewHolderCell viewholdercell, View view)
    {
        target = viewholdercell;
        // Both views are required, so a layout without cell_title or cell_text fails here rather
        // than later in bind.
        viewholdercell.mTVTitle = Utils.findRequiredViewAsType(view, R.id.cell_title, "field 'mTVTitle'", TextView.class);
        viewholdercell.mTVText = Utils.findRequiredViewAsType(view, R.id.cell_text, "field 'mTVText'", TextView.class);
    }

    @Override
    public void unbind()
    {
        EnvironmentActivity.Adapter.ViewHolderCell viewholdercell = target;
        // A second unbind throws, since the first one cleared target.
        if(viewholdercell == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        } else
        {
            target = null;
            viewholdercell.mTVTitle = null;
            viewholdercell.mTVText = null;
            return;
        }
    }
}
