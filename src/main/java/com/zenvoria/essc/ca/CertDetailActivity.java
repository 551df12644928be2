/*
 * Loads one certificate by the integer certID extra and runs four remote queries in a fixed chain,
 * each on its own background thread. Every thread builds a URL-encoded form string, calls a
 * UniTrust method and posts the returned JSON text to mHandler, tagged with an RQF_ code. The
 * handler toasts whatever parseResult returns. parseResult starts the next query only when
 * returnCode is 0, in this order: fetch the PEM text, read item 1, read the extension for a fixed
 * OID, then verify. The PEM text kept in mStrPemCert is used by the middle two queries, so it must
 * be stored before they start.
 */
package com.zenvoria.essc.ca;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alderel.umplus.dao.CertDao;
import com.alderel.umplus.dao.UniTrust;
import com.alderel.umplus.model.Cert;

import java.net.URLEncoder;

import net.sf.json.JSONObject;

public class CertDetailActivity extends FragmentActivity {
	private CertDao certDao = null;
	private int certID = 0;
	private Cert mCert = null;
	
	private int index=1;
	
	private Fragment signFragment;
	private Fragment encFragment;
	private FragmentManager fm;
	private LinearLayout signLayout;
	private LinearLayout encLayout;
	
	/**
	 * Message codes that tag each background result, so the handler and parseResult know which
	 * reply they hold and which step of the chain runs next.
	 */
	private static final int RQF_GET_PEMCERT = 1;
	private static final int RQF_GET_CERT_ITEM = 2;
	private static final int RQF_GET_CERT_EXT = 3;
	private static final int RQF_VERIFY_CERT = 4;
	
	//设置token
	private String strLoginTokenID = "";
	
