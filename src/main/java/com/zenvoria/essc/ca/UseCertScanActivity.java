/*
 * Handles certificate scan requests from QR codes. A scanned code whose URL path matches the login
 * or sign callback is checked for its parameters, turned into a URL-encoded request string and
 * passed to the UniTrust scan call on a worker thread. Each worker posts the raw reply to
 * mHandler, which rewrites the JSON reply as a resultStatus string and shows a toast with the
 * outcome. For login or sign messages it also runs showVerifyResult, which pulls the certificate,
 * algorithm, signature and ID number out of the &-separated reply and checks them against the
 * certificate's ID hash, the bundled chain and the expected data. The fields bScanMode, bScanType,
 * strRand and mStrVal carry state between the launching code, the workers and the handler, so they
 * must be set before a scan thread starts.
 */
package com.zenvoria.essc.ca;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alderel.javasafeengine;
import com.alderel.umplus.dao.UniTrust;
import com.alderel.umplus.util.WebUtil;
import com.zenvoria.essc.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.UUID;

import net.sf.json.JSONObject;

import org.spongycastle.util.encoders.Base64;

/**
 * Scans QR codes for certificate login and signing and checks the returned
 * results.
 */
public class UseCertScanActivity extends Activity {
	/**
	 * CAPTURE_CODE is the request code matched in onActivityResult. RQF_LOGIN, RQF_SIGN and
	 * RQF_SCAN are Message.what values that mHandler dispatches and that parseResult uses to pick
	 * its wording.
	 */
	private static final int CAPTURE_CODE = 0;
	private static final int RQF_LOGIN = 1;
	private static final int RQF_SIGN = 2;
	private static final int RQF_SCAN = 3;

	/**
	 * Raw reply from the latest scan call. It is written on a worker thread and read on the main
	 * thread by showVerifyResult.
	 */
	private String mStrVal = "";
	private String mStrSign = "";
	private String mStrCert = "";
	private String mStrSignAlg = "";
	private String mStrUniCode = "";
	private String strActName = "";
	private String strActPwd = "";
	private String strRand = "";
	private String strBiz = "";
	/**
	 * Data the signature is checked against for sign replies in showVerifyResult.
	 */
	private String strSignData = "alderel test date";
	private String strScanResult = "";
	/**
	 * Only QR codes whose URL path equals one of these two callbacks, ignoring case, are accepted.
	 * The path is also sent on as callbackURL.
	 */
	private String CALLBACK_LOGIN_URL = "http://203.0.113.10:8080/BankDemo4/LoginServlet/QRLogin";
	private String CALLBACK_SIGN_URL = "http://203.0.113.10:8080/BankDemo4/LoginServlet/QRSign";
	/**
	 * parseResult uses both flags to word a scan outcome, so they must still hold the values of
	 * the scan whose reply is being handled.
	 */
	private boolean bScanMode = true;// true explicit,false implicit
	private boolean bScanType = true;// true login,false sign
	private final String SCAN_APP_ID = "YOUR_SCAN_APP_ID";
	private String strLoginTokenID = "";
	private final String APP_NAME = "UTest";
	private final String APP_ID = "YOUR_APP_ID";
	private final String LOGIN_DATA = "上海CA";

