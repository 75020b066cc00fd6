package dk.elvotec.cphairport.app.main.activity;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import n1.c_2;

public class EnvironmentActivity_ViewBinding
    implements Unbinder
{

    private EnvironmentActivity target;

    public EnvironmentActivity_ViewBinding(EnvironmentActivity environmentactivity, View view)
    {
        target = environmentactivity;
        environmentactivity.mRecyclerView = c_2.e(view, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        environmentactivity.mBtnClose = c_2.e(view, R.id.btn_close, "field 'mBtnClose'", Button.class);
    }

    @Override
    public void unbind()
    {
        EnvironmentActivity environmentactivity = target;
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
