// Stand-in replacement for thunderheadeng.util.theUtil (the maker's utility library): called members only.
package thunderheadeng.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import javax.vecmath.Vector3d;

public final class theUtil {
    private theUtil() {}

    public static boolean equal(Object a, Object b) { return Objects.equals(a, b); }

    // a clearly less than b (by more than eps)
    public static boolean lt(double a, double b, double eps) { return a < b - eps; }

    // a clearly greater than b (by more than eps)
    public static boolean gt(double a, double b, double eps) { return a > b + eps; }

    @SuppressWarnings("unchecked")
    public static <T> T[] toArray(List<? extends T> list, Class<T> cls) {
        return list.toArray((T[]) Array.newInstance(cls, list.size()));
    }

    public static Vector3d[] toArray(List<? extends Vector3d> list) { return list.toArray(new Vector3d[0]); }

    public static int[] toIntArray(List<Integer> list) {
        int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = list.get(i);
        return result;
    }

    // the elements of the given class that the filter accepts
    public static <T> List<T> filter(Iterable<?> objs, Class<T> cls, Predicate<? super T> filter) {
        List<T> result = new ArrayList<>();
        for (Object o : objs)
            if (cls.isInstance(o) && filter.test(cls.cast(o)))
                result.add(cls.cast(o));
        return result;
    }

    // sets a final field, e.g. while reading an old model file
    public static void assignFinalField(Object obj, Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(obj, value);
    }
}
