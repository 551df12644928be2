/*
 * Requests a signature over a fresh random string through a UniTrust object on a background
 * thread, then checks the reply on the main thread. The JSON reply is flattened by parseJSON into
 * an ampersand-separated key=value string. parseResult turns that string into a toast, and
 * showVerifyResult splits it by position to pull out the certificate, algorithm, signature and ID
 * number. Those values are checked locally against the embedded chains and the random string, and
 * the outcome is shown in a dialog. verifySign then sends the same signature back through UniTrust
 * on another thread and toasts the returned message, using instance fields shared by both threads
 * and both handlers.
 */
package com.zenvoria.essc.ca;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alderel.javasafeengine;
import com.alderel.umplus.dao.UniTrust;
import com.zenvoria.essc.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.UUID;

import net.sf.json.JSONObject;

import org.spongycastle.util.encoders.Base64;

public class UseCertSignActivity extends Activity {
	
	
	/**
	 * Codes for mHandler. RQF_VERIFY_SIGN is only ever sent to mSignHandler, so its sharing the
	 * value 1 with RQF_LOGIN does not mix up the two handlers.
	 */
	private final static int RQF_LOGIN = 1;
	private final static int RQF_SIGN = 2;
	private final static int RQF_VERIFY_SIGN = 1;
	
	/**
	 * Raw JSON text last returned by UniTrust, written by whichever worker thread, sign or verify,
	 * finished last.
	 */
	private String mStrVal = "";
	/**
	 * These four fields are filled by showVerifyResult from a successful reply. verifySign reads
	 * mStrSign and mStrSignAlg, so it must run after them.
	 */
	private String mStrSign = "";
	private String mStrCert = "";
	private String mStrSignAlg = "";
	private String mStrUniCode = "";
	
	private String strActName = "";
	private String strActPwd = "";
	/**
	 * Set to an uppercase random UUID on each showSignView call; it is both the message that is
	 * signed and the data the signature is later checked against.
	 */
	private String strRand = "";
	private String strBiz = "";
	private String strSignData = "alderel test date";
	private String strLoginTokenID = "";
	
	private final String APP_NAME = "UTest";
	private final String APP_ID = "YOUR_APP_ID";
	
