/*
 * Stand-in for the UMSP certificate server, which cannot be had here: a small working replacement
 * written from the app's calls. It listens on the loopback address of the app's setting
 * UMSP_Service_URL, issues its certificates itself when it starts (its own CA root, a key pair per
 * certificate, from a data file like certs.txt beside it) and computes every reply from the request.
 */
package umsp;

import com.alderel.umplus.util.WebUtil;
import com.zenvoria.essc.frame.http.IOHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1String;
import org.spongycastle.asn1.DERUTF8String;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.BasicConstraints;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

public class UmspServer implements HttpHandler {
	private static final String OID_ID_HASH = "1.2.156.112570.12.103";
	private static final String OID_205 = "1.2.156.112570.11.205";

	private static class Held {
		String password;
		String idNumber;
		boolean sm2;
		PrivateKey key;
		X509Certificate cert;
	}

	private final Map<String, Held> held = new LinkedHashMap<>();
	private final PublicKey caKey;
	private final String path;
	private final HttpServer server;

	/** Starts on the address of url, holding the certificates of dataFile. */
	public static UmspServer start(String url, String dataFile) throws Exception {
		return new UmspServer(new URL(url), dataFile);
	}

	public static void main(String[] args) throws Exception {
		String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
		Matcher setting = Pattern.compile("name=\"UMSP_Service_URL\">([^<]+)<").matcher(strings);
		setting.find();
		start(setting.group(1), args.length > 0 ? args[0] : "stubs/umsp/certs.txt");
		System.out.println("UMSP替代服务已启动: " + setting.group(1));
	}

	private UmspServer(URL url, String dataFile) throws Exception {
		if (Security.getProvider("SC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
		KeyPair ca = keyPair(false);
		X500Name caName = new X500Name("CN=UMSP Test CA,O=UMSP,C=CN");
		X509Certificate caCert = issue(caName, caName, ca.getPublic(), ca.getPrivate(), true, null, null);
		caKey = caCert.getPublicKey();
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|");
			Held h = new Held();
			h.password = f[1];
			h.idNumber = f[2];
			h.sm2 = "SM2".equals(f[5]);
			KeyPair keys = keyPair(h.sm2);
			h.key = keys.getPrivate();
			String idHash = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(f[2].getBytes(StandardCharsets.US_ASCII)));
			h.cert = issue(caName, new X500Name("CN=" + f[3] + ",O=" + f[4] + ",C=CN"), keys.getPublic(), ca.getPrivate(), false, idHash, f[6]);
			held.put(f[0], h);
		}
		path = url.getPath();
		server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		server.createContext(path, this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private static KeyPair keyPair(boolean sm2) throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance(sm2 ? "EC" : "RSA", "SC");
		if (sm2) {
			kpg.initialize(new ECGenParameterSpec("sm2p256v1"));
		} else {
			kpg.initialize(2048);
		}
		return kpg.generateKeyPair();
	}

	private static X509Certificate issue(X500Name issuer, X500Name subject, PublicKey key, PrivateKey caKey,
			boolean ca, String idHash, String ext205) throws Exception {
		long now = System.currentTimeMillis();
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer, new BigInteger(64, new SecureRandom()),
				new Date(now - 86400000L), new Date(now + 365 * 86400000L), subject, key);
		builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
		if (idHash != null) {
			builder.addExtension(new ASN1ObjectIdentifier(OID_ID_HASH), false, new DERUTF8String(idHash));
			builder.addExtension(new ASN1ObjectIdentifier(OID_205), false, new DERUTF8String(ext205));
		}
		return new JcaX509CertificateConverter().setProvider("SC")
				.getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").setProvider("SC").build(caKey)));
	}

	@Override
	public void handle(HttpExchange exchange) {
		JSONObject reply = new JSONObject();
		try {
			Map<String, String> p = WebUtil.getParamURLRequest("?" + IOHelper.writeToString(exchange.getRequestBody(), "UTF-8"));
			reply.put("returnCode", 0);
			reply.put("returnMsg", "成功");
			reply.put("result", answer(exchange.getRequestURI().getPath().substring(path.length()), p, reply));
		} catch (Exception e) {
			reply.clear();
			reply.put("returnCode", 1);
			reply.put("returnMsg", e.getMessage());
		}
		try {
			byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(200, out.length);
			OutputStream os = exchange.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The result of one call; a failed check throws with the message to return. */
	private JSONObject answer(String op, Map<String, String> p, JSONObject reply) throws Exception {
		JSONObject result = new JSONObject();
		switch (op) {
		case "enumCertIDs":
			result.put("certids", held.keySet());
			break;
		case "getCertByID":
			result.put("cert", base64(held(p).cert.getEncoded()));
			break;
		case "getCertItem":
			if (!"1".equals(p.get("itemNo"))) {
				throw new Exception("不支持的证书项:" + p.get("itemNo"));
			}
			result.put("certItem", X500Name.getInstance(parse(p.get("cert")).getSubjectX500Principal().getEncoded()).toString());
			break;
		case "getCertExt":
			byte[] ext = parse(p.get("cert")).getExtensionValue(p.get("oid"));
			if (ext == null) {
				throw new Exception("证书中没有扩展项:" + p.get("oid"));
			}
			result.put("certExt", ((ASN1String) ASN1Primitive.fromByteArray(ASN1OctetString.getInstance(ext).getOctets())).getString());
			break;
		case "verifyCert":
			X509Certificate cert = held(p).cert;
			try {
				cert.checkValidity();
				cert.verify(caKey, "SC");
			} catch (Exception e) {
				throw new Exception("证书验证失败:" + e.getMessage());
			}
			reply.put("returnMsg", "证书验证成功");
			break;
		case "sign":
		case "scan":
			Held h = checked(p);
			Signature signer = Signature.getInstance(h.sm2 ? "SM3withSM2" : "SHA256withRSA", "SC");
			signer.initSign(h.key);
			signer.update(p.get("message").getBytes("GBK"));
			result.put("bizSN", p.get("bizSN"));
			if ("sign".equals(op)) {
				result.put("idNumber", h.idNumber);
				result.put("cert", base64(h.cert.getEncoded()));
				result.put("signAlg", h.sm2 ? "SM3WithSM2" : "SHA256withRSA");
				result.put("signature", base64(signer.sign()));
			} else {
				signer.sign();
			}
			break;
		case "verifySign":
			Signature verifier = Signature.getInstance(p.get("sigAlg"), "SC");
			verifier.initVerify(held(p).cert);
			verifier.update(p.get("message").getBytes("GBK"));
			if (!verifier.verify(Base64.getDecoder().decode(p.get("signature")))) {
				throw new Exception("验证签名失败");
			}
			reply.put("returnMsg", "验证签名成功");
			break;
		default:
			throw new Exception("未知的服务:" + op);
		}
		return result;
	}

	private Held held(Map<String, String> p) throws Exception {
		Held h = held.get(p.get("certID"));
		if (h == null) {
			throw new Exception("证书不存在:" + p.get("certID"));
		}
		return h;
	}

	private Held checked(Map<String, String> p) throws Exception {
		Held h = held(p);
		if (!h.password.equals(p.get("certPwd"))) {
			throw new Exception("证书密码错误");
		}
		return h;
	}

	private static X509Certificate parse(String cert) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509", "SC").generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(cert)));
	}

	private static String base64(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}
}
