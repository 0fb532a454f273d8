/*
 * Carries download-service calls across processes with Binder. The service subclasses Stub, and a
 * client wraps the service's IBinder through Stub.asInterface. A Proxy call writes the interface
 * token and its arguments into a request Parcel, transacts under a fixed code, then reads the
 * exception marker and the result from the reply. Stub.onTransact mirrors each call: it checks the
 * token, reads the arguments in the same order, runs the abstract method and writes
 * writeNoException before the result. Booleans travel as 0/1 ints, nullable beans behind a
 * presence flag, and callbacks as binders.
 */
package com.evrotia.darlingclock.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

/**
 * Binder interface of UtilsDownloadService, written by hand like IUtilsDownloadCallback. The
 * method names are the ones the service implements; what each one does is its body in the
 * service (see the notes below), and DownloadServiceClient calls them by those bodies.
 */
public interface IUtilsDownloadService extends IInterface {
	public static abstract class Stub extends Binder implements IUtilsDownloadService {
		/**
		 * Written first into every request and checked by enforceInterface on the receiving side,
		 * so both ends must hold the same string. INTERFACE_TRANSACTION answers with it.
		 */
		private static final String DESCRIPTOR = "com.evrotia.darlingclock.download.IUtilsDownloadService";

		public Stub() {
			// Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
			// finds it when caller and service share a process.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The proxy runs in the client's process; every call blocks until the service replies.
		 */
		private static class Proxy implements IUtilsDownloadService {
			/**
			 * The service's binder; every Proxy method sends its transaction through it.
			 */
			private IBinder remote;

			Proxy(IBinder iBinder) {
				remote = iBinder;
			}

			public IBinder asBinder() {
				return remote;
			}

			public boolean addTask(UtilsDownloadBean bean) throws RemoteException {
				// parcel is the request and parcel1 the reply. Both come from the Parcel pool and
				// are recycled in finally, even when transact or readException throws.
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				boolean result = false;
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					// The presence flag comes before the bean. onTransact reads the flag first and
					// builds a bean only when it is nonzero, so a null argument arrives as null.
					if (bean != null) {
						parcel.writeInt(1);
						// Flag 0 marks an ordinary argument; getTask's reply uses 1 instead.
						bean.writeToParcel(parcel, 0);
					} else {
						parcel.writeInt(0);
					}
					// The literal 1 must equal TRANSACTION_addTask. Proxy passes literal codes
					// while onTransact switches on the constants, so renumbering only one side
					// would send calls to the wrong method.
					remote.transact(1, parcel, parcel1, 0);
					// Rethrows here any exception the service side reported in the reply. It must
					// be read before the result because the exception marker is written first.
					parcel1.readException();
					// The stub writes 1 for true and 0 for false; any nonzero value is read as
					// true.
					result = parcel1.readInt() != 0;
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
				return result;
			}

			public List getTaskList() throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				List result = null;
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					// Code 2 carries only the token; the reply holds the list written by
					// writeList.
					remote.transact(2, parcel, parcel1, 0);
					parcel1.readException();
					// Uses this class's loader so parcelable elements such as UtilsDownloadBean
					// can be rebuilt. A null list from the service comes back as null.
					result = parcel1.readArrayList(getClass().getClassLoader());
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
				return result;
			}

			public List getCompletedTasks() throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				List result = null;
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					// Code 3, same layout as getTaskList: token in, list out.
					remote.transact(3, parcel, parcel1, 0);
					parcel1.readException();
					result = parcel1.readArrayList(getClass().getClassLoader());
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
				return result;
			}

			public List getDownloadingTasks() throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				List result = null;
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					// Code 4, again token in and list out.
					remote.transact(4, parcel, parcel1, 0);
					parcel1.readException();
					result = parcel1.readArrayList(getClass().getClassLoader());
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
				return result;
			}

