/*
 * Fetches a device ID from the URL stored under did_url and saves the JSON field 190 under DID.
 * The request carries UA, OS, CN1, CN2 and MAC headers read from PrefsStore. run only tries while
 * DID is unset and the server ping passes. After a successful parse, this instance is removed from
 * TaskScheduler so it stops repeating, and app start is logged.
 */
package com.melnolin.tool;

import com.melnolin.framework.core.DLWrapper;
import com.melnolin.framework.core.PrefsStore;
import com.melnolin.framework.tool.LogUtil;

import org.json.JSONObject;

public class DeviceActivator implements Runnable {
    private static PrefsStore prefs = PrefsStore.getInstance();
    private static DeviceActivator instance = new DeviceActivator();

    private DeviceActivator() {
    }

    public static DeviceActivator getInstance() {
        return instance;
    }

    public boolean activateDevice() {
        boolean isActivated = false;
        // 得到did json并解析
        DLWrapper dl = new DLWrapper();

        dl.addHeader("UA", prefs.getString("UA"));
        dl.addHeader("OS", prefs.getString("OS"));
        dl.addHeader("CN1",prefs.getString("CN1"));
        dl.addHeader("CN2", prefs.getString("CN2"));
        dl.addHeader("MAC", prefs.getString("MAC"));
        String url = prefs.getString("did_url");
        dl.url = url;
        byte[] data = dl.fetchBytes();
        int tries = 3;
        // fetchBytes is tried once, then fetch up to three more times. tries-- checks 3, 2 and 1,
        // so the log shows tries 1, 2 and 3, and the loop ends early on the first non-null
        // response.
        while (data == null && tries-- > 0) {
            LogUtil.info("Tool_activate", "DL try：" + (3 - tries));
            data = dl.fetch(url);
        }
        if (data != null) {
            isActivated = true;
            String dataString = new String(data);
            JSONObject dataJSON;
            try {
                dataJSON = new JSONObject(dataString);
                String mDid = dataJSON.getString("190");
                LogUtil.info("Tool_activate", "did >>>>  " + mDid);
                prefs.putString("DID", mDid);
                TaskScheduler.getInstance().removeTask(instance);
                Tool_Log.getInstance().logAppStart();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isActivated;
    }
    
    @Override
	public void run() {
		if (prefs.getString("DID") == null&&NetworkMonitor.pingServer(10)) {
			activateDevice();
		}
	}
}
