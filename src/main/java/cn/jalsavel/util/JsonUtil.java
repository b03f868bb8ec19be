/*
 * Converts between org.json trees and plain Java maps and lists. toMap and toList recurse through
 * unwrap, so nested objects and arrays become nested maps and lists, and JSONObject.NULL becomes
 * null. toJsonObject goes the other way, recursing into map values.
 */
package cn.jalsavel.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	
	public static Object toJsonObject(Object target) 
			throws JSONException {
		if (target instanceof Map) {
			//把Map对象转换为JSONObject
			JSONObject obj = new JSONObject();
			Map m = (Map) target;
			for (Object key : m.keySet()) {
				obj.put(key.toString(), toJsonObject(m.get(key)));
			}
			return obj;
		}
		// Elements are put as they are, without passing back through this method.
		if (target instanceof Iterable) {
			//把Iterable转换为JSONArray
			JSONArray arr = new JSONArray();
			for (Object o : ((Iterable) target)) {
				arr.put(o);
			}
			return arr;
		}
		// Anything else, including null, is returned unchanged.
		return target;
	}
	
	public static boolean hasNoKeys(JSONObject jsonObj) {
		// org.json gives null from names() when the object has no keys.
		return jsonObj.names() == null;
	}
	
	public static Map<String, Object> getJsonMap(JSONObject jsonObj, 
			String key) throws JSONException {
		JSONObject obj = jsonObj.getJSONObject(key);
		return toMap(obj);
	}
	
	public static Map<String, Object> toMap(JSONObject object) 
			throws JSONException {
		Map<String, Object> map = new java.util.HashMap<String, Object>();
		Iterator<String> keysItr = object.keys();
		while (keysItr.hasNext()) {
			String key = keysItr.next();
			Object value = object.get(key);
			map.put(key, unwrap(value));
		}
		return map;
	}

	public static List toList(JSONArray array) throws JSONException {
		List list = new ArrayList();
		for (int i = 0; i < array.length(); i++) {
			list.add(unwrap(array.get(i)));
		}
		return list;
	}

	private static Object unwrap(Object json) throws JSONException {
		if (json == JSONObject.NULL) {
			return null;
		} else if (json instanceof JSONObject) {
			return toMap((JSONObject) json);
		} else if (json instanceof JSONArray) {
			return toList((JSONArray) json);
		} else {
			return json;
		}
	}
}
