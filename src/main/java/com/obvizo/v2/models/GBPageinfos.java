package com.obvizo.v2.models;

import java.io.Serializable;
import java.util.Map;

/**
 * The "page_info" values of a feed (total, date format, ...), kept with the section's items.
 */
public class GBPageinfos implements Serializable {

	private static final long serialVersionUID = 7710352169034287511L;

	private final Map<String, String> values;

	public GBPageinfos(Map<String, String> values) {
		this.values = values;
	}

	/**
	 * @return the value of the key, null when the page infos don't hold it
	 */
	public String get(String key) {
		return values.get(key);
	}
}
