/*
 * Stand-in for the KYC web services the app talks to (user services, onboarding .do operations,
 * NIN verification, OTP, document upload, custom report). It is not the real service: a small
 * local HTTP server, listening on 127.0.0.1 only, whose replies are computed from the request and
 * from the state it keeps as JSON files in its data folder (seeded from stubserver/seed/ on the
 * class path when the folder is empty).
 *
 * Paths (the app derives them from Protocol/IPAddress/Port):
 *   /Uniserve-WebV4/webresources/UserServices/{DeviceRegistration, LoginAuthentication, LogoutUser,
 *       FindUserHQ, ForgetPWD, ChangePWD, SelectUserOTPByPass}   POST JSON
 *   /Uniserve-WebV4                                            POST data=<encrypted> (custom report)
 *   /ONB_Spectranet/<op>.do?reqData=<pseudo JSON>              GET
 *   /ONB_Spectranet/bsnl/OnboardIntegrationService/saveCAFData and
 *   /Document_UploadService/api/document/upload                POST multipart (metadata + file)
 *   /NIMCServiceInvoker/NINVerification/verifyNIN              POST JSON
 *   /OTP_Validation_Service/rest/otp/{generate, validate}      POST JSON
 * Usage: java stubserver.KycServer <port> <dataFolder>
 */
package stubserver;

import com.ixvofen.spectranet.shared.Encrypt;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

public class KycServer implements HttpHandler {

	private static final String[] SEED = {"users.json", "accounts.json", "nin.json", "dropdowns.json",
			"template.json", "properties.json"};
	private static final String[] RUNTIME = {"sessions.json", "otp.json", "uploads.json"};
	private static final String[] ROW_KEYS = {"account_id", "INSTANCE_ID", "IMSI_NUMBER", "crm_userid", "MESSAGE_ID",
			"SUBSCRIBER_TYPE", "parent_account_id", "START_DATE", "order_number", "is_parent_account"};
	/** NIMC record field -> form field, for OB_DATA. */
	private static final String[][] NIN_FIELDS = {{"nin", "nin"}, {"firstname", "first_name"},
			{"middlename", "middle_name"}, {"surname", "surname"}, {"birthdate", "date_of_birth"}, {"gender", "gender"}};
	private static final long OTP_VALIDITY_MS = 180000;

	private final HttpServer m_server;
	private final ExecutorService m_executor = Executors.newCachedThreadPool();
	private final File m_dir;
	private final Map<String, JSONObject> m_state = new HashMap<>();
	private final SecureRandom m_random = new SecureRandom();

	public static void main(String[] args) throws Exception {
		KycServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("KYC stand-in server on http://127.0.0.1:" + server.port() + "/ , data in " + args[1]);
	}

	/** Starts the server on 127.0.0.1:port (0 = a free port). */
	public static KycServer start(int port, File dataDir) throws Exception {
		return new KycServer(port, dataDir);
	}

	private KycServer(int port, File dir) throws Exception {
		m_dir = dir;
		dir.mkdirs();
		String[] existing = dir.list();
		boolean bEmpty = existing == null || existing.length == 0;
		for (String name : SEED) {
			File f = new File(dir, name);
			if (bEmpty) {
				try (InputStream in = KycServer.class.getResourceAsStream("seed/" + name)) {
					Files.write(f.toPath(), readAll(in));
				}
			}
			m_state.put(name, load(f));
		}
		for (String name : RUNTIME)
			m_state.put(name, load(new File(dir, name)));
		JSONObject accounts = m_state.get("accounts.json");
		for (Iterator<String> it = accounts.keys(); bEmpty && it.hasNext(); ) {
			// A seeded account's earlier upload (e.g. a rejected job's images) goes to uploads/.
			String strFile = accounts.getJSONObject(it.next()).optString("UPLOAD_FILE");
			if (!strFile.isEmpty())
				try (InputStream in = KycServer.class.getResourceAsStream("seed/" + strFile)) {
					new File(dir, "uploads").mkdirs();
					Files.write(new File(dir, "uploads/" + strFile).toPath(), readAll(in));
				}
		}
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		m_server.createContext("/", this);
		m_server.setExecutor(m_executor);
		m_server.start();
	}

	public int port() {
		return m_server.getAddress().getPort();
	}

	public File dataDir() {
		return m_dir;
	}

