/*
 * Robolectric tests for the two data classes: CertDao against a SQLite database in the test
 * application, and UniTrust with no UMSP server running.
 */
package com.alderel.umplus.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;

import com.alderel.umplus.model.Cert;

import net.sf.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void certDaoReadsTheStoredRowAndNullForAMissingId() {
		CertDao dao = new CertDao(app);
		ContentValues row = new ContentValues();
		// The id is set explicitly so getCertByID(3) finds this row and getCertByID(4) finds none.
		row.put("id", 3);
		row.put("envsn", "sn-3");
		row.put("status", Cert.STATUS_DOWNLOAD_CERT);
		row.put("certificate", "MIIB");
		row.put("certtype", "个人移动证书_ALDEREL_SM2");
		dao.getWritableDatabase().insert("cert", null, row);
		Cert cert = dao.getCertByID(3);
		// All five fields are joined into one string, so a single assertion checks every value and
		// the column order.
		assertEquals("3 sn-3 1 MIIB 个人移动证书_ALDEREL_SM2", cert.getId() + " " + cert.getEnvsn() + " " + cert.getStatus() + " "
				+ cert.getCertificate() + " " + cert.getCerttype());
		assertNull(dao.getCertByID(4));
	}

	@Test
	public void uniTrustAnswersAnErrorReplyWhenUmspCannotBeReached() {
		// No server is started here, so the connection fails and post returns its own error reply,
		// which must still parse as JSON.
		JSONObject reply = JSONObject.fromObject(new UniTrust(app).enumCertIDs("tokenID="));
		assertNotEquals(0, reply.getInt("returnCode"));
		assertEquals(true, reply.getString("returnMsg").startsWith("连接UMSP服务失败"));
	}
}
