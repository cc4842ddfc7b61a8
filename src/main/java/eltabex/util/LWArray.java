/*
 * Stores an array either as a copy or, when every slot holds the same object, as a Repeat of that
 * object and a count. toArray rebuilds a typed array from either form.
 */
package eltabex.util;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * Compact storage of an array: an array of one repeated element is kept as that element and a count.
 */
public final class LWArray {
    private LWArray() {}

    private static final class Repeat implements Serializable {
        private static final long serialVersionUID = 1;
        final Object elem;
        final int count;

        Repeat(Object elem, int count) {
            this.elem = elem;
            this.count = count;
        }
    }

    public static Object newArray(Object[] arr) {
        if (arr == null)
            return null;
        // Compares by reference, so equal but distinct objects keep the array form.
        for (Object o : arr)
            if (o != arr[0])
                return arr.clone();
        // {a,a,a} becomes Repeat(a,3); an empty array stays an array.
        return arr.length == 0 ? arr.clone() : new Repeat(arr[0], arr.length);
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] toArray(Object lw, Class<T> cls) {
        if (lw == null)
            return null;
        // Expands a Repeat into a new array of cls filled with the shared element.
        if (lw instanceof Repeat) {
            Repeat r = (Repeat) lw;
            T[] result = (T[]) Array.newInstance(cls, r.count);
            Arrays.fill(result, r.elem);
            return result;
        }
        Object[] arr = (Object[]) lw;
        return Arrays.copyOf(arr, arr.length, (Class<T[]>) cls.arrayType());
    }
}
