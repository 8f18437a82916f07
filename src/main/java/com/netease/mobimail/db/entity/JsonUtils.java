/*
 * Converts between raw lists and org.json arrays, creating each element of a given class through
 * its no-argument constructor, and reads single typed values from JSON objects, giving null
 * instead of a JSONException. Elements that extend JsonModel go through their toJson and
 * parseJson; other elements pass through unchanged.
 */
package com.netease.mobimail.db.entity;

import android.util.Log;

import com.netease.mobimail.error.MailException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class JsonUtils {
	/**
	 * Uses the same loop as toJsonArray but returns the array's text; each JsonModel fills a fresh
	 * JSONObject.
	 */
	public static String toJsonString(List list) {
		JSONArray array = new JSONArray();

		for(Object item : list) {
			if (item instanceof JsonModel) {
				JSONObject json = new JSONObject();
				((JsonModel)item).toJson(json);
				array.put(json);
			} else {
				array.put(item);
			}
		}

		return array.toString();
	}

	public static JSONArray toJsonArray(List list) {
		JSONArray array = new JSONArray();

		for(Object item : list) {
			if (item instanceof JsonModel) {
				JSONObject json = new JSONObject();
				((JsonModel)item).toJson(json);
				array.put(json);
			} else {
				array.put(item);
			}
		}

		return array;
	}

	public static List fromJsonString(Class class1, String s) throws MailException, IllegalAccessException, InstantiationException, JSONException {
		JSONTokener nt = new JSONTokener(s);
		Object obj = nt.nextValue();
		// Text that parses to an object or a plain value yields an empty list instead of an error.
		return obj instanceof JSONArray ? fromJsonArray(class1, (JSONArray) obj) : new ArrayList();
	}

	public static List fromJsonArray(Class class1, JSONArray jsonArray) throws MailException, IllegalAccessException, InstantiationException, JSONException {
		List list = new ArrayList();
		for (int i = 0; i < jsonArray.length(); i++) {
			// An instance is made even for non-JsonModel classes and then discarded: with
			// String.class, new String() is replaced by the raw element.
			Object obj = class1.newInstance();
			if (obj instanceof JsonModel) {
				((JsonModel) obj).parseJson(jsonArray.getJSONObject(i));
			}else{
				obj = jsonArray.get(i);
			}
			list.add(obj);
		}

		return list;
	}

	/**
	 * 根据指定的key与类型来取出json中的item
	 */
	public static Object getJsonValue(final JSONObject json, final String valueKey, final JsonValueType type){
		Object val = null;
		try{
			switch(type){
			case STRING:
				val = json.getString(valueKey);
				break;
			case INT:
				val = json.getInt(valueKey);
				break;
			case BOOLEAN:
				val = json.getBoolean(valueKey);
				break;
			case LONG:
				val = json.getLong(valueKey);
				break;
			default:
				val = json.getString(valueKey);
				break;
			}
		}catch(JSONException e){
			// A missing key, or a value that cannot convert, is logged and leaves null as the
			// result.
			Log.v("JSONTransfor", e.getMessage());
		}

		return val;
	}

	public static JSONObject parseJsonObject(String jsonString){
		try{
			return new JSONObject(jsonString);
		}catch(Exception e){
			return null;
		}
	}

}
