/*
 * Robolectric tests of CertListActivity, using the UMSP server from TestSupport and a local cert
 * table filled through CertDao. The list must show one entry per certificate ID that UMSP reports,
 * fill each entry from the certificate data, and open CertDetailActivity for a tapped entry. With
 * no certificates, the screen must finish.
 */
package com.zenvoria.essc.ca;

import static com.zenvoria.essc.TestSupport.RSA_2;
import static com.zenvoria.essc.TestSupport.SM2_6;
import static com.zenvoria.essc.TestSupport.startUmsp;
import static com.zenvoria.essc.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.alderel.umplus.dao.CertDao;
import com.alderel.umplus.dao.UniTrust;
import com.alderel.umplus.model.Cert;
import com.zenvoria.essc.R;

import java.util.Map;

import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import umsp.UmspServer;

@RunWith(RobolectricTestRunner.class)
public class CertListActivityTest {
	private UmspServer server;

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void listsTheTokensCertificatesAndOpensTheTappedOne() throws Exception {
		server = startUmsp(RSA_2, SM2_6);
		Context app = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = new CertDao(app).getWritableDatabase();
		// Local rows for IDs 2 and 6 take their certificate text from the result.cert field of
		// UMSP's getCertByID reply, so local and server data match.
		for (int id : new int[] { 2, 6 }) {
			ContentValues row = new ContentValues();
			row.put("id", id);
			// Rows are marked as downloaded; envsn is left at its default.
			row.put("status", Cert.STATUS_DOWNLOAD_CERT);
			row.put("certificate", JSONObject.fromObject(new UniTrust(app).getCertByID("certID=" + id)).getJSONObject("result").getString("cert"));
			// ID 6 gets the SM2 type label and ID 2 the plain one.
			row.put("certtype", id == 6 ? "个人移动证书_ALDEREL_SM2" : "个人移动证书");
			db.insert("cert", null, row);
		}
		CertListActivity activity = Robolectric.buildActivity(CertListActivity.class).setup().get();
		final ListView list = activity.findViewById(R.id.list);
		// The adapter is set only after the worker thread's reply is posted, so its presence shows
		// that loading is done.
		waitFor(() -> list.getAdapter() != null);

		// The last toast must report both IDs.
		assertEquals("certID:2,6", ShadowToast.getTextOfLatestToast());
		assertEquals(2, list.getAdapter().getCount());
		Map<?, ?> rsa = (Map<?, ?>) list.getAdapter().getItem(0);
		Map<?, ?> sm2 = (Map<?, ?>) list.getAdapter().getItem(1);
		// Entries are maps keyed by commonname, organization and certtype. The certtype shown is
		// RSA or SM2, not the stored label.
		assertEquals("张三 上海测试单位 RSA", rsa.get("commonname") + " " + rsa.get("organization") + " " + rsa.get("certtype"));
		assertEquals("王五 SM2", sm2.get("commonname") + " " + sm2.get("certtype"));
		// Position 1 is ID 6, which must be passed on as the certID extra.
		shadowOf(list).performItemClick(1);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(CertDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(6, detail.getIntExtra("certID", 0));
	}

	@Test
	public void closesWhenTheTokenHasNoCertificate() throws Exception {
		// No certificate lines at all.
		server = startUmsp();
		final CertListActivity activity = Robolectric.buildActivity(CertListActivity.class).setup().get();
		// The screen must finish on its own once the empty reply arrives.
		waitFor(activity::isFinishing);
	}
}
