package dk.elvotec.cphairport.app.common.widget.map.icongenerator;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import java.util.Objects;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import mapquery.MapQuery;

/**
 * Caches one icon per key, so markers with equal keys reuse the same icon instead of being
 * redrawn.
 */
public abstract class BaseIconGenerator {

    private final SparseArray<BitmapDescriptor> mCache = new SparseArray<>();

    public BaseIconGenerator(Context context) {
    }

    public BitmapDescriptor createIcon(MapQuery.Marker marker) {
        int key = hash(marker);
        BitmapDescriptor icon = mCache.get(key);
        if (icon == null) {
            Bitmap bitmap = createIconBitmap(marker);
            icon = BitmapDescriptorFactory.fromBitmap(bitmap);
            mCache.put(key, icon);
        }

        return icon;
    }

    /**
     * The default key uses the title and the tag, which the icons are drawn from, so markers
     * with equal titles and tags share one icon.
     */
    protected int hash(MapQuery.Marker marker) {
        return Objects.hash(marker.title, marker.getTag());
    }

    protected abstract Bitmap createIconBitmap(MapQuery.Marker marker);
}
