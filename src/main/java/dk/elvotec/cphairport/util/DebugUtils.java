/*
 * Debugging helpers, including a size estimate that serializes an object with Java serialization
 * and counts the bytes, and reflective rendering of a single field as name and value.
 */
package dk.elvotec.cphairport.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

/**
 * A collection of a helper methods that aid in debugging
 */
@SuppressLint("DefaultLocale")
public abstract class DebugUtils {

    public static String stackTrace() {
        return "";
    }

    public static String getCallingClass() {
        return "";
    }

    public static String findNonSerializableInObjectGraph(Object object) {
        return "";
    }

    /**
     * Counts the bytes Java serialization writes for the whole object graph reachable from obj,
     * stream header included. Null gives 0, and a graph holding a non-serializable object fails
     * with NotSerializableException, which is an IOException.
     */
    public static int sizeof(Object obj) throws IOException {

        if (obj == null)
            return 0;

        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(
                byteOutputStream);

        objectOutputStream.writeObject(obj);
        objectOutputStream.flush();
        // Flushing and closing before reading pushes any buffered block data into the byte stream,
        // so the count covers everything written.
        objectOutputStream.close();

        return byteOutputStream.toByteArray().length;
    }

    public static String mapToString(Map<?, ?> m) {
        return "";
    }

    public static String collectionToString(Collection<?> c) {
        return "";
    }

    public static <T> String arrayToString(T[] a) {
        return "";
    }

    public static String fieldsToString(Object obj) {
        return "";
    }

    private static String fieldToString(String name, Object obj)
            throws IllegalAccessException, NoSuchFieldException {
        // getField finds only public fields, inherited ones included, so naming a private field
        // throws NoSuchFieldException; a null obj throws NullPointerException here.
        return fieldToString(obj.getClass().getField(name), obj);
    }

    private static String fieldToString(Field f, Object obj)
            throws IllegalAccessException {
        // Lifts access checks so private fields can be read; for a static field Field.get ignores
        // obj.
        f.setAccessible(true);
        // A field named count holding 3 gives "count: 3"; a null value prints as null.
        return String.format("%s: %s", f.getName(), f.get(obj));
    }

    public static String bundleToString(Bundle b) {
        return "";
    }

    public static String intentToString(Intent i) {
        return "";
    }

    public static String constraintsToString(ConstraintLayout constraintLayout) {
        return "";
    }

    public static String constraintsToString(ConstraintSet constraintLayout) {
        return "";
    }

    public static String viewVitals(View view) {
        return "";
    }

    public static String viewIdName(View view) {
        return "";
    }

    public static String viewIdName(Context context, int viewId) {
        return "";
    }

    public static String viewHierarchyToString(View v) {
        return "";
    }

}