	public void stop() {
		m_server.stop(0);
		m_executor.shutdownNow();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		System.out.println("[kyc] " + ex.getRequestMethod() + " " + path);
		int nCode = 200;
		String strType = "application/json; charset=UTF-8";
		byte[] reply;
		try {
			byte[] body = readAll(ex.getRequestBody());
			Object result;
			synchronized (this) {
				result = route(ex, path, body);
			}
			if (result == null) {
				nCode = 404;
				strType = "text/plain; charset=UTF-8";
				reply = ("Not found: " + path).getBytes(StandardCharsets.UTF_8);
			} else if (result instanceof byte[]) {
				strType = "application/zip";
				reply = (byte[]) result;
			} else {
				reply = result.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			nCode = 500;
			strType = "text/plain; charset=UTF-8";
			reply = e.toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", strType);
		ex.sendResponseHeaders(nCode, reply.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply);
		}
	}

	private Object route(HttpExchange ex, String path, byte[] body) throws Exception {
		String strBody = new String(body, StandardCharsets.UTF_8);
		String strLast = path.substring(path.lastIndexOf('/') + 1);
		if (path.startsWith("/Uniserve-WebV4/webresources/UserServices/"))
			return userService(ex, strLast, new JSONObject(strBody));
		if (path.equals("/Uniserve-WebV4") || path.equals("/Uniserve-WebV4/"))
			return customReport(ex, strBody);
		if (path.equals("/ONB_Spectranet/bsnl/OnboardIntegrationService/saveCAFData")
				|| path.equals("/Document_UploadService/api/document/upload"))
			return upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
		if (path.startsWith("/ONB_Spectranet/") && path.endsWith(".do"))
			return onboard(strLast.substring(0, strLast.length() - 3), reqData(ex));
		if (path.equals("/NIMCServiceInvoker/NINVerification/verifyNIN"))
			return verifyNin(new JSONObject(strBody));
		if (path.startsWith("/OTP_Validation_Service/rest/otp/"))
			return otp(strLast, new JSONObject(strBody));
		return null;
	}

	// ---------------------------------------------------------------- user services

	private Object userService(HttpExchange ex, String op, JSONObject in) throws Exception {
		JSONObject users = m_state.get("users.json");
		JSONObject sessions = m_state.get("sessions.json");
		String strName = in.optString("UserName").trim().toLowerCase(Locale.ROOT);
		JSONObject user = users.optJSONObject(strName);
		switch (op) {
			case "SelectUserOTPByPass":
				for (Iterator<String> it = users.keys(); it.hasNext(); ) {
					JSONObject u = users.getJSONObject(it.next());
					if (u.getJSONObject("Profile").optString("UserId").equals(in.optString("UserId")))
						return status("success", "OTP bypass setting").put("Data",
								new JSONObject().put("Message", "OTP bypass setting").put("OTPByPass", u.optInt("OTPByPass")));
				}
				return status("failure", "User not found");
			case "DeviceRegistration":
				if (user == null)
					return status("failure", "User " + in.optString("UserName") + " is not known to the service");
				user.put("IMEI", in.optString("IMEI"));
				save();
				return status("success", "Device registered successfully");
			case "LoginAuthentication":
				if (user == null || !user.getString("Password").equals(in.optString("Password")))
					return status("failure", "Invalid Username or Password");
				if (!user.optString("Flag").isEmpty())
					return status(user.getString("Flag"), user.getString("Flag").equals("PasswordChange")
							? "Please change your password before you continue" : "Please update your profile before you continue");
				if (sessions.has(strName))
					return status("failure", "User already logged with this credentials");
				String strSession = UUID.randomUUID().toString().replace("-", "");
				sessions.put(strName, strSession);
				save();
				ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + strSession + "; Path=/");
				JSONObject data = new JSONObject(user.getJSONObject("Profile").toString());
				data.put("Message", "Login successful").put("SessionKey", strSession).put("OTPByPass", user.optInt("OTPByPass"));
				return new JSONObject().put("Status", "success").put("Data", data);
			case "LogoutUser":
				if (sessions.remove(strName) == null)
					return status("failure", "User is not logged in");
				save();
				return status("success", "Logged out successfully");
			case "FindUserHQ":
				if (user == null)
					return status("failure", "User not found");
				JSONObject reply = status("success", "Answer your hint question");
				reply.getJSONObject("Data").put("HintQuestion", user.optString("HintQuestion"));
				return reply;
			case "ForgetPWD":
				if (user == null)
					return status("failure", "User not found");
				if (!user.optString("HintAnswer").trim().equalsIgnoreCase(in.optString("HintAnswer").trim()))
					return status("failure", "Hint answer does not match");
				String strNew = "Kyc" + (100000 + m_random.nextInt(900000));
				user.put("Password", strNew).put("Flag", "PasswordChange");
				sessions.remove(strName);
				save();
				System.out.println("[kyc] new password for " + strName + ": " + strNew);
				return status("success", "Your password has been reset to " + strNew + ". Change it after you log in.");
			case "ChangePWD":
				if (user == null || !user.getString("Password").equals(in.optString("OldPwd")))
					return status("failure", "Old password is incorrect");
				if (in.optString("NewPwd").isEmpty())
					return status("failure", "New password must not be empty");
				user.put("Password", in.getString("NewPwd")).put("Flag", "");
				save();
				return status("success", "Password changed successfully");
		}
		return null;
	}

