/*
 * Stand-in for the campus menu site, which can't be reached here: a small HTTP server that answers
 * /menuSamp.asp?locationNum=NN with hall NN's menu, rendered from the data file NN.txt. In a data
 * file a line that is just "Breakfast", "Lunch" or "Dinner" starts a meal, "-- Name --" starts a
 * category and any other line is an item. A hall with no data file gets a page with no meal.
 * Start it with: java stubs/menusite/MenuSite.java [port] [data folder]
 */
package menusite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

public class MenuSite {

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80,
				Paths.get(args.length > 1 ? args[1] : "stubs/menusite/data"));
	}

	public static HttpServer start(int port, Path data) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/menuSamp.asp", exchange -> answer(exchange, data));
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, Path data) throws IOException {
		String locationNum = "";
		for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
			if (pair.startsWith("locationNum="))
				locationNum = pair.substring("locationNum=".length());
		}
		Path file = data.resolve(locationNum + ".txt");
		byte[] page = render(Files.exists(file) ? Files.readAllLines(file) : List.of())
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html");
		exchange.sendResponseHeaders(200, page.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(page);
		}
	}

	/*
	 * Each entry is the text of one tag, ended by "&nbsp;". The menu follows the closing SCRIPT
	 * tag, each meal followed by its "Nutritive Analysis" link, and two footer links close the page.
	 */
	static String render(List<String> lines) {
		StringBuilder page = new StringBuilder("<html><head><title>Menu</title>\n<SCRIPT>var menu;</SCRIPT>\n</head><body>\n");
		for (String line : lines) {
			String entry = line.trim();
			if (entry.isEmpty())
				continue;
			page.append("<div>").append(entry).append("&nbsp;</div>\n");
			if (entry.equals("Breakfast") || entry.equals("Lunch") || entry.equals("Dinner"))
				page.append("<a href='nutrition.asp'>Nutritive Analysis&nbsp;</a>\n");
		}
		page.append("<a href='print.asp'>Print Menu&nbsp;</a>\n<a href='home.asp'>Dining Home&nbsp;</a>\n</body></html>\n");
		return page.toString();
	}
}
