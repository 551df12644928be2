/*
 * Asks the UniTrust service on a worker thread for the certificate ids tied to the login token,
 * then lists the matching local certificates. The JSON reply reaches mHandler, where parseResult
 * fills mStrCertIDs with a comma-separated id string. If that string stays empty, the activity
 * finishes. Otherwise showCertList loads each id from CertDao, filters and decodes the
 * certificates with javasafeengine, and binds them to the ListView. Tapping a row opens
 * CertDetailActivity with that row's database id.
 */
package com.zenvoria.essc.ca;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.alderel.javasafeengine;
import com.alderel.umplus.dao.AccountDao;
import com.alderel.umplus.dao.CertDao;
import com.alderel.umplus.dao.UniTrust;
import com.alderel.umplus.model.Cert;
import com.zenvoria.essc.R;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.spongycastle.util.encoders.Base64;

@SuppressWarnings("deprecation")
public class CertListActivity extends Activity{
	private List<Map<String, String>> mData = null;
	private ListView list = null;
	
	
	/**
	 * Reads fields out of the decoded certificate bytes in getData.
	 */
	private javasafeengine jse = null;
	private CertDao certDao = null;
	private AccountDao accountDao = null;
	
	private int operatorType = 0;
	
	private static final int INSTALL_KEYCHAIN_CODE = 1;
	private static final String DEFAULT_ALIAS = "My KeyStore";
	
	//设置token
	private String strLoginTokenID = "";
	
	private String mStrVal = "";
	/**
	 * Comma-separated id list built by parseResult, for example "3,7"; empty means there is
	 * nothing to show.
	 */
	private String mStrCertIDs = "";
	private static final int RQF_ENUM_CERTS = 1;
	
