/*
 * Wraps a native packet object held by its address in cPtr and forwards each field read and write
 * to JNIPacketInterface. The Java object itself stores only that address and an ownership flag.
 * Constructors either allocate a fresh native packet or adopt an existing address. delete frees
 * the native memory only when this wrapper owns it, then zeroes the address, and finalize calls
 * delete when the collector reclaims the wrapper. Across a Parcel only the address and ownership
 * flag travel, not the packet's contents.
 */
package com.evsabex.ismartandroid2.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.evsabex.ismartandroid2.jni.JNIPacketInterface;

public class Packet implements Parcelable {

	private static final String TAG = null;
	/**
	 * cPtr pointer
	 */
	private long cPtr;
	/**
	 * true if the JNIPacket pointer needs to be deleted
	 */
	protected boolean cMemOwn;

	/**
	 * Construct a Packet instance of JNIPacket
	 *
	 * @param auto_free
	 */
	public Packet(boolean auto_free) {
		// Allocates a new native packet; auto_free decides whether delete and finalize will free
		// it later.
		this(JNIPacketInterface.newPacket(), auto_free);
	}

	/**
	 * Construct a Packet instance of JNIPacket
	 *
	 * @param cPtr
	 *            JNIPacket pointer
	 * @param cMemOwn
	 *            true if the JNIPacket pointer needs to be deleted
	 */
	public Packet(long cPtr, boolean cMemOwn) {
		// Adopts the given address without copying anything; with cMemOwn false, delete only
		// forgets the address and leaves the native memory alone.
		this.cPtr = cPtr;
		this.cMemOwn = cMemOwn;
	}

	/**
	 * Clearing cMemOwn before the native call and zeroing cPtr after it make repeat calls
	 * harmless: a second delete, or finalize after an explicit delete, frees nothing twice.
	 */
	public synchronized void delete() {
		if (cPtr != 0) {
			if (cMemOwn) {
				cMemOwn = false;
				JNIPacketInterface.deletePacket(cPtr);
			}
			cPtr = 0;
		}
	}

	public Packet(byte device_type, byte device_version, byte func, int seq, byte[] moteaddr, byte[] extdata,
			byte[] control_func) {
		// Passes false, so delete and finalize will not free the native packet allocated for this
		// instance.
		this(false);

		setDeviceType(device_type);
		setDeviceVersion(device_version);
		setFunc(func);
		setSeq(seq);
		// A null moteaddr becomes eight zero bytes in setDstMac, while null extdata or
		// control_func leaves those native fields unchanged.
		setDstMac(moteaddr);
		setData(extdata);
		setControlFunc(control_func);
	}

	/* 获取JNIPacket指针 */
	public long getcPtr() {
		return cPtr;
	}

	/**
	 * 设置JNIPacket指针
	 *
	 * @param cPtr
	 */
	public void setcPtr(long cPtr) {
		// Replaces the address without freeing the old one or changing cMemOwn, so a later delete
		// acts on the new address under the old ownership flag.
		this.cPtr = cPtr;
	}

	/****************************
	 * 设置/获取学习状态
	 *
	 ***************************/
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

	public int getDelay() {
		return JNIPacketInterface.getDelay(cPtr);
	}

	public void setDelay(int delay) {
		JNIPacketInterface.setDelay(cPtr, delay);
	}

	public void setIsClearSameTypePacket(boolean isClearSameTypePacket) {
		JNIPacketInterface.setIsClearSameTypePacket(cPtr, isClearSameTypePacket);
	}

	public boolean getIsClearSameTypePacket() {
		return JNIPacketInterface.isClearSameTypePacket(cPtr);
	}

	/**
	 * 获取源IP(org)
	 *
	 * @return 返回byte[]型源IP
	 */
	public byte[] getSrcIp() {
		return JNIPacketInterface.getSrcIp(cPtr);
	}

	/**
	 * 获取源端口(org)
	 *
	 * @return 返回int型源端口
	 */
	public int getSport() {
		return JNIPacketInterface.getSport(cPtr);
	}

