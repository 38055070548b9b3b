/*
 * On the first getInstance, loads the province/city tree from the bundled JSON, once per process.
 * It keeps a list of provinces with their cities and a flat code-to-name map for lookups. A parse
 * failure is only printed, leaving whatever was read before it, possibly nothing.
 */
package com.renlelin.android.app.utils;

import android.content.Context;

import com.renlelin.android.app.R;
import com.renlelin.android.app.bean.DistrictBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Provinces and their cities from res/raw/district.json: an array of {text, lid, children:[{text,
 * lid}]}, lid being the 6-digit administrative code.
 */
public class DistrictCodeUtils {

	/**
	 * Built once, lazily, under getInstance's class lock.
	 */
	private static DistrictCodeUtils instance;

	private ArrayList<DistrictBean> districtList = new ArrayList<DistrictBean>();
	private HashMap<String, String> names = new HashMap<String, String>();

	public static synchronized DistrictCodeUtils getInstance(Context context) {
		// The application context is used only to read the resource in the constructor and is not
		// stored.
		if (instance == null)
			instance = new DistrictCodeUtils(context.getApplicationContext());
		return instance;
	}

	private DistrictCodeUtils(Context context) {
		try {
			InputStream in = context.getResources().openRawResource(R.raw.district);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;)
				out.write(buf, 0, n);
			in.close();
			JSONArray provinces = new JSONArray(out.toString("UTF-8"));
			for (int i = 0; i < provinces.length(); i++) {
				JSONObject p = provinces.getJSONObject(i);
				DistrictBean province = toBean(p);
				// LinkedHashMap keeps the file's order for DistrictBean.getList()
				province.children = new LinkedHashMap<String, DistrictBean>();
				JSONArray cities = p.getJSONArray("children");
				for (int j = 0; j < cities.length(); j++) {
					DistrictBean city = toBean(cities.getJSONObject(j));
					// Cities are keyed by code. A repeated code keeps a single entry: the later
					// city replaces the earlier one but keeps its original position.
					province.children.put(city.lid, city);
				}
				districtList.add(province);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private DistrictBean toBean(JSONObject o) throws Exception {
		DistrictBean bean = new DistrictBean();
		bean.text = o.getString("text");
		bean.lid = o.getString("lid");
		// Provinces and cities share this map, so a city code equal to a province code overwrites
		// that name.
		names.put(bean.lid, bean.text);
		return bean;
	}

	public ArrayList<DistrictBean> getDistrictList() {
		// Returns the shared list itself, so a change made by one caller is seen by all.
		return districtList;
	}

	/** Name of the city (or province) with this code; "" when unknown. */
	public String getCityName(String code) {
		String name = code == null ? null : names.get(code);
		return name == null ? "" : name;
	}
}