	/**
	 * Base64 chain handed to verifyCert for every algorithm other than SM3WithSM2.
	 */
	private final String CERT_CHAIN = "MIIIAQYJKoZIhvcNAQcCoIIH8jCCB+4CAQExADALBgkqhkiG9w0BBwGgggfWMIIDnzCCAoegAwIBAgIQZ7y1XTRU72xtmB3ZvIsNazANBgkqhkiG9w0BAQUFADAzMQswCQYDVQQGEwJDTjESMBAGA1UECgwJVW5pdFRydXN0MRAwDgYDVQQDDAdVQ0FSb290MB4XDTExMDEwMTAwMDAwMFoXDTQ5MTIzMTAwMDAwMFowMzELMAkGA1UEBhMCQ04xEjAQBgNVBAoMCVVuaXRUcnVzdDEQMA4GA1UEAwwHVUNBUm9vdDCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBANP3GRI3wTi8X4d7NXrgTYHjTnpgllc2tKfHeRRx/V2B+zI2iqGR/vRTtUzQ3FmRG+p9l6hrarCRmEVmIpB5nbT+FKOPSQU8n8tcI3xS5k0bb0D4u1p9KaPbUKOI+ExGq7mzHm59mddLzqXn+jISmFmZaJA5o3NbCB+LpQwSHtREZz7nbW0QA/j16LYXg7h7vsqb6nj6rfA9D032Jz2SGVCmil1lBGOYeLumhzJcc6stnlGHeKN1DDNi8BK5VnRRGiQsgMxV2gshcYkYXIrrHbbQXrV7D7JGp3YFNgwPw7odl28bcjrg919fyFwOVQtEOE+pFyGtVa0KptLzXSqgCKcCAwEAAaOBrjCBqzAOBgNVHQ8BAQAEBAMCAQYwDwYDVR0TAQEABAUwAwEB/zBmBgNVHSUBAQAEXDBaBggrBgEFBQcDAQYIKwYBBQUHAwIGCCsGAQUFBwMDBggrBgEFBQcDBAYIKwYBBQUHAwUGCCsGAQUFBwMGBggrBgEFBQcDBwYIKwYBBQUHAwgGCCsGAQUFBwMJMCAGA1UdDgEBAAQWBBTgB7OV5IPco7oAgAez22HnYfzIHTANBgkqhkiG9w0BAQUFAAOCAQEAR77yZx9HSfWCmgI1aq8Q/ux3SPF3uU5VudiscYbBnI1dRv3U/4CkH7FvXgFyon88Pe/nuYV4kv5NH/V0wBezVUFN0NZHbix9Cfpdo0v+XuqPZwQahiJwxROyTAbmkx0MPRdLrtHsIUtxd+lVAkFIQFlrWRhBd+QDi7je/DkW15+KczCzS40lD/kHEBY0FZAZ5kumIh+gsZM8O4Nt2z6cjcrrm+Oev58ajCQYJ17RMwj3kK3zziXybNEscOwcij8B8GI+PAIXQrc17Wmg6d3WvwvlnhcGaquh4SjHVZa3IWECudfucfk10RTrvg4boMCmmyECdjWDMOqWMs6p0BEIxzCCBC8wggMXoAMCAQICEFk7ZZZt6kpiHAw7UeAh5aAwDQYJKoZIhvcNAQEFBQAwMzELMAkGA1UEBhMCQ04xEjAQBgNVBAoMCVVuaXRUcnVzdDEQMA4GA1UEAwwHVUNBUm9vdDAeFw0xMTAxMDEwMDAwMDBaFw00OTEyMzEwMDAwMDBaMDExCzAJBgNVBAYTAkNOMRIwEAYDVQQKDAlVbml0VHJ1c3QxDjAMBgNVBAMMBVNIRUNBMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxVCDMNlpJPK2stF8LYaK2ILBUZKSvRXiZSA4RDCTf7o44WVD1tLm+SDWsUAI3zt96Zm7mnoy91WhH3y0eke8RQC7UbFhM9vzXGmnClALzFfqT/tGl8WUaKmkKX6lJzfcLaHH+90UOXQZEVI6U233TYGEndqaAivzPh8eqNh6XPeNd1Vulnq9Sk/ea2OrCo/l0yJNGxBF/7JqeTsLm5BONuMDiNbjDQSLuRcel+t8lJj8TDJdJtbqBgsI8MDAxTJG9ZUULvEC00i+LknNCdg0FAUfflFEEKIdTgNU2TI1d0tG1SVLRT1YN8myPU9IBjnvR5m6jAMF9KnE1B+lg1ixPwIDAQABo4IBPzCCATswRQYDVR0gAQEABDswOTA3BgkqgRwBhu86gRUwKjAoBggrBgEFBQcCARYcaHR0cDovL3d3dy5zaGVjYS5jb20vcG9saWN5LzAOBgNVHQ8BAQAEBAMCAQYwDwYDVR0TAQEABAUwAwEB/zA+BgNVHR8BAQAENDAyMDCgLqAshipVUkw9aHR0cDovL2xkYXAyLnNoZWNhLmNvbS9yb290L3VjYXN1Yi5jcmwwSwYIKwYBBQUHAQEBAQAEPDA6MDgGCCsGAQUFBzABhiwgVVJMPWh0dHA6Ly9sZGFwMi5zaGVjYS5jb20vcm9vdC91Y2Fyb290LmRlcjAiBgNVHSMBAQAEGDAWgBTgB7OV5IPco7oAgAez22HnYfzIHTAgBgNVHQ4BAQAEFgQUiMOmSrgOzfQZ3oXy+8JFZts9yaEwDQYJKoZIhvcNAQEFBQADggEBAIZbw4UPzpJ+V5zFOglgcLf57y6loDQT2TCK/n/1PGVSbKNh/hEHTp7ygbUrZhwt+CXmQDaj0KyQJ7yrbwl0Y+5UI9smnxbm9eUKH5y+TN36OBi99TayrEqz8VeGlKidKWdVkxTPeeyzMlELbhPPkPPOC1a6aQAm1GdITlVsFSMzUtkKmWh8W8DzlbLmBHmmQidDEsPfkk5xpGrU8GEv2dE6NMwMqtevcy71HFSeS5ZTVRewWrchNQoCPfE/CJ17JjXivPhx7rCK102W0Ixv9CD9l8WCtKFEONBCBcgZPdN/a0CW6K3YDXSFMTubYfBEDRnsFJDRoxSML0emwqTC+OwxAA==";
	
