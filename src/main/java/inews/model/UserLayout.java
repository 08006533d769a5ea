/*
 * Converts user layout templates to and from a JSON array of objects keyed name, url, preview and
 * content. fromJsonArray reads back what toJsonArray writes, one template per array element and in
 * the same order.
 */
package inews.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A page template of the user layout: where it came from (url), its preview image and its
 * downloaded text (content).
 */
public class UserLayout {
	public String name;
	public String url;
	public String preview;
	public String content;

	public static ArrayList<UserLayout> fromJsonArray(String json) throws JSONException {
		ArrayList<UserLayout> result = new ArrayList<>();
		// Throws JSONException if the text is not a JSON array or one of its elements is not an
		// object.
		JSONArray array = new JSONArray(json);
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			UserLayout l = new UserLayout();
			// A null default makes a missing key come back as null rather than an empty string.
			l.name = o.optString("name", null);
			l.url = o.optString("url", null);
			l.preview = o.optString("preview", null);
			l.content = o.optString("content", null);
			result.add(l);
		}
		return result;
	}

	public static String toJsonArray(ArrayList<UserLayout> layouts) throws JSONException {
		JSONArray array = new JSONArray();
		for (UserLayout l : layouts) {
			JSONObject o = new JSONObject();
			// JSONObject.put with a null value removes the key, so a null field is left out and
			// reads back as null.
			o.put("name", l.name);
			o.put("url", l.url);
			o.put("preview", l.preview);
			o.put("content", l.content);
			array.put(o);
		}
		return array.toString();
	}
}
