/*
 * Writes a SerializableSparseArray through Java object serialization into memory, reads it back,
 * and checks that the result is still a SparseArray with the same single key and value. The key is
 * a real resource id from R.
 */
package dk.elvotec.cphairport.util;

import static org.junit.Assert.assertEquals;

import android.util.SparseArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import dk.elvotec.cphairport.R;

/** The order QR screen's texts (S8) travel in its arguments, which are serialized when the screen's state is saved. */
@RunWith(RobolectricTestRunner.class)
public class SerializableSparseArrayTest {

    @Test
    public void keysAndValuesSurviveSerialization() throws Exception {
        SerializableSparseArray<String> values = new SerializableSparseArray<>();
        values.put(R.id.qr_shop_order_id, "order-1");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Try-with-resources closes, and so flushes, the stream before the bytes are taken.
        // Without that, buffered data could be missing from the array.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(values);
        }

        // readObject returns Object, and the cast to SparseArray must succeed for the restored
        // copy to be usable as one.
        SparseArray<?> restored = (SparseArray<?>) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

        assertEquals(1, restored.size());
        assertEquals("order-1", restored.get(R.id.qr_shop_order_id));
    }
}
