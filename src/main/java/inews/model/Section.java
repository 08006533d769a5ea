package inews.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A section the user can put on a page of the user layout: its name and the desk its queries use.
 */
public class Section {
	public String name;
	public String desk;

	public static ArrayList<Section> fromJsonArray(String json) throws JSONException {
		ArrayList<Section> result = new ArrayList<>();
		JSONArray array = new JSONArray(json);
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			Section s = new Section();
			s.name = o.optString("name", null);
			s.desk = o.optString("desk", null);
			result.add(s);
		}
		return result;
	}

	public static String toJsonArray(ArrayList<Section> sections) throws JSONException {
		JSONArray array = new JSONArray();
		for (Section s : sections) {
			JSONObject o = new JSONObject();
			o.put("name", s.name);
			o.put("desk", s.desk);
			array.put(o);
		}
		return array.toString();
	}
}
