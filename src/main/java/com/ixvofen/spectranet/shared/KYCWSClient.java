package com.ixvofen.spectranet.shared;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * HTTP client for all web-service calls. Wire format:
 * <ul>
 * <li>UnipackResponse, postData, postCall, validateOTPService, GetHttpURLResponse_Unicap: POST of
 * the body as is; Content-Type application/json when it starts with '{' or '[', otherwise
 * application/x-www-form-urlencoded (the "data=&lt;encrypted&gt;" bodies).</li>
 * <li>UnicapResponse(url, reqData): GET url + URL-encoded reqData (the url ends in "?reqData=").</li>
 * <li>fetchUploadedImages(url, dest): GET; the raw text after "reqData=" is URL-encoded; the
 * reply bytes (a zip) are written to dest.</li>
 * <li>UploadFile_toUnipac(url, metadata, zipPath): POST multipart/form-data with the part
 * "metadata" (the JSON text) and the part "file" (the zip, with its file name).</li>
 * </ul>
 * Connect and read timeouts are ObjectAssetManager's web-service timeout in seconds. Cookies
 * from Set-Cookie are kept in SessionID and sent back as Cookie on every call. A failed call
 * (I/O error or HTTP status other than 2xx) is written to the audit log and returns "" (UnipackResponse,
 * postData, postCall, validateOTPService, UnicapResponse), "Server Problem" (UploadFile_toUnipac),
 * null (GetHttpURLResponse_Unicap) or "FAILURE" (fetchUploadedImages).
 */
public class KYCWSClient {

	private static final String SERVER_PROBLEM = "Server Problem";
	private String m_strURL;

	public KYCWSClient(String strURL) {
		m_strURL = strURL;
	}

	public void setURL(String strURL) {
		m_strURL = strURL;
	}

	public Object UnipackResponse(String strURL, String strBody) {
		String strResp = post(strURL, strBody);
		return strResp == null ? "" : strResp;
	}

	public Object GetHttpURLResponse_Unicap(String strURL, String strBody) {
		return post(strURL, strBody);
	}

	public Object validateOTPService(String strURL, String strBody) {
		return UnipackResponse(strURL, strBody);
	}

	public Object postData(String strURL, String strBody) {
		return UnipackResponse(strURL, strBody);
	}

	public Object postCall(String strURL, String strBody) {
		return UnipackResponse(strURL, strBody);
	}

	public String UnicapResponse(String strURL, String strReqData) {
		try {
			HttpURLConnection con = open(strURL + URLEncoder.encode(strReqData, "UTF-8"));
			String strResp = read(con);
			return strResp == null ? "" : strResp;
		} catch (Exception e) {
			fail(strURL, e);
			return "";
		}
	}

	public String fetchUploadedImages(String strURL, String strDestPath) {
		try {
			int nIdx = strURL.indexOf("reqData=");
			if (nIdx >= 0)
				strURL = strURL.substring(0, nIdx + 8) + URLEncoder.encode(strURL.substring(nIdx + 8), "UTF-8");
			HttpURLConnection con = open(strURL);
			if (con.getResponseCode() / 100 != 2)
				throw new Exception("HTTP " + con.getResponseCode());
			keepCookies(con);
			InputStream in = con.getInputStream();
			OutputStream out = new FileOutputStream(strDestPath);
			try {
				copy(in, out);
			} finally {
				out.close();
				in.close();
			}
			return "SUCCESS";
		} catch (Exception e) {
			fail(strURL, e);
			return "FAILURE";
		}
	}

	public Object UploadFile_toUnipac(String strURL, String strMetadata, String strZipPath) {
		try {
			String strBoundary = "----KYC" + System.currentTimeMillis();
			File zip = new File(strZipPath);
			HttpURLConnection con = open(strURL);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + strBoundary);
			OutputStream out = con.getOutputStream();
			out.write(("--" + strBoundary + "\r\nContent-Disposition: form-data; name=\"metadata\"\r\n"
					+ "Content-Type: application/json; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
			out.write(strMetadata.getBytes("UTF-8"));
			out.write(("\r\n--" + strBoundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
					+ zip.getName() + "\"\r\nContent-Type: application/zip\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(zip);
			try {
				copy(in, out);
			} finally {
				in.close();
			}
			out.write(("\r\n--" + strBoundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			String strResp = read(con);
			return strResp == null ? SERVER_PROBLEM : strResp;
		} catch (Exception e) {
			fail(strURL, e);
			return SERVER_PROBLEM;
		}
	}

	/** POSTs strBody; returns the reply text, or null on failure. */
	private String post(String strURL, String strBody) {
		try {
			HttpURLConnection con = open(strURL);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			String strTrim = strBody == null ? "" : strBody.trim();
			con.setRequestProperty("Content-Type", strTrim.startsWith("{") || strTrim.startsWith("[")
					? "application/json; charset=UTF-8" : "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = con.getOutputStream();
			out.write(strTrim.getBytes("UTF-8"));
			out.close();
			return read(con);
		} catch (Exception e) {
			fail(strURL, e);
			return null;
		}
	}

	private HttpURLConnection open(String strURL) throws Exception {
		if (strURL == null || strURL.length() == 0)
			strURL = m_strURL;
		HttpURLConnection con = (HttpURLConnection) new URL(strURL).openConnection();
		int nTimeout = ObjectAssetManager.getWebServiceTimeout() * 1000;
		con.setConnectTimeout(nTimeout);
		con.setReadTimeout(nTimeout);
		List<String> cookies = SessionID.getCookies();
		if (cookies != null) {
			StringBuilder sb = new StringBuilder();
			for (String strCookie : cookies)
				sb.append(sb.length() > 0 ? "; " : "").append(strCookie.split(";", 2)[0]);
			con.setRequestProperty("Cookie", sb.toString());
		}
		return con;
	}

	/** Returns the reply text of a 2xx reply; logs and returns null otherwise. */
	private String read(HttpURLConnection con) throws Exception {
		int nCode = con.getResponseCode();
		if (nCode / 100 != 2) {
			fail(con.getURL().toString(), new Exception("HTTP " + nCode));
			con.disconnect();
			return null;
		}
		keepCookies(con);
		InputStream in = con.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			copy(in, bos);
		} finally {
			in.close();
		}
		return bos.toString("UTF-8");
	}

	private void keepCookies(HttpURLConnection con) {
		for (Map.Entry<String, List<String>> header : con.getHeaderFields().entrySet())
			if ("Set-Cookie".equalsIgnoreCase(header.getKey()) && !header.getValue().isEmpty())
				SessionID.putCookies(header.getValue());
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
	}

	private void fail(String strURL, Exception e) {
		AuditLog.AuditLogWriter("KYCWSClient", "", strURL, "Failed : " + e);
	}
}
