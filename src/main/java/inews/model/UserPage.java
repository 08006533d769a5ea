/*
 * Converts user pages to and from a JSON array of objects keyed index, name, layout and section.
 * The index is kept as a string in both directions, and fromJsonArray reads back what toJsonArray
 * writes, in order.
 */
package inews.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A page of the user layout: which template (layout) shows which section, at which index.
 */
public class UserPage {
	public String index;
	public String name;
	public String layout;
	public String section;

	public static ArrayList<UserPage> fromJsonArray(String json) throws JSONException {
		ArrayList<UserPage> result = new ArrayList<>();
		// Throws JSONException if the text is not an array or an element is not an object.
		JSONArray array = new JSONArray(json);
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			UserPage p = new UserPage();
			// A missing key reads as null because of the null default.
			p.index = o.optString("index", null);
			p.name = o.optString("name", null);
			p.layout = o.optString("layout", null);
			p.section = o.optString("section", null);
			result.add(p);
		}
		return result;
	}

	public static String toJsonArray(ArrayList<UserPage> pages) throws JSONException {
		JSONArray array = new JSONArray();
		for (UserPage p : pages) {
			JSONObject o = new JSONObject();
			// A null field is put as null, which removes the key, so it reads back as null.
			o.put("index", p.index);
			o.put("name", p.name);
			o.put("layout", p.layout);
			o.put("section", p.section);
			array.put(o);
		}
		return array.toString();
	}
}
