/*
 * Declares the two progress callbacks a client hands to the play service, and a local Binder base
 * class that clients extend to implement them. The stub registers itself under its descriptor, so
 * a lookup in the same process finds the object itself.
 */
package com.melnolin.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.melnolin.dl.SongResource;

/**
 * Callback a client registers with the play service (IService.registerCallback). OMService's
 * client handler calls it for every event it forwards.
 */
public interface IClient extends IInterface {

	public void onProgress(int status, int percent) throws RemoteException;

	public void onSongProgress(SongResource res, int status, int percent) throws RemoteException;

	public static abstract class Stub extends Binder implements IClient {
		private static final String DESCRIPTOR = "com.melnolin.core.IClient";

		public Stub() {
			// Attaching under DESCRIPTOR is what lets queryLocalInterface return this object for a
			// binder in the same process.
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
