package host.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import host.StandInServer;

/**
 * Stand-in for the maker's cloud-save server and web pages (cloudsave.example and
 * www.studio.example, which stubs/hosts points at this machine), on port 80, and over HTTPS on
 * port 443 with the stand-in certificate stubs/cloud.p12 (see tls()). It keeps one backup per user
 * and package in memory:
 * - /app/appset_location.php: the login page (the app loads it over HTTPS); its button hands the
 *   user id typed in (player by default) to the app through webviewObject.send_info(id).
 * - /app/savedata_info.php: "status:code", 0 no backup, 1 a backup to restore, 2 restored already,
 *   9:90000001 expired.
 * - /app/savedata_upload.php: stores the posted bytes if their MD5 is save_md5 and answers
 *   "0:expiry date" ("9:99999999" otherwise).
 * - /app/savedata_download.php: mode getmd5, getversion, getdata, and compdata, which marks the
 *   backup restored and answers 1 (0 when there was none).
 * Any other path is a file of the pages folder (stubs/www), or 404.
 * Start: java -Djdk.net.hosts.file=stubs/hosts -cp target/classes host.cloud.CloudServer [port] [folder]
 */
public class CloudServer extends StandInServer {
	public static final int PORT = 80;
	public static final int TLS_PORT = 443;
	/** Days a backup is kept. */
	public static final int KEEP_DAYS = 30;

	static class Backup {
		byte[] data;
		String md5;
		String version;
		long expires;
		boolean restored;
	}

	private final Map<String, Backup> backups = new HashMap<String, Backup>();

	public CloudServer(int port, File pages) throws IOException {
		super(port, pages);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("localhost", TLS_PORT), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		listen(https);
	}

	/**
	 * TLS with the stand-in's own key and self-signed certificate (stubs/cloud.p12, password
	 * standin, for cloudsave.example and www.studio.example), which it also trusts: for the server,
	 * and for a client that fetches its pages as a WebView would.
	 */
	public static SSLContext tls() throws IOException {
		try {
			char[] password = "standin".toCharArray();
			KeyStore store = KeyStore.getInstance("PKCS12");
			FileInputStream in = new FileInputStream("stubs/cloud.p12");
			store.load(in, password);
			in.close();
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(store, password);
			TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trust.init(store);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
			return context;
		} catch (java.security.GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	public CloudServer start() {
		super.start();
		return this;
	}

	static Map<String, String> query(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null)
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		return q;
	}

	static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	static void text(HttpExchange ex, String s) throws IOException {
		reply(ex, 200, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
	}

	static String md5(byte[] b) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected synchronized void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex);
		String key = q.get("pname") + "/" + q.get("kemcouserid");
		Backup b = backups.get(key);
		if (path.equals("/app/appset_location.php")) {
			reply(ex, 200, "text/html; charset=UTF-8", ("<!DOCTYPE html><html><body>"
					+ "<input id=\"id\" value=\"player\">"
					+ "<button onclick=\"webviewObject.send_info(document.getElementById('id').value)\">ログイン</button>"
					+ "</body></html>").getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/app/savedata_info.php")) {
			if (b == null)
				text(ex, "0:0");
			else if (b.restored)
				text(ex, "2:0");
			else if (b.expires < System.currentTimeMillis())
				text(ex, "9:90000001");
			else
				text(ex, "1:0");
		} else if (path.equals("/app/savedata_upload.php")) {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				body.write(buf, 0, n);
			byte[] data = body.toByteArray();
			if (!md5(data).equals(q.get("save_md5"))) {
				text(ex, "9:99999999");
				return;
			}
			Backup nb = new Backup();
			nb.data = data;
			nb.md5 = md5(data);
			nb.version = q.get("version");
			nb.expires = System.currentTimeMillis() + KEEP_DAYS * 24L * 60 * 60 * 1000;
			backups.put(key, nb);
			text(ex, "0:" + new SimpleDateFormat("yyyy/MM/dd").format(new Date(nb.expires)));
		} else if (path.equals("/app/savedata_download.php")) {
			String mode = String.valueOf(q.get("mode"));
			if (mode.equals("compdata")) {
				boolean had = b != null && !b.restored;
				if (had)
					b.restored = true;
				text(ex, had ? "1" : "0");
			} else if (b == null || b.restored) {
				reply(ex, 404, "text/plain", new byte[0]);
			} else if (mode.equals("getmd5")) {
				text(ex, b.md5);
			} else if (mode.equals("getversion")) {
				text(ex, b.version);
			} else if (mode.equals("getdata")) {
				reply(ex, 200, "application/octet-stream", b.data);
			} else {
				reply(ex, 404, "text/plain", new byte[0]);
			}
		} else {
			File f = file(ex);
			if (f != null)
				reply(ex, 200, path.endsWith(".html") ? "text/html; charset=UTF-8" : "application/octet-stream",
						Files.readAllBytes(f.toPath()));
			else
				reply(ex, 404, "text/plain", new byte[0]);
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		File pages = new File(args.length > 1 ? args[1] : "stubs/www");
		new CloudServer(port, pages).start();
		System.out.println("cloud server on port " + port + " and " + TLS_PORT + " (HTTPS) serving " + pages.getAbsolutePath());
	}
}
