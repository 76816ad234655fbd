// Example (see README): sign a PDF with a key from a PKCS#12 file and its seal image, then verify it.
// Args: keystore.p12 password in.pdf out.pdf; a one-page in.pdf is written first when it does not exist.

import com.garrara.pdfutils.CertInfo;
import com.garrara.pdfutils.Sign.SignCertUtil;
import com.garrara.pdfutils.Sign.SignerInfo;
import com.garrara.pdfutils.Sign.VerifySign;
import com.garrara.pdfutils.Sign.servlet.SignPdfServlet;
import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class SignAndVerify {

	public static void main(String[] args) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new FileInputStream(args[0]), args[1].toCharArray());
		String alias = ks.aliases().nextElement();
		SignCertUtil signer = new SignCertUtil((X509Certificate) ks.getCertificate(alias),
				(PrivateKey) ks.getKey(alias, args[1].toCharArray()));

		if (!new File(args[2]).exists()) {
			Document document = new Document();
			PdfWriter.getInstance(document, new FileOutputStream(args[2]));
			document.open();
			document.add(new Paragraph("Hello, signed world."));
			document.close();
		}

		CertInfo certInfo = new CertInfo();
		certInfo.setPdfSignCertUtil(signer);       // key, certificate and the default seal
		certInfo.setSignatureName("Signature1");
		certInfo.setReason("Approved");
		certInfo.setLocation("Seoul");
		certInfo.setDisplayTimeStamp(true);        // date and time drawn on the seal
		try (FileOutputStream out = new FileOutputStream(args[3])) {
			new SignPdfServlet().Sign(args[2], out, certInfo);
		}

		for (Object o : VerifySign.Verify(args[3], true)) {
			SignerInfo info = (SignerInfo) o;
			System.out.println("valid: " + info.getPk().verify());
			System.out.println(info);
		}
	}
}