	public void setSport(int port) {
		JNIPacketInterface.setSport(cPtr, port);
	}

	/**
	 * 获取数据包目的地址(org)
	 *
	 * @return 返回数据包目的地址内容，是一个byte[8]的内容。
	 */
	public byte[] getDstMac() {
		return JNIPacketInterface.getDstMac(cPtr);
	}

	/**
	 * 设置数据包目的地址(org)，为null时使用byte[8]的空地址
	 *
	 * @param byte[]内容，是一个byte[8]的内容
	 */
	public void setDstMac(byte[] mac) {
		// Null is replaced by an eight-byte zero address so native code always receives an array;
		// non-null arrays of any length pass through as given.
		byte[] bs = (mac == null) ? new byte[8] : mac;
		JNIPacketInterface.setDstMac(cPtr, bs);
	}

	/**
	 * 获取数据包源地址(org)
	 *
	 * @return 返回数据包源地址内容。
	 */
	public byte[] getSrcMac() {
		return JNIPacketInterface.getSrcMac(cPtr);
	}

	/**
	 * 设置数据包源地址(org)
	 *
	 * @param byte[]内容
	 */
	public void setSrcMac(byte[] mac) {
		// Null is ignored, leaving the native source address as it was; otherwise the array and
		// its length are passed together.
		if (mac != null) {
			JNIPacketInterface.setSrcMac(cPtr, mac, mac.length);
		}
	}

	/**
	 * 获取数据包内容(org)
	 *
	 * @return 返回数据包内容byte[]。
	 */
	public byte[] getData() {
		return JNIPacketInterface.getData(cPtr);
	}

	/**
	 * 设置数据包内容(org)
	 *
	 * @param byte[]内容。
	 */
	public void setData(byte[] d) {
		// Null leaves the native payload unchanged rather than clearing it.
		if (d != null) {
			JNIPacketInterface.setData(cPtr, d, d.length);
		}
	}

	/**
	 * 获取设备数据包版本(org)
	 *
	 * @return 返回数据包内容byte类型。
	 */
	public byte getDeviceVersion() {
		return JNIPacketInterface.getDeviceVersion(cPtr);
	}

	/**
	 * 设置设备数据包版本(org)
	 *
	 * @param byte内容。
	 */
	public void setDeviceVersion(byte ver) {
		JNIPacketInterface.setDeviceVersion(cPtr, ver);
	}

	/**
	 * 获取设备数据包类型(org)
	 *
	 * @return 返回数据包类型byte类型。
	 */
	public byte getDeviceType() {
		return JNIPacketInterface.getDeviceType(cPtr);
	}

	/**
	 * 设置设备数据包类型(org)
	 *
	 * @param byte内容。
	 */
	public void setDeviceType(byte type) {
		JNIPacketInterface.setDeviceType(cPtr, type);
	}

	/**
	 * 获取命令数据包功能码(org)
	 *
	 * @return 返回数据包功能码byte类型。
	 */
	public byte getFunc(){
		return JNIPacketInterface.getFunc(cPtr);
	}

	/**
	 * 设置数据包功能码(org)
	 *
	 * @param byte内容。
	 */
	public void setFunc(byte func) {
		JNIPacketInterface.setFunc(cPtr, func);
	}

	/**
	 * 获取数据包序列码(org)
	 *
	 * @return 返回数据包序列码int类型。
	 */
	public int getSeq(){
		return JNIPacketInterface.getSeq(cPtr);
	}

	/**
	 * 设置数据包序列码(org)
	 *
	 * @param int内容。
	 */
	public void setSeq(int seq) {
		JNIPacketInterface.setSeq(cPtr, seq);
	}

	/**
	 * 获取附加数据(org)
	 *
	 * @return 返回附加数据
	 */
	public byte[] getControlFunc() {
		return JNIPacketInterface.getControlFunc(cPtr);
	}

