// Stands in for the gateway library's data server: keeps posted measurement files, answers today's steps (c.php) and new soft IMEIs (uaid.php), on loopback.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GatewayServer implements HttpHandler {
	private final HttpServer server;
	private final List<String> posted = new ArrayList<String>();
	private final Set<String> ids = new HashSet<String>();
	private final Random random = new Random();

	public GatewayServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized List<String> posted() {
		return new ArrayList<String>(posted);
	}

	public synchronized boolean gave(String id) {
		return ids.contains(id);
	}

	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getQuery();
		String answer;
		if (path.endsWith("/uaid.php")) {
			do {
				answer = String.format("A%07d%07d", random.nextInt(10000000), random.nextInt(10000000));
			} while (!ids.add(answer));
		} else if (path.endsWith("/c.php") && query != null && query.startsWith("i=")) {
			answer = String.valueOf(stepsToday(query.substring(2)));
		} else if ("POST".equals(ex.getRequestMethod())) {
			posted.add(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8));
			answer = "OK";
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Sums the steps of the posted records of this IMEI whose local-time timestamp falls on today. */
	private int stepsToday(String imei) {
		long now = System.currentTimeMillis();
		long today = (now + TimeZone.getDefault().getOffset(now)) / 1000 / 86400;
		int steps = 0;
		for (String xml : posted) {
			try {
				NodeList lists = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getElementsByTagName("DataList");
				for (int i = 0; i < lists.getLength(); i++) {
					Element list = (Element) lists.item(i);
					if (!imei.equals(list.getAttribute("IMEI"))) continue;
					NodeList values = list.getElementsByTagName("Data_Value");
					for (int j = 0; j < values.getLength(); j++) {
						Element v = (Element) values.item(j);
						if (v.hasAttribute("steps") && Long.parseLong(v.getAttribute("dateTimestamp")) / 86400 == today)
							steps += Integer.parseInt(v.getAttribute("steps"));
					}
				}
			} catch (Exception e) {
				// a file that is no measurement XML counts no steps
			}
		}
		return steps;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		return out.toByteArray();
	}
}