	private String mStrVal = "";
	/**
	 * PEM certificate text from the first reply; the item and extension requests send it as their
	 * cert parameter.
	 */
	private String mStrPemCert = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra leaves certID at 0, which is still sent to the service as certID=0.
		certID = getIntent().getIntExtra("certID", 0);
		getPemCert();
	}
	
	
	/**
	 * Created along with the activity, so handleMessage runs on the thread that built it and can
	 * show toasts and start the next request from there.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg){
			String strResult = (String)msg.obj;
			switch(msg.what) {
				case RQF_GET_PEMCERT: {
					Toast.makeText(CertDetailActivity.this, parseResult(RQF_GET_PEMCERT, strResult), Toast.LENGTH_SHORT).show();
				} break;
				case RQF_GET_CERT_ITEM: {
					Toast.makeText(CertDetailActivity.this, parseResult(RQF_GET_CERT_ITEM, strResult), Toast.LENGTH_SHORT).show();
				} break;
				case RQF_GET_CERT_EXT: {
					Toast.makeText(CertDetailActivity.this, parseResult(RQF_GET_CERT_EXT, strResult), Toast.LENGTH_SHORT).show();
				} break;
				case RQF_VERIFY_CERT: {
					Toast.makeText(CertDetailActivity.this, parseResult(RQF_VERIFY_CERT, strResult), Toast.LENGTH_SHORT).show();
				} break;
				default:break;
			}
		}
	};
	
	private void getPemCert() {
		final String strCertID = "" + certID;

		new Thread() {
			@Override
			public void run() {
				// Builds the form body; for example, certID 5 gives certID=5. The single-argument
				// encoder uses the platform default charset.
				String strInfo = String.format("%s=%s", URLEncoder.encode("certID"), URLEncoder.encode(strCertID));
					
				UniTrust dao = new UniTrust(CertDetailActivity.this);
				mStrVal = dao.getCertByID(strInfo);
						
				Message msg = new Message();
				msg.what = RQF_GET_PEMCERT;
				msg.obj = mStrVal;
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	private void getCertDetail() {
		new Thread() {
			@Override
			public void run() {
				// Sends the PEM text under cert, with itemNo fixed to 1.
				String strInfo = String.format("%s=%s&%s=%s", URLEncoder.encode("cert"), URLEncoder.encode(mStrPemCert), URLEncoder.encode("itemNo"), URLEncoder.encode("1"));
					
				UniTrust dao = new UniTrust(CertDetailActivity.this);
				mStrVal = dao.getCertItem(strInfo);
						
				Message msg = new Message();
				msg.what = RQF_GET_CERT_ITEM;
				msg.obj = mStrVal;
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	private void getCertDetailExt() {
		new Thread() {
			@Override
			public void run() {
				// Uses the same cert parameter plus a fixed oid value naming the extension to
				// read.
				String strInfo = String.format("%s=%s&%s=%s", URLEncoder.encode("cert"), URLEncoder.encode(mStrPemCert), URLEncoder.encode("oid"), URLEncoder.encode("1.2.156.112570.11.205"));
					
				UniTrust dao = new UniTrust(CertDetailActivity.this);
				mStrVal = dao.getCertExt(strInfo);
						
				Message msg = new Message();
				msg.what = RQF_GET_CERT_EXT;
				msg.obj = mStrVal;
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	private void verifyCert() {
		final String strCertID = "" + certID;
		new Thread() {
			@Override
			public void run() {
				String strInfo = String.format("%s=%s", URLEncoder.encode("certID"), URLEncoder.encode(strCertID));
					
				UniTrust dao = new UniTrust(CertDetailActivity.this);
				mStrVal = dao.verifyCert(strInfo);
						
				Message msg = new Message();
				msg.what = RQF_VERIFY_CERT;
				msg.obj = mStrVal;
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Expects a reply with returnCode, returnMsg and, on success, a result object. On success it
	 * returns a labelled value and launches the next step; otherwise it returns returnMsg and the
	 * chain stops there. A reply that is not JSON or lacks these keys throws inside the handler.
	 */
	private String parseResult(int OpeState, String strMsg) {
		String strRetMsg = "";
		
		if (OpeState == RQF_GET_PEMCERT) {
			JSONObject jb = JSONObject.fromObject(strMsg);
			int retCode = jb.getInt("returnCode");
			String retMsg = jb.getString("returnMsg");
			if (retCode == 0) {
				JSONObject jbRet = jb.getJSONObject("result");
				strRetMsg = "cert:" + jbRet.getString("cert") + "\n";
				// Must be stored before getCertDetail is started, because that thread reads
				// mStrPemCert when it runs.
				mStrPemCert = jbRet.getString("cert");
				
				getCertDetail();
			}
			else {
				strRetMsg = retMsg;
			}
		}
		else if (OpeState == RQF_GET_CERT_ITEM) {
			JSONObject jb = JSONObject.fromObject(strMsg);
			int retCode = jb.getInt("returnCode");
			String retMsg = jb.getString("returnMsg");
			if (retCode == 0) {
				JSONObject jbRet = jb.getJSONObject("result");
				strRetMsg = "certItem:" + jbRet.getString("certItem") + "\n";
				
				getCertDetailExt();
			}
			else {
				strRetMsg = retMsg;
			}
		}
		else if (OpeState == RQF_GET_CERT_EXT) {
			JSONObject jb = JSONObject.fromObject(strMsg);
			int retCode = jb.getInt("returnCode");
			String retMsg = jb.getString("returnMsg");
			if (retCode == 0) {
				JSONObject jbRet = jb.getJSONObject("result");
				strRetMsg = "certExt:" + jbRet.getString("certExt") + "\n";
				
				verifyCert();
			}
			else {
				strRetMsg = retMsg;
			}
		}
		else if (OpeState == RQF_VERIFY_CERT) {
			JSONObject jb = JSONObject.fromObject(strMsg);
			int retCode = jb.getInt("returnCode");
			String retMsg = jb.getString("returnMsg");
			// Verification is the last step, so both outcomes just report returnMsg.
			if (retCode == 0) {
				strRetMsg = retMsg;
			}
			else {
				strRetMsg = retMsg;
			}
		}
		
		return strRetMsg;
	}
	
	
	private void initView() {
	}
	
	private void setDefaultFragment()
    {
    }
	
	private void showEncCert() {
	}
	
	private void showSignCert() {
	}
	
	private void replaceFragment(Fragment newFragment) {
	}
}
