/*
 * RecyclerView holder base that binds its annotated views with ButterKnife and owns a disposable
 * container that exists only while attached: onAttach2 creates it, and onDetach2 or dispose drop
 * it. Subclasses bind full data in bind and may handle partial updates in bindPayloads, which does
 * nothing by default.
 */
package app.sections;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder implements Disposable {


    private CompositeDisposable disposables;


    protected BaseViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }


    /**
     * Only valid between onAttach2 and onDetach2; outside that window it throws.
     */
    protected void addDisposable(Disposable resource) {
        if (disposables != null) {
            disposables.add(resource);
        } else {
            throw new IllegalStateException("Can't add disposable, view is not attached! Disposables should be added in onAttach(), and they will be automatically disposed in onDetach()");
        }
    }


    protected Context getContext2() {
        return itemView.getContext();
    }


    public abstract void bind(int position);


    public void bindPayloads(int position, List<Object> payloads){
        
    }


    public void onAttach2() {
        disposables = new CompositeDisposable();
    }


    public void onDetach2() {
        dispose();
    }


    @Override
    public void dispose() {
        if (disposables != null) {
            disposables.dispose();
            disposables = null;
        }
    }


    @Override
    public boolean isDisposed() {
        // Reports disposed whenever no container exists, including before the first attach.
        return disposables == null || disposables.isDisposed();
    }
}
