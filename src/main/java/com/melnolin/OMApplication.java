/*
 * Application singleton that, in onCreate, sets up shared helpers, starts and binds the playback
 * service, and loads the saved user. The ServiceConnection hands the connected IService to
 * OMService2 and Tool_PlayCtrl, and releaseService undoes that when quitAll runs. initFileSystem
 * lazily builds a DirectoryManager for an OMPlayer folder in external storage, which
 * getDirectoryManager exposes. Other code reaches this object through getInstance to read the
 * current activity, the user and the cache manager kept here.
 */
package com.melnolin;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Environment;
import android.util.Log;

import com.melnolin.core.IService;
import com.melnolin.core.OMService2;
import com.melnolin.directory.DirectoryManager;
import com.melnolin.directory.PlayerDirectories;
import com.melnolin.framework.bcache.BCacheManager;
import com.melnolin.framework.core.MainThreadPoster;
import com.melnolin.framework.core.PrefsStore;
import com.melnolin.framework.net.ConnectivitySensor;
import com.melnolin.framework.net.NetworkManager;
import com.melnolin.framework.net.UrlRedirector;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.library.melnolin.io.model.MelnoLinUser;
import com.melnolin.library.melnolin.util.MelnoLinUserKeeper;
import com.melnolin.library.utils.OauthService;
import com.melnolin.tool.Tool_PlayCtrl;

public class OMApplication extends Application
{
  /**
   * Assigned in onCreate, so getInstance returns null before the application has been created.
   */
  private static OMApplication instance = null;
  private DirectoryManager directoryManager = null;
  private MelnoLinUser user;
  private Activity currentActivity = null;
  /**
   * Result of the last bindService call; releaseService only unbinds while it is true.
   */
  boolean serviceBound = false;
  IService service = null;
  BCacheManager cacheManager = null;
  ServiceConnection serviceConnection = new ServiceConnection()
  {
    @Override
    public void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
    {
      LogUtil.info("MusicPlayerApp", "onServiceConnected");
      OMApplication.this.service = IService.Stub.asInterface(paramIBinder);
      // The wrapper is connected and the playback controller is given it before the null check
      // below, so both also receive a null service when asInterface returns null.
      OMService2.getInstance().connect(OMApplication.this, OMApplication.this.service);
      Tool_PlayCtrl.getInstance().setService(OMService2.getInstance());
      // No usable service from the binder: drop the binding and bind again
      if ((OMApplication.this.service == null) && (OMApplication.this.serviceBound))
      {
        OMApplication.this.serviceBound = false;
        try
        {
          OMApplication.this.unbindService(OMApplication.this.serviceConnection);
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
        }
        // Binds again with the same connection object, so the next connection is handled by this
        // same callback.
        OMApplication.this.serviceBound = OMApplication.this.bindService(new Intent("com.melnolin.player.PlayService").setPackage(getPackageName()), OMApplication.this.serviceConnection, Context.BIND_AUTO_CREATE);
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName paramComponentName)
    {
      LogUtil.info("MusicPlayerApp", "onServiceDisconnected");
      // Clears the wrapper and this field but leaves serviceBound set, so releaseService still
      // unbinds later.
      OMService2.getInstance().disconnect();
      OMApplication.this.service = null;
    }
  };

  public static OMApplication getInstance()
  {
    return instance;
  }

  private boolean initFileSystem()
  {
    // "mounted" is the state Android reports for readable and writable external storage; any other
    // state skips directory setup and leaves directoryManager as it was.
    if (!"mounted".equals(Environment.getExternalStorageState()))
    {
      LogUtil.info("MusicPlayerApp", "initFileSystem:" + Environment.getExternalStorageState());
      return false;
    }

    // Built once; later calls reuse it and only rerun initialize, which skips folders that already
    // exist.
    if (this.directoryManager == null)
    {
      PlayerDirectories localPlayerDirectories = new PlayerDirectories("OMPlayer");
      this.directoryManager = new DirectoryManager(localPlayerDirectories);
    }

    return this.directoryManager.initialize();
  }

  private void startAndBindService()
  {
    NetworkManager.getInstance().setSensor(new ConnectivitySensor(this));

    // Result is ignored, so the service is still started when external storage is unavailable.
    initFileSystem();

    Intent localIntent = new Intent("com.melnolin.player.PlayService").setPackage(getPackageName());
    // Starting the service before binding keeps it running after unbindService, since a started
    // service stays alive until it is stopped.
    startService(localIntent);

    this.serviceBound = bindService(new Intent("com.melnolin.player.PlayService").setPackage(getPackageName()), this.serviceConnection, BIND_AUTO_CREATE);
  }

  private void releaseService()
  {
    LogUtil.info("MusicPlayerApp", "relaseService");
    if (this.serviceBound)
      try
      {
        Log.i("MusicPlayerApp", "hashCode:" + this.serviceConnection.hashCode());
        Log.i("MusicPlayerApp", "hashCode:" + this.serviceConnection.toString());
        unbindService(this.serviceConnection);
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }

    this.service = null;
    // Runs whether or not a binding existed, so the wrapper always ends disconnected.
    OMService2.getInstance().disconnect();
  }

  public MelnoLinUser getLoginUser()
  {
    return this.user;
  }

  public void setCurrentActivity(Activity paramActivity)
  {
    LogUtil.debug("MusicPlayerApp", "setActivity");
    this.currentActivity = paramActivity;
  }

  public void setUser(MelnoLinUser paramMelnoLinUser)
  {
    this.user = paramMelnoLinUser;
  }

  public DirectoryManager getDirectoryManager()
  {
    // Can still return null when external storage is not mounted and no manager was built earlier.
    if (this.directoryManager == null)
      initFileSystem();

    return this.directoryManager;
  }

  public Activity getCurrentActivity()
  {
    return this.currentActivity;
  }

  public void quitAll()
  {
    LogUtil.error("MusicPlayerApp", "quitAll");
    // The binding is released first, then the exit action is broadcast for its receivers.
    releaseService();
    sendBroadcast(new Intent("com.melnolin.player.intent.EXIT"));
  }

  public BCacheManager getCacheManager()
  {
    return this.cacheManager;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    UrlRedirector.setHosts(System.getProperty("melnolin.hosts"));
    PrefsStore.getInstance().init(this);
    // Set before the rest of setup, so getInstance is already non-null by the time the service
    // connection callbacks run.
    instance = this;
    MainThreadPoster.initHandler();
    Tool_PlayCtrl.getInstance();
    BCacheManager.Builder localBuilder = new BCacheManager.Builder();
    this.cacheManager = localBuilder.build();
    startAndBindService();
    this.user = MelnoLinUserKeeper.readUser(getApplicationContext());
    OauthService.getInstance().initialOauthInfo(this);
  }

  @Override
  public void onLowMemory()
  {
    super.onLowMemory();
  }

  @Override
  public void onTerminate()
  {
    LogUtil.error("MusicPlayerApp", "onTerminate");
    super.onTerminate();
  }
}
