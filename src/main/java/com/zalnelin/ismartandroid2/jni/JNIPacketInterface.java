/*
 * Static native bindings to packet objects held in native memory and addressed by a long handle.
 * newPacket returns the handle, and every accessor except getLearnIRData takes it as the first
 * argument. deletePacket releases the handle, so a handle is valid only between those two calls.
 * The Java side keeps no packet state; every field read or write goes through these calls.
 */
package com.zalnelin.ismartandroid2.jni;

public class JNIPacketInterface {
	
	/**
	 * create a C Packet instance
	 * @return handle of the new instance
	 */
	public static  final native long newPacket();
	
	/**
	 * delete the specific C Packet instance
	 * @param packet handle of the instance
	 */
	public static  final native void deletePacket(long packet);
	
	public static final native byte getDeviceType(long packet);
	
	public static  final native void setDeviceType(long packet,byte deviceType);
	
	public static  final native byte getDeviceVersion(long packet);
	
	public static  final native void setDeviceVersion(long packet,byte deviceVersion);
	
	
	public static  final native byte getFunc(long packet);
	public static  final native void setFunc(long packet,byte func);
	public static  final native byte[] getDstMac(long packet);
	public static  final native void setDstMac(long packet, byte[] dstMac);
	public static  final native byte[] getSrcMac(long packet);
	/**
	 * Unlike the matching getters, these array setters take an extra int argument along with the
	 * bytes.
	 */
	public static  final native void setSrcMac(long packet, byte[] srcMac,int type);
	public static  final native byte[] getControlFunc(long packet);
	public static  final native void setControlFunc(long packet,byte[] controlFunc,int type);
	public static  final native byte[] getData(long packet);
	public static  final native void setData(long packet, byte[] data,int type);
	public static  final native int getFrameCnt(long packet);
	public static  final native void setFrameCnt(long packet, int frameCnt);
	public static  final native int getFrameNo(long packet);
	public static  final native void setFrameNo(long packet, int frameNo);
	public static  final native int getSeq(long packet);
	public static  final native void setSeq(long packet, int seq);
	public static  final native boolean isRemote(long packet);
	public static  final native void setRemote(long packet, boolean isRemote);
	public static  final native boolean isResend(long packet);
	public static  final native void setIsResend(long packet, boolean isResend);
	public static  final native boolean isClearSameTypePacket(long packet);
	public static  final native void setIsClearSameTypePacket(long packet, boolean isClearSameTypePacket);
	public static  final native boolean isLearningState(long packet);
	public static  final native void setIsLearningState(long packet, boolean isLearningState);
	/**
	 * Send time, resend counter and delay are per-packet fields stored in the native instance.
	 */
	public static  final native long getLastSendTime(long packet);
	public static  final native void setLastSendTime(long packet, long lastSendTime);
	public static  final native void resetResendTime(long packet);
	public static  final native void increaseResendTime(long packet);
	public static  final native int getResendTime(long packet);
	public static final native int getDelay(long packet);
	public static final native void setDelay(long packet, int delay);
	public static final native void setSignal(long packet, int signal);
	public static final native byte getSignal(long packet);
	/**
	 * Works on a raw byte array and an offset rather than a packet handle.
	 */
	public static final native byte[] getLearnIRData(byte[] ir,int from);
	
	/**
	 * Destination IP and port are set as Java values, while the source IP is read as bytes and set
	 * with an explicit length.
	 */
	public static  final native void setDestIp(long packet,String destIp);
	public static  final native String getDestIp(long packet);
	public static  final native void setDestPort(long packet,int port);
	public static  final native int getDestPort(long packet);
	public static  final native void setSport(long packet,int sport);
	public static  final native int getSport(long packet);
	public static  final native byte[] getSrcIp(long packet);
	public static  final native void setSrcIp(long packet,byte[] ip,int len);
	
}
