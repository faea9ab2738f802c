package com.obvizo.v2.models;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * Builds the GBPageinfos of a feed's "page_info" object.
 */
public final class GBPageInfosFactory {

	private GBPageInfosFactory() {
	}

	/**
	 * Every value is kept as text: {"total": 12} gives "12".
	 */
	public static GBPageinfos createItem(JSONObject o) {
		LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
		Iterator<String> keys = o.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			values.put(key, o.optString(key));
		}
		return new GBPageinfos(values);
	}
}
