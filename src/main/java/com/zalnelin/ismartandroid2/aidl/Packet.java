/*
 * Java handle around a native packet structure: every getter and setter passes cPtr to a
 * JNIPacketInterface call, so the packet's contents live in native memory and only the pointer and
 * an ownership flag live in Java. cMemOwn decides whether delete, called directly or from
 * finalize, frees the native memory; delete then zeroes cPtr so a later call does nothing.
 * Parceling writes just the pointer value and the flag, so a Packet rebuilt from the parcel refers
 * to the same native address. The setters for byte arrays skip null input, except setDstMac, which
 * substitutes zeros.
 */
package com.zalnelin.ismartandroid2.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalnelin.ismartandroid2.jni.JNIPacketInterface;

public class Packet implements Parcelable {

	private static final String TAG = null;

	/**
	 * Native address of the packet; 0 means none or already deleted.
	 */
	private long cPtr;
	/**
	 * When true, delete frees the native packet; when false it only drops the pointer.
	 */
	protected boolean cMemOwn;

	public Packet(boolean cMemOwn) {
		// Allocates a fresh native packet through newPacket and takes the ownership flag as given.
		this(JNIPacketInterface.newPacket(), cMemOwn);
	}

	public Packet(long cptr, boolean cMemOwn) {
		super();
		this.cPtr = cptr;
		this.cMemOwn = cMemOwn;
	}

	/**
	 * Synchronized so an explicit call and finalize cannot both free the memory; cMemOwn is
	 * cleared before the free, and cPtr is zeroed even when not owned.
	 */
	public synchronized void delete() {
		if (this.cPtr != 0) {
			if (this.cMemOwn) {
				this.cMemOwn = false;
				JNIPacketInterface.deletePacket(cPtr);
			}
			this.cPtr = 0;
		}
	}

	public Packet(byte device_type, byte device_version, byte func, int seq,
			byte[] moteaddr, byte[] extdata, byte[] control_func) {
		// this(false) allocates a native packet that this object will not free. Null extdata and
		// control_func leave those native fields unchanged, while null moteaddr becomes eight zero
		// bytes; for example, (t, v, f, 5, null, null, null) sets the fields t, v, f and 5 and an
		// all-zero destination mac.
		this(false);
		this.setDeviceType(device_type);
		this.setDeviceVersion(device_version);
		this.setFunc(func);
		this.setSeq(seq);
		this.setDstMac(moteaddr);
		this.setData(extdata);
		this.setControlFunc(control_func);
	}

	public long getcPtr() {
		return cPtr;
	}

	/**
	 * Swaps the pointer without freeing the old one or changing cMemOwn.
	 */
	public void setcPtr(long cPtr) {
		this.cPtr = cPtr;
	}

	public void setIsLearningState(boolean isLearningState) {
		JNIPacketInterface.setIsLearningState(cPtr, isLearningState);
	}

	public boolean getIsLearningState() {
		return JNIPacketInterface.isLearningState(cPtr);
	}

	public void setIsResend(boolean isResend) {
		JNIPacketInterface.setIsResend(cPtr, isResend);
	}

	public boolean getIsResend() {
		return JNIPacketInterface.isResend(cPtr);
	}

	/**
	 * @return the delay
	 */
	public int getDelay() {
		return JNIPacketInterface.getDelay(cPtr);
	}

	/**
	 * @param delay
	 *            the delay to set
	 */
	public void setDelay(int delay) {
		JNIPacketInterface.setDelay(cPtr, delay);
	}

	/**
	 * @param isClearSameTypePacket
	 *            the isClearSameTypePacket to set
	 */
	public void setIsClearSameTypePacket(boolean isClearSameTypePacket) {
		JNIPacketInterface.setIsClearSameTypePacket(cPtr,
				isClearSameTypePacket);
	}

	/**
	 * @return the isClearSameTypePacket
	 */
	public boolean getIsClearSameTypePacket() {
		return JNIPacketInterface.isClearSameTypePacket(cPtr);
	}

	public byte[] getSrcIp() {
		return JNIPacketInterface.getSrcIp(cPtr);
	}

	public int getSport() {
		return JNIPacketInterface.getSport(cPtr);
	}

	public void setSport(int port) {
		JNIPacketInterface.setSport(cPtr, port);
	}

	public byte[] getDstMac() {
		return JNIPacketInterface.getDstMac(cPtr);
	}

	public void setDstMac(byte[] mac) {
		// A null mac is replaced with an 8-byte zero array so the native side always receives an
		// array; unlike the other array setters, no length is passed.
		byte[] tmp = mac;
		if (mac == null) {
			tmp = new byte[8];
		}
		JNIPacketInterface.setDstMac(cPtr, tmp);
	}

	public byte[] getSrcMac() {
		return JNIPacketInterface.getSrcMac(cPtr);
	}

