package host.data;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import host.StandInServer;

/**
 * Stand-in for the game's data server, which cannot be reached from here. It serves the files of
 * one folder (stubs/data: the opening video op.mp4 and bgm.zip, placeholders) over HTTP on this
 * machine: HEAD gives the length, GET honours a Range header with 206, a missing file is 404.
 * assets/script/download.txt points the game at it (localhost:8917).
 * Start: java -cp target/classes host.data.DataServer [port] [folder]
 */
public class DataServer extends StandInServer {
	public static final int PORT = 8917;

	/** Each GET served, as "path range" (range null when none was asked). */
	public final List<String> gets = Collections.synchronizedList(new ArrayList<String>());

	public DataServer(int port, File dir) throws IOException {
		super(port, dir);
	}

	public DataServer start() {
		super.start();
		return this;
	}

	@Override
	protected void serve(HttpExchange ex) throws IOException {
		File file = file(ex);
		if (file == null) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		long length = file.length();
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", Long.toString(length));
			ex.sendResponseHeaders(200, -1);
			return;
		}
		long start = 0, end = length - 1;
		String range = ex.getRequestHeaders().getFirst("Range");
		gets.add(ex.getRequestURI().getPath() + " " + range);
		int status = 200;
		if (range != null && range.startsWith("bytes=")) {
			String[] se = range.substring(6).split("-", -1);
			start = Long.parseLong(se[0].trim());
			if (se.length > 1 && !se[1].trim().isEmpty())
				end = Math.min(end, Long.parseLong(se[1].trim()));
			if (start >= length) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			status = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
		}
		long count = end - start + 1;
		ex.sendResponseHeaders(status, count);
		RandomAccessFile in = new RandomAccessFile(file, "r");
		OutputStream out = ex.getResponseBody();
		try {
			in.seek(start);
			byte[] buf = new byte[8192];
			while (count > 0) {
				int n = in.read(buf, 0, (int) Math.min(buf.length, count));
				if (n < 0)
					break;
				out.write(buf, 0, n);
				count -= n;
			}
		} finally {
			in.close();
			out.close();
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		File dir = new File(args.length > 1 ? args[1] : "stubs/data");
		new DataServer(port, dir).start();
		System.out.println("data server on localhost:" + port + " serving " + dir.getAbsolutePath());
	}
}