	/**
	 * 设置附加数据(org)
	 *
	 * @param byte[]对数据进行操作
	 */
	public void setControlFunc(byte[] cmd) {
		if (cmd != null) {
			JNIPacketInterface.setControlFunc(cPtr, cmd, cmd.length);
		}
	}

	/**
	 * 获取数据包目的IP(ext)
	 *
	 * @return 返回目的IP
	 */
	public String getDestIp() {
		return JNIPacketInterface.getDestIp(cPtr);
	}

	/**
	 * 设置数据包目的IP(ext)
	 *
	 * @param String 内容，是一个IP地址字符串
	 */
	public void setDestIp(String destIp) {
		JNIPacketInterface.setDestIp(cPtr, destIp);
	}

	/**
	 * 获取数据包目的端口(ext)
	 *
	 * @return 返回数据包目的端口int
	 */
	public int getDestPort() {
		return JNIPacketInterface.getDestPort(cPtr);
	}

	/**
	 * 设置数据包目的端口(ext)
	 *
	 * @param int内容
	 */
	public void setDestPort(int destPort) {
		JNIPacketInterface.setDestPort(cPtr, destPort);
	}

	/**
	 * 获取远程数据开关(ext)
	 *
	 * @return 返回是否远程操作对象
	 */
	public boolean isRomete() {
		return JNIPacketInterface.isRemote(cPtr);
	}

	/**
	 * 设置远程数据开关(ext)
	 *
	 * @param true对于指定对象的远程操作
	 */
	public void setRemote(boolean isRemote) {
		JNIPacketInterface.setRemote(cPtr, isRemote);
	}

	/**
	 * 获取源ip地址字符串
	 *
	 * @return 返回源ip地址字符串
	 */
	public String getSrcIPString() {
		byte[] src_ip = JNIPacketInterface.getSrcIp(cPtr);
		String srcIPStr = ((0xff & src_ip[0]) + "") + "." + (0xff & src_ip[1]) + "." + (0xff & src_ip[2]) + "."
				+ (0xff & src_ip[3]);
		return srcIPStr;
	}

	/**
	 * 设置源ip地址(ext)
	 *
	 * @param ip地址内容
	 */
	public void setSrc_ip(byte[] src_ip) {
		if (src_ip != null) {
			JNIPacketInterface.setSrcIp(cPtr, src_ip, src_ip.length);
		}
	}

	/**
	 * 设置信号质量(ext)
	 *
	 * @param signal
	 */
	public void setSignal(byte signal) {
		JNIPacketInterface.setSignal(cPtr, signal);
	}

	/**
	 * 获取信号质量(ext)
	 *
	 * @return 返回信号质量
	 */
	public byte getSignal() {
		return JNIPacketInterface.getSignal(cPtr);
	}

	/**
	 * 获取重发次数
	 */
	public int getResendTimes() {
		return JNIPacketInterface.getResendTime(cPtr);
	}

	/**
	 * The counter lives in the native packet; resetResendTimes sets it back and getResendTimes
	 * reads it.
	 */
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

	public static final Parcelable.Creator<Packet> CREATOR = new Parcelable.Creator<Packet>() {

		@Override
		public Packet[] newArray(int size) {
			return null;
		}

		@Override
		public Packet createFromParcel(Parcel source) {
			// Reads in the order writeToParcel wrote: the long address first, then the ownership
			// flag as 1 or 0.
			long ptr = source.readLong();
			// The new wrapper points at the same native packet as the sender's, and it takes the
			// sender's ownership flag as well.
			Packet pkt = new Packet(ptr, source.readInt() == 1);
			return pkt;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the native address and ownership flag are written, never the packet's fields.
		dest.writeLong(cPtr);
		dest.writeInt(cMemOwn ? 1 : 0);
	}

	@Override
	protected void finalize() {
		// Frees owned native memory that a caller never released with delete; for wrappers that do
		// not own their packet it only clears the address.
		delete();
	}
}
