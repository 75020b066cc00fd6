package dk.elvotec.cphairport.util;

import android.util.SparseArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Storage and lookup come from SparseArray, which is not Serializable, so its keys and values are
 * written and read here.
 */
public class SerializableSparseArray<T> extends SparseArray<T> implements Serializable {

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(size());
        for (int i = 0; i < size(); i++) {
            out.writeInt(keyAt(i));
            out.writeObject(valueAt(i));
        }
    }

    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            put(in.readInt(), (T) in.readObject());
        }
    }
}
