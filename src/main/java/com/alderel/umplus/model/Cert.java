/*
 * Immutable holder for one row of the local cert table, filled by CertDao.getCertByID in the
 * column order id, envsn, status, certificate, certtype. Only getters are provided, so the values
 * are fixed at construction.
 */
package com.alderel.umplus.model;

/**
 * 本地证书记录
 */
public class Cert {
	/** 证书已下载 */
	public static final int STATUS_DOWNLOAD_CERT = 1;

	private int id;
	private String envsn;
	/**
	 * Compared with STATUS_DOWNLOAD_CERT; the table defaults it to 0.
	 */
	private int status;
	private String certificate;//Base64编码的DER证书
	private String certtype;

	public Cert(int id, String envsn, int status, String certificate, String certtype) {
		this.id = id;
		this.envsn = envsn;
		this.status = status;
		this.certificate = certificate;
		this.certtype = certtype;
	}

	public int getId() {
		return id;
	}

	public String getEnvsn() {
		return envsn;
	}

	public int getStatus() {
		return status;
	}

	public String getCertificate() {
		return certificate;
	}

	public String getCerttype() {
		return certtype;
	}
}
