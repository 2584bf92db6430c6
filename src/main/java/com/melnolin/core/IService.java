/*
 * Declares the play service's operations (opening and controlling a song, cache and playlist
 * management, volume and callback registration) and a Binder base class that the service extends.
 * asInterface turns a binder back into this interface only when the object lives in this process.
 * There is no proxy for remote binders, so a caller in another process gets null rather than a
 * working interface.
 */
package com.melnolin.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.melnolin.dl.SongResource;

/**
 * Binder interface of the play service (core.play.OMService, whose ServiceStub implements it).
 * Clients in the same process call the stub directly through asInterface.
 */
public interface IService extends IInterface {

	public void open(SongResource song, boolean start) throws RemoteException;

	public boolean isPaused() throws RemoteException;

	public boolean isCompleted() throws RemoteException;

	public boolean isPreparing() throws RemoteException;

	public int getDuration() throws RemoteException;

	public int getPosition() throws RemoteException;

	public void play() throws RemoteException;

	public long seek(long position) throws RemoteException;

	public void reset() throws RemoteException;

	public boolean isPrepared() throws RemoteException;

	public boolean isPlaying() throws RemoteException;

	public void pause() throws RemoteException;

	public void stop() throws RemoteException;

	public void setDataSource(String path) throws RemoteException;

	public void removeCached(int key) throws RemoteException;

	public void clearCache() throws RemoteException;

	public boolean addToPlaylist(SongResource resource) throws RemoteException;

	public boolean removeSession(int key, boolean exit) throws RemoteException;

	public void setVolume(float left, float right) throws RemoteException;

	public void registerCallback(IClient callback) throws RemoteException;

	public void unregisterCallback(IClient callback) throws RemoteException;

	public static abstract class Stub extends Binder implements IService {
		private static final String DESCRIPTOR = "com.melnolin.core.IService";

		public Stub() {
			// This registration pairs with asInterface: queryLocalInterface can find this object
			// only because it was attached under DESCRIPTOR here.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Null for a null binder or one that is not local to this process.
		 */
		public static IService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// queryLocalInterface gives back the attached object only for a binder in this process
			// with a matching descriptor, and null otherwise; null then fails the instanceof test
			// below.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IService) {
				return (IService) iin;
			}
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
