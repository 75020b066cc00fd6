/*
 * Binds the three views ParkingCountriesFragment reads by id and clears them again. Each lookup
 * uses ButterKnife's findRequiredViewAsType, which fails if the id is missing or the view has
 * another type.
 */
package dk.elvotec.cphairport.app.parking.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment_ViewBinding;
import dk.elvotec.cphairport.app.base.widget.SearchWidget;

import butterknife.internal.Utils;

public class ParkingCountriesFragment_ViewBinding extends BaseFragment_ViewBinding
{
  private ParkingCountriesFragment target;

  public ParkingCountriesFragment_ViewBinding(ParkingCountriesFragment target, View source)
  {
    super(target, source);
    this.target = target;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mSearchWidget = Utils.findRequiredViewAsType(source, R.id.toolbar_search_widget, "field 'mSearchWidget'", SearchWidget.class);
    target.mTVNoContent = Utils.findRequiredViewAsType(source, R.id.list_no_results, "field 'mTVNoContent'", TextView.class);
  }

  @Override
  public void unbind()
  {
    final ParkingCountriesFragment target = this.target;
    // A second unbind throws. Nulling the fields here is why the fragment checks mRecyclerView and
    // mSearchWidget for null.
    if (target == null)
      throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.mRecyclerView = null;
    target.mSearchWidget = null;
    target.mTVNoContent = null;
    super.unbind();
  }
}