	public void setSrcMac(byte[] mac) {
		// Null is ignored and leaves the native value as it was; the array length is passed
		// explicitly.
		if (mac != null) {
			JNIPacketInterface.setSrcMac(cPtr, mac, mac.length);
		}
	}

	public byte[] getData() {
		return JNIPacketInterface.getData(cPtr);
	}

	public void setData(byte[] d) {
		if (d != null) {
			JNIPacketInterface.setData(cPtr, d, d.length);
		}
	}

	public byte getDeviceVersion() {
		return JNIPacketInterface.getDeviceVersion(cPtr);
	}

	public void setDeviceVersion(byte ver) {
		JNIPacketInterface.setDeviceVersion(cPtr, ver);
	}

	public byte getDeviceType() {
		return JNIPacketInterface.getDeviceType(cPtr);
	}

	public void setDeviceType(byte type) {
		JNIPacketInterface.setDeviceType(cPtr, type);
	}

	public byte getFunc() {
		return JNIPacketInterface.getFunc(cPtr);
	}

	public void setFunc(byte func) {
		JNIPacketInterface.setFunc(cPtr, func);
	}

	public int getSeq() {
		return JNIPacketInterface.getSeq(cPtr);
	}

	public void setSeq(int seq) {
		JNIPacketInterface.setSeq(cPtr, seq);
	}

	public byte[] getControlFunc() {
		return JNIPacketInterface.getControlFunc(cPtr);
	}

	public void setControlFunc(byte[] cmd) {
		if (cmd != null) {
			JNIPacketInterface.setControlFunc(cPtr, cmd, cmd.length);
		}
	}

	public String getDestIp() {
		return JNIPacketInterface.getDestIp(cPtr);
	}

	public void setDestIp(String destIp) {
		JNIPacketInterface.setDestIp(cPtr, destIp);
	}

	public int getDestPort() {
		return JNIPacketInterface.getDestPort(cPtr);
	}

	public void setDestPort(int destPort) {
		JNIPacketInterface.setDestPort(cPtr, destPort);
	}

	public boolean isRomete() {
		return JNIPacketInterface.isRemote(cPtr);
	}

	public void setRemote(boolean isRemote) {
		JNIPacketInterface.setRemote(cPtr, isRemote);
	}

	public String getSrcIPString() {
		byte[] src_ip = JNIPacketInterface.getSrcIp(cPtr);

		String result = (src_ip[0] & 0xff) + "." + (src_ip[1] & 0xff) + "."
				+ (src_ip[2] & 0xff) + "." + (src_ip[3] & 0xff);
		return result;
	}

	public void setSrc_ip(byte[] src_ip) {
		if (src_ip != null) {
			JNIPacketInterface.setSrcIp(cPtr, src_ip, src_ip.length);
		}

	}

	public void setSignal(byte signal) {
		JNIPacketInterface.setSignal(cPtr, signal);
	}

	public byte getSignal() {
		return JNIPacketInterface.getSignal(cPtr);
	}

	public int getResendTimes() {
		return JNIPacketInterface.getResendTime(cPtr);
	}

	public void increaseResendTimes() {
		JNIPacketInterface.increaseResendTime(cPtr);
	}

	public void resetResendTimes() {
		JNIPacketInterface.resetResendTime(cPtr);
	}

	public long getLastSendTime() {
		return JNIPacketInterface.getLastSendTime(cPtr);
	}

	public void setLastSendTime(long lastSendTime) {
		JNIPacketInterface.setLastSendTime(cPtr, lastSendTime);
	}

	public int getFrameCnt() {
		return JNIPacketInterface.getFrameCnt(cPtr);
	}

	public void setFrameCnt(int frameCnt) {
		JNIPacketInterface.setFrameCnt(cPtr, frameCnt);
	}

	public int getFrameNum() {
		return JNIPacketInterface.getFrameNo(cPtr);
	}

	public void setFrameNum(int frameNum) {
		JNIPacketInterface.setFrameNo(cPtr, frameNum);
	}

	/**
	 * Frees owned native memory when the object is collected without an earlier delete.
	 */
	@Override
	protected void finalize() {
		delete();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the raw pointer and the ownership flag as 1 or 0, in the order createFromParcel
		// reads them.
		dest.writeLong(cPtr);
		dest.writeInt(cMemOwn ? 1 : 0);
	}

	public static final Creator<Packet> CREATOR = new Creator<Packet>() {

		@Override
		public Packet createFromParcel(Parcel source) {
			// Starts with pointer 0 and no ownership, then takes both values from the parcel.
			Packet pkt = new Packet(0, false);
			pkt.cPtr = source.readLong();
			int tmp = source.readInt();
			// Any stored value other than 1 reads back as not owning.
			pkt.cMemOwn = tmp == 1 ? true : false;
			return pkt;
		}

		@Override
		public Packet[] newArray(int size) {
			return null;
		}
	};
}
