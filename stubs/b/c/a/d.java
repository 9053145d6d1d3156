package b.c.a;

import android.content.Context;

/**
 * Stand-in for the preferences wrapper's entry point (the wrapper is not served): a(context, type)
 * gives the implementation generated beside the interface, named type's name + "__Treasure".
 */
public class d {
    @SuppressWarnings("unchecked")
    public static <T> T a(Context context, Class<T> type) {
        try {
            return (T) Class.forName(type.getName() + "__Treasure", true, type.getClassLoader())
                    .getConstructor(Context.class, a_2.class)
                    .newInstance(context, new a_2());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no preferences implementation for " + type.getName(), e);
        }
    }
}
