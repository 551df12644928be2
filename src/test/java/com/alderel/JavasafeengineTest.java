/*
 * Tests javasafeengine against certificates built at run time with SpongyCastle, so no key or
 * certificate files are needed. keys makes RSA or SM2 pairs, issue signs a certificate for a
 * subject with the issuer's key, and bundle packs certificates into the DER PKCS#7 form that
 * verifyCert reads. The tests cover chain verification, SM2 certificate and signature checks, and
 * reading extension and subject details. The jse field is created with each test instance, which
 * registers the "SC" provider before the static helpers look it up.
 */
package com.alderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.DERUTF8String;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.util.encoders.Base64;

public class JavasafeengineTest {
	/**
	 * Milliseconds in one day, used to set notAfter a day ahead of or behind now.
	 */
	private static final long DAY = 86400000L;
	private final javasafeengine jse = new javasafeengine();

	private static KeyPair keys(boolean sm2) throws Exception {
		// SM2 keys are EC keys on the sm2p256v1 curve; RSA keys are 1024 bits.
		KeyPairGenerator kpg = KeyPairGenerator.getInstance(sm2 ? "EC" : "RSA", "SC");
		if (sm2) {
			kpg.initialize(new ECGenParameterSpec("sm2p256v1"));
		} else {
			kpg.initialize(1024);
		}
		return kpg.generateKeyPair();
	}

	private static X509Certificate issue(String issuer, KeyPair issuerKeys, String subject, KeyPair subjectKeys, long notAfter) throws Exception {
		// Every certificate has serial 1 and notBefore 1500000000000 ms, so only notAfter varies.
		// The issuer name is free text, which lets a test name one issuer while signing with
		// another key.
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuer), BigInteger.ONE,
				new Date(1500000000000L), new Date(notAfter), new X500Name(subject), subjectKeys.getPublic());
		// Each certificate carries a non-critical UTF8String extension, giving getCertExtInfo a
		// known value to read.
		builder.addExtension(new ASN1ObjectIdentifier("1.2.156.112570.12.103"), false, new DERUTF8String("摘要"));
		// Any issuer key not reporting RSA, which here means the SM2 keys, signs with SM3withSM2.
		String alg = issuerKeys.getPublic().getAlgorithm().equals("RSA") ? "SHA256withRSA" : "SM3withSM2";
		return new JcaX509CertificateConverter().setProvider("SC").getCertificate(
				builder.build(new JcaContentSignerBuilder(alg).setProvider("SC").build(issuerKeys.getPrivate())));
	}

	private static byte[] bundle(X509Certificate... certs) throws Exception {
		// Goes through a CertPath to get the "PKCS7" encoding, the bundle format that
		// issuedByChain parses.
		return CertificateFactory.getInstance("X.509", "SC").generateCertPath(Arrays.asList(certs)).getEncoded("PKCS7");
	}

	@Test
	public void verifyCertAcceptsOnlyCertificatesIssuedAndValidUpTheChain() throws Exception {
		long later = System.currentTimeMillis() + DAY;
		KeyPair rootKeys = keys(false), caKeys = keys(false), userKeys = keys(false), otherKeys = keys(false);
		X509Certificate root = issue("CN=Root", rootKeys, "CN=Root", rootKeys, later);
		X509Certificate ca = issue("CN=Root", rootKeys, "CN=CA", caKeys, later);
		byte[] chain = bundle(root, ca);
		// Valid case: User is signed by CA, CA by Root, Root by itself, and none has expired.
		assertEquals(1, jse.verifyCert(issue("CN=CA", caKeys, "CN=User", userKeys, later), chain, 0));
		// The issuer name is not in the bundle, so no issuer is found.
		assertNotEquals(1, jse.verifyCert(issue("CN=Other", otherKeys, "CN=User", userKeys, later), chain, 0));
		// The issuer name is right but the signing key is not, so the signature check fails.
		assertNotEquals(1, jse.verifyCert(issue("CN=CA", otherKeys, "CN=User", userKeys, later), chain, 0));
		// Expired a day ago, so checkValidity throws at the first step.
		assertNotEquals(1, jse.verifyCert(issue("CN=CA", caKeys, "CN=User", userKeys, System.currentTimeMillis() - DAY), chain, 0));
	}

	@Test
	public void sm2CertificateAndSignatureVerifyOnlyWhenTheyMatch() throws Exception {
		long later = System.currentTimeMillis() + DAY;
		KeyPair rootKeys = keys(true), userKeys = keys(true), otherKeys = keys(true);
		// The SM2 bundle holds only the self-signed root, so the user certificate reaches it in
		// one step.
		String chain = Base64.toBase64String(bundle(issue("CN=SM2 Root", rootKeys, "CN=SM2 Root", rootKeys, later)));
		String user = Base64.toBase64String(issue("CN=SM2 Root", rootKeys, "CN=User", userKeys, later).getEncoded());
		assertEquals(0, jse.verifySM2Cert(user, chain));
		// Same names, but signed by a key other than the root's.
		assertNotEquals(0, jse.verifySM2Cert(Base64.toBase64String(issue("CN=SM2 Root", otherKeys, "CN=User", userKeys, later).getEncoded()), chain));

		Signature signer = Signature.getInstance("SM3withSM2", "SC");
		signer.initSign(userKeys.getPrivate());
		// The message is GBK-encoded both for signing and for checking; only equal bytes verify.
		signer.update("消息".getBytes("GBK"));
		byte[] sign = signer.sign();
		assertEquals(0, jse.verifySM2Signature(user, "消息".getBytes("GBK"), sign));
		// Changed data with the same signature must fail.
		assertNotEquals(0, jse.verifySM2Signature(user, "改过的消息".getBytes("GBK"), sign));
	}

	@Test
	public void readsWhatTheCertificateHolds() throws Exception {
		KeyPair k = keys(false);
		// Self-signed, with a subject holding CN, O and C, valid until 1900000000000 ms.
		X509Certificate cert = issue("CN=CA", k, "CN=张三,O=上海测试单位,C=CN", k, 1900000000000L);
		// A present extension gives its text; an absent one gives "".
		assertEquals("摘要", jse.getCertExtInfo("1.2.156.112570.12.103", cert));
		assertEquals("", jse.getCertExtInfo("1.2.156.112570.11.205", cert));
		byte[] der = cert.getEncoded();
		assertEquals("张三", jse.getCertDetail(17, der));
		assertEquals("上海测试单位", jse.getCertDetail(14, der));
		// Items 11 and 12 are notBefore and notAfter in GMT as yyyyMMddHHmmss, taken from the
		// fixed times in issue and on this line.
		assertEquals("20170714024000", jse.getCertDetail(11, der));
		assertEquals("20300317174640", jse.getCertDetail(12, der));
		// Base64 text of the DER, with no PEM header, does not parse.
		assertNull(jse.getCertFromBuffer(Base64.toBase64String(der).getBytes()));
	}
}
