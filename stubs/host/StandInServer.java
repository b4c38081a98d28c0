package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The HTTP plumbing of the stand-in servers (host.data.DataServer, host.cloud.CloudServer): a
 * server on localhost that hands every request to serve, and the files of one folder.
 */
public abstract class StandInServer {
	private final List<HttpServer> servers = new ArrayList<HttpServer>();
	protected final File dir;

	protected StandInServer(int port, File dir) throws IOException {
		this.dir = dir;
		listen(HttpServer.create(new InetSocketAddress("localhost", port), 0));
	}

	/** Hands the requests of one more listener (such as an HTTPS one) to serve too. */
	protected void listen(HttpServer server) {
		servers.add(server);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					serve(ex);
				} finally {
					ex.close();
				}
			}
		});
	}

	protected abstract void serve(HttpExchange ex) throws IOException;

	/** The file of the folder that the request's path names, or null (also for paths outside it). */
	protected File file(HttpExchange ex) throws IOException {
		File f = new File(dir, ex.getRequestURI().getPath()).getCanonicalFile();
		return f.getPath().startsWith(dir.getCanonicalPath() + File.separator) && f.isFile() ? f : null;
	}

	public StandInServer start() {
		for (HttpServer server : servers)
			server.start();
		return this;
	}

	public void stop() {
		for (HttpServer server : servers)
			server.stop(0);
	}
}