	/**
	 * Base64 chain passed to testVerifyCert as the reference for every returned certificate.
	 */
	private final String CERT_CHAIN = "MIIHIwYJKoZIhvcNAQcCoIIHFDCCBxACAQExADALBgkqhkiG9w0BBwGgggb4MIIDhDCCAmygAwIBAgIBCTANBgkqhkiG9w0BAQUFADAzMQswCQYDVQQGEwJDTjERMA8GA1UEChMIVW5pVHJ1c3QxETAPBgNVBAMTCFVDQSBSb290MB4XDTA0MDEwMTAwMDAwMFoXDTI5MTIzMTAwMDAwMFowMzELMAkGA1UEBhMCQ04xETAPBgNVBAoTCFVuaVRydXN0MREwDwYDVQQDEwhVQ0EgUm9vdDCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBALNdB8qGJn1r4vs4CQ7MgsJqGgCiFV/W6dQBt1YDAVmP9ThpJHbCXivF9iu/r/tB/Q9a/KvXg3BNMJjRnrJ2u5LWu+kQKGkoNkTo8SzXWHwk1n8COvCBa2FgP/Qz3m3l6ihST/ypHWN8C7rqrsRoRuTej8GnsrZYWm0dLNmMOreIy4XU9+gDXv2yTVDo1h//rgI/i0+WITyb1yXJHT/7mLFZ5PCpO6+zzYUs4mBGzG+OoOvwNMXxQhhgrhLtRnUc5dipllq+3lrWeGeWW5N3UPJuG96WUUqm1ktDdSFmjXfsAoR2XEQQth1hbOSjIH23jboPkXXHjd+8AmCoKai9PUMCAwEAAaOBojCBnzALBgNVHQ8EBAMCAQYwDAYDVR0TBAUwAwEB/zBjBgNVHSUEXDBaBggrBgEFBQcDAQYIKwYBBQUHAwIGCCsGAQUFBwMDBggrBgEFBQcDBAYIKwYBBQUHAwUGCCsGAQUFBwMGBggrBgEFBQcDBwYIKwYBBQUHAwgGCCsGAQUFBwMJMB0GA1UdDgQWBBTbHzXza0z/QjFkm827Wh4dSBC37jANBgkqhkiG9w0BAQUFAAOCAQEAOGy3iPGt+lg3dNHocN6cJ1nL5BXXoMNg14iABMUwTD3UGusGXllH5rxmy+AI/Og17GJ9ysDawXiv5UZv+4mCI4/211NmVaDeJRI7cTYWVRJ2+z34VFsxugAG+H1V5ad2g6pcSpemKijfvcZsCyOVjjN/Hl5AHxNULJzltQ7dFyiuawHTUin1Ih+QOfTcYmjwPIZH7LgFRbu3DJaUxmfLI3HQjnQi1kHrA6i26r7EARK1s11AdgYg1GS4KUYGis4fk5oQ7vuqWrTcL9Ury/bXBYSYBZELhPc9+tb5evosFeo2gkO3t7jj83EB7UNDogVFwygFBzXjAaU4HoDU18PZ3jCCA2wwggJUoAMCAQICARkwDQYJKoZIhvcNAQEFBQAwMzELMAkGA1UEBhMCQ04xETAPBgNVBAoTCFVuaVRydXN0MREwDwYDVQQDEwhVQ0EgUm9vdDAeFw0wNDAxMDEwMDAwMDBaFw0yODEyMzEwMDAwMDBaMCAxDjAMBgNVBAoTBVNIRUNBMQ4wDAYDVQQDEwVTSEVDQTCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAsEPg6J1OhvURYjTpk3n/E0pzjpPTAThyWSwY+L+wAlpSqKTQPMG6ADbFLvNJYDutnN3ikHRLf09g+TIfCiYVcrbRakoIR4YbTZByVMMtiI4zPNiWuQhvWuEXgioMkpnv0fCeIRe0DuMZCptz3dtX1+/1wK+dGYWCOPoMsZp+pCMCAwEAAaOCASAwggEcMEEGA1UdIAQ6MDgwNgYIKoEcAcU4gRUwKjAoBggrBgEFBQcCARYcaHR0cDovL3d3dy5zaGVjYS5jb20vcG9saWN5LzALBgNVHQ8EBAMCAQYwDAYDVR0TBAUwAwEB/zA3BgNVHR8EMDAuMCygKqAohiZodHRwOi8vbGRhcDIuc2hlY2EuY29tL3Jvb3QvdWNhc3ViLmNybDBDBggrBgEFBQcBAQQ3MDUwMwYIKwYBBQUHMAKGJ2h0dHA6Ly9sZGFwMi5zaGVjYS5jb20vcm9vdC91Y2Fyb290LmRlcjAfBgNVHSMEGDAWgBTbHzXza0z/QjFkm827Wh4dSBC37jAdBgNVHQ4EFgQU1FDJdJN9NJq2v8giBFDYfEU8hXAwDQYJKoZIhvcNAQEFBQADggEBAH+gO2wGM5JmCFLzePh/pU1TuisEh3StNS/uiL/jFmJhpPTURDrDDTkXpZs/BxiHO9Y3m7NIV8xYPl4DYnJmMg5xkgs/Q/5mtrL2I2kaz0V5kLNOQmqTP3ucIGCmtj0j7umWutAa4dE4nSh5UB7Ipc7BNkZ+UwRPlY2gnn5O/OhWjbW3r1yhfnBDH3xuy+aEb9E8EMp44Z63/+4ncOS/oR8gBXzTDwsbv/zQ4a7ptQ/chHLdT+8TXkEMJRcvJ53XKYt/tS+ctQwcJqFaPJ0NsapYSU8gLX3UfVf68wPO+rlvW7Id0ZALHOjl/Sy9x42nC8+9k0MVgeLsKRLAEmu3p1gxAA==";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void showScanView() {
		// A fresh upper-case random UUID becomes the bizSN of an explicit scan and the
		// randomNumber part of the login data checked in showVerifyResult. This must therefore run
		// before testExplicitScan, or bizSN is sent empty.
		strRand = UUID.randomUUID().toString().toUpperCase();
	}

