package priceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.stream.Collectors;

/**
 * Stand-in for the app's price server, which cannot be had here: a small HTTP server on
 * 127.0.0.1 over the data file stubs/prices.csv (daily prices by city and date).
 * GET /prices gives the newest date's prices with each change against the date before;
 * GET /history?cityId=N gives that city's rows of the last 30 days, newest first. A request
 * whose server_auth header is not the key of stubs/remote_config.properties gets an answer whose
 * "error" is true. androidLatestVersion comes from stubs/price_server.properties.
 */
public class PriceServer {
    static final String DATA_FILE = "stubs/prices.csv";
    static final String AUTH_FILE = "stubs/remote_config.properties";
    static final String SETTINGS_FILE = "stubs/price_server.properties";

    static class Row {
        int priceId;
        LocalDate date;
        int cityId;
        String cityName, cityNameHindi, stateName, stateNameHindi;
        double pPrice, dPrice, pPriceIo, dPriceIo;
    }

    final List<Row> rows = new ArrayList<>();
    final String serverAuth;
    final int androidLatestVersion;
    HttpServer server;

    PriceServer(Path data, String serverAuth, int androidLatestVersion) throws IOException {
        this.serverAuth = serverAuth;
        this.androidLatestVersion = androidLatestVersion;
        List<String> lines = Files.readAllLines(data, StandardCharsets.UTF_8);
        for (int i = 1; i < lines.size(); i++) {
            String[] f = lines.get(i).split(",");
            if (f.length < 10) {
                continue;
            }
            Row row = new Row();
            row.priceId = i;
            row.date = LocalDate.parse(f[0]);
            row.cityId = Integer.parseInt(f[1]);
            row.cityName = f[2];
            row.cityNameHindi = f[3];
            row.stateName = f[4];
            row.stateNameHindi = f[5];
            row.pPrice = Double.parseDouble(f[6]);
            row.dPrice = Double.parseDouble(f[7]);
            row.pPriceIo = Double.parseDouble(f[8]);
            row.dPriceIo = Double.parseDouble(f[9]);
            rows.add(row);
        }
    }

    /**
     * Starts the server on 127.0.0.1 at the port, over the data, key and settings in stubs/.
     */
    public static PriceServer start(int port) throws IOException {
        PriceServer priceServer = new PriceServer(Path.of(DATA_FILE), load(AUTH_FILE).getProperty("server_auth", ""),
                Integer.parseInt(load(SETTINGS_FILE).getProperty("androidLatestVersion", "0")));
        priceServer.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        priceServer.server.createContext("/", priceServer::handle);
        priceServer.server.start();
        return priceServer;
    }

    public void stop() {
        server.stop(0);
    }

    static Properties load(String file) throws IOException {
        Properties properties = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        return properties;
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String body;
        if (!serverAuth.equals(exchange.getRequestHeaders().getFirst("server_auth"))) {
            body = error();
        } else if (path.equals("/prices")) {
            body = prices();
        } else if (path.equals("/history") && query != null && query.startsWith("cityId=")) {
            body = history(Integer.parseInt(query.substring("cityId=".length())));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    String error() {
        return "{\"error\":true,\"androidLatestVersion\":" + androidLatestVersion + "}";
    }

    LocalDate newestDate() {
        return rows.stream().map(r -> r.date).max(Comparator.naturalOrder()).orElse(LocalDate.MIN);
    }

    String prices() {
        LocalDate today = newestDate();
        LocalDate before = rows.stream().map(r -> r.date).filter(d -> d.isBefore(today))
                .max(Comparator.naturalOrder()).orElse(today);
        List<String> prices = new ArrayList<>();
        for (Row row : rows) {
            if (!row.date.equals(today)) {
                continue;
            }
            Row previous = rows.stream().filter(r -> r.date.equals(before) && r.cityId == row.cityId)
                    .findFirst().orElse(row);
            prices.add("{\"priceId\":" + row.priceId + ",\"cityId\":" + row.cityId + names(row)
                    + ",\"pPrice\":" + number(row.pPrice) + ",\"dPrice\":" + number(row.dPrice)
                    + ",\"pDiff\":" + number(row.pPrice - previous.pPrice)
                    + ",\"dDiff\":" + number(row.dPrice - previous.dPrice)
                    + ",\"pPrice_io\":" + number(row.pPriceIo) + ",\"dPrice_io\":" + number(row.dPriceIo)
                    + ",\"pDiff_io\":" + number(row.pPriceIo - previous.pPriceIo)
                    + ",\"dDiff_io\":" + number(row.dPriceIo - previous.dPriceIo) + "}");
        }
        return "{\"error\":false,\"androidLatestVersion\":" + androidLatestVersion + ",\"priceDate\":\"" + today
                + "\",\"prices\":[" + String.join(",", prices) + "]}";
    }

    String history(int cityId) {
        LocalDate today = newestDate();
        List<Row> history = rows.stream()
                .filter(r -> r.cityId == cityId && r.date.isAfter(today.minusDays(30)))
                .sorted(Comparator.comparing((Row r) -> r.date).reversed())
                .collect(Collectors.toList());
        if (history.isEmpty()) {
            return error();
        }
        String prices = history.stream().map(r -> "{\"priceId\":" + r.priceId + ",\"priceDate\":\"" + r.date
                + "\",\"pPrice\":" + number(r.pPrice) + ",\"dPrice\":" + number(r.dPrice)
                + ",\"pPrice_io\":" + number(r.pPriceIo) + ",\"dPrice_io\":" + number(r.dPriceIo) + "}")
                .collect(Collectors.joining(","));
        return "{\"error\":false,\"priceDate\":\"" + today + "\",\"cityId\":" + cityId + names(history.get(0))
                + ",\"prices\":[" + prices + "]}";
    }

    static String names(Row row) {
        return ",\"cityName\":\"" + row.cityName + "\",\"cityNameHindi\":\"" + row.cityNameHindi
                + "\",\"stateName\":\"" + row.stateName + "\",\"stateNameHindi\":\"" + row.stateNameHindi + "\"";
    }

    static String number(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
