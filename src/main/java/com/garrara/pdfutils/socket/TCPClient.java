/*
 * Sends one serialized request object to a host and port and reads one serialized object back,
 * opening a new socket for each call. The request is written with Java serialization and framed as
 * a length prefix, command byte 208 and the object bytes. The reply is read as a bare object
 * stream, filtered by TRANSFER_FILTER. Host, port and timeout are plain properties to set before
 * sendRequest.
 */
package com.garrara.pdfutils.socket;

import com.garrara.tsa.server.sign.IDataTransfer;
import com.garrara.utils.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;

public class TCPClient 
{
	/** Only the server's transfer classes are read back, here and over HTTP */
	public static final ObjectInputFilter TRANSFER_FILTER = ObjectInputFilter.Config.createFilter("com.garrara.tsa.server.sign.*;!*");

	protected String callerInfo = null;
		
	private String hostName = null;
	private int portNo = 0;
	/**
	 * Zero by default, and a socket read timeout of zero makes reads wait indefinitely.
	 */
	private int connectionTimeout = 0;
	
	public IDataTransfer sendRequest(IDataTransfer request) throws Exception {
		return sendRequest(request, connectionTimeout);
	}
	
	private String makeCommand(String cmd)
	{
		byte[] b = cmd.getBytes();
		byte[] cmdByte = new byte[64];
		System.arraycopy(b, 0, cmdByte, 0, b.length);
		return new String(cmdByte);
	}
	
	/**
	 * The timeout bounds only the wait for the reply: the Socket constructor connects with no
	 * timeout. Closing the output stream in the finally block also closes the socket.
	 */
	public IDataTransfer sendRequest(IDataTransfer request, int connectionTimeout) throws Exception {
		IDataTransfer res = null;
		Socket clientSocket = new Socket(hostName, portNo);
		clientSocket.setSoTimeout(connectionTimeout);
		try {
			OutputStream out = clientSocket.getOutputStream();
			InputStream inputStream = clientSocket.getInputStream();
			ObjectInputStream objInputStream = null;
			try {
				int execute_cmd = 208;
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ObjectOutputStream objOut = new ObjectOutputStream(baos);
				
				objOut.writeObject(request);
				objOut.flush(); objOut.close();
				baos.flush(); baos.close();
				
				byte[] req = baos.toByteArray();
				
				// The length counts the command byte plus the serialized object.
				int len = req.length + 1;
				byte[] lenToByte = ByteUtil.intToByteArray(len);
				
				baos = new ByteArrayOutputStream();
				baos.write(lenToByte);
				baos.write(execute_cmd);
				baos.write(req);
				baos.flush(); baos.close();

				out.write(baos.toByteArray());
				out.flush();
				// Created only after the request is flushed, because the ObjectInputStream
				// constructor blocks until it reads the stream header from the server.
				objInputStream = new ObjectInputStream(inputStream);
				objInputStream.setObjectInputFilter(TRANSFER_FILTER);
				res = (IDataTransfer) objInputStream.readObject();
			} finally {
				if (out != null) {
					out.close();
				}
				if (objInputStream != null) {
					objInputStream.close();
				}
			}
		} finally {
			clientSocket.close();
			clientSocket = null;
		}
		return res;
	}

	public int getConnectionTimeout() {
		return connectionTimeout;
	}
	
	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}


	public String getCallerInfo() {
		return callerInfo;
	}
	public void setCallerInfo(String callerInfo) {
		this.callerInfo = callerInfo;
	}
	public String getHostName() {
		return hostName;
	}
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
	public int getPortNo() {
		return portNo;
	}
	public void setPortNo(int portNo) {
		this.portNo = portNo;
	}
}
