/*
 * Turns a JSON object whose values are all arrays of objects into DbTable arrays, one per key,
 * each element built by TableMap.findTable for that key and filled from its object. Call parse
 * first; getData and getDataMap then read the filled map.
 */
package com.melnolin.framework.core;

import java.util.HashMap;
import java.util.Iterator;

import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.database.TableMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonDataParser {

	public static String TAG = JsonDataParser.class.getSimpleName();
	
	HashMap<String, Object> list = new HashMap<String, Object>();

	String json = null;

	private JsonDataParser() {
	}

	public JsonDataParser(String json) {
		this.json = json;
	}

	public HashMap<String, Object> getDataMap() {
		return list;
	}

	public DbTable[] getData(String key) {
		if (list.containsKey(key))
			return (DbTable[]) list.get(key);
		else
			return null;
	}

	/**
	 * Returns false on any exception, but keys finished before the failure stay in the map.
	 */
	public Boolean parse() {
		Boolean result = false;
		try {
			JSONObject jsonObj = new JSONObject(json);
			Iterator<?> iterkeys = jsonObj.keys();
			while (iterkeys.hasNext()) {
				String key = (String) iterkeys.next();

				JSONArray arr = jsonObj.getJSONArray(key);
				
				DbTable[] tmpList = new DbTable[arr.length()];
				
				for (int i = 0; i < arr.length(); i++) {
					DbTable t = TableMap.findTable(key);
					t.fillFromJson(arr.getJSONObject(i));
					tmpList[i]=t;

				}
				list.put(key, tmpList);
			}
			result = true;
		} catch (Exception e) {
			System.out.println(TAG + "parse ERR! " + e);
			e.printStackTrace();
		}

		return result;
	}

}
