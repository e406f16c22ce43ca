// Stand-in of the Cyberix platform: the MACO meter-reading REST server, on localhost, serving the records of a JSON file.
package org.cyberix.maco;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cyberix.commons.utils.ParamBean;

/**
 * Answers POST {any prefix}/elecMeterReadingHeader/list and .../elecMeterReadingDetail/list with
 * {"total":n,"data":[...]}: the records of the data file's array of that name that match every filter
 * ({"key": dotted path, "operation": "=" or "#" (not equal), "value": ...}), at most "limit" of them.
 * Checks HTTP Basic auth against the settings maco.login and maco.passWord.
 */
public class MacoServer {

    private static final Pattern LIST = Pattern.compile(".*/(elecMeterReading(?:Header|Detail))/list");

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("MACO stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the server on 127.0.0.1 (port 0: any free port, see getAddress().getPort()); stop it with stop(0). */
    public static HttpServer start(int port, Path dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange, dataFile);
            } catch (RuntimeException | IOException e) {
                send(exchange, 500, String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Path dataFile) throws IOException {
        ParamBean param = ParamBean.getInstance();
        String auth = "Basic " + Base64.getEncoder().encodeToString((param.getProperty("maco.login", "api.user") + ":"
                + param.getProperty("maco.passWord", "PASSWORD_PLACEHOLDER")).getBytes(StandardCharsets.UTF_8));
        Matcher list = LIST.matcher(exchange.getRequestURI().getPath());
        if (!auth.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, "Unauthorized");
        } else if (!"POST".equals(exchange.getRequestMethod()) || !list.matches()) {
            send(exchange, 404, "Not found");
        } else {
            JsonObject request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonArray records = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject().getAsJsonArray(list.group(1));
            int limit = request.has("limit") ? request.get("limit").getAsInt() : Integer.MAX_VALUE;
            JsonArray data = new JsonArray();
            int total = 0;
            for (JsonElement record : records == null ? new JsonArray() : records) {
                if (matches(record, request.getAsJsonArray("filters")) && total++ < limit) {
                    data.add(record);
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("total", total);
            result.add("data", data);
            send(exchange, 200, result.toString());
        }
    }

    private static boolean matches(JsonElement record, JsonArray filters) {
        for (JsonElement f : filters == null ? new JsonArray() : filters) {
            JsonObject filter = f.getAsJsonObject();
            JsonElement actual = record;
            for (String key : filter.get("key").getAsString().split("\\.")) {
                actual = actual != null && actual.isJsonObject() ? actual.getAsJsonObject().get(key) : null;
            }
            if (same(actual, filter.get("value")) == "#".equals(filter.get("operation").getAsString())) {
                return false;
            }
        }
        return true;
    }

    private static boolean same(JsonElement actual, JsonElement value) {
        boolean actualNull = actual == null || actual.isJsonNull(), valueNull = value == null || value.isJsonNull();
        if (actualNull || valueNull) {
            return actualNull && valueNull;
        }
        if (!actual.isJsonPrimitive() || !value.isJsonPrimitive()) {
            return actual.equals(value);
        }
        try {
            return new BigDecimal(actual.getAsString()).compareTo(new BigDecimal(value.getAsString())) == 0;
        } catch (NumberFormatException e) {
            return actual.getAsString().equals(value.getAsString());
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
