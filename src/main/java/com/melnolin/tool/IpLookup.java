/*
 * Fetches the device's public IP and then its location, and stores IP, province, city and ISP in
 * ConfigManager for logs. The two fetches are blocking and run in order on whatever thread calls
 * run; the second is made only when the first yields a non-empty IP.
 */
package com.melnolin.tool;

import com.melnolin.framework.core.DLWrapper;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.core.JsonDataParser;
import com.melnolin.framework.tool.LogUtil;

import org.json.JSONObject;

/**
 * 定时查询本机IP及其所在地（省、市、运营商），供日志使用
 */
public class IpLookup implements Runnable {

	static final String TAG = IpLookup.class.getSimpleName();

	private static IpLookup instance = new IpLookup();

	private IpLookup() {
	}

	public static IpLookup getInstance() {
		return instance;
	}

	@Override
	public void run() {
		DLWrapper dl = new DLWrapper();
		byte[] data = dl.fetch("http://api.host.example/ipconfig/json");
		String ip = null;
		if (data != null) {
			JsonDataParser parser = new JsonDataParser(new String(data));
			// The IP is the pvalue of the first row in dataset "190" whose pname is "ip"; a
			// response of any other shape leaves ip null.
			if (parser.parse() && parser.getData("190") != null) {
				for (DbTable param : parser.getData("190")) {
					if ("ip".equals(param.getValue("pname"))) {
						ip = param.getValue("pvalue");
						break;
					}
				}
			}
		}
		LogUtil.info(TAG, "IP >>>> " + ip);
		if (ip == null || ip.length() == 0) {
			// Returning here leaves the IP and location values stored earlier unchanged.
			return;
		}
		ConfigManager.getInstance().setConfig("IP", ip);

		data = dl.fetch("http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=json&type=1&ip=" + ip);
		if (data != null) {
			try {
				JSONObject location = new JSONObject(new String(data));
				// Missing fields are stored as "-"; a body that is not JSON is only logged and
				// writes nothing.
				ConfigManager.getInstance().setConfig("LOG_LOCATION_PROVINCE", location.optString("province", "-"));
				ConfigManager.getInstance().setConfig("LOG_LOCATION_CITY", location.optString("city", "-"));
				ConfigManager.getInstance().setConfig("LOG_LOCATION_ISP", location.optString("isp", "-"));
			} catch (Exception e) {
				LogUtil.error(TAG, "iplookup Err:" + e);
			}
		}
	}
}
