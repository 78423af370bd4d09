/*
 * Converts between JSON text, Gson JsonElement trees, arbitrary objects and typed models or lists,
 * mostly through one shared Gson instance. Conversion errors are caught and printed rather than
 * thrown. The single-value helpers then return null. string2List returns the elements it has
 * collected so far, and object2List returns the models it has built so far.
 */
package com.tordanix.okamilib.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * <p>类型转换类
 */
public class ConvertUtil {
	/**
	 * Default Gson used by every overload that takes no Gson argument.
	 */
	private static final Gson customGson = new Gson();

	public static String object2String(Object object) {
		// A null object gives an empty string rather than Gson's "null".
		if (object == null) {
			// 若未转换数据字段，则返回空数据
			return "";
		} else {
			return customGson.toJson(object);
		}
	}

	public static <T> T string2Object(String json, Type typeOfT) {
		return string2Object(customGson, json, typeOfT);
	}

	public static <T> T string2Object(Gson gson, String json, Type typeOfT) {
		// Input that CommonUtil.isEmpty rejects is not parsed, so null here means either no input
		// or malformed JSON.
		if (!CommonUtil.isEmpty(json)) {
			try {
				return gson.fromJson(json, typeOfT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public static <T> T string2Object(Gson gson, String json, Class<T> classOfT) {
		if (!CommonUtil.isEmpty(json)) {
			try {
				return gson.fromJson(json, classOfT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public static <T> T string2Object(String json, Class<T> classOfT) {
		return string2Object(customGson, json, classOfT);
	}

	public static <T> T jsonElement2Object(Gson gson, JsonElement json, Class<T> classOfT) {
        if (json != null) {
            try {
                return gson.fromJson(json, classOfT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
	}

	public static <T> T jsonElement2Object(JsonElement json, Class<T> classOfT) {
	    return jsonElement2Object(customGson, json, classOfT);
    }

	/**
	 * Decodes each array element separately with Gson, so one bad element does not stop the
	 * others.
	 */
	public static <T> ArrayList<T> string2List(String json, Class<T> classOfT) {
		if (CommonUtil.isEmpty(json)) {
			// equals '[]'
			return new ArrayList<T>();
		}

		ArrayList<T> results = new ArrayList<>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
                // optString gives an element's JSON text. An element that fails to convert is
                // added as null, so the list keeps the array's length, e.g. two elements with the
                // second bad gives [model, null].
                T result = string2Object(customGson, array.optString(i), classOfT);
				results.add(result);
			}
		} catch (Exception e) {
			// Text that is not a JSON array fails in the JSONArray constructor and leaves the list
			// empty.
			e.printStackTrace();
		}

		return results;
	}

	public static <T> T object2Model(Object object, Class<T> classOfT) {
		return object2Model(customGson, object, classOfT);
	}

	/**
	 * Converts an object into another type by serializing it into a JsonElement tree and reading
	 * that tree back with classOfT, matching fields by their JSON names.
	 */
	public static <T> T object2Model(Gson gson, Object object, Class<T> classOfT) {
		if (object != null) {
			try {
				// Object -> JsonElement -> T
				JsonElement element = gson.toJsonTree(object);
				return gson.fromJson(element, classOfT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public static <T> ArrayList<T> object2List(Object object, Class<T> classOfT) {
		ArrayList<T> result = new ArrayList<>();
		// Only ArrayList instances are converted; any other input, null included, gives an empty
		// list.
		if (object instanceof ArrayList) {
			try {
				@SuppressWarnings("rawtypes")
				ArrayList list = (ArrayList) object;
				for (Object item : list) {
                    T model = object2Model(item, classOfT);
					// Unlike string2List, items that convert to null are dropped, so the result
					// can be shorter than the input.
					if (model != null) {
					    result.add(model);
                    }
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}
}