	private void testImplicitScan() {
	}

	private void testExplicitScan() {
		bScanMode = true;
		// The scan call runs off the main thread. Its reply comes back through mHandler.
		new Thread() {
			public void run() {
				// Each value is URL-encoded so that an & or = inside it cannot split the key=value
				// pairs. certID is fixed at 4 and certPwd comes from a string resource.
				String strInfo = String.format("%s=%s&%s=%s&%s=%s&%s=%s&%s=%s&%s=%s",
						"tokenID", URLEncoder.encode(strLoginTokenID), "appID",
						URLEncoder.encode(SCAN_APP_ID), "bizSN",
						URLEncoder.encode(strRand), "scanMode",
						URLEncoder.encode("explicit"), "certID",
						URLEncoder.encode("4"), "certPwd",
						URLEncoder.encode(getString(R.string.UMSP_Cert_Pwd)));
				UniTrust dao = new UniTrust(UseCertScanActivity.this);
				mStrVal = dao.scan(strInfo);
				Message msg = new Message();
				msg.what = RQF_SCAN;
				msg.obj = mStrVal;
				mHandler.sendMessage(msg);
			};
		}.start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only CAPTURE_CODE results are handled here, and other request codes go to the
		// superclass. A capture whose result is not OK does nothing.
		switch (requestCode) {
		case CAPTURE_CODE:
			if (resultCode == RESULT_OK) {
				// 处理扫描结果
				Bundle bundle = data.getExtras();
				// The scanner puts the decoded text under the result extra. It is kept final so
				// the error dialogs can show and copy it.
				final String scanResult = bundle.getString("result");
				strScanResult = scanResult;
				try {
					String urlPath = WebUtil.getUrlPath(scanResult);
					// An empty path means the text is not a URL, which raises the first error
					// message.
					if ("".equals(urlPath))
						throw new Exception("二维码格式错误");
					String s = WebUtil.getParamURLRequest(scanResult).get(
							"type");
					//只接受本行回调地址的二维码
					if (urlPath.equalsIgnoreCase(CALLBACK_LOGIN_URL)) {
						// bScanType must be set before showScanCert, because that method uses it
						// to pick the required parameter and the scanType.
						bScanType = true;
						showScanCert(scanResult);
					} else if (urlPath.equalsIgnoreCase(CALLBACK_SIGN_URL)) {
						bScanType = false;
						showScanCert(scanResult);
					} else {
						throw new Exception("二维码内容错误");
					}

				} catch (Exception e) {
					// Every exception in this block ends here, including those thrown by
					// showScanCert, and its message is shown in a dialog. The negative button
					// opens a second dialog with the raw scanned text and a button that copies it
					// to the clipboard.
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(e.getMessage());
					builder.setTitle("异常");
					builder.setNegativeButton("二维码内容",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

									AlertDialog.Builder builder = new AlertDialog.Builder(
											UseCertScanActivity.this);
									builder.setMessage(scanResult);
									builder.setTitle("二维码内容");
									builder.setNegativeButton("复制",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													ClipboardManager cmb = (ClipboardManager) UseCertScanActivity.this
															.getSystemService(Context.CLIPBOARD_SERVICE);
													cmb.setPrimaryClip(ClipData
															.newPlainText(
																	"scanResult",
																	scanResult));
												}
											});
									builder.setPositiveButton("关闭",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});
									builder.show();

								}
							});
					builder.setPositiveButton("关闭",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.show();
				}
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Requires bizSN, plus randomNumber for login or message for sign. A missing one throws before
	 * any thread starts, so the caller's dialog reports it. For example, a login code with
	 * bizSN=A1 but no randomNumber fails here.
	 */
	private void showScanCert(final String scanResult) throws Exception {
		//二维码须带业务流水号和待签名的内容
		final Map<String, String> params = WebUtil.getParamURLRequest(scanResult);
		if (params.get("bizSN") == null || params.get(bScanType ? "randomNumber" : "message") == null)
			throw new Exception("二维码内容错误");
		// Marks the scan as implicit, so parseResult words the outcome as a login or sign result
		// rather than a generic one.
		bScanMode = false;
		new Thread() {
			public void run() {
				String urlPath = WebUtil.getUrlPath(scanResult);
				String strInfo ;
				// The two request strings differ only in scanType and in which QR parameter
				// becomes message.
				if (bScanType) {
					strInfo = String.format("%s=%s&%s=%s&%s=%s&%s=%s&%s=%s&%s=%s&%s=%s&%s=%s&%s=%s",
			                "tokenID" , URLEncoder.encode(strLoginTokenID), "appID" , URLEncoder.encode(SCAN_APP_ID),
			                "bizSN" , URLEncoder.encode(params.get("bizSN")), "scanMode" , URLEncoder.encode("implicit"),
			                "scanType" , URLEncoder.encode("login"),
			                "callbackURL" ,URLEncoder.encode(urlPath) , "message" , URLEncoder.encode(params.get("randomNumber")),"certID" , URLEncoder.encode("4"), "certPwd" ,
			                URLEncoder.encode(getString(R.string.UMSP_Cert_Pwd))) ;
				} else {
					strInfo = String.format("%s=%s&%s=%s&%s=%s&%s=%s&%s=%s&%s=%s&%s=%s&%s=%s&%s=%s",
			                "tokenID" , URLEncoder.encode(strLoginTokenID), "appID" , URLEncoder.encode(SCAN_APP_ID),
			                "bizSN" , URLEncoder.encode(params.get("bizSN")), "scanMode" , URLEncoder.encode("implicit"),
			                "scanType" , URLEncoder.encode("sign"),
			                "callbackURL" ,URLEncoder.encode(urlPath) , "message" , URLEncoder.encode(params.get("message")),"certID" , URLEncoder.encode("4"), "certPwd" ,
			                URLEncoder.encode(getString(R.string.UMSP_Cert_Pwd))) ;
				}
				UniTrust dao = new UniTrust(UseCertScanActivity.this);
				mStrVal = dao.scan(strInfo);
				Message msg = new Message();
				msg.what = RQF_SCAN;
				msg.obj = mStrVal;
				mHandler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * Decodes the Base64 certificate and checks it against the decoded chain. Only a return of 1
	 * from verifyCert counts as success.
	 */
	private boolean testVerifyCert(String certificate, String certchain) {
		javasafeengine jse = new javasafeengine();
		Certificate cert = jse.getCertFromBuffer(Base64.decode(certificate));
		X509Certificate x509Cert = (X509Certificate) cert;
		byte[] bChain = Base64.decode(certchain);
		int iRtn = jse.verifyCert(x509Cert, bChain, 0);
		if (1 == iRtn)
			return true;
		else
			return false;

	}

	/**
	 * The certificate is first parsed from the string's raw bytes, and if that yields null it is
	 * parsed again after Base64 decoding. The data is encoded as GBK and the signature
	 * Base64-decoded before verifySign runs with the SunRsaSign provider. If GBK is unsupported,
	 * the result stays false.
	 */
	private boolean testVerifySign(String data, String sign, String cert,
			String algorithm) {
		javasafeengine jse = new javasafeengine();
		Certificate certificate = jse.getCertFromBuffer(cert.getBytes());
		if (null == certificate)
			certificate = jse.getCertFromBuffer(Base64.decode(cert));
		boolean result = false;
		try {
			result = jse.verifySign(data.getBytes("GBK"), Base64.decode(sign),
					algorithm, certificate, "SunRsaSign");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Takes the SHA-1 digest of the ID string's bytes, Base64-encodes it and compares it with the
	 * value of the named certificate extension. A null or empty extension value gives false.
	 */
	private boolean testVerifyUniqueID(String cert, String uniqueID) {
		javasafeengine jse = new javasafeengine();
		boolean bVerify = false;
		byte[] bCert = Base64.decode(cert);
		Certificate oCert = jse.getCertFromBuffer(bCert);
		X509Certificate oX509Cert = (X509Certificate) oCert;

		String sCertUnicodeHash = jse
				.getCertExtInfo("1.2.156.112570.12.103", oX509Cert);

		if (!"".equals(sCertUnicodeHash) && null != sCertUnicodeHash) {
			byte[] bText = uniqueID.getBytes();
			byte[] bDigest = jse.digest(bText, "SHA-1", "SUN");
			String strUniIDHash = new String(Base64.encode(bDigest));
			if (strUniIDHash.equals(sCertUnicodeHash))
				bVerify = true;
		}

		return bVerify; // 若验证成功则为true，否则为false
	}

	/**
	 * Turns a reply into a message chosen by operation and status. For example,
	 * resultStatus=1&result=timeout for RQF_SCAN after an implicit login gives 扫码登录失败:timeout.
	 * Status 0 gives a success text, 2 a manual-review notice and any other status the whole
	 * reply. A reply without & is returned unchanged.
	 */
	private String parseResult(int OpeState, String strMsg) {
		String strRetMsg = "";

		if (strMsg.indexOf("&") != -1) {
			String strCode = strMsg.split("&")[0];
			// Assumes the first segment starts with resultStatus=. The prefix is cut off by its
			// length and is not checked.
			strCode = strCode.substring("resultStatus=".length());
			if (OpeState == RQF_SCAN) {
				if (strCode.equals("0")) {
					if (!bScanMode) {
						if (bScanType) {// login
							strRetMsg = "扫码登录成功";
						} else {// sign
							strRetMsg = "扫码签名成功";
						}
					} else {
						strRetMsg = "扫码操作成功";
					}
				} else if (strCode.equals("1")) {
					// Status 1 expects result= as the second segment, which parseJSON always
					// writes.
					strCode = strMsg.split("&")[1];
					strCode = strCode.substring("result=".length());
					if (!bScanMode) {
						if (bScanType) {// login
							strRetMsg = String.format("扫码登录失败:%s", strCode);
						} else {// sign
							strRetMsg = String.format("扫码签名失败:%s", strCode);
						}
					} else {
						strRetMsg = String.format("扫码操作失败:%s", strCode);
					}
				} else if (strCode.equals("2")) {
					strRetMsg = "该证书申请已提交人工审核，请打开移证通查询审核状态";
				} else {
					strRetMsg = strMsg;
				}
			} else if (OpeState == RQF_LOGIN) {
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
	 * Runs only when strMsg is non-empty and the first &-segment of mStrVal, the raw reply last
	 * stored by a worker, has status 0. Fields are then taken by position from strMsg. For login,
	 * idNumber is segment 4, cert 5, signatureAlgorithm 6 and signatureValue 7; for sign, each
	 * sits one place earlier. Each prefix is removed by length, so the reply must keep this exact
	 * order.
	 */
	private void showVerifyResult(int OpeState, String strMsg) {
		boolean bVSign = false;
		String sData = "";
		StringBuffer sb = new StringBuffer();
		if (strMsg.length() > 0) {
			String strSign = mStrVal.split("&")[0];
			strSign = strSign.substring("resultStatus=".length());
			if (strSign.equals("0")) {
				bVSign = true;
			}
		}

		if (bVSign) {
			if (OpeState == RQF_LOGIN) {
				// For login, the signed data is rebuilt as bizSN=...&randomNumber=... from strBiz
				// and strRand.
				sData = String.format("%s=%s&%s=%s", "bizSN", strBiz,
						"randomNumber", strRand);

				mStrCert = strMsg.split("&")[5];
				mStrCert = mStrCert.substring("cert=".length());

				mStrSignAlg = strMsg.split("&")[6];
				mStrSignAlg = mStrSignAlg.substring("signatureAlgorithm="
						.length());

				mStrSign = strMsg.split("&")[7];
				mStrSign = mStrSign.substring("signatureValue=".length());

				mStrUniCode = strMsg.split("&")[4];
				mStrUniCode = mStrUniCode.substring("idNumber=".length());

			} else if (OpeState == RQF_SIGN) {
				sData = strSignData;

				mStrCert = strMsg.split("&")[4];
				mStrCert = mStrCert.substring("cert=".length());

				mStrSignAlg = strMsg.split("&")[5];
				mStrSignAlg = mStrSignAlg.substring("signatureAlgorithm="
						.length());

				mStrSign = strMsg.split("&")[6];
				mStrSign = mStrSign.substring("signatureValue=".length());

				mStrUniCode = strMsg.split("&")[3];
				mStrUniCode = mStrUniCode.substring("idNumber=".length());
			}

			sb.append("数字证书签名成功。\n");

			// The three checks run independently and each adds one line, so the dialog reports all
			// of them even when an earlier one fails.
			if (testVerifyUniqueID(mStrCert, mStrUniCode)) {
				sb.append("用户身份证号与证书内信息一致。\n");
			} else {
				sb.append("用户身份证号与证书内信息不一致。\n");
			}

			if (testVerifyCert(mStrCert, CERT_CHAIN)) {
				sb.append("验证证书成功。\n");
			} else {
				sb.append("验证证书失败。\n");
			}

			if (testVerifySign(sData, mStrSign, mStrCert, mStrSignAlg)) {
				sb.append("验证签名成功。\n");
			} else {
				sb.append("验证签名失败。\n");
			}

			Dialog dialog = new AlertDialog.Builder(this).setTitle("返回值检查结果")
					.setMessage(sb.toString())
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
			// Not cancelable, so the user must press the button to close it.
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	/**
	 * Rebuilds the JSON reply as the &-string that parseResult reads. For example,
	 * {"returnCode":0,"returnMsg":"ok","result":{"bizSN":"A1"}} becomes
	 * resultStatus=0&result=ok&bizSN=A1. Any non-zero code becomes resultStatus=1&result= followed
	 * by returnMsg.
	 */
	private String parseJSON(String strResult) {
		JSONObject jb = JSONObject.fromObject(strResult);
		int retCode = jb.getInt("returnCode");
		String retMsg = jb.getString("returnMsg");
		String strRetMsg ;
		if (retCode == 0) {
			JSONObject jbRet = jb.getJSONObject("result");

			strRetMsg = String.format("resultStatus=%s&result=%s&bizSN=%s", ""
					+ retCode, retMsg, jbRet.getString("bizSN"));

		} else {
			strRetMsg = String.format("resultStatus=%s&result=%s", "1", retMsg);
		}

		return strRetMsg;
	};

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the activity. That lets the workers' replies be shown as toasts and dialogs. Every message's
	 * obj must be a JSON string, since parseJSON runs before the switch.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String strResult = (String) msg.obj;
			strResult = parseJSON(strResult);
			String strInfo;
			switch (msg.what) {
			case RQF_LOGIN:
				strInfo = parseResult(RQF_LOGIN, strResult);
				if (strInfo.length() > 0) {
					Toast.makeText(UseCertScanActivity.this, strInfo,
							Toast.LENGTH_SHORT).show();
				}
				// showVerifyResult gets the rebuilt reply string, not the toast text.
				showVerifyResult(RQF_LOGIN, strResult);

				break;
			case RQF_SIGN:
				strInfo = parseResult(RQF_SIGN, strResult);
				if (strInfo.length() > 0) {
					Toast.makeText(UseCertScanActivity.this, strInfo,
							Toast.LENGTH_SHORT).show();
				}
				showVerifyResult(RQF_SIGN, strResult);

				break;
			// Scan replies only get the toast, and no verification is run for them.
			case RQF_SCAN:
				strInfo = parseResult(RQF_SCAN, strResult);
				if (strInfo.length() > 0) {
					Toast.makeText(UseCertScanActivity.this, strInfo,
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};
}
