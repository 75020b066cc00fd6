package populater;

import android.content.Context;
import android.view.LayoutInflater;

/**
 * A cell populated from one data item: the cell is bound at creation and again whenever the item
 * is replaced with {@link #setItem}. Subclasses fill the cell in one of the binding hooks
 * ({@link #populate}, {@link #bindContent}, {@link #onBind} or {@link #bindBucket}); each hook
 * passes on to the next by default.
 */
public abstract class BasePopulater<T> extends CellPopulater {

    private T data;

    public BasePopulater(LayoutInflater inflater, int layoutRes, T data) {
        super(inflater, layoutRes);
        this.data = data;
        populate(getContext(), data);
    }

    public T getData() {
        return data;
    }

    public T getItem() {
        return data;
    }

    /**
     * Replaces the item and binds the cell again.
     */
    public void setItem(T item) {
        this.data = item;
        populate(getContext(), item);
    }

    protected void populate(Context context, T data) {
        bindContent(context, data);
    }

    protected void bindContent(Context context, T data) {
        onBind(context, data);
    }

    protected void onBind(Context context, T data) {
        bindBucket(context, data);
    }

    protected void bindBucket(Context context, T data) {
    }
}
