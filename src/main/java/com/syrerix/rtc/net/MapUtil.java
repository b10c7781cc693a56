/*
 * Builds a new, mutable raw HashMap holding exactly one given key-value pair.
 */
package com.syrerix.rtc.net;

import java.util.HashMap;

public abstract class MapUtil
{
	public static HashMap newSingletonMap(String key, String value) {
	    HashMap map = new HashMap();
	    map.put(key, value);
	    return map;
	}
}
