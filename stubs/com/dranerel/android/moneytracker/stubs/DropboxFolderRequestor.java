// Stub: stand-in for Dropbox's storage servers at the Dropbox SDK's HTTP transport (test runs only).
package com.dranerel.android.moneytracker.stubs;

import com.dropbox.core.http.HttpRequestor;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Stand-in for Dropbox's storage servers, plugged in at the Dropbox SDK's own transport
 * (com.dropbox.core.http.HttpRequestor). It answers the three API v2 calls the app makes,
 * files/upload, files/download and users/get_current_account, from a folder on this machine, in
 * the API's HTTP format as the SDK reads it: the call's argument in the Dropbox-API-Arg header
 * (or the JSON body), JSON results, the file's metadata in the Dropbox-API-Result header of a
 * download, 409 path/not_found for a missing file and 401 invalid_access_token for a token that
 * DropboxSignIn did not hand out.
 *
 * The folder is named by the system property "moneytracker.dropbox_folder" (default:
 * java.io.tmpdir/moneytracker-dropbox). It holds accounts.properties (token = account id, written
 * by DropboxSignIn) and one sub-folder per account id with that account's files; the Dropbox path
 * "/Money Tracker.bak" is the file "Money Tracker.bak" there.
 *
 * The app uses it when the system property "moneytracker.dropbox_requestor" names this class
 * (see DropboxClientFactory).
 */
public class DropboxFolderRequestor extends HttpRequestor {

	public static final String FOLDER_PROPERTY = "moneytracker.dropbox_folder";

	public static File folder() {
		return new File(System.getProperty(FOLDER_PROPERTY,
				new File(System.getProperty("java.io.tmpdir"), "moneytracker-dropbox").getPath()));
	}

	static File accountsFile() {
		return new File(folder(), "accounts.properties");
	}

	static synchronized Properties accounts() throws IOException {
		Properties accounts = new Properties();
		if (accountsFile().exists()) {
			try (InputStream in = new FileInputStream(accountsFile())) {
				accounts.load(in);
			}
		}
		return accounts;
	}

	@Override
	public Response doGet(String url, Iterable<Header> headers) throws IOException {
		return answer(url, headers, new byte[0]);
	}

	@Override
	public Uploader startPost(String url, Iterable<Header> headers) {
		return new BufferingUploader(url, headers);
	}

	@Override
	public Uploader startPut(String url, Iterable<Header> headers) {
		return new BufferingUploader(url, headers);
	}

	/** Collects the request body; the call is answered when the SDK finishes the request. */
	private class BufferingUploader extends Uploader {
		private final String url;
		private final Iterable<Header> headers;
		private final ByteArrayOutputStream body = new ByteArrayOutputStream();

		BufferingUploader(String url, Iterable<Header> headers) {
			this.url = url;
			this.headers = headers;
		}

		@Override
		public OutputStream getBody() {
			return body;
		}

		@Override
		public void close() {
		}

		@Override
		public void abort() {
			body.reset();
		}

		@Override
		public Response finish() throws IOException {
			return answer(url, headers, body.toByteArray());
		}
	}

