/*
 * Callback interface that receives a single value of its type parameter.
 */
package dk.elvotec.cphairport.util;

public interface DataCallback<TData> {
    void accept(TData data);
}
