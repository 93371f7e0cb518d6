package webservices;

import android.location.Location;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for Google's Maps web services (Places nearby search, Places autocomplete and
 * Directions), which can't be reached here: a small HTTP server on 127.0.0.1 that answers the
 * paths the app calls, computed from the place data in stubs/places.tsv. The key is not checked.
 */
public final class MapsWebServices {

    /** One line of stubs/places.tsv. */
    static final class Place {
        final String name, address;
        final List<String> types;
        final double latitude, longitude;

        Place(String[] fields) {
            name = fields[0];
            address = fields[1];
            types = Arrays.asList(fields[2].split(","));
            latitude = Double.parseDouble(fields[3]);
            longitude = Double.parseDouble(fields[4]);
        }

        float distanceTo(double lat, double lng) {
            float[] result = new float[1];
            Location.distanceBetween(latitude, longitude, lat, lng, result);
            return result[0];
        }
    }

    private static List<Place> places;
    private static String baseUrl;

    private MapsWebServices() {
    }

    static synchronized List<Place> places() throws IOException {
        if (places == null) {
            places = new ArrayList<>();
            for (String line : Files.readAllLines(Paths.get("stubs/places.tsv"), StandardCharsets.UTF_8)) {
                if (!line.startsWith("#") && !line.isEmpty()) places.add(new Place(line.split("\t")));
            }
        }
        return places;
    }

    /** Starts the server once and returns its base address, e.g. http://127.0.0.1:40123. */
    public static synchronized String start() throws IOException {
        if (baseUrl == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            serve(server, "/maps/api/place/nearbysearch/json", MapsWebServices::nearbySearch);
            serve(server, "/maps/api/place/autocomplete/json", MapsWebServices::autocomplete);
            serve(server, "/maps/api/directions/json", MapsWebServices::directions);
            server.start();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        return baseUrl;
    }

    private interface Answer {
        JSONObject answer(Map<String, String> query) throws IOException, JSONException;
    }

    private static void serve(HttpServer server, String path, Answer answer) {
        server.createContext(path, exchange -> {
            byte[] body;
            try {
                body = answer.answer(query(exchange)).toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                throw new IOException(e);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static double[] point(String latLng) {
        String[] parts = latLng.split(",");
        return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    private static JSONObject withStatus(String key, JSONArray items) throws JSONException {
        // Gives only OK or ZERO_RESULTS; the real services also answer with statuses such as
        // INVALID_REQUEST or REQUEST_DENIED.
        return new JSONObject().put("status", items.length() > 0 ? "OK" : "ZERO_RESULTS").put(key, items);
    }

    /** The places of the asked type within the radius (metres) of the location. */
    private static JSONObject nearbySearch(Map<String, String> query) throws IOException, JSONException {
        double[] at = point(query.get("location"));
        double radius = Double.parseDouble(query.get("radius"));
        JSONArray results = new JSONArray();
        for (Place place : places()) {
            // A request without type matches nothing here, while the real nearby search then
            // returns places of any type; all matches also come in one answer, with no 20-result
            // pages or next_page_token.
            if (place.types.contains(query.get("type")) && place.distanceTo(at[0], at[1]) <= radius) {
                results.put(new JSONObject()
                        .put("name", place.name)
                        .put("vicinity", place.address)
                        .put("types", new JSONArray(place.types))
                        .put("geometry", new JSONObject().put("location",
                                new JSONObject().put("lat", place.latitude).put("lng", place.longitude))));
            }
        }
        return withStatus("results", results);
    }

    /** One prediction, "name, address", per place whose name or address holds the input. */
    private static JSONObject autocomplete(Map<String, String> query) throws IOException, JSONException {
        String input = query.get("input").toLowerCase(Locale.ROOT);
        JSONArray predictions = new JSONArray();
        for (Place place : places()) {
            if (place.name.toLowerCase(Locale.ROOT).contains(input) || place.address.toLowerCase(Locale.ROOT).contains(input)) {
                // Each prediction holds only description; real predictions also carry place_id,
                // terms and structured_formatting.
                predictions.put(new JSONObject().put("description", place.name + ", " + place.address));
            }
        }
        return withStatus("predictions", predictions);
    }

    /** One route: from the origin along its meridian to the destination's latitude, then east or west to it. */
    private static JSONObject directions(Map<String, String> query) throws JSONException {
        // Travel mode and every other parameter are ignored, unlike the real Directions service.
        double[] from = point(query.get("origin"));
        double[] to = point(query.get("destination"));
        String points = encode(new double[][]{from, {to[0], from[1]}, to});
        // The route has only overview_polyline; real Directions routes also carry legs, bounds and
        // summary.
        JSONArray routes = new JSONArray().put(new JSONObject().put("overview_polyline", new JSONObject().put("points", points)));
        return withStatus("routes", routes);
    }

    /** Google's encoded polyline format. */
    static String encode(double[][] points) {
        StringBuilder out = new StringBuilder();
        long previousLat = 0, previousLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5), lng = Math.round(point[1] * 1e5);
            encodeValue(lat - previousLat, out);
            encodeValue(lng - previousLng, out);
            previousLat = lat;
            previousLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}