	private static JSONObject status(String strStatus, String strMessage) throws Exception {
		return new JSONObject().put("Status", strStatus).put("Data", new JSONObject().put("Message", strMessage));
	}

	// ---------------------------------------------------------------- onboarding .do operations

	private Object onboard(String op, JSONObject q) throws Exception {
		JSONObject accounts = m_state.get("accounts.json");
		JSONObject account = accounts.optJSONObject(q.optString("account_id", q.optString("ACCOUNT_ID")));
		switch (op) {
			case "fetchStageData": {
				JSONObject template = m_state.get("template.json").optJSONObject(q.optString("stage"));
				JSONObject reply = new JSONObject();
				if (template != null)
					reply.put(q.getString("stage"), new JSONObject().put("data", template));
				return reply;
			}
			case "specGetPropertyMap": {
				JSONObject props = m_state.get("properties.json").optJSONObject(q.optString("GROUP_NAME"));
				return crs(new JSONObject().put("result", props == null ? new JSONObject() : props));
			}
			case "specGetAllAccounts": {
				String strState = q.optString("request_type").equalsIgnoreCase("CLIENT_REJECT") ? "REJECT" : "INIT";
				JSONArray rows = new JSONArray();
				for (Iterator<String> it = accounts.keys(); it.hasNext(); ) {
					JSONObject acc = accounts.getJSONObject(it.next());
					if (!acc.optString("crm_userid").equalsIgnoreCase(q.optString("crm_userid"))
							|| !acc.optString("STATE").equals(strState))
						continue;
					JSONObject row = new JSONObject();
					for (String key : ROW_KEYS)
						row.put(key, acc.optString(key));
					if (strState.equals("REJECT"))
						row.put("REJECT_REASONS", acc.optString("REJECT_REASONS"));
					rows.put(row);
				}
				if (rows.length() == 0)
					return crs(new JSONObject().put("status", new JSONObject().put("status", "No jobs available")));
				return crs(new JSONObject().put("result", rows));
			}
			case "specGetAccount": {
				if (account == null)
					return crs(new JSONObject().put("result", new JSONObject().put("MESSAGE", "ACCOUNT_NOT_FOUND")));
				String strLock = account.optString("LOCKED_BY");
				String strState = account.optString("STATE");
				if (strState.equals("UPLOADED") || strState.equals("COMPLETED")
						|| (!strLock.isEmpty() && !strLock.equals(q.optString("U_ID"))))
					return crs(new JSONObject().put("result", new JSONObject().put("MESSAGE", "JOB_ALREADY_SUBMITTED")));
				account.put("LOCKED_BY", q.optString("U_ID"));
				save();
				return crs(new JSONObject().put("result", new JSONObject().put("MESSAGE", account.getJSONObject("MESSAGE"))
						.put("crm_userid", account.optString("crm_userid")).put("MESSAGE_ID", account.optString("MESSAGE_ID"))
						.put("CREATED_AT", account.optString("START_DATE"))));
			}
			case "specGetChildAccount": {
				JSONArray children = new JSONArray();
				for (Iterator<String> it = accounts.keys(); it.hasNext(); ) {
					JSONObject acc = accounts.getJSONObject(it.next());
					if (!q.optString("parent_account_id").isEmpty()
							&& acc.optString("parent_account_id").equals(q.optString("parent_account_id")))
						children.put(new JSONObject().put("CHILD_ACCOUNT_ID", acc.getString("account_id")));
				}
				return crs(new JSONObject().put("result", children));
			}
			case "specGetAccountStatus":
				return crs(new JSONObject().put("result", new JSONObject().put("JOB_STATUS", processUploads(q.optString("account_id")))));
			case "fetchUploadedImages": {
				File zip = account == null ? null : new File(m_dir, "uploads/" + account.optString("UPLOAD_FILE"));
				return zip != null && zip.isFile() ? Files.readAllBytes(zip.toPath()) : null;
			}
			case "updateLockStatus": {
				int nCount = 0;
				for (Iterator<String> it = accounts.keys(); it.hasNext(); ) {
					JSONObject acc = accounts.getJSONObject(it.next());
					if (!q.optString("U_ID").isEmpty() && acc.optString("LOCKED_BY").equals(q.optString("U_ID"))) {
						acc.put("LOCKED_BY", "");
						nCount++;
					}
				}
				save();
				return crs(new JSONObject().put("result", new JSONObject().put("status", "success").put("UNLOCKED", nCount)));
			}
			case "fetchDropDownData": {
				Object values = m_state.get("dropdowns.json").opt(q.optString("QueryId"));
				if (values instanceof JSONObject)
					values = ((JSONObject) values).optJSONArray(q.optString("DD_CODE"));
				JSONObject item = values instanceof JSONArray && ((JSONArray) values).length() > 0
						? new JSONObject().put("result", values)
						: new JSONObject().put("status", "No values found for " + q.optString("TARGET_OBJ"));
				return crs(new JSONArray().put(item));
			}
		}
		return null;
	}