	private Response answer(String url, Iterable<Header> headers, byte[] body) throws IOException {
		String function = URI.create(url).getPath().replaceFirst("^/2/", "");
		String token = null;
		String arg = null;
		for (Header header : headers) {
			if (header.getKey().equalsIgnoreCase("Authorization")
					&& header.getValue().startsWith("Bearer ")) {
				token = header.getValue().substring("Bearer ".length());
			} else if (header.getKey().equalsIgnoreCase("Dropbox-API-Arg")) {
				arg = header.getValue();
			}
		}
		String accountId = token == null ? null : accounts().getProperty(token);
		if (accountId == null) {
			return json(401, "{\"error_summary\": \"invalid_access_token/\", "
					+ "\"error\": {\".tag\": \"invalid_access_token\"}}", null);
		}
		File home = new File(folder(), accountId);
		try {
			switch (function) {
			case "users/get_current_account":
				return json(200, account(accountId).toString(), null);
			case "files/upload": {
				JSONObject commit = new JSONObject(arg);
				File file = file(home, commit.getString("path"));
				String mode = commit.optJSONObject("mode") != null
						? commit.getJSONObject("mode").getString(".tag") : commit.optString("mode", "add");
				if (file.exists() && mode.equals("add") && !commit.optBoolean("autorename")) {
					return json(409, "{\"error_summary\": \"path/conflict/file/\", \"error\": {\".tag\": \"path\", "
							+ "\"reason\": {\".tag\": \"conflict\", \"conflict\": {\".tag\": \"file\"}}, "
							+ "\"upload_session_id\": \"" + Long.toHexString(System.nanoTime()) + "\"}}", null);
				}
				file.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(file)) {
					out.write(body);
				}
				return json(200, metadata(commit.getString("path"), file).toString(), null);
			}
			case "files/download": {
				String path = new JSONObject(arg).getString("path");
				File file = file(home, path);
				if (!file.isFile()) {
					return json(409, "{\"error_summary\": \"path/not_found/\", "
							+ "\"error\": {\".tag\": \"path\", \"path\": {\".tag\": \"not_found\"}}}", null);
				}
				Map<String, List<String>> result = new HashMap<>();
				result.put("Content-Type", Collections.singletonList("application/octet-stream"));
				result.put("Dropbox-API-Result", Collections.singletonList(headerSafe(metadata(path, file).toString())));
				return new Response(200, new ByteArrayInputStream(Files.readAllBytes(file.toPath())), result);
			}
			default:
				return new Response(400, new ByteArrayInputStream(("Unknown API function: \"" + function + "\"")
						.getBytes(StandardCharsets.UTF_8)), Collections.singletonMap("Content-Type",
								Collections.singletonList("text/plain; charset=utf-8")));
			}
		} catch (JSONException e) {
			return new Response(400, new ByteArrayInputStream(("Error in call to API function \"" + function
					+ "\": " + e.getMessage()).getBytes(StandardCharsets.UTF_8)), Collections.singletonMap(
							"Content-Type", Collections.singletonList("text/plain; charset=utf-8")));
		}
	}

	/** A Dropbox path ("/a/b.bak") as a file in the account's folder. */
	private static File file(File home, String path) {
		return new File(home, path.replaceFirst("^/", ""));
	}

	private static Response json(int status, String body, Map<String, List<String>> headers) {
		Map<String, List<String>> all = new HashMap<>();
		if (headers != null) {
			all.putAll(headers);
		}
		all.put("Content-Type", Collections.singletonList("application/json"));
		return new Response(status, new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)), all);
	}

	private static JSONObject metadata(String path, File file) throws JSONException, IOException {
		String modified = timestamp(file.lastModified());
		String name = path.substring(path.lastIndexOf('/') + 1);
		return new JSONObject()
				.put(".tag", "file")
				.put("name", name)
				.put("id", "id:" + hex(sha256(path.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8))).substring(0, 22))
				.put("client_modified", modified)
				.put("server_modified", modified)
				.put("rev", String.format("%015x", file.lastModified()))
				.put("size", file.length())
				.put("path_lower", path.toLowerCase(Locale.ROOT))
				.put("path_display", path)
				.put("is_downloadable", true)
				.put("content_hash", contentHash(file));
	}

	private static JSONObject account(String accountId) throws JSONException, IOException {
		String name = accounts().getProperty("name." + accountId, "Money Tracker");
		String namespace = String.valueOf(Math.abs((long) accountId.hashCode()));
		return new JSONObject()
				.put("account_id", accountId)
				.put("name", new JSONObject().put("given_name", name).put("surname", "")
						.put("familiar_name", name).put("display_name", name)
						.put("abbreviated_name", name.substring(0, 1)))
				.put("email", name.toLowerCase(Locale.ROOT).replace(' ', '.') + "@localhost")
				.put("email_verified", true)
				.put("disabled", false)
				.put("locale", "en")
				.put("referral_link", "https://localhost/referrals/" + accountId)
				.put("is_paired", false)
				.put("account_type", new JSONObject().put(".tag", "basic"))
				.put("root_info", new JSONObject().put(".tag", "user")
						.put("root_namespace_id", namespace).put("home_namespace_id", namespace));
	}

	private static String timestamp(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(millis));
	}

	/** Dropbox's content hash: SHA-256 over the SHA-256 of each 4 MiB block. */
	private static String contentHash(File file) throws IOException {
		byte[] data = Files.readAllBytes(file.toPath());
		ByteArrayOutputStream blocks = new ByteArrayOutputStream();
		for (int start = 0; start < data.length; start += 4 * 1024 * 1024) {
			blocks.write(sha256(Arrays.copyOfRange(data, start, Math.min(data.length, start + 4 * 1024 * 1024))));
		}
		return hex(sha256(blocks.toByteArray()));
	}

	static byte[] sha256(byte[] data) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String hex(byte[] bytes) {
		StringBuilder out = new StringBuilder();
		for (byte b : bytes) {
			out.append(String.format("%02x", b));
		}
		return out.toString();
	}

	/** HTTP headers carry ASCII only, so the API escapes other characters in JSON headers. */
	private static String headerSafe(String json) {
		StringBuilder out = new StringBuilder();
		for (char c : json.toCharArray()) {
			out.append(c > 0x7e ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return out.toString();
	}
}
