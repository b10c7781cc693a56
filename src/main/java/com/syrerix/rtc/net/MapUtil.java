package com.syrerix.rtc.net;

import java.util.HashMap;

public abstract class MapUtil
{
	/**
	 * Returns a new mutable map holding exactly one entry.
	 */
	public static HashMap newSingletonMap(String str1, String str2) {
	    HashMap localHashMap = new HashMap();
	    localHashMap.put(str1, str2);
	    return localHashMap;
	}
}
