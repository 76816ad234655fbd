// Stand-in for the maker's remote signing server, which can't be had: it signs the hashes that
// SocketSignature (TCP) and HttpSignature (HTTP) send, on localhost (see README, "Stand-ins").
package com.garrara.tsa.server.sign;

import com.garrara.pdfutils.CertInfo;
import com.garrara.pdfutils.Sign.SignCertUtil;
import com.garrara.pdfutils.Sign.security.MakeSignature;
import com.garrara.tsa.server.TSAServer;
import com.garrara.utils.objLoader;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.spongycastle.tsp.TimeStampRequestGenerator;

/**
 * TCP: a 4-byte big-endian length, the code 208, the serialized IDataTransfer; the answer is the
 * serialized IDataTransfer alone. HTTP: a POST of the 4-byte length and the serialized
 * IDataTransfer; the answer body is the serialized IDataTransfer.
 */
public class SignServer {

	private final ServerSocket serverSocket;
	private final HttpServer httpServer;
	private final SignCertUtil signer;
	private final SignCertUtil tsa;

	/**
	 * @param tsa the TSA's certificate and key; null sends no timestamp
	 */
	public SignServer(int tcpPort, int httpPort, SignCertUtil signer, SignCertUtil tsa) throws IOException {
		this.signer = signer;
		this.tsa = tsa;
		serverSocket = new ServerSocket(tcpPort, 50, InetAddress.getLoopbackAddress());
		httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
		httpServer.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			in.readNBytes(4);
			byte[] answer = answer(in);
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
	}

	public int getTcpPort() {
		return serverSocket.getLocalPort();
	}

	public int getHttpPort() {
		return httpServer.getAddress().getPort();
	}

	/**
	 * Serves both ports on daemon threads until close.
	 */
	public void start() {
		httpServer.start();
		Thread t = new Thread(() -> {
			while (!serverSocket.isClosed()) {
				try (Socket socket = serverSocket.accept()) {
					DataInputStream in = new DataInputStream(socket.getInputStream());
					in.readInt();
					if (in.readUnsignedByte() == 208)
						socket.getOutputStream().write(answer(in));
				} catch (IOException e) {
					// closed, or the client went away
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	public void close() throws IOException {
		serverSocket.close();
		httpServer.stop(0);
	}

	private byte[] answer(InputStream in) throws IOException {
		try {
			IDataTransfer data = sign((IDataTransfer) objLoader.loadObject(in));
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(baos)) {
				out.writeObject(data);
			}
			return baos.toByteArray();
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		}
	}

	/**
	 * The hash in data becomes a detached CMS signature padded to getContentEstimated(), made as
	 * the library makes one locally; result "OK" or the error's message.
	 */
	IDataTransfer sign(IDataTransfer data) {
		try {
			CertInfo certInfo = new CertInfo();
			certInfo.setPdfSignCertUtil(signer);
			certInfo.setDigestAlgorithm(data.getDigestAlgorithm());
			byte[] hash = data.getData();
			data.setData(new MakeSignature().signDetached(hash, certInfo, data.getContentEstimated()));
			if (tsa != null) {
				TimeStampRequestGenerator request = new TimeStampRequestGenerator();
				request.setCertReq(true);
				data.setTimeStampResponseByte(TSAServer.respond(request.generate(certInfo.getDigestAlgorithmOID(), hash).getEncoded(),
						tsa.getX509Certificate(), tsa.getPrivateKey()));
			}
			data.setResult("OK");
		} catch (Exception e) {
			data.setResult(String.valueOf(e.getMessage()));
		}
		return data;
	}

	/**
	 * Args: TCP port, HTTP port, signer's PKCS#12 file and password [, TSA's PKCS#12 file and password].
	 */
	public static void main(String[] args) throws Exception {
		SignCertUtil tsa = args.length > 5 ? TSAServer.loadPkcs12(args[4], args[5]) : null;
		SignServer server = new SignServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]),
				TSAServer.loadPkcs12(args[2], args[3]), tsa);
		server.start();
		System.out.println("Signing stand-in listening on localhost: TCP " + server.getTcpPort() + ", HTTP " + server.getHttpPort());
		Thread.currentThread().join();
	}
}
