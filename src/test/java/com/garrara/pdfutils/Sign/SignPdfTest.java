package com.garrara.pdfutils.Sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garrara.pdfutils.CertInfo;
import com.garrara.pdfutils.TestSupport;
import com.garrara.pdfutils.Sign.servlet.SignPdfServlet;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Test;

public class SignPdfTest {

	@Test
	public void signThenVerify() throws Exception {
		SignCertUtil signer = TestSupport.cert("CN=Hong Gildong, O=Example", false);
		CertInfo certInfo = new CertInfo();
		certInfo.setPdfSignCertUtil(signer);
		certInfo.setReason("승인");
		certInfo.setLocation("Seoul");

		ByteArrayOutputStream signed = new ByteArrayOutputStream();
		new SignPdfServlet().Sign(TestSupport.pdf(1), signed, certInfo);

		List<SignerInfo> infos = VerifySign.Verify(signed.toByteArray(), true);
		assertEquals(1, infos.size());
		SignerInfo info = infos.get(0);
		assertTrue(info.getPk().verify());
		assertTrue(info.getSubjectDN().contains("CN=Hong Gildong"));
		System.out.println(info);
	}
}
