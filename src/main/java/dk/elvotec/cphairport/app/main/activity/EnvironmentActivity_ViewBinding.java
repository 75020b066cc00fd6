/*
 * Butter Knife binding for EnvironmentActivity: it assigns the recycler view and close button from
 * the inflated layout and clears them on unbind.
 */
package dk.elvotec.cphairport.app.main.activity;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import butterknife.internal.Utils;

public class EnvironmentActivity_ViewBinding
    implements Unbinder
{

    private EnvironmentActivity target;

    public EnvironmentActivity_ViewBinding(EnvironmentActivity environmentactivity, View view)
    {
        target = environmentactivity;
        // This runs from ButterKnife.bind in onCreate, so both fields are set before setupContent
        // uses them.
        environmentactivity.mRecyclerView = Utils.findRequiredViewAsType(view, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        environmentactivity.mBtnClose = Utils.findRequiredViewAsType(view, R.id.btn_close, "field 'mBtnClose'", Button.class);
    }

    @Override
    public void unbind()
    {
        EnvironmentActivity environmentactivity = target;
        // Unbinding twice throws, because the first call cleared target.
        if(environmentactivity == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        } else
        {
            target = null;
            environmentactivity.mRecyclerView = null;
            environmentactivity.mBtnClose = null;
            return;
        }
    }
}
