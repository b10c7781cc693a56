/*
 * Maps a device type string to a drawable resource id from R.mipmap. The value is lowercased and
 * matched exactly against known model names, and several spellings can share one image. The
 * fragment argument picks between two image sets. Unknown or null types are logged and get a
 * fallback image.
 */
package com.syrerix.home.common.util;

import android.util.Log;

import com.syrerix.home.R;
import com.syrerix.home.common.config.Config;

/**
 * Stateless; holds only the static lookup.
 */
public class DeviceImageUtils {

    /**
     * Passing 0 as fragment selects the nax_device_* image, and any other value, including a
     * negative one, selects the nax_device_index_* image.
     */
    public static int getImgByType(String devType, int fragment) {
        // Null becomes the empty string so the switch cannot throw, and lowercasing makes "X8" and
        // "x8" hit the same case. Matching is otherwise exact, so a value with surrounding spaces
        // such as " x8" reaches default.
        devType = (devType == null ? "" : devType).toLowerCase();
        switch (devType) {
            // The leading-zero and plain forms are aliases: getImgByType("X08", 1) lowercases to
            // "x08" and returns nax_device_index_x8.
            case "x08":
            case "x8":
                return (fragment == 0) ? R.mipmap.nax_device_x8 : R.mipmap.nax_device_index_x8;
            case "x06":
            case "x6":
                return (fragment == 0) ? R.mipmap.nax_device_x6 : R.mipmap.nax_device_index_x6;
            // Most groups pair a name with a "c"-suffixed variant that shares its images, so "x9c"
            // returns the x9 images.
            case "x9":
            case "x9c":
                return (fragment == 0) ? R.mipmap.nax_device_x9 : R.mipmap.nax_device_index_x9;
            case "m6":
            case "m6c":
                return (fragment == 0) ? R.mipmap.nax_device_m6 : R.mipmap.nax_device_index_m6;
            case "d9pro":
                return (fragment == 0) ? R.mipmap.nax_device_d9pro : R.mipmap.nax_device_index_d9pro;
            case "x4":
                return (fragment == 0) ? R.mipmap.nax_device_x4 : R.mipmap.nax_device_index_x4;
            case "h5":
            case "h5c":
                return (fragment == 0) ? R.mipmap.nax_device_h5 : R.mipmap.nax_device_index_h5;
            case "t1":
            case "t1c":
                return (fragment == 0) ? R.mipmap.nax_device_t1 : R.mipmap.nax_device_index_t1;
            case "i5":
                return (fragment == 0) ? R.mipmap.nax_device_i5 : R.mipmap.nax_device_index_i5;
            case "i9":
            case "i9c":
                return (fragment == 0) ? R.mipmap.nax_device_i9 : R.mipmap.nax_device_index_i9;
            case "u9":
            case "u9c":
                return (fragment == 0) ? R.mipmap.nax_device_u9 : R.mipmap.nax_device_index_u9;
            // "m14" has no image of its own and uses the m14pro one; "k1", "k1c" and "x5" below do
            // the same with their pro images.
            case "m14":
            case "m14pro":
                return (fragment == 0) ? R.mipmap.nax_device_m14pro : R.mipmap.nax_device_index_m14pro;
            case "k1":
            case "k1c":
            case "k1pro":
                return (fragment == 0) ? R.mipmap.nax_device_k1pro : R.mipmap.nax_device_index_k1pro;
            case "w1":
            case "w1c":
                return (fragment == 0) ? R.mipmap.nax_device_w1 : R.mipmap.nax_device_index_w1;
            case "h1":
            case "h1c":
                return (fragment == 0) ? R.mipmap.nax_device_h1 : R.mipmap.nax_device_index_h1;
            case "x5":
            case "x5pro":
                return (fragment == 0) ? R.mipmap.nax_device_x5pro : R.mipmap.nax_device_index_x5pro;
            case "v9":
            case "v9c":
                return (fragment == 0) ? R.mipmap.nax_device_v9 : R.mipmap.nax_device_index_v9;
            case "h2":
            case "h2c":
                return (fragment == 0) ? R.mipmap.nax_device_h2 : R.mipmap.nax_device_index_h2;
            case "k9":
                return (fragment == 0) ? R.mipmap.nax_device_k9: R.mipmap.nax_device_index_k9;
            case "d9":
                return (fragment == 0) ? R.mipmap.nax_device_d9: R.mipmap.nax_device_index_d9;
            case "xx":
                return (fragment == 0) ? R.mipmap.nax_device_xx: R.mipmap.nax_device_index_xx;
            case "x7":
                return (fragment == 0) ? R.mipmap.nax_device_x7: R.mipmap.nax_device_index_x7;
            case "h3":
            case "h3c":
                return (fragment == 0) ? R.mipmap.nax_device_h3: R.mipmap.nax_device_index_h3;
            case "h8":
            case "h8c":
                return (fragment == 0) ? R.mipmap.nax_device_h8: R.mipmap.nax_device_index_h8;
            case "m306q":
            case "m306qc":
                return (fragment == 0) ? R.mipmap.nax_device_m306q: R.mipmap.nax_device_index_m306q;
            case "h9":
            // "m7mini" reuses the h9 images.
            case "m7mini":
                return (fragment == 0) ? R.mipmap.nax_device_h9: R.mipmap.nax_device_index_h9;
            // This pair ignores fragment and returns nax_device_w9 for every value.
            case "w9":
            case "w9c":
                return R.mipmap.nax_device_w9;
            case "x3":
            case "x3c":
                return (fragment == 0) ? R.mipmap.nax_device_x3: R.mipmap.nax_device_index_x3;
            case "w8":
            case "w8c":
                return (fragment == 0) ? R.mipmap.nax_device_w8: R.mipmap.nax_device_index_w8;
            case "x1":
                return (fragment == 0) ? R.mipmap.nax_device_x1 : R.mipmap.nax_device_index_x1;
            case "x2":
                return (fragment == 0) ? R.mipmap.nax_device_x2 : R.mipmap.nax_device_index_x2;
            case "lvd01":
                return (fragment == 0) ? R.mipmap.nax_device_lvd01 : R.mipmap.nax_device_index_lvd01;
            case "x18":
                return (fragment == 0) ? R.mipmap.nax_device_x18 : R.mipmap.nax_device_index_x18;
            case "x3pro":
                return (fragment == 0) ? R.mipmap.nax_device_x3pro : R.mipmap.nax_device_index_x3pro;
            case "v11":
            case "v11c":
                return (fragment == 0) ? R.mipmap.nax_device_v11 : R.mipmap.nax_device_index_v11;
            case "w10":
            case "w10c":
                return (fragment == 0) ? R.mipmap.nax_device_w10 : R.mipmap.nax_device_index_w10;
            case "x10":
            case "x10c":
                return (fragment == 0) ? R.mipmap.nax_device_x10 : R.mipmap.nax_device_index_x10;
            case "x19":
                return (fragment == 0) ? R.mipmap.nax_device_x19 : R.mipmap.nax_device_index_x19;
            case "x11":
            // "ax203" shares the x11 images.
            case "ax203":
                return (fragment == 0) ? R.mipmap.nax_device_x11 : R.mipmap.nax_device_index_x11;
            case "x12":
                return (fragment == 0) ? R.mipmap.nax_device_x12 : R.mipmap.nax_device_index_x12;
            case "x13":
                return (fragment == 0) ? R.mipmap.nax_device_x13 : R.mipmap.nax_device_index_x13;
            case "x16":
                return (fragment == 0) ? R.mipmap.nax_device_x16 : R.mipmap.nax_device_index_x16;
            case "x17":
                return (fragment == 0) ? R.mipmap.nax_device_x17 : R.mipmap.nax_device_index_x17;
            // Hyphens in type names become underscores in the resource names, because Android
            // resource names must be valid Java identifiers.
            case "mf-6":
            case "mf-6c":
                return (fragment == 0) ? R.mipmap.nax_device_mf_6 : R.mipmap.nax_device_index_mf_6;
            case "mf-5":
            case "mf-5c":
                return (fragment == 0) ? R.mipmap.nax_device_mf_5 : R.mipmap.nax_device_index_mf_5;
            case "mf-8":
            case "mf-8c":
                return (fragment == 0) ? R.mipmap.nax_device_mf_8 : R.mipmap.nax_device_index_mf_8;
            // These names contain a space, so "X6 Pro" matches after lowercasing, while "x6pro"
            // without the space reaches default.
            case "x6 pro c":
            case "x6 pro":
                return (fragment == 0) ? R.mipmap.nax_device_x6pro : R.mipmap.nax_device_index_x6pro;
            case "d10":
                return (fragment == 0) ? R.mipmap.nax_device_d10 : R.mipmap.nax_device_index_d10;
            case "h8a":
                return (fragment == 0) ? R.mipmap.nax_device_h8a : R.mipmap.nax_device_index_h8a;
            case "x2pro":
                return (fragment == 0) ? R.mipmap.nax_device_x2pro : R.mipmap.nax_device_index_x2pro;
            // Within a shared group the case order does not matter; both spellings give the same
            // result.
            case "m6t3c":
            case "m6t3":
                return (fragment == 0) ? R.mipmap.nax_device_m6t3 : R.mipmap.nax_device_index_m6t3;
            case "x15":
                return (fragment == 0) ? R.mipmap.nax_device_x15 : R.mipmap.nax_device_index_x15;
            // Handles the "" from null and any unknown type, such as "x20". It logs the lowercased
            // value under Config.X_SMART_HOME_TAG and returns nax_device_h5 whatever fragment is,
            // so index screens also get the main h5 image.
            default:
                Log.d(Config.X_SMART_HOME_TAG,"devType: " + devType);
                return R.mipmap.nax_device_h5;
        }
    }
}
