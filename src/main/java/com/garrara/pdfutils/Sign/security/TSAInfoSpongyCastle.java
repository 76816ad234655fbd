/*
 * Callback that receives the parsed token info after a time-stamp response is read.
 */
package com.garrara.pdfutils.Sign.security;

import org.spongycastle.tsp.TimeStampTokenInfo;

public interface TSAInfoSpongyCastle {
    
    public void inspectTimeStampTokenInfo(TimeStampTokenInfo info);
}