	/**
	 * Base64 chain handed as a string to verifySM2Cert when the algorithm is SM3WithSM2.
	 */
	private final String SM2_CERT_CHAIN = "MIIFCwYJKoZIhvcNAQcCoIIE/DCCBPgCAQExADALBgkqhkiG9w0BBwGgggTgMIICKTCCAc2gAwIBAgIQRrEGsdL91GIFwtWMqXwfxjAMBggqgRzPVQGDdQUAMDwxCzAJBgNVBAYTAkNOMREwDwYDVQQKDAhVbmlUcnVzdDEaMBgGA1UEAwwRVUNBIFNNMiBUZXN0IFJvb3QwHhcNMTMwMTAxMDAwMDAwWhcNNDkxMjMxMDAwMDAwWjA8MQswCQYDVQQGEwJDTjERMA8GA1UECgwIVW5pVHJ1c3QxGjAYBgNVBAMMEVVDQSBTTTIgVGVzdCBSb290MFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAEkedyH9SjOChr+JFPhBghoItFW/Zn4TSTwxry+0HD4Glf3nLO9f9ioqDMNOQkjDH6KnPOHGKlWBdeW88CTw2spqOBrjCBqzAOBgNVHQ8BAQAEBAMCAQYwDwYDVR0TAQEABAUwAwEB/zBmBgNVHSUBAQAEXDBaBggrBgEFBQcDAQYIKwYBBQUHAwIGCCsGAQUFBwMDBggrBgEFBQcDBAYIKwYBBQUHAwUGCCsGAQUFBwMGBggrBgEFBQcDBwYIKwYBBQUHAwgGCCsGAQUFBwMJMCAGA1UdDgEBAAQWBBTqAewgJKTPvU2/prCfWHFDsN6dlzAMBggqgRzPVQGDdQUAA0gAMEUCIC0HjkHrHSE71uslFWmr1ccjPt10BC8EPWveskz1G02YAiEAkZKGBSz8ohxf0D4Kau/h3M3OLZjlTDyjB0cFiuOMD4IwggKvMIICU6ADAgECAhBb3Kg/62uZAMUW9HQnCqZ+MAwGCCqBHM9VAYN1BQAwPDELMAkGA1UEBhMCQ04xETAPBgNVBAoMCFVuaVRydXN0MRowGAYDVQQDDBFVQ0EgU00yIFRlc3QgUm9vdDAeFw0xMzAxMDEwMDAwMDBaFw0zNzEyMzEwMDAwMDBaMDkxCzAJBgNVBAYTAkNOMREwDwYDVQQKDAhVbmlUcnVzdDEXMBUGA1UEAwwOU0hFQ0EgU00yIFRlc3QwWTATBgcqhkjOPQIBBggqgRzPVQGCLQNCAAR6F/desbL7RuE9SnYS5L6rvk8DQxtKLGHtAPU+6D1o7xGYRNcNeheYC7O2ITORieJaDWxlH+qqrAKsOioO4gaKo4IBNjCCATIwRQYDVR0gAQEABDswOTA3BgkqgRwBhu86gRUwKjAoBggrBgEFBQcCARYcaHR0cDovL3d3dy5zaGVjYS5jb20vcG9saWN5LzAOBgNVHQ8BAQAEBAMCAQYwDwYDVR0TAQEABAUwAwEB/zA6BgNVHR8BAQAEMDAuMCygKqAohiZodHRwOi8vbGRhcDIuc2hlY2EuY29tL3Jvb3QvdWNhc3ViLmNybDAiBgNVHSMBAQAEGDAWgBTqAewgJKTPvU2/prCfWHFDsN6dlzAgBgNVHQ4BAQAEFgQUnuoEUuFRuK5Nt4WTZhUpJTplntIwRgYIKwYBBQUHAQEBAQAENzA1MDMGCCsGAQUFBzAChidodHRwOi8vbGRhcDIuc2hlY2EuY29tL3Jvb3QvdWNhcm9vdC5kZXIwDAYIKoEcz1UBg3UFAANIADBFAiBB0t8gh9JJ1NZabZ+FDLY2dadrdR2ooBTA3MyI0lvRZwIhAKafrS9+dzA5PHtDr4lzUKN1xM+oDW0v6oKFxf54n2OrMQA=";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No layout is set, so the toasts and the result dialog are the only feedback.
		showSignView();
	}

	private void showSignView() {
		// strRand must be set before the worker starts, because the thread reads it for the
		// request and showVerifyResult later reuses it as the signed data.
		strRand = UUID.randomUUID().toString().toUpperCase();
		testUMSign();
	}

	private void testUMSign() {
		
		// The blocking UniTrust call runs off the main thread; its result goes back through
		// mHandler so the UI work happens on the thread that created that handler.
		Thread thread = new Thread() {

			@Override
			public void run() {
				// Each key and value is URL-encoded and joined as key=value pairs with '&'.
				// tokenID and bizSN go out empty because nothing in this class assigns
				// strLoginTokenID or strBiz, and certPwd comes from a string resource.
				String strInfo = String.format("%s=%s&%s=%s&%s=%s&%s=%s&%s=%s&%s=%s",
						URLEncoder.encode("tokenID"), URLEncoder.encode(strLoginTokenID),
						URLEncoder.encode("appID"), URLEncoder.encode("AlderelUM"),
						URLEncoder.encode("bizSN"), URLEncoder.encode(strBiz),
						URLEncoder.encode("message"), URLEncoder.encode(strRand),
						URLEncoder.encode("certID") , URLEncoder.encode("2"),
						URLEncoder.encode("certPwd"), URLEncoder.encode(getString(R.string.UMSP_Cert_Pwd)));
				UniTrust dao = new UniTrust(UseCertSignActivity.this);
				// sign returns the JSON text that mHandler passes through parseJSON.
				mStrVal = dao.sign(strInfo);
				Message msg = new Message();
				msg.what = RQF_SIGN;
				msg.obj = mStrVal;
	             mHandler.sendMessage(msg);
			}
		};
		thread.start();
	}
	
	/**
	 * Decodes the Base64 certificate and checks it against the decoded chain with flag 0; only a
	 * return of 1 counts as success.
	 */
	private boolean testVerifyCert(String certificate, String certchain) {
		javasafeengine jse = new javasafeengine();
		Certificate cert = jse.getCertFromBuffer(Base64.decode(certificate));
		// The cast assumes getCertFromBuffer produced an X509Certificate.
		X509Certificate x509Cert = (X509Certificate) cert;
		byte[] bChain = Base64.decode(certchain);
		int iRtn = jse.verifyCert(x509Cert, bChain, 0);
		if(iRtn == 1)
			return true;
		else
			return false;
	}
	
	
	/**
	 * Both Base64 strings are passed unchanged. Unlike verifyCert, success here is a return of 0.
	 */
	private boolean testVerifySM2Cert(String certificate, String certchain) {
		javasafeengine jse = new javasafeengine();
		int iRtn = jse.verifySM2Cert(certificate, certchain);
		if(iRtn == 0)
			return true;
		else
			return false;
	}
	
	/**
	 * The certificate is first parsed from the string's raw bytes; if that yields null, it is
	 * parsed again from the Base64-decoded bytes.
	 */
	private boolean testVerifySign(String data,String sign,String certificate,String signAlg) {
		javasafeengine jse = new javasafeengine();
		Certificate cert = jse.getCertFromBuffer(certificate.getBytes());
		if (cert == null) {
			cert = jse.getCertFromBuffer(Base64.decode(certificate));
		}
		boolean result = false;
		try {
			// The data is encoded as GBK, so it must match the bytes the signer used. If GBK is
			// unsupported, the exception is printed and result stays false.
			result = jse.verifySign(data.getBytes("GBK"), Base64.decode(sign), signAlg, cert, "SunRsaSign");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * result starts at -1, so an encoding failure counts as a failed check; only 0 means valid.
	 */
	private boolean testVerifySM2Sign(String data,String sign,String certificate) {
		javasafeengine jse = new javasafeengine();
		int result = -1;
		try {
			result = jse.verifySM2Signature(certificate, data.getBytes("GBK"), Base64.decode(sign));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (result == 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Succeeds only if the certificate extension under the given OID equals the Base64 text of the
	 * SHA-1 digest of uniqueID's bytes in the platform default charset. A missing or empty
	 * extension gives false.
	 */
	private boolean testVerifyUniqueID(String cert,String uniqueID) {
		boolean bVerify = false;
		javasafeengine jse = new javasafeengine();
		byte[] bCert = Base64.decode(cert);
		Certificate oCert = jse.getCertFromBuffer(bCert);
		X509Certificate oX509Cert = (X509Certificate) oCert;
		String sCertUnicodeHash = jse.getCertExtInfo("1.2.156.112570.12.103",
					oX509Cert);
		 if (!"".equals(sCertUnicodeHash)
					&& sCertUnicodeHash != null) {
				byte[] bText = uniqueID.getBytes();
				byte[] bDigest = jse.digest(bText, "SHA-1", "SUN");
				String strUniIDHash = new String(Base64.encode(bDigest));
				if (strUniIDHash.equals(sCertUnicodeHash)) {
					bVerify = true;
				}
		 }
		return bVerify;
	}

	/**
	 * Created while the activity is constructed, so handleMessage runs on the main thread and may
	 * show toasts and dialogs. obj holds the raw JSON, which is flattened before either case reads
	 * it.
	 */
	Handler mHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			String strResult = (String) msg.obj;
			strResult = parseJSON(strResult);
			String strInfo = "";
			
			switch (msg.what) {
			case RQF_LOGIN:

				strInfo = parseResult(RQF_LOGIN, strResult);
				// An empty string comes back only for an unhandled state, so nothing is toasted
				// then.
				if (strInfo.length() > 0) {
					Toast.makeText(UseCertSignActivity.this, strInfo,
							Toast.LENGTH_SHORT).show();
				}
				
				showVerifyResult(RQF_LOGIN, strResult);
				
				break;
			case RQF_SIGN:
				strInfo = parseResult(RQF_SIGN, strResult);
				if (strInfo.length() > 0) {
					Toast.makeText(UseCertSignActivity.this, strInfo,
							Toast.LENGTH_SHORT).show();
				}
				
				// The local checks run first because they set mStrSign and mStrSignAlg, which
				// verifySign sends. If the reply was not a success, those fields keep their
				// earlier values.
				showVerifyResult(RQF_SIGN, strResult);
				
				verifySign();
				
			default:
				break;
			}
		}

	};
	
	/**
	 * Receives the reply from verifySign's worker thread and toasts its returnMsg, whether it
	 * reports success or failure.
	 */
	Handler mSignHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			String strResult = (String) msg.obj;
			String strInfo = "";
			
			switch (msg.what) {
			case RQF_VERIFY_SIGN:
				strInfo = parseSignResult(RQF_VERIFY_SIGN, strResult);
				Toast.makeText(UseCertSignActivity.this, strInfo,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			
		}
	};
	
	/**
	 * Maps the flattened reply to a user message. For example, "resultStatus=1&result=timeout" in
	 * RQF_SIGN mode gives "签名失败:timeout". Status 0 gives a fixed success text, status 2 a
	 * pending-review notice, and any other status the whole string. Input without '&' is returned
	 * unchanged, and an unknown OpeState yields an empty string.
	 */
	private String parseResult(int OpeState, String strMsg) {
		String strRetMsg = "";
		if (strMsg.indexOf("&") != -1) {
			String strCode = "";
			if (OpeState == RQF_LOGIN) {
				strCode = strMsg.split("&")[0];
				strCode = strCode.substring("resultStatus=".length());
				if (strCode.equals("0")) {
					strRetMsg = "登录成功";
				} else if (strCode.equals("1")) {
					strCode = strMsg.split("&")[1];
					strCode = strCode.substring("result=".length());
					strRetMsg = String.format("登录失败:%s", strCode);
				} else if (strCode.equals("2")) {
					strRetMsg = "该证书申请已提交人工审核，请打开移证通查询审核状态";
				} else {
					strRetMsg = strMsg;
				}
			} else if (OpeState == RQF_SIGN) {
				strCode = strMsg.split("&")[0];
				strCode = strCode.substring("resultStatus=".length());
				if (strCode.equals("0")) {
					strRetMsg = "签名成功";
				} else if (strCode.equals("1")) {
					strCode = strMsg.split("&")[1];
					strCode = strCode.substring("result=".length());
					strRetMsg = String.format("签名失败:%s", strCode);
				} else if (strCode.equals("2")) {
					strRetMsg = "该证书申请已提交人工审核，请打开移证通查询审核状态";
				} else {
					strRetMsg = strMsg;
				}
			}
			strMsg = strRetMsg;
		}
		return strMsg;
	}

	/**
	 * Acts only when the first field's status is 0; empty input skips everything. The split
	 * indexes follow parseJSON's layout (3 idNumber, 4 cert, 5 signatureAlgorithm, 6
	 * signatureValue), which holds only while no earlier field value contains '&'.
	 */
	private void showVerifyResult(int OpeState, String strMsg) {
		boolean bVSign = false;
		String sData = "";
		StringBuffer sb = new StringBuffer();
		if (strMsg.length() > 0) {
			String strSign = strMsg.split("&")[0];
			if (strSign.substring("resultStatus=".length()).equals("0")) {
				bVSign = true;
			}
		}
		
		if (bVSign) {
			if (OpeState == RQF_LOGIN) {
				// For login, the signed data is rebuilt as
				// "bizSN=<strBiz>&randomNumber=<strRand>", e.g. "bizSN=&randomNumber=3F2A…" when
				// strBiz is empty.
				sData = String.format("%s=%s&%s=%s",
						"bizSN", strBiz,
						"randomNumber", strRand);

				mStrCert = strMsg.split("&")[4];
				mStrCert = mStrCert.substring("cert=".length());
				mStrSignAlg = strMsg.split("&")[5];
				mStrSignAlg = mStrSignAlg.substring("signatureAlgorithm=".length());
				mStrSign = strMsg.split("&")[6];
				mStrSign = mStrSign.substring("signatureValue=".length());
				mStrUniCode = strMsg.split("&")[3];
				mStrUniCode = mStrUniCode.substring("idNumber=".length());
				
			} else if (OpeState == RQF_SIGN) {
				// For signing, the data checked is exactly the random string sent as the message.
				sData = strRand;
				
				mStrCert = strMsg.split("&")[4];
				mStrCert = mStrCert.substring("cert=".length());
				mStrSignAlg = strMsg.split("&")[5];
				mStrSignAlg = mStrSignAlg.substring("signatureAlgorithm=".length());
				mStrSign = strMsg.split("&")[6];
				mStrSign = mStrSign.substring("signatureValue=".length());
				mStrUniCode = strMsg.split("&")[3];
				mStrUniCode = mStrUniCode.substring("idNumber=".length());
			}
			
			sb.append("数字证书签名成功。\n");
			//如果使用SM2证书，请调用SM2验证接口，即testVerifySM2Cert
			/**
			 * 验证数字证书
			 */
			if (testVerifyUniqueID(mStrCert, mStrUniCode)) {
				sb.append("用户身份证号与证书内信息一致。\n");
			} else {
				sb.append("用户身份证号与证书内信息不一致。\n");
			}
			// The exact name SM3WithSM2 selects the SM2 check and chain; any other algorithm name
			// uses the generic check with CERT_CHAIN.
			if ("SM3WithSM2".equals(mStrSignAlg)) {
				bVSign = testVerifySM2Cert(mStrCert, SM2_CERT_CHAIN);
			}else {	
				bVSign = testVerifyCert(mStrCert, CERT_CHAIN);
			}
			if (bVSign) {
				sb.append("验证证书成功。\n");
			} else {
				sb.append("验证证书失败。\n");
			}
			
			/**
			 * 验证签名
			 */
			if ("SM3WithSM2".equals(mStrSignAlg)) {
				// bVSign is overwritten here, so the last line of the dialog reflects only the
				// signature check.
				bVSign = testVerifySM2Sign(sData, mStrSign, mStrCert);
			}else {	
				bVSign = testVerifySign(sData, mStrSign, mStrCert, mStrSignAlg);
			}
			if (bVSign) {
				sb.append("验证签名成功。\n");
			} else {
				sb.append("验证签名失败。\n");
			}
			Dialog dialog = new AlertDialog.Builder(UseCertSignActivity.this)
					.setTitle("返回值检查结果").setMessage(sb.toString())
					.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();// 创建
			// The dialog cannot be dismissed by Back; the empty listener lets the button simply
			// close it.
			dialog.setCancelable(false);
			dialog.show();
		}
	}
	
	/**
	 * Converts the JSON reply into the ampersand form. Code 0 yields seven fields, e.g.
	 * "resultStatus=0&result=ok&bizSN=…&idNumber=…&cert=…&signatureAlgorithm=…&signatureValue=…".
	 * Any other code yields "resultStatus=1&result=<returnMsg>", so every nonzero code maps to
	 * status 1.
	 */
	private String parseJSON(String strResult) {
		JSONObject jb = JSONObject.fromObject(strResult);
		int retCode = jb.getInt("returnCode");
		String retMsg = jb.getString("returnMsg");
		String strRetMsg = "";
		if (retCode == 0) {
			JSONObject jbRet = jb.getJSONObject("result");
			strRetMsg = String.format("resultStatus=%s&result=%s&bizSN=%s&idNumber=%s&cert=%s&signatureAlgorithm=%s&signatureValue=%s", 
					"" + retCode, retMsg, jbRet.getString("bizSN"), jbRet.getString("idNumber") ,jbRet.getString("cert"),
					jbRet.getString("signAlg"),jbRet.getString("signature"));
		} else {
			strRetMsg = String.format("resultStatus=%s&result=%s", "1", retMsg);
		}
		return strRetMsg;
	}
	
	/**
	 * Called from the RQF_SIGN case after the local checks. It sends the random message, the
	 * algorithm and the signature for a remote check.
	 */
	private void verifySign() {
		
		Thread thread = new Thread() {

			@Override
			public void run() {
				// strRand, mStrSignAlg and mStrSign are read when the thread runs, so they must
				// already hold the values set by showSignView and showVerifyResult.
				String strInfo = String.format("%s=%s&%s=%s&%s=%s&%s=%s",
						URLEncoder.encode("certID") , URLEncoder.encode("2"),
						URLEncoder.encode("message"), URLEncoder.encode(strRand),
						URLEncoder.encode("sigAlg") , URLEncoder.encode(mStrSignAlg),
						URLEncoder.encode("signature"), URLEncoder.encode(mStrSign));
				UniTrust dao = new UniTrust(UseCertSignActivity.this);
				mStrVal = dao.verifySign(strInfo);
				
				Message msg = new Message();
				msg.what = RQF_VERIFY_SIGN;
				msg.obj = mStrVal;
	            mSignHandler.sendMessage(msg);
			}
		};
		thread.start();
	}
	
	/**
	 * Both branches return returnMsg, so the toast shows the service message whatever the code.
	 * Any OpeState other than RQF_VERIFY_SIGN returns an empty string.
	 */
	private String parseSignResult(int OpeState, String strMsg) {
		String strRetMsg = "";
		if (OpeState == RQF_VERIFY_SIGN) {
			JSONObject jb = JSONObject.fromObject(strMsg);
			int retCode = jb.getInt("returnCode");
			String retMsg = jb.getString("returnMsg");
			if (retCode == 0) {
				strRetMsg = retMsg;
			} else {
				strRetMsg = retMsg;
			}
		}
		return strRetMsg;
	}

}