	private static JSONObject crs(Object data) throws Exception {
		return new JSONObject().put("objCRSResponse", new JSONObject().put("data", data));
	}

	/** Processes the received uploads of an account (a readable zip completes the job) and returns its status. */
	private String processUploads(String strAccount) throws Exception {
		JSONObject uploads = m_state.get("uploads.json");
		String strStatus = "NOT_FOUND";
		for (Iterator<String> it = uploads.keys(); it.hasNext(); ) {
			String strFile = it.next();
			JSONObject up = uploads.getJSONObject(strFile);
			if (!up.optString("ACCOUNT_ID").equals(strAccount))
				continue;
			if (up.optString("JOB_STATUS").equals("UPLOADED")) {
				boolean bOk;
				try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(new File(m_dir, "uploads/" + strFile).toPath()))) {
					bOk = zin.getNextEntry() != null;
				} catch (IOException e) {
					bOk = false;
				}
				up.put("JOB_STATUS", bOk ? "COMPLETED" : "FAILED").put("PROCESSED_AT", System.currentTimeMillis());
			}
			strStatus = up.getString("JOB_STATUS");
		}
		JSONObject account = m_state.get("accounts.json").optJSONObject(strAccount);
		if (account != null) {
			if (!strStatus.equals("NOT_FOUND"))
				account.put("STATE", strStatus);
			strStatus = account.optString("STATE");
		}
		save();
		return strStatus;
	}

	// ---------------------------------------------------------------- document upload

	private Object upload(String strContentType, byte[] body) throws Exception {
		Map<String, byte[]> parts = multipart(strContentType == null ? "" : strContentType, body);
		if (!parts.containsKey("metadata") || !parts.containsKey("file"))
			return uploadReply("0", "The metadata and file parts are required");
		JSONObject meta = new JSONObject(new String(parts.get("metadata"), StandardCharsets.UTF_8));
		byte[] zip = parts.get("file");
		String strUser = meta.optString("USER_NAME").trim().toLowerCase(Locale.ROOT);
		if (!m_state.get("users.json").has(strUser))
			return uploadReply("0", "Unknown user " + meta.optString("USER_NAME"));
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(zip))
			md5.append(String.format("%02x", b));
		if (!stripZeros(md5.toString()).equalsIgnoreCase(stripZeros(meta.optString("HashKey"))))
			return uploadReply("0", "HashKey does not match the uploaded file");
		String strAccount = "";
		for (Iterator<String> it = meta.keys(); it.hasNext(); ) {
			String key = it.next();
			if (key.equalsIgnoreCase("account_id"))
				strAccount = meta.optString(key);
		}
		String strFile = new File(meta.optString("FILE_NAME", System.currentTimeMillis() + ".zip")).getName();
		File dir = new File(m_dir, "uploads");
		dir.mkdirs();
		Files.write(new File(dir, strFile).toPath(), zip);
		Files.write(new File(dir, strFile + ".json").toPath(), meta.toString(2).getBytes(StandardCharsets.UTF_8));
		m_state.get("uploads.json").put(strFile, new JSONObject().put("USER_NAME", strUser).put("ACCOUNT_ID", strAccount)
				.put("UPLOADED_AT", System.currentTimeMillis()).put("JOB_STATUS", "UPLOADED"));
		JSONObject account = m_state.get("accounts.json").optJSONObject(strAccount);
		if (account != null)
			account.put("STATE", "UPLOADED").put("UPLOAD_FILE", strFile).put("LOCKED_BY", "");
		save();
		return uploadReply("1", "File " + strFile + " received");
	}

	private static JSONObject uploadReply(String strStatus, String strMessage) throws Exception {
		return new JSONObject().put("STATUS", strStatus).put("MESSAGE", strMessage);
	}

	private static String stripZeros(String s) {
		return s.trim().replaceFirst("^0+", "");
	}

	private static Map<String, byte[]> multipart(String strContentType, byte[] body) {
		Map<String, byte[]> parts = new HashMap<>();
		Matcher mb = Pattern.compile("boundary=\"?([^\";]+)").matcher(strContentType);
		if (!mb.find())
			return parts;
		byte[] delim = ("--" + mb.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			int headEnd = indexOf(body, crlf2, start);
			int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
			if (next < 0)
				break;
			Matcher mn = Pattern.compile("name=\"([^\"]*)\"").matcher(new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1));
			if (mn.find())
				parts.put(mn.group(1), Arrays.copyOfRange(body, headEnd + 4, next - 2));
			pos = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- custom report

	private Object customReport(HttpExchange ex, String strBody) throws Exception {
		String strUser = null;
		String strCookie = ex.getRequestHeaders().getFirst("Cookie");
		Matcher m = Pattern.compile("JSESSIONID=([^;\\s]+)").matcher(strCookie == null ? "" : strCookie);
		JSONObject sessions = m_state.get("sessions.json");
		if (m.find())
			for (Iterator<String> it = sessions.keys(); it.hasNext(); ) {
				String strName = it.next();
				if (sessions.getString(strName).equals(m.group(1)))
					strUser = strName;
			}
		if (strUser == null)
			return report("error", "RMErr1");
		String strData = "";
		for (String pair : strBody.split("&"))
			if (pair.startsWith("data="))
				strData = URLDecoder.decode(pair.substring(5), "UTF-8");
		// The app encrypts with CRSAuthenticate, i.e. Encrypt.Crypt("E") keyed with the session's SessionKey.
		SimpleDateFormat fmt = new SimpleDateFormat("dd-MMM-yy", Locale.ENGLISH);
		long from, to;
		try {
			JSONObject input = new JSONArray(Encrypt.Crypt("D", sessions.getString(strUser), strData))
					.getJSONObject(0).getJSONObject("reqInput");
			from = fmt.parse(input.getString("createdon")).getTime();
			to = fmt.parse(input.getString("closedon")).getTime() + 24L * 3600 * 1000;
		} catch (Exception e) {
			return report("invalidinput", "Invalid report request");
		}
		int nPending = 0, nCompleted = 0;
		JSONObject uploads = m_state.get("uploads.json");
		for (Iterator<String> it = uploads.keys(); it.hasNext(); ) {
			JSONObject up = uploads.getJSONObject(it.next());
			long at = up.optLong("UPLOADED_AT");
			if (!up.optString("USER_NAME").equals(strUser) || at < from || at >= to)
				continue;
			if (up.optString("JOB_STATUS").equals("COMPLETED"))
				nCompleted++;
			else
				nPending++;
		}
		return report("data", new JSONArray().put(new JSONObject().put("PENDING_JOBS", "" + nPending)
				.put("COMPLETED_JOBS", "" + nCompleted).put("TOTAL_JOBS", "" + (nPending + nCompleted))).toString());
	}

	private static JSONArray report(String strType, String strValue) throws Exception {
		return new JSONArray().put(new JSONObject().put("data", new JSONObject().put("type", strType).put("value", strValue)));
	}

	// ---------------------------------------------------------------- NIN verification and OTP

	private Object verifyNin(JSONObject in) throws Exception {
		String strNin = in.optString("NIN").trim();
		JSONObject record = m_state.get("nin.json").optJSONObject(strNin);
		if (!strNin.matches("\\d{11}"))
			return new JSONObject().put("STATUS", "0").put("MESSAGE", "NIN must have 11 digits");
		if (record == null)
			return new JSONObject().put("STATUS", "0").put("MESSAGE", "NIN " + strNin + " not found");
		if (!record.optString("VERIFIED").equals("Y"))
			return new JSONObject().put("STATUS", "-2").put("MESSAGE", "NIN could not be verified with NIMC, continue with bypass");
		JSONObject nimc = record.getJSONObject("NIMC");
		JSONObject ob = new JSONObject();
		JSONArray matching = new JSONArray();
		for (String[] field : NIN_FIELDS) {
			String strValue = nimc.optString(field[0]);
			if (field[1].equals("gender"))
				strValue = strValue.equalsIgnoreCase("f") ? "Female" : strValue.equalsIgnoreCase("m") ? "Male" : strValue;
			if (!strValue.isEmpty()) {
				ob.put(field[1], strValue);
				matching.put(field[1]);
			}
		}
		return new JSONObject().put("STATUS", "1").put("MESSAGE", "NIN verified").put("OB_DATA", ob)
				.put("NIMC_DATA", new JSONArray().put(nimc)).put("MATCHING_FIELDS", matching).put("FACE_VERIFIER_URL", "");
	}

	private Object otp(String op, JSONObject in) throws Exception {
		JSONObject otps = m_state.get("otp.json");
		String strMobile = in.optString("mobileNumber").trim();
		if (op.equals("generate")) {
			if (!strMobile.matches("\\d{7,15}"))
				return otpReply("1", "Invalid mobile number");
			String strOtp = String.valueOf(100000 + m_random.nextInt(900000));
			otps.put(strMobile, new JSONObject().put("OTP", strOtp).put("EXPIRES", System.currentTimeMillis() + OTP_VALIDITY_MS));
			save();
			String strLine = "OTP for " + strMobile + " (request " + in.optString("requestId") + "): " + strOtp;
			System.out.println("[kyc] " + strLine);
			try (OutputStream out = new FileOutputStream(new File(m_dir, "otp.log"), true)) {
				out.write((strLine + "\n").getBytes(StandardCharsets.UTF_8));
			}
			return otpReply("0", "success");
		}
		if (op.equals("validate")) {
			JSONObject entry = otps.optJSONObject(strMobile);
			if (entry == null)
				return otpReply("2", "No OTP was generated for this number");
			if (entry.getLong("EXPIRES") < System.currentTimeMillis())
				return otpReply("3", "OTP expired, please resend");
			if (!entry.getString("OTP").equals(in.optString("otp").trim()))
				return otpReply("4", "Invalid OTP");
			otps.remove(strMobile);
			save();
			return otpReply("0", "success");
		}
		return null;
	}

	private static JSONObject otpReply(String strCode, String strDesc) throws Exception {
		return new JSONObject().put("errorCode", strCode).put("errorDesc", strDesc);
	}

	// ---------------------------------------------------------------- state and helpers

	private static JSONObject reqData(HttpExchange ex) throws Exception {
		String query = ex.getRequestURI().getRawQuery();
		if (query != null)
			for (String pair : query.split("&"))
				if (pair.startsWith("reqData="))
					return new JSONObject(URLDecoder.decode(pair.substring(8), "UTF-8"));
		return new JSONObject();
	}

	/** Each state file is replaced whole (written beside it, then moved), so a reader never sees it half written. */
	private void save() throws Exception {
		for (Map.Entry<String, JSONObject> e : m_state.entrySet()) {
			File tmp = new File(m_dir, e.getKey() + ".tmp");
			Files.write(tmp.toPath(), e.getValue().toString(2).getBytes(StandardCharsets.UTF_8));
			Files.move(tmp.toPath(), new File(m_dir, e.getKey()).toPath(), StandardCopyOption.REPLACE_EXISTING,
					StandardCopyOption.ATOMIC_MOVE);
		}
	}

	private static JSONObject load(File f) throws Exception {
		return f.isFile() ? new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)) : new JSONObject();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			bos.write(buf, 0, n);
		return bos.toByteArray();
	}
}
