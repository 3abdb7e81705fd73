/*
 * Stand-in for the retired exchange-rate service (query.yahooapis.com's YQL table
 * yahoo.finance.xchange) that tools.CurrencyConverter asks for a rate. It is a small HTTP server
 * on the loopback address. It reads the pair from the request's YQL query (q=... pair in
 * ("USDINR") ...) and answers in the shape the converter reads,
 * {"query":{"results":{"rate":{"Rate":"..."}}}}, with the rate worked out from its own table of
 * units per US dollar (rate = units of "to" / units of "from"). An unknown code gets the rate
 * "N/A", as the old service gave.
 *
 * Start it by hand: java stubs/com/dranerel/android/moneytracker/stubs/RateService.java [port]
 * and start the app's JVM with -Dmoneytracker.currency_service=http://127.0.0.1:<port>/v1/public/yql
 */
package com.dranerel.android.moneytracker.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RateService {

	/** The path the old service answered on; any path is served. */
	public static final String PATH = "/v1/public/yql";

	/** Units of each currency of R.array.currencies_list per US dollar. */
	private static final Map<String, BigDecimal> PER_USD = new HashMap<String, BigDecimal>();
	static {
		String[] table = {
				"AED", "3.6725", "AUD", "1.5320", "BDT", "121.50", "BRL", "5.4300", "CAD", "1.3850",
				"CHF", "0.8050", "CNY", "7.1800", "CZK", "21.450", "DKK", "6.3400", "EGP", "48.500",
				"EUR", "0.8500", "GBP", "0.7400", "HKD", "7.8000", "HUF", "335.00", "IDR", "16300",
				"ILS", "3.3500", "INR", "88.000", "JPY", "148.00", "KRW", "1390.0", "KWD", "0.3055",
				"LKR", "301.00", "MXN", "18.400", "MYR", "4.2000", "NGN", "1500.0", "NOK", "10.050",
				"NZD", "1.7000", "PHP", "57.500", "PKR", "281.00", "PLN", "3.6300", "RUB", "81.000",
				"SAR", "3.7500", "SEK", "9.4000", "SGD", "1.2850", "THB", "32.300", "TRY", "41.300",
				"USD", "1", "ZAR", "17.500" };
		for (int i = 0; i < table.length; i += 2) {
			PER_USD.put(table[i], new BigDecimal(table[i + 1]));
		}
	}

	private static final Pattern PAIR = Pattern.compile("pair\\s+in\\s*\\(\\s*[\"']([A-Za-z]{3})([A-Za-z]{3})[\"']\\s*\\)");

	private final HttpServer server;

	/**
	 * Starts the service on the loopback address; port 0 takes a free port.
	 */
	public RateService(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The address to give the app in the system property moneytracker.currency_service. */
	public String url() {
		InetAddress host = server.getAddress().getAddress();
		String name = host instanceof Inet6Address ? "[" + host.getHostAddress() + "]" : host.getHostAddress();
		return "http://" + name + ":" + port() + PATH;
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Units of "to" for one unit of "from", as the service writes it, or "N/A" for an unknown code.
	 */
	public static String rate(String from, String to) {
		BigDecimal f = PER_USD.get(from.toUpperCase(Locale.ROOT));
		BigDecimal t = PER_USD.get(to.toUpperCase(Locale.ROOT));
		if (f == null || t == null) {
			return "N/A";
		}
		BigDecimal r = t.divide(f, new MathContext(6));
		// written with at least four decimals, as the old service did ("88.0000")
		return (r.scale() < 4 ? r.setScale(4) : r).toPlainString();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String q = null;
		if (query != null) {
			for (String part : query.split("&")) {
				if (part.startsWith("q=")) {
					q = URLDecoder.decode(part.substring(2), StandardCharsets.UTF_8);
				}
			}
		}
		Matcher m = q == null ? null : PAIR.matcher(q);
		if (m == null || !m.find()) {
			send(exchange, 400, "{\"error\":{\"lang\":\"en-US\",\"description\":\"No pair in (\\\"XXXYYY\\\") in the query\"}}");
			return;
		}
		String from = m.group(1).toUpperCase(Locale.ROOT);
		String to = m.group(2).toUpperCase(Locale.ROOT);
		String rate = rate(from, to);
		ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS);
		String body = "{\"query\":{\"count\":1,\"created\":\"" + now.format(DateTimeFormatter.ISO_INSTANT)
				+ "\",\"lang\":\"en-US\",\"results\":{\"rate\":{\"id\":\"" + from + to + "\",\"Name\":\""
				+ ("N/A".equals(rate) ? "N/A" : from + "/" + to) + "\",\"Rate\":\"" + rate + "\",\"Date\":\""
				+ now.format(DateTimeFormatter.ofPattern("M/d/yyyy", Locale.US)) + "\",\"Time\":\""
				+ now.format(DateTimeFormatter.ofPattern("h:mma", Locale.US)).toLowerCase(Locale.ROOT)
				+ "\",\"Ask\":\"" + rate + "\",\"Bid\":\"" + rate + "\"}}}}";
		send(exchange, 200, body);
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		RateService service = new RateService(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Rate service at " + service.url()
				+ " (start the app with -Dmoneytracker.currency_service=" + service.url() + ")");
	}
}
