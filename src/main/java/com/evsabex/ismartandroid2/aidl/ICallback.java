/*
 * Binder interface through which one side reports to another that sending or receiving a Packet
 * succeeded or failed. Stub is the receiving end: it unpacks each incoming transaction by its code
 * and calls the matching abstract method. Proxy is the calling end: it writes the same layout and
 * then waits in transact for the reply. Both sides encode the packet as a flag, 1 or 0, followed
 * by the Packet's own parcel data only when the flag is 1, so a null packet arrives as null.
 */
package com.evsabex.ismartandroid2.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 发送包或获取包的回调接口
 */
public interface ICallback extends IInterface {

	/**
     * 发包或收包成功的回调函数
     *
     * @param dataPacket 返回的数据包
     */
	public void callbackSuccess(Packet dataPacket) throws RemoteException;

	/**
     * 发包或收包失败的回调函数
     *
     * @param dataPacket 返回的数据包
     */
	public void callbackFail(Packet dataPacket) throws RemoteException;

	public static abstract class Stub extends Binder implements ICallback {
		private static final java.lang.String DESCRIPTOR = "com.evsabex.ismartandroid2.aidl.ICallback";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns the Stub itself when the binder lives in this process, so calls go straight to
		 * the object without marshalling. Otherwise it wraps the binder in a Proxy that sends
		 * transactions.
		 */
		public static ICallback asInterface(IBinder obj) {
			if ((obj == null))
				return null;

			IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ICallback)))
				return ((ICallback) iin);
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_callbackSuccess: {
				// Checks that the interface token Proxy wrote first matches DESCRIPTOR before any
				// argument is read.
				data.enforceInterface(DESCRIPTOR);
				Packet _arg0;
				// A 0 flag means the caller passed null, and no Packet data follows in the parcel.
				if ((0 != data.readInt())) {
					_arg0 = Packet.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				this.callbackSuccess(_arg0);
				reply.writeNoException();

				return true;
			}
			case TRANSACTION_callbackFail: {
				data.enforceInterface(DESCRIPTOR);
				Packet _arg0;
				if ((0 != data.readInt())) {
					_arg0 = Packet.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				this.callbackFail(_arg0);
				reply.writeNoException();
				return true;
			}
			}
			// Codes other than the ones above fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ICallback {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void callbackSuccess(Packet dataPacket) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					// The token must come first because the Stub's enforceInterface reads it
					// before the packet flag.
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((dataPacket != null)) {
						_data.writeInt(1);
						dataPacket.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_callbackSuccess, _data, _reply, 0);
					// Rethrows here any exception the Stub side wrote into the reply; after
					// writeNoException it returns normally.
					_reply.readException();
				} finally {
					// Both parcels come from a shared pool and are recycled even when transact
					// throws.
					_reply.recycle();
					_data.recycle();
				}

			}

			@Override
			public void callbackFail(Packet dataPacket) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((dataPacket != null)) {
						_data.writeInt(1);
						dataPacket.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_callbackFail, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}

			}

		}

		/**
		 * Proxy and Stub must agree on these codes, which are offsets from FIRST_CALL_TRANSACTION;
		 * renumbering one side breaks dispatch.
		 */
		static final int TRANSACTION_callbackSuccess = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_callbackFail = (IBinder.FIRST_CALL_TRANSACTION + 1);

	}

}
