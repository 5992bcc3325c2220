/*
 * Holds one TCP socket to the address given through setIp and setPort, plus a single callback
 * slot. buildConnection must follow those setters and replaces any earlier socket.
 */
package com.zalnelin.ismartandroid2.controlService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public class TCPManager {
	private static TCPManager mInstance;
	private String ip;
	private int port;
	
	private Socket socket;
	private OutputStream osSend;
	private InputStream in;
	
	private TcpCallBack tcpCallBackInterface;
	
	
	public static TCPManager getInstance(){
		if(mInstance==null){
			// Locks on UDPManager.class, sharing that monitor with UDPManager's singleton
			// creation.
			synchronized (UDPManager.class) {
				if(mInstance==null){
					mInstance=new TCPManager();
				}
			}
		}
		
		return mInstance;
	}
	
	 /**
	  * Only one callback is kept; adding another replaces the previous one.
	  */
	 public void addTcpCallBackInterface(TcpCallBack tcpCallBackInterface){
		 this.tcpCallBackInterface = tcpCallBackInterface;
	 } 
	 
	 public void removeTcpCallBackInterface(){
		 this.tcpCallBackInterface = null;
	 }
	
	private TCPManager(){
		
	}
	
	public void buildConnection() throws UnknownHostException,IOException{
		if(socket!=null){
			// An error while closing the old socket is ignored, so a new connection is still
			// attempted.
			try{
				socket.close();
			}catch(IOException e){
			}
		}
		socket = new Socket(ip, port);
	}

	public void writeData(String data){
		
	}
	
	/**
	 * TCP 的回调函数
	 *
	 */
	public interface TcpCallBack{
		public void connectedFailed();
		public void sysFailed();
		public void sysSuccess();
	}
	
	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
	
	
}
