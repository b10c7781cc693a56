/*
 * Passes one value, wrapped in a one-element array, to n_2.a and returns its List.
 */
package androidx.camera.video;

import androidx.camera.core.n_2;

import java.util.List;

public abstract class l0 {
    public static List a(Object data) {
        return n_2.a(new Object[]{data});
    }
}