			public List getTasksByKey(String keyword) throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				List result = null;
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					// writeString accepts null, and readString on the other side gives null back.
					parcel.writeString(keyword);
					// Code 5 is the only list call that sends an argument.
					remote.transact(5, parcel, parcel1, 0);
					parcel1.readException();
					result = parcel1.readArrayList(getClass().getClassLoader());
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
				return result;
			}

			public List getPausedTasks() throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				List result = null;
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					// Code 6, token in and list out.
					remote.transact(6, parcel, parcel1, 0);
					parcel1.readException();
					result = parcel1.readArrayList(getClass().getClassLoader());
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
				return result;
			}

			public void registerCallback(long taskId, IUtilsDownloadCallback callback) throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					parcel.writeLong(taskId);
					// A null callback is sent as a null binder, which asInterface on the service
					// side turns back into null.
					parcel.writeStrongBinder(callback != null ? callback.asBinder() : null);
					// Code 7 sends a task id and a binder and gets no result, only the exception
					// marker.
					remote.transact(7, parcel, parcel1, 0);
					parcel1.readException();
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}

			public void pauseTask(long taskId) throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					parcel.writeLong(taskId);
					// Code 8 sends a task id; the reply carries only the exception marker.
					remote.transact(8, parcel, parcel1, 0);
					parcel1.readException();
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}

			public boolean resumeTask(long taskId) throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				boolean result = false;
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					parcel.writeLong(taskId);
					// Code 9 sends a task id and reads a boolean.
					remote.transact(9, parcel, parcel1, 0);
					parcel1.readException();
					result = parcel1.readInt() != 0;
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
				return result;
			}

			public boolean addTasks(List taskIds) throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				boolean result = false;
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					// writeList needs elements that Parcel.writeValue can write, such as Long.
					// They arrive as the same boxed types via readArrayList.
					parcel.writeList(taskIds);
					// Code 10 is the only call that sends a list.
					remote.transact(10, parcel, parcel1, 0);
					parcel1.readException();
					result = parcel1.readInt() != 0;
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
				return result;
			}

			public boolean deleteTask(long taskId) throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				boolean result = false;
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					parcel.writeLong(taskId);
					// Code 11 sends a task id and reads a boolean.
					remote.transact(11, parcel, parcel1, 0);
					parcel1.readException();
					result = parcel1.readInt() != 0;
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
				return result;
			}

			public void renameTask(long taskId, String newName) throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					parcel.writeLong(taskId);
					parcel.writeString(newName);
					// Code 12 writes the id before the name; onTransact reads them in that order.
					remote.transact(12, parcel, parcel1, 0);
					parcel1.readException();
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}

			public void cancelTask(long taskId) throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					parcel.writeLong(taskId);
					// Code 13, same request as pauseTask: one task id and no result.
					remote.transact(13, parcel, parcel1, 0);
					parcel1.readException();
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}

			public UtilsDownloadBean getTask(long taskId) throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				UtilsDownloadBean result = null;
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					parcel.writeLong(taskId);
					remote.transact(14, parcel, parcel1, 0);
					parcel1.readException();
					// A zero flag means the service returned null; no bean follows it in the
					// reply.
					if (parcel1.readInt() != 0) {
						// Reads the bean right after its flag, with the same field order its
						// writeToParcel uses.
						result = UtilsDownloadBean.CREATOR.createFromParcel(parcel1);
					}
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
				return result;
			}

			public long enqueue(long taskId, IUtilsDownloadCallback callback) throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				long result = 0L;
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					parcel.writeLong(taskId);
					parcel.writeStrongBinder(callback != null ? callback.asBinder() : null);
					// Code 15 has the same request layout as registerCallback, but the reply
					// carries a long.
					remote.transact(15, parcel, parcel1, 0);
					parcel1.readException();
					result = parcel1.readLong();
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
				return result;
			}

			public boolean isDownloading(long taskId) throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				boolean result = false;
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					parcel.writeLong(taskId);
					// Codes 16 to 18 each send one task id and read one boolean.
					remote.transact(16, parcel, parcel1, 0);
					parcel1.readException();
					result = parcel1.readInt() != 0;
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
				return result;
			}

			public boolean isPaused(long taskId) throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				boolean result = false;
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					parcel.writeLong(taskId);
					remote.transact(17, parcel, parcel1, 0);
					parcel1.readException();
					result = parcel1.readInt() != 0;
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
				return result;
			}

			public boolean isCompleted(long taskId) throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				boolean result = false;
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					parcel.writeLong(taskId);
					remote.transact(18, parcel, parcel1, 0);
					parcel1.readException();
					result = parcel1.readInt() != 0;
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
				return result;
			}

			public boolean containsUrl(String pkg) throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				boolean result = false;
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					parcel.writeString(pkg);
					// Codes 19 to 21 each send one string; only code 19 reads a result.
					remote.transact(19, parcel, parcel1, 0);
					parcel1.readException();
					result = parcel1.readInt() != 0;
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
				return result;
			}

			public void deleteByUrl(String pkg) throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					parcel.writeString(pkg);
					remote.transact(20, parcel, parcel1, 0);
					parcel1.readException();
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}

			public void cancelByUrl(String pkg) throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					parcel.writeString(pkg);
					remote.transact(21, parcel, parcel1, 0);
					parcel1.readException();
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}

			/**
			 * Writes the id and then the class name; onTransact reads them in that order.
			 */
			public boolean updateFilePath(long taskId, String classPath) throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				boolean result = false;
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					parcel.writeLong(taskId);
					parcel.writeString(classPath);
					// Code 22, the last call with two arguments.
					remote.transact(22, parcel, parcel1, 0);
					parcel1.readException();
					result = parcel1.readInt() != 0;
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
				return result;
			}

			public Map getTaskMap() throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				Map result = null;
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					// Code 23, token in and map out.
					remote.transact(23, parcel, parcel1, 0);
					parcel1.readException();
					// The stub writes with writeMap, and readHashMap needs the class loader to
					// rebuild parcelable values. A null map comes back as null.
					result = parcel1.readHashMap(getClass().getClassLoader());
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
				return result;
			}
		}

		/**
		 * In the same process the service's own binder is returned and nothing is parceled; in
		 * another process calls go through a Proxy. A null binder gives null.
		 */
		public static IUtilsDownloadService asInterface(IBinder iBinder) {
			if (iBinder == null) {
				return null;
			}
			IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
			if (iInterface != null && iInterface instanceof IUtilsDownloadService) {
				return (IUtilsDownloadService) iInterface;
			}
			return new Proxy(iBinder);
		}

		public IBinder asBinder() {
			return this;
		}

		/**
		 * Each case checks the interface token, then reads the arguments in the order the Proxy
		 * wrote them.
		 */
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			// The framework sends this code to ask for the descriptor. It carries no token, so it
			// is answered before any check.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_addTask: {
				// enforceInterface throws SecurityException when the token differs from
				// DESCRIPTOR, so a call sent with another interface's token never reaches addTask.
				data.enforceInterface(DESCRIPTOR);
				UtilsDownloadBean bean = null;
				if (data.readInt() != 0) {
					bean = UtilsDownloadBean.CREATOR.createFromParcel(data);
				}
				boolean result = addTask(bean);
				reply.writeNoException();
				// Result after writeNoException, the order the Proxy reads them in.
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_getTaskList: {
				data.enforceInterface(DESCRIPTOR);
				List result = getTaskList();
				reply.writeNoException();
				// writeList accepts null, so an implementation may answer null and the Proxy gets
				// null.
				reply.writeList(result);
				return true;
			}
			case TRANSACTION_getCompletedTasks: {
				data.enforceInterface(DESCRIPTOR);
				List result = getCompletedTasks();
				reply.writeNoException();
				reply.writeList(result);
				return true;
			}
			case TRANSACTION_getDownloadingTasks: {
				data.enforceInterface(DESCRIPTOR);
				List result = getDownloadingTasks();
				reply.writeNoException();
				reply.writeList(result);
				return true;
			}
			case TRANSACTION_getTasksByKey: {
				data.enforceInterface(DESCRIPTOR);
				// The keyword may be null; it is passed on unchanged.
				String keyword = data.readString();
				List result = getTasksByKey(keyword);
				reply.writeNoException();
				reply.writeList(result);
				return true;
			}
			case TRANSACTION_getPausedTasks: {
				data.enforceInterface(DESCRIPTOR);
				List result = getPausedTasks();
				reply.writeNoException();
				reply.writeList(result);
				return true;
			}
			case TRANSACTION_registerCallback: {
				data.enforceInterface(DESCRIPTOR);
				long taskId = data.readLong();
				// A null binder gives a null callback. Otherwise a callback living in another
				// process is wrapped in its own proxy.
				IUtilsDownloadCallback callback = IUtilsDownloadCallback.Stub.asInterface(data.readStrongBinder());
				registerCallback(taskId, callback);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_pauseTask: {
				data.enforceInterface(DESCRIPTOR);
				long taskId = data.readLong();
				pauseTask(taskId);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_resumeTask: {
				data.enforceInterface(DESCRIPTOR);
				long taskId = data.readLong();
				boolean result = resumeTask(taskId);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_addTasks: {
				data.enforceInterface(DESCRIPTOR);
				// Rebuilt with the implementing class's loader; elements keep the boxed types the
				// Proxy wrote.
				List taskIds = data.readArrayList(getClass().getClassLoader());
				boolean result = addTasks(taskIds);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_deleteTask: {
				data.enforceInterface(DESCRIPTOR);
				long taskId = data.readLong();
				boolean result = deleteTask(taskId);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_renameTask: {
				data.enforceInterface(DESCRIPTOR);
				long taskId = data.readLong();
				String newName = data.readString();
				renameTask(taskId, newName);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_cancelTask: {
				data.enforceInterface(DESCRIPTOR);
				long taskId = data.readLong();
				cancelTask(taskId);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getTask: {
				data.enforceInterface(DESCRIPTOR);
				long taskId = data.readLong();
				// The implementation's answer may be null, which is sent as flag 0 with no bean.
				UtilsDownloadBean result = getTask(taskId);
				reply.writeNoException();
				if (result != null) {
					reply.writeInt(1);
					// Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the bean as a
					// return value.
					result.writeToParcel(reply, 1);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_enqueue: {
				data.enforceInterface(DESCRIPTOR);
				long taskId = data.readLong();
				// Read the same way as in registerCallback: long first, then the binder.
				IUtilsDownloadCallback callback = IUtilsDownloadCallback.Stub.asInterface(data.readStrongBinder());
				long result = enqueue(taskId, callback);
				reply.writeNoException();
				// Written as a long to match readLong in the Proxy.
				reply.writeLong(result);
				return true;
			}
			case TRANSACTION_isDownloading: {
				data.enforceInterface(DESCRIPTOR);
				long taskId = data.readLong();
				boolean result = isDownloading(taskId);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_isPaused: {
				data.enforceInterface(DESCRIPTOR);
				long taskId = data.readLong();
				boolean result = isPaused(taskId);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_isCompleted: {
				data.enforceInterface(DESCRIPTOR);
				long taskId = data.readLong();
				boolean result = isCompleted(taskId);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_containsUrl: {
				data.enforceInterface(DESCRIPTOR);
				// The string is passed on as read, null included.
				String pkg = data.readString();
				boolean result = containsUrl(pkg);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_deleteByUrl: {
				data.enforceInterface(DESCRIPTOR);
				String pkg = data.readString();
				deleteByUrl(pkg);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_cancelByUrl: {
				data.enforceInterface(DESCRIPTOR);
				String pkg = data.readString();
				cancelByUrl(pkg);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_updateFilePath: {
				data.enforceInterface(DESCRIPTOR);
				long taskId = data.readLong();
				String classPath = data.readString();
				boolean result = updateFilePath(taskId, classPath);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_getTaskMap: {
				data.enforceInterface(DESCRIPTOR);
				Map result = getTaskMap();
				reply.writeNoException();
				// writeMap needs keys and values that Parcel.writeValue supports; a null map is
				// written as null.
				reply.writeMap(result);
				return true;
			}
			}
			// Codes not handled above go to Binder.onTransact, which serves the framework's own
			// codes and returns false for unknown ones.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Codes start at 1, IBinder.FIRST_CALL_TRANSACTION, and must equal the literals the Proxy
		 * passes to transact.
		 */
		static final int TRANSACTION_addTask = 1;
		static final int TRANSACTION_getTaskList = 2;
		static final int TRANSACTION_getCompletedTasks = 3;
		static final int TRANSACTION_getDownloadingTasks = 4;
		static final int TRANSACTION_getTasksByKey = 5;
		static final int TRANSACTION_getPausedTasks = 6;
		static final int TRANSACTION_registerCallback = 7;
		static final int TRANSACTION_pauseTask = 8;
		static final int TRANSACTION_resumeTask = 9;
		static final int TRANSACTION_addTasks = 10;
		static final int TRANSACTION_deleteTask = 11;
		static final int TRANSACTION_renameTask = 12;
		static final int TRANSACTION_cancelTask = 13;
		static final int TRANSACTION_getTask = 14;
		static final int TRANSACTION_enqueue = 15;
		static final int TRANSACTION_isDownloading = 16;
		static final int TRANSACTION_isPaused = 17;
		static final int TRANSACTION_isCompleted = 18;
		static final int TRANSACTION_containsUrl = 19;
		static final int TRANSACTION_deleteByUrl = 20;
		static final int TRANSACTION_cancelByUrl = 21;
		static final int TRANSACTION_updateFilePath = 22;
		/**
		 * A new method needs the next code, a Proxy method that passes it, a matching case in
		 * onTransact and an abstract declaration, all with the same argument order.
		 */
		static final int TRANSACTION_getTaskMap = 23;
	}

	/** Adds a task to the queue; false if it is queued already (a paused one is restarted). */
	public abstract boolean addTask(UtilsDownloadBean bean) throws RemoteException;

	/** The stored tasks shown in the download manager that are not complete. */
	public abstract List getTaskList() throws RemoteException;

	/** Not kept by the service: it answers null. */
	public abstract List getCompletedTasks() throws RemoteException;

	/** The stored tasks that are downloading now. */
	public abstract List getDownloadingTasks() throws RemoteException;

	/** Not kept by the service: it answers null. */
	public abstract List getTasksByKey(String keyword) throws RemoteException;

	/** Not kept by the service: it answers null. */
	public abstract List getPausedTasks() throws RemoteException;

	/** Removes the callback from the task (the service's body unregisters). */
	public abstract void registerCallback(long taskId, IUtilsDownloadCallback callback) throws RemoteException;

	/** Starts the running task with this id, else the next waiting task (the body of DownloadManager.stopTask). */
	public abstract void pauseTask(long taskId) throws RemoteException;

	/** Removes the task from the queue and the store and tells its callbacks. */
	public abstract boolean resumeTask(long taskId) throws RemoteException;

	/** Calls resumeTask (remove) for each task id in the list. */
	public abstract boolean addTasks(List taskIds) throws RemoteException;

	/** Pauses the queued task; false if it is not queued. */
	public abstract boolean deleteTask(long taskId) throws RemoteException;

	/** The service does nothing here. */
	public abstract void renameTask(long taskId, String newName) throws RemoteException;

	/** The service does nothing here. */
	public abstract void cancelTask(long taskId) throws RemoteException;

	/** The task's bean from the queue, else from the store; null if neither holds it. */
	public abstract UtilsDownloadBean getTask(long taskId) throws RemoteException;

	/** Adds the callback to the task (the service's body registers); answers 0. */
	public abstract long enqueue(long taskId, IUtilsDownloadCallback callback) throws RemoteException;

	/** Restarts the task; a task only in the store is added and started. */
	public abstract boolean isDownloading(long taskId) throws RemoteException;

	/** Whether the store holds the task in a state other than complete (5). */
	public abstract boolean isPaused(long taskId) throws RemoteException;

	/** Toggles the task: pauses it while waiting or running (1, 3), else restarts it. */
	public abstract boolean isCompleted(long taskId) throws RemoteException;

	/** Whether the store holds a task for this package that is not complete. */
	public abstract boolean containsUrl(String pkg) throws RemoteException;

	/** The service does nothing here. */
	public abstract void deleteByUrl(String pkg) throws RemoteException;

	/** The service does nothing here. */
	public abstract void cancelByUrl(String pkg) throws RemoteException;

	/** Adds as a callback the object that the named class's static getInstance(Context) gives. */
	public abstract boolean updateFilePath(long taskId, String classPath) throws RemoteException;

	/** All stored tasks by id. */
	public abstract Map getTaskMap() throws RemoteException;
}