	/**
	 * Filled by getCertData from the local database, with one lookup per id in mStrCertIDs.
	 */
	private List<Cert> certList = new ArrayList<Cert>();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cert_list);
        list = (ListView) findViewById(R.id.list);
        certDao = new CertDao(this);
        jse = new javasafeengine();
        
        getCertList();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Finishes on Back, then still passes the key on to the default handling.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Runs on the main thread. After parsing, it closes the screen when the call failed or
	 * returned no ids, and otherwise builds the list.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg){
			String strResult = (String)msg.obj;
			switch(msg.what) {
				case RQF_ENUM_CERTS: {
					Toast.makeText(CertListActivity.this, parseResult(RQF_ENUM_CERTS, strResult), Toast.LENGTH_SHORT).show();
					if (!"".equals(mStrCertIDs)) {
						showCertList();
					} else {
						finish();
					}
				} break;
				default:break;
			}
		}
	};
	
	private void getCertList() {

		new Thread() {
			@Override
			public void run() {
				// The token is the only parameter, sent as tokenID=<encoded value>.
				String strInfo = String.format("%s=%s", URLEncoder.encode("tokenID"), URLEncoder.encode(strLoginTokenID));
					
				UniTrust dao = new UniTrust(CertListActivity.this);
				mStrVal = dao.enumCertIDs(strInfo);
						
				Message msg = new Message();
				msg.what = RQF_ENUM_CERTS;
				msg.obj = mStrVal;
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * With returnCode 0 and a certids array, ids ["3","7"] give the toast text certID:3,7 and set
	 * mStrCertIDs to 3,7. Each id is appended with a comma and the last comma is cut off. On a
	 * failure it resets mStrCertIDs to empty and returns returnMsg.
	 */
	private String parseResult(int OpeState, String strMsg) {
		String strRetMsg = "";
		
		if (OpeState == RQF_ENUM_CERTS) {
			JSONObject jb = JSONObject.fromObject(strMsg);
			int retCode = jb.getInt("returnCode");
			String retMsg = jb.getString("returnMsg");
			if (retCode == 0) {
				JSONObject jbRet = jb.getJSONObject("result");
				if (jbRet.has("certids")) {
					JSONArray certIDArray = jbRet.getJSONArray("certids");
					strRetMsg = "certID:";
					for (int i = 0; i < certIDArray.size(); i++) 
					{
						strRetMsg += certIDArray.getString(i) + ",";
						mStrCertIDs += certIDArray.getString(i) + ",";
					}
					strRetMsg = strRetMsg.substring(0, strRetMsg.length() - 1);
					// strip the trailing comma, if any id was appended
					if (!mStrCertIDs.isEmpty()) {
						mStrCertIDs = mStrCertIDs.substring(0, mStrCertIDs.length() - 1);
					}
				}
			}
			else {
				strRetMsg = retMsg;
				mStrCertIDs = "";
			}
		}
		
		
		return strRetMsg;
	}
	
	/*
	 * 获取数据表中证书信息
	 */
	private void getCertData() {
		// Each id must parse as an int; a NumberFormatException leaves getData and is caught in
		// showCertList.
		for(int i = 0; i < mStrCertIDs.split(",").length; i++) {
			certList.add(certDao.getCertByID(Integer.parseInt(mStrCertIDs.split(",")[i])));
		}
	}
	
	private List<Map<String, String>> getData() throws Exception {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Only the parser sdf gets this zone; sdf2 formats in the device default zone, so the
		// shown times are converted to local time.
		TimeZone tzChina = TimeZone.getTimeZone("UTC+8");
		sdf.setTimeZone(tzChina);
		
		getCertData();
		
		for (Cert cert : certList) {
			// Keeps only certificates whose envsn does not contain -e and whose status is
			// STATUS_DOWNLOAD_CERT; all others are left out of the list.
			if (cert.getEnvsn().indexOf("-e") == -1 && cert.getStatus() == Cert.STATUS_DOWNLOAD_CERT) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", String.valueOf(cert.getId()));//证书数据库ID
				// The stored certificate is Base64 text, and the engine works on the decoded
				// bytes.
				byte[] bCert = Base64.decode(cert.getCertificate());
				String commonName = jse.getCertDetail(17, bCert);
				String organization = jse.getCertDetail(14, bCert);
				// These two values are parsed as 14-digit yyyyMMddHHmmss strings. Any other shape
				// makes parse throw, which aborts the whole list.
				String strNotBeforeTime = jse.getCertDetail(11, bCert);
				String strValidTime = jse.getCertDetail(12, bCert);
				Date fromDate = sdf.parse(strNotBeforeTime);
				Date toDate = sdf.parse(strValidTime);
				
				map.put("organization" , organization);
				map.put("commonname", commonName);
				// Both times are shown as yyyy-MM-dd HH:mm:ss, joined by " ~ ".
				map.put("validtime", sdf2.format(fromDate)+" ~ "+sdf2.format(toDate));
				// Only an exact match of this type name is labelled SM2; any other value, null
				// included, is labelled RSA.
				if("个人移动证书_ALDEREL_SM2".equals(cert.getCerttype())) {
					map.put("certtype", "SM2");
				}else {
					map.put("certtype", "RSA");
				}
				
				list.add(map);
			}
		}
		
		return list;
	}
	
	private void showCertList() {
		// Set first so that, if getData throws, the adapter still gets an empty list rather than
		// null and the click handler sees no rows.
		mData = new ArrayList<Map<String, String>>();
		try {
			mData = getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		list.setAdapter(new SimpleAdapter(this, mData, R.layout.cert_list_item,
				new String[] { "commonname", "organization", "validtime", "certtype" },
				new int[] { R.id.commonname, R.id.organization, R.id.validtime, R.id.certtype }));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Uses the database ID stored under "id" in getData, not the list position.
				viewCert(Integer.parseInt(mData.get(position).get("id")));
			}
		});
	}
	
	private void viewCert(int certId) {
		Intent intent = new Intent(this, CertDetailActivity.class);
		intent.putExtra("certID", certId);
		startActivity(intent);
	}
	
}
