package com.melnolin.vc.online;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import com.melnolin.OMApplication;

public class ProbeApp extends OMApplication {
    @Override
    public ComponentName startService(Intent i) {
        if (i.getComponent() == null && i.getPackage() == null) i.setPackage(getPackageName());
        return super.startService(i);
    }
    @Override
    public boolean bindService(Intent i, ServiceConnection c, int f) {
        if (i.getComponent() == null && i.getPackage() == null) i.setPackage(getPackageName());
        return super.bindService(i, c, f);
    }
}
