package com.obvizo.v2.models;

import org.json.JSONObject;

/**
 * Builds the item of a feed entry from its "type".
 */
public final class GBItemFactory {

	private GBItemFactory() {
	}

	/**
	 * @return a GBArticle, GBSound, GBPhoto or GBComment, or null for any other type
	 */
	public static GBItem createItem(JSONObject o) {
		String type = o.optString(GBItem.TYPE);
		if ("article".equals(type)) {
			return new GBArticle(o);
		} else if ("sound".equals(type)) {
			return new GBSound(o);
		} else if ("photo".equals(type)) {
			return new GBPhoto(o);
		} else if ("comment".equals(type)) {
			return new GBComment(o);
		}
		return null;
	}
}
