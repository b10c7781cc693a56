/*
 * Puts an integer and a string into a parameter map under the two given keys, overwriting existing
 * entries.
 */
package com.syrerix.rtc.net;

import java.util.Map;

public abstract class StringPairParams
{
    public static void put(int value1, Map<String, Object> stringObjectHashMap, String param1, String param2, String value2)
    {
        stringObjectHashMap.put(param1, value1);
        stringObjectHashMap.put(param2, value2);
    }
}
