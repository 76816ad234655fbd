/*
 * Requests a remote signature over a TCP socket: each sign call builds a new TCPClient for the
 * configured host and port, sends the request object and returns whatever the server sends back.
 * When the reply carries time-stamp response bytes, SpongyCastle parses them. The token is kept in
 * tsaToken for getTimeStampToken, and its info goes to the TSAInfoSpongyCastle callback if one was
 * set through setTSAInfo. The two sign overloads differ only in how failures are wrapped.
 */
package com.garrara.pdfutils.Sign.security;

import org.spongycastle.tsp.TimeStampResponse;
import org.spongycastle.tsp.TimeStampToken;
import org.spongycastle.tsp.TimeStampTokenInfo;
import com.garrara.pdfutils.Sign.Interface.ICertInfo;
import com.garrara.pdfutils.Sign.Interface.IRemoteSignature;
import com.garrara.pdfutils.socket.TCPClient;
import com.garrara.tsa.server.sign.IDataTransfer;

import java.security.GeneralSecurityException;

/**
 * 通过 SOCKET 请求远程签名
 */
public class SocketSignature implements IRemoteSignature {

    private TSAInfoSpongyCastle tsaInfo;
    /**
     * Overwritten only when a reply contains response bytes, so after a reply without them it
     * still holds the token from an earlier call, or null if there was none.
     */
    TimeStampToken tsaToken;

    public void setTSAInfo(TSAInfoSpongyCastle tsaInfo) {
        this.tsaInfo = tsaInfo;
    }
    public TimeStampToken getTimeStampToken(){
        return tsaToken;
    }
    private String server = null;
    private int    port = -1;
    String digestAlgorithm="";

    public SocketSignature(String hostName, int portNo,String digestAlgorithm) {
        this.server = hostName;
        this.port = portNo;
        this.digestAlgorithm = digestAlgorithm;
    }

    /**
     * Any exception from connecting, sending or parsing is printed and rethrown as a
     * GeneralSecurityException that carries only the message, so the original stack trace is not
     * attached as a cause.
     */
    public IDataTransfer sign(ICertInfo sct,IDataTransfer dataInfo, int contentEstimated) throws GeneralSecurityException {

        try {
            TCPClient tcpcln = new TCPClient();
            tcpcln.setHostName(server);
            tcpcln.setPortNo(port);
            IDataTransfer responseInfo = tcpcln.sendRequest(dataInfo,5000);
            byte[] resp = responseInfo.getTimeStampResponseByte();

            // Null bytes mean there is no timestamp to parse, and a rejection carries no token;
            // either way the response is still returned to the caller.
            if (resp != null) {
                TimeStampResponse response = new TimeStampResponse(resp);
                tsaToken = response.getTimeStampToken();
                TimeStampTokenInfo info = tsaToken == null ? null : tsaToken.getTimeStampInfo();

                if (info != null && tsaInfo != null) {
                    tsaInfo.inspectTimeStampTokenInfo(info);
                }
            }
            return responseInfo;
        }  catch (Exception io) {
            io.printStackTrace();
            throw new GeneralSecurityException(io.getMessage());
        }

    }
    /**
     * Follows the same flow as the three-argument variant, but a failure is wrapped with the
     * original exception as its cause and nothing is printed.
     */
    public IDataTransfer sign(IDataTransfer dataInfo, int contentEstimated) throws GeneralSecurityException {

        try {
            TCPClient tcpcln = new TCPClient();
            tcpcln.setHostName(server);
            tcpcln.setPortNo(port);
            IDataTransfer responseInfo = tcpcln.sendRequest(dataInfo,5000);


            byte[] resp = responseInfo.getTimeStampResponseByte();

            if (resp != null) {
                TimeStampResponse timeStampResponse = new TimeStampResponse(resp);
                tsaToken = timeStampResponse.getTimeStampToken();
                TimeStampTokenInfo info = tsaToken == null ? null : tsaToken.getTimeStampInfo();

                if (info != null && tsaInfo != null) {
                    tsaInfo.inspectTimeStampTokenInfo(info);
                }
            }
            return responseInfo;
        } catch (Exception io) {
            throw new GeneralSecurityException(io);
        }

    }


}
