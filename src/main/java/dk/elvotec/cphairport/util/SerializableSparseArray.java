package dk.elvotec.cphairport.util;

import android.util.SparseArray;

import java.io.Serializable;

/**
 * Adds only the Serializable marker; all storage and lookup come from SparseArray.
 */
public class SerializableSparseArray<T> extends SparseArray<T> implements Serializable {
}
