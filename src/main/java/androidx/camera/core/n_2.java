package androidx.camera.core;

import java.util.Arrays;
import java.util.List;

public abstract class n_2 {
    /** The given elements as a list, in their order. */
    public static List a(Object[] items) {
        return Arrays.asList(items);
    }
}
