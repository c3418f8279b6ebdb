package com.pelnelio.base;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** An HTTP server on 127.0.0.1 for the tests: fixed answers by path, and every request it got. */
public class LocalServer {
	public final HttpServer server;
	/** Each request: method, uri, referer header, content type, body. */
	public final List<String[]> requests = new CopyOnWriteArrayList<>();

	public LocalServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** Answers 200 with that body at the path; encoding (e.g. gzip) may be null. */
	public void answer(String path, final String encoding, final byte[] body) {
		server.createContext(path, (HttpExchange ex) -> {
			ByteArrayOutputStream in = new ByteArrayOutputStream();
			InputStream is = ex.getRequestBody();
			byte[] buf = new byte[4096];
			for (int n; (n = is.read(buf)) > 0;) in.write(buf, 0, n);
			requests.add(new String[] { ex.getRequestMethod(), ex.getRequestURI().toString(), ex.getRequestHeaders().getFirst("referer"),
					ex.getRequestHeaders().getFirst("Content-Type"), in.toString("ISO-8859-1") });
			if (encoding != null) ex.getResponseHeaders().add("Content-Encoding", encoding);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
	}

	public void stop() {
		server.stop(0);
	}
}
