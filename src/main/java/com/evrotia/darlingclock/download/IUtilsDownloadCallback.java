/*
 * Defines a Binder callback interface that carries download events for a UtilsDownloadBean, an
 * error with a dispatch result, and a session id query across processes. The receiving side
 * extends Stub, and onTransact unpacks each incoming call by its transaction code and invokes the
 * matching abstract method. Senders get an instance from asInterface: either the local object, or
 * a Proxy that writes the descriptor token, a presence flag, the bean and any extra arguments into
 * a Parcel and transacts synchronously. Proxy and Stub must agree on every code and on the order
 * of every field.
 */
package com.evrotia.darlingclock.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUtilsDownloadCallback extends IInterface {
	/**
	 * Base class for the receiving end: a subclass supplies the callback methods, and each
	 * incoming remote transaction is delivered to onTransact on a binder thread.
	 */
	public static abstract class Stub extends Binder implements IUtilsDownloadCallback {
		/**
		 * Client-side wrapper for a remote callback. Every method packs its arguments and calls
		 * transact on the wrapped binder with flags 0, so the caller blocks until the other side
		 * replies. It then rethrows any exception the reply reports.
		 */
		private static class Proxy implements IUtilsDownloadCallback {
			private IBinder remote;

			Proxy(IBinder iBinder) {
				remote = iBinder;
			}

			public IBinder asBinder() {
				return remote;
			}

			/**
			 * The reply holds an exception header and then the long; readException throws if the
			 * remote method threw, so the value is only read after a normal return.
			 */
			public long getSessionId() throws RemoteException {
				long l = 0L;
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					// The descriptor token must come first, because the Stub's enforceInterface
					// reads it before anything else and rejects a mismatch.
					parcel.writeInterfaceToken("com.evrotia.darlingclock.download.IUtilsDownloadCallback");
					remote.transact(12, parcel, parcel1, 0);
					parcel1.readException();
					l = parcel1.readLong();
				} finally {
					// Parcels come from a shared pool, so both are recycled in finally even when
					// transact or readException throws.
					parcel1.recycle();
					parcel.recycle();
				}
				return l;
			}

			public void onDeleted(UtilsDownloadBean task) throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					parcel.writeInterfaceToken("com.evrotia.darlingclock.download.IUtilsDownloadCallback");
					// Writes a flag of 1 followed by the bean, or 0 alone for null; the Stub reads
					// the flag and passes null on 0, so a null task arrives as null.
					if (task != null) {
						parcel.writeInt(1);
						task.writeToParcel(parcel, 0);
					} else {
						parcel.writeInt(0);
					}
					// Code 7 must equal TRANSACTION_onDeleted; each Proxy method hard-codes its
					// own literal the same way.
					remote.transact(7, parcel, parcel1, 0);
					parcel1.readException();
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}

			public void onDownloadCanceled(UtilsDownloadBean task) throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					parcel.writeInterfaceToken("com.evrotia.darlingclock.download.IUtilsDownloadCallback");
					if (task != null) {
						parcel.writeInt(1);
						task.writeToParcel(parcel, 0);
					} else {
						parcel.writeInt(0);
					}
					remote.transact(5, parcel, parcel1, 0);
					parcel1.readException();
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}

			public void onDownloadComplete(UtilsDownloadBean task) throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					parcel.writeInterfaceToken("com.evrotia.darlingclock.download.IUtilsDownloadCallback");
					if (task != null) {
						parcel.writeInt(1);
						task.writeToParcel(parcel, 0);
					} else {
						parcel.writeInt(0);
					}
					remote.transact(3, parcel, parcel1, 0);
					parcel1.readException();
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}

			public void onDownloadFailed(UtilsDownloadBean task) throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					parcel.writeInterfaceToken("com.evrotia.darlingclock.download.IUtilsDownloadCallback");
					if (task != null) {
						parcel.writeInt(1);
						task.writeToParcel(parcel, 0);
					} else {
						parcel.writeInt(0);
					}
					remote.transact(4, parcel, parcel1, 0);
					parcel1.readException();
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}

			public void onDownloadPaused(UtilsDownloadBean task) throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					parcel.writeInterfaceToken("com.evrotia.darlingclock.download.IUtilsDownloadCallback");
					if (task != null) {
						parcel.writeInt(1);
						task.writeToParcel(parcel, 0);
					} else {
						parcel.writeInt(0);
					}
					remote.transact(2, parcel, parcel1, 0);
					parcel1.readException();
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}

			public void onDownloadStart(UtilsDownloadBean task) throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					parcel.writeInterfaceToken("com.evrotia.darlingclock.download.IUtilsDownloadCallback");
					if (task != null) {
						parcel.writeInt(1);
						task.writeToParcel(parcel, 0);
					} else {
						parcel.writeInt(0);
					}
					remote.transact(1, parcel, parcel1, 0);
					parcel1.readException();
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}

			public void onError(UtilsDownloadBean task, int errorCode, UtilsErrorDispatchResult dispatchResult)
					throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					parcel.writeInterfaceToken("com.evrotia.darlingclock.download.IUtilsDownloadCallback");
					if (task != null) {
						parcel.writeInt(1);
						task.writeToParcel(parcel, 0);
					} else {
						parcel.writeInt(0);
					}
					// The error code is written after the bean, matching the Stub's read order of
					// flag, bean, then int.
					parcel.writeInt(errorCode);
					remote.transact(11, parcel, parcel1, 0);
					parcel1.readException();
					// The reply carries a flag and, when it is non-zero, the result fields, which
					// are read into the caller's own dispatchResult object; the caller must
					// therefore pass a non-null instance to receive them.
					if (parcel1.readInt() != 0) {
						dispatchResult.readFromParcel(parcel1);
					}
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}

			public void onInstalled(UtilsDownloadBean task) throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					parcel.writeInterfaceToken("com.evrotia.darlingclock.download.IUtilsDownloadCallback");
					if (task != null) {
						parcel.writeInt(1);
						task.writeToParcel(parcel, 0);
					} else {
						parcel.writeInt(0);
					}
					remote.transact(6, parcel, parcel1, 0);
					parcel1.readException();
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}

			public void onProgress(UtilsDownloadBean task) throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					parcel.writeInterfaceToken("com.evrotia.darlingclock.download.IUtilsDownloadCallback");
					if (task != null) {
						parcel.writeInt(1);
						task.writeToParcel(parcel, 0);
					} else {
						parcel.writeInt(0);
					}
					remote.transact(8, parcel, parcel1, 0);
					parcel1.readException();
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}

			public void onRemoved(UtilsDownloadBean task) throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					parcel.writeInterfaceToken("com.evrotia.darlingclock.download.IUtilsDownloadCallback");
					if (task != null) {
						parcel.writeInt(1);
						task.writeToParcel(parcel, 0);
					} else {
						parcel.writeInt(0);
					}
					remote.transact(10, parcel, parcel1, 0);
					parcel1.readException();
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}

			public void onStateChanged(UtilsDownloadBean task) throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					parcel.writeInterfaceToken("com.evrotia.darlingclock.download.IUtilsDownloadCallback");
					if (task != null) {
						parcel.writeInt(1);
						task.writeToParcel(parcel, 0);
					} else {
						parcel.writeInt(0);
					}
					remote.transact(9, parcel, parcel1, 0);
					parcel1.readException();
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}
		}

		/**
		 * Returns null for a null binder. When queryLocalInterface finds an implementation of this
		 * descriptor in the current process, that object is returned directly and calls skip
		 * parceling; otherwise the binder is wrapped in a Proxy.
		 */
		public static IUtilsDownloadCallback asInterface(IBinder iBinder) {
		    IInterface iInterface = null;
			if (iBinder == null)
				return null;
			else
				iInterface = iBinder
						.queryLocalInterface("com.evrotia.darlingclock.download.IUtilsDownloadCallback");
			if (iInterface == null || !(iInterface instanceof IUtilsDownloadCallback))
				return new Proxy(iBinder);
			else
				return (IUtilsDownloadCallback) iInterface;
		}

		public IBinder asBinder() {
			return this;
		}

		/**
		 * Each case checks the token and rebuilds the bean through UtilsDownloadBean.CREATOR only
		 * when the presence flag is non-zero. It then calls the method and writes a no-exception
		 * header, so the Proxy's readException returns normally. Returning true marks the code as
		 * handled.
		 */
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			UtilsDownloadBean downloadBean = null;
			switch (code) {
			// INTERFACE_TRANSACTION is the framework's descriptor query and carries no token, so
			// it is answered with the descriptor string alone.
			case INTERFACE_TRANSACTION:
				reply.writeString("com.evrotia.darlingclock.download.IUtilsDownloadCallback");
				return true;
			case TRANSACTION_onDownloadStart:
				// enforceInterface throws SecurityException when the token differs from this
				// descriptor, so a call meant for another interface never reaches the method.
				data.enforceInterface("com.evrotia.darlingclock.download.IUtilsDownloadCallback");
				if (data.readInt() != 0) {
					downloadBean = UtilsDownloadBean.CREATOR.createFromParcel(data);
				}
				onDownloadStart(downloadBean);
				reply.writeNoException();
				return true;
			case TRANSACTION_onDownloadPaused:
				data.enforceInterface("com.evrotia.darlingclock.download.IUtilsDownloadCallback");
				if (data.readInt() != 0) {
					downloadBean = UtilsDownloadBean.CREATOR.createFromParcel(data);
				}
				onDownloadPaused(downloadBean);
				reply.writeNoException();
				return true;
			case TRANSACTION_onDownloadComplete:
				data.enforceInterface("com.evrotia.darlingclock.download.IUtilsDownloadCallback");
				if (data.readInt() != 0) {
					downloadBean = UtilsDownloadBean.CREATOR.createFromParcel(data);
				}
				onDownloadComplete(downloadBean);
				reply.writeNoException();
				return true;
			case TRANSACTION_onDownloadFailed:
				data.enforceInterface("com.evrotia.darlingclock.download.IUtilsDownloadCallback");
				if (data.readInt() != 0) {
					downloadBean = UtilsDownloadBean.CREATOR.createFromParcel(data);
				}
				onDownloadFailed(downloadBean);
				reply.writeNoException();
				return true;
			case TRANSACTION_onDownloadCanceled:
				data.enforceInterface("com.evrotia.darlingclock.download.IUtilsDownloadCallback");
				if (data.readInt() != 0) {
					downloadBean = UtilsDownloadBean.CREATOR.createFromParcel(data);
				}
				onDownloadCanceled(downloadBean);
				reply.writeNoException();
				return true;
			case TRANSACTION_onInstalled:
				data.enforceInterface("com.evrotia.darlingclock.download.IUtilsDownloadCallback");
				if (data.readInt() != 0) {
					downloadBean = UtilsDownloadBean.CREATOR.createFromParcel(data);
				}
				onInstalled(downloadBean);
				reply.writeNoException();
				return true;
			case TRANSACTION_onDeleted:
				data.enforceInterface("com.evrotia.darlingclock.download.IUtilsDownloadCallback");
				if (data.readInt() != 0) {
					downloadBean = UtilsDownloadBean.CREATOR.createFromParcel(data);
				}
				onDeleted(downloadBean);
				reply.writeNoException();
				return true;
			case TRANSACTION_onProgress:
				data.enforceInterface("com.evrotia.darlingclock.download.IUtilsDownloadCallback");
				if (data.readInt() != 0) {
					downloadBean = UtilsDownloadBean.CREATOR.createFromParcel(data);
				}
				onProgress(downloadBean);
				reply.writeNoException();
				return true;
			case TRANSACTION_onStateChanged:
				data.enforceInterface("com.evrotia.darlingclock.download.IUtilsDownloadCallback");
				if (data.readInt() != 0) {
					downloadBean = UtilsDownloadBean.CREATOR.createFromParcel(data);
				}
				onStateChanged(downloadBean);
				reply.writeNoException();
				return true;
			case TRANSACTION_onRemoved:
				data.enforceInterface("com.evrotia.darlingclock.download.IUtilsDownloadCallback");
				if (data.readInt() != 0) {
					downloadBean = UtilsDownloadBean.CREATOR.createFromParcel(data);
				}
				onRemoved(downloadBean);
				reply.writeNoException();
				return true;
			case TRANSACTION_onError:
				data.enforceInterface("com.evrotia.darlingclock.download.IUtilsDownloadCallback");
				if (data.readInt() != 0) {
					downloadBean = UtilsDownloadBean.CREATOR.createFromParcel(data);
				}
				// The result object is created here so the implementation can fill it in; because
				// it is never null, the reply always takes the flag-1 branch.
				UtilsDownloadBean task = downloadBean;
				int errorCode = data.readInt();
				UtilsErrorDispatchResult dispatchResult = new UtilsErrorDispatchResult();
				onError(task, errorCode, dispatchResult);
				reply.writeNoException();
				if (dispatchResult != null) {
					reply.writeInt(1);
					// Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which marks this write
					// as a return value.
					dispatchResult.writeToParcel(reply, 1);
				} else {
					reply.writeInt(0);
				}
				return true;
			case TRANSACTION_getSessionId:
				data.enforceInterface("com.evrotia.darlingclock.download.IUtilsDownloadCallback");
				long sessionId = getSessionId();
				reply.writeNoException();
				reply.writeLong(sessionId);
				return true;
			}
			// Unrecognized codes go to Binder.onTransact, which handles the framework's own
			// transactions and returns false for anything else.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * These transaction codes match the literals in Proxy and start at 1, which is
		 * IBinder.FIRST_CALL_TRANSACTION. Renumbering one means changing both sides, or calls
		 * reach the wrong method.
		 */
		static final int TRANSACTION_getSessionId = 12;
		static final int TRANSACTION_onDeleted = 7;
		static final int TRANSACTION_onDownloadCanceled = 5;
		static final int TRANSACTION_onDownloadComplete = 3;
		static final int TRANSACTION_onDownloadFailed = 4;
		static final int TRANSACTION_onDownloadPaused = 2;
		static final int TRANSACTION_onDownloadStart = 1;
		static final int TRANSACTION_onError = 11;
		static final int TRANSACTION_onInstalled = 6;
		static final int TRANSACTION_onProgress = 8;
		static final int TRANSACTION_onRemoved = 10;
		static final int TRANSACTION_onStateChanged = 9;
	}

	/**
	 * Implemented by the Stub subclass; when called through a Proxy, the returned long travels
	 * back in the reply after the exception header.
	 */
	public abstract long getSessionId() throws RemoteException;

	public abstract void onDeleted(UtilsDownloadBean task) throws RemoteException;

	public abstract void onDownloadCanceled(UtilsDownloadBean task) throws RemoteException;

	public abstract void onDownloadComplete(UtilsDownloadBean task) throws RemoteException;

	public abstract void onDownloadFailed(UtilsDownloadBean task) throws RemoteException;

	public abstract void onDownloadPaused(UtilsDownloadBean task) throws RemoteException;

	public abstract void onDownloadStart(UtilsDownloadBean task) throws RemoteException;

	/**
	 * dispatchResult is an output argument: the implementation fills it, and across processes
	 * those fields are copied back into the caller's object.
	 */
	public abstract void onError(UtilsDownloadBean task, int errorCode, UtilsErrorDispatchResult dispatchResult)
			throws RemoteException;

	public abstract void onInstalled(UtilsDownloadBean task) throws RemoteException;

	public abstract void onProgress(UtilsDownloadBean task) throws RemoteException;

	public abstract void onRemoved(UtilsDownloadBean task) throws RemoteException;

	public abstract void onStateChanged(UtilsDownloadBean task) throws RemoteException;
}
