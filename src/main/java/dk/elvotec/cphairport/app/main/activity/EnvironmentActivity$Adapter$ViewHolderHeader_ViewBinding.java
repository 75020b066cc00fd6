/*
 * Butter Knife binding for the environment list's header holder: it fills the environment label
 * and the change-environment button when the holder is built and clears them on unbind.
 */
package dk.elvotec.cphairport.app.main.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import butterknife.internal.Utils;

public class EnvironmentActivity$Adapter$ViewHolderHeader_ViewBinding
    implements Unbinder
{

    private EnvironmentActivity.Adapter.ViewHolderHeader target;

    public EnvironmentActivity$Adapter$ViewHolderHeader_ViewBinding(EnvironmentActivity.Adapter.ViewHolderHeader viewholderheader, View view)
    {
        target = viewholderheader;
        // This runs inside the holder's base constructor, so these fields are set before
        // ViewHolderHeader's own constructor body reads them.
        viewholderheader.mTVEnvironment = Utils.findRequiredViewAsType(view, R.id.text_enviroment, "field 'mTVEnvironment'", TextView.class);
        viewholderheader.mBtnChangeEnvironment = Utils.findRequiredViewAsType(view, R.id.btn_change_environment, "field 'mBtnChangeEnvironment'", Button.class);
    }

    @Override
    public void unbind()
    {
        EnvironmentActivity.Adapter.ViewHolderHeader viewholderheader = target;
        // A repeated unbind throws, because the first call nulls target.
        if(viewholderheader == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        } else
        {
            target = null;
            viewholderheader.mTVEnvironment = null;
            viewholderheader.mBtnChangeEnvironment = null;
            return;
        }
    }
}
