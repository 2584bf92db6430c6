package com.melnolin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.melnolin.core.IService$Stub;
import com.melnolin.core.OMService2;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.tool.Tool_PlayCtrl;

/**
 * Connection callbacks for the player service. They write service and serviceBound directly on the
 * application.
 */
class OMApplication$1
  implements ServiceConnection
{
  final OMApplication application;

  OMApplication$1(OMApplication paramOMApplication)
  {
    this.application = paramOMApplication;
  }

  @Override
  public void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    LogUtil.info("MusicPlayerApp", "onServiceConnected");
    // asInterface gives null for a null binder. OMService2 and Tool_PlayCtrl still receive the
    // result before the null check below.
    this.application.service = IService$Stub.asInterface(paramIBinder);
    OMService2.getInstance().connect(this.application, this.application.service);
    Tool_PlayCtrl.getInstance().setService(OMService2.getInstance());
    // No usable service from the binder: drop the binding and bind again
    if ((this.application.service == null) && (this.application.serviceBound))
    {
      // Cleared first, so a rebind that fails leaves serviceBound false.
      this.application.serviceBound = false;
      try
      {
        this.application.unbindService(this.application.serviceConnection);
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
      this.application.serviceBound = this.application.bindService(new Intent("com.melnolin.player.PlayService"), this.application.serviceConnection, Context.BIND_AUTO_CREATE);
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName paramComponentName)
  {
    LogUtil.info("MusicPlayerApp", "onServiceDisconnected");
    OMService2.getInstance().disconnect();
    this.application.service = null;
  }
}
