// Stand-in for the dealer directory server that SellingPointLoader asks for the selling points
// near the user (the real server can't be had). It serves HTTP on this machine (127.0.0.1, the
// JDK's com.sun.net.httpserver), on the port of the app's setting R.string.url_selling_points
// (http://127.0.0.1:8087/sellingpoints?key=..&lat=..&lng=..&v=..&app=..); the start or a test
// starts it. It answers from a data file of made-up dealers (directory_dealers.txt beside this
// file, rows in the reply's 19 ";" fields): the dealers whose app list (field 17) holds the
// request's app id and that lie within the search radius of the request's lat/lng, with their
// distance in km in field 18, nearest first, one a line. With no such dealer it answers
// "Error:05", which the loader takes as a finished search with nothing found. A request without
// a valid lat, lng or app gets HTTP 400. The key parameter is not read.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DirectoryServerStandIn {

    public static final String NOTHING_FOUND = "Error:05";

    /** The port of R.string.url_selling_points. */
    public static final int DEFAULT_PORT = 8087;

    /** The data file, from the project's root. */
    public static final String DEFAULT_DATA_FILE = "stubs/standin/directory_dealers.txt";

    /** Dealers farther than this from the request's location are left out. */
    public static final double RADIUS_KM = 500.0d;

    private static final double EARTH_RADIUS_KM = 6371.0d;

    private final List<String[]> dealers;

    private DirectoryServerStandIn(List<String[]> dealers) {
        this.dealers = dealers;
    }

    /** Starts on 127.0.0.1 at DEFAULT_PORT, serving the dealers of DEFAULT_DATA_FILE. */
    public static DirectoryServerStandIn start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), DEFAULT_PORT), 0);
        final DirectoryServerStandIn standIn = new DirectoryServerStandIn(readDealers(new File(DEFAULT_DATA_FILE)));
        server.createContext("/sellingpoints", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                standIn.answer(exchange);
            }
        });
        server.start();
        return standIn;
    }

    /** Rows of exactly 19 fields; "#" lines and empty lines are skipped. */
    static List<String[]> readDealers(File dataFile) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split(";", -1);
            if (fields.length != 19) {
                throw new IOException("Not 19 fields in " + dataFile + ": " + line);
            }
            rows.add(fields);
        }
        return rows;
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        double latitude;
        double longitude;
        String app = query.get("app");
        try {
            latitude = Double.parseDouble(query.get("lat"));
            longitude = Double.parseDouble(query.get("lng"));
        } catch (NullPointerException | NumberFormatException e) {
            send(exchange, 400, "Bad request: lat and lng must be numbers");
            return;
        }
        if (app == null || app.isEmpty() || Math.abs(latitude) > 90.0d || Math.abs(longitude) > 180.0d) {
            send(exchange, 400, "Bad request: lat, lng or app missing or out of range");
            return;
        }
        send(exchange, 200, search(latitude, longitude, app));
    }

    /** The reply body for a search around (latitude, longitude) for the given app id. */
    String search(double latitude, double longitude, String app) {
        final Map<String[], Double> distances = new HashMap<>();
        List<String[]> found = new ArrayList<>();
        for (String[] dealer : dealers) {
            if (!hasApp(dealer[17], app)) {
                continue;
            }
            double distance = distanceKm(latitude, longitude,
                    Double.parseDouble(dealer[14]), Double.parseDouble(dealer[15]));
            if (distance <= RADIUS_KM) {
                distances.put(dealer, distance);
                found.add(dealer);
            }
        }
        if (found.isEmpty()) {
            return NOTHING_FOUND;
        }
        Collections.sort(found, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return Double.compare(distances.get(a), distances.get(b));
            }
        });
        StringBuilder body = new StringBuilder();
        for (String[] dealer : found) {
            String[] row = dealer.clone();
            row[18] = String.format(java.util.Locale.ROOT, "%.2f", distances.get(dealer));
            body.append(String.join(";", row)).append('\n');
        }
        return body.toString();
    }

    private static boolean hasApp(String apps, String app) {
        for (String id : apps.split(",")) {
            if (id.equals(app)) {
                return true;
            }
        }
        return false;
    }

    /** Great-circle distance (haversine). */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2.0d * EARTH_RADIUS_KM * Math.asin(Math.min(1.0d, Math.sqrt(a)));
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> values = new HashMap<>();
        if (rawQuery == null) {
            return values;
        }
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                values.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
