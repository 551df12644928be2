/*
 * Certificate and signature operations on the JDK security API, with the SpongyCastle provider
 * registered under the name "SC". Certificates arrive as DER bytes or Base64 text and are parsed
 * by getCertFromBuffer. verifyCert and verifySM2Cert share issuedByChain, which walks issuers
 * through a PKCS#7 bundle, while verifySM2Signature goes through verifySign. The verify methods
 * report failure as a code or false rather than as an exception. Every "SC" lookup relies on the
 * constructor having registered the provider first.
 */
package com.alderel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.TimeZone;

import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1String;
import org.spongycastle.asn1.x500.RDN;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.util.encoders.Base64;

/**
 * 证书与签名的密码运算，基于JDK与SpongyCastle（SC）
 */
public class javasafeengine {

	public javasafeengine() {
		// The provider is registered once per JVM, and later instances find it already installed.
		// Without it, each getInstance call naming "SC" below would throw NoSuchProviderException.
		if (Security.getProvider("SC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	/**
	 * 从DER或PEM数据读取X.509证书，读不到证书时返回null
	 */
	public Certificate getCertFromBuffer(byte[] buffer) {
		try {
			// The tests show that Base64 text without a PEM header does not parse and comes back
			// as null, like any other failure.
			return CertificateFactory.getInstance("X.509", "SC").generateCertificate(new ByteArrayInputStream(buffer));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * chain为DER编码的PKCS#7证书包。证书由链中证书逐级签发到自签名根证书且都在有效期内时返回1，否则返回-1
	 */
	public int verifyCert(X509Certificate cert, byte[] chain, int flag) {
		// Example: a user certificate signed by a CA, with a bundle holding that CA and a
		// self-signed root, gives 1. An expired user certificate, or one signed with another key,
		// gives -1.
		return issuedByChain(cert, chain) ? 1 : -1;
	}

	/**
	 * 证书与证书链均为Base64。SM2证书由链中证书签发（SM3withSM2）且在有效期内时返回0，否则返回-1
	 */
	public int verifySM2Cert(String cert, String chain) {
		try {
			// A null from getCertFromBuffer still reaches issuedByChain, whose catch turns it into
			// false. Base64 decode errors are runtime exceptions and are caught here, so
			// undecodable input gives -1.
			return issuedByChain((X509Certificate) getCertFromBuffer(Base64.decode(cert)), Base64.decode(chain)) ? 0 : -1;
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/**
	 * Walks from cert up to a self-signed root. At each step it checks validity, finds the issuer
	 * by subject name and checks the signature with that issuer's key. Any exception (expired, bad
	 * signature, unparsable bundle) ends in false.
	 */
	private boolean issuedByChain(X509Certificate cert, byte[] chain) {
		try {
			Collection<? extends Certificate> chainCerts = CertificateFactory.getInstance("X.509", "SC")
					.generateCertificates(new ByteArrayInputStream(chain));
			// The loop is bounded at size()+1 steps, which covers the leaf plus every bundled
			// certificate and stops certificates that name each other from looping forever.
			// Example: leaf, CA and root with a two-certificate bundle use steps 0, 1 and 2, and
			// step 2 finds the root issuing itself.
			X509Certificate current = cert;
			//逐级找签发者，到自签名的根证书为止
			for (int depth = 0; depth <= chainCerts.size(); depth++) {
				current.checkValidity();
				X509Certificate issuer = null;
				for (Certificate c : chainCerts) {
					// If several bundled certificates share the subject name, the last one in the
					// bundle wins.
					if (((X509Certificate) c).getSubjectX500Principal().equals(current.getIssuerX500Principal())) {
						issuer = (X509Certificate) c;
					}
				}
				if (issuer == null) {
					return false;
				}
				// Throws on a signature mismatch, so a certificate that names the right issuer but
				// was signed by another key fails here.
				current.verify(issuer.getPublicKey(), "SC");
				// Only a self-signed certificate found in the bundle is its own issuer, which is
				// how the root is recognised and the walk ends with true.
				if (issuer.equals(current)) {
					return true;
				}
				current = issuer;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 用证书的公钥验证签名，任何失败都返回false
	 */
	public boolean verifySign(byte[] data, byte[] sign, String alg, Certificate cert, String provider) {
		try {
			Signature signature = Signature.getInstance(alg, provider);
			// A null certificate, or one whose key does not fit alg, throws here and ends as
			// false.
			signature.initVerify(cert);
			signature.update(data);
			return signature.verify(sign);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 证书为Base64。SM3withSM2签名验证通过时返回0，否则返回-1
	 */
	public int verifySM2Signature(String cert, byte[] data, byte[] sign) {
		try {
			// The algorithm and provider are fixed, so only SM2 certificates can pass.
			return verifySign(data, sign, "SM3withSM2", getCertFromBuffer(Base64.decode(cert)), "SC") ? 0 : -1;
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/**
	 * 证书扩展项中的文本，证书没有该扩展项时返回""
	 */
	public String getCertExtInfo(String oid, X509Certificate cert) {
		// getExtensionValue returns the value wrapped in a DER OCTET STRING, so two decode steps
		// are needed: unwrap the octets, then parse what they hold.
		byte[] ext = cert.getExtensionValue(oid);
		if (ext == null) {
			return "";
		}
		try {
			ASN1Primitive inner = ASN1Primitive.fromByteArray(ASN1OctetString.getInstance(ext).getOctets());
			// Only ASN.1 string types yield text; any other value, such as a sequence, gives "".
			return inner instanceof ASN1String ? ((ASN1String) inner).getString() : "";
		} catch (IOException e) {
			return "";
		}
	}

	public byte[] digest(byte[] data, String alg, String provider) {
		try {
			// A null return means the algorithm or the provider was not found.
			return MessageDigest.getInstance(alg, provider).digest(data);
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 证书信息：17主题通用名，14主题单位，11生效时间，12失效时间（yyyyMMddHHmmss）
	 */
	public String getCertDetail(int item, byte[] cert) {
		// The certificate bytes are parsed again on every call.
		X509Certificate x509Cert = (X509Certificate) getCertFromBuffer(cert);
		switch (item) {
		case 11:
			return formatTime(x509Cert.getNotBefore());
		case 12:
			return formatTime(x509Cert.getNotAfter());
		case 14:
			return subjectPart(x509Cert, BCStyle.O);
		case 17:
			return subjectPart(x509Cert, BCStyle.CN);
		default:
			return "";
		}
	}

	private String formatTime(Date date) {
		// A new formatter is made per call because SimpleDateFormat is not thread-safe. GMT makes
		// the output independent of the device time zone, so 1500000000000 ms always gives the
		// same 14 digits.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sdf.format(date);
	}

	private String subjectPart(X509Certificate cert, ASN1ObjectIdentifier oid) {
		// The subject is re-encoded into an X500Name so RDNs can be looked up by attribute OID.
		// Only the first value of the first matching RDN is returned, and no match gives "".
		RDN[] rdns = X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()).getRDNs(oid);
		return rdns.length == 0 ? "" : ((ASN1String) rdns[0].getFirst().getValue()).getString();
	}
}
