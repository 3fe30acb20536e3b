// Stand-in for WeChat's OAuth server and the forum: a code gets an openid made from it, no code an errcode.
package stubs;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.*;

public class WeChatStandIn {
	public static final List<String> requests = new Vector<>();

	public static String start() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String uri = exchange.getRequestURI().toString(), code = uri.replaceAll(".*[?&]code=([^&]*).*|.*", "$1");
			requests.add(uri);
			byte[] body = (code.isEmpty() ? "{\"errcode\":40029}" : "{\"openid\":\"o" + code + "\"}").getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}
}
