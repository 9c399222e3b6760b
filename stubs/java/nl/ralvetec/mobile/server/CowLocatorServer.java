/*
 * Stand-in for the server behind CowLocatorUrls, which can't be had: a small HTTP server on this
 * machine answering the animal list, the barn layout and the position requests from a data file
 * (stubs/barn.json), in the envelope that BaseData reads. The positioning system behind it is a
 * device: its positions are the tracks in the data file.
 */
package nl.ralvetec.mobile.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Serves JSON built from the parsed data file over an HTTP server bound to a free loopback port,
 * with respond handling one request at a time: the result of answer goes out as data with success
 * true, or a RuntimeException gives success false and its message, with status 200 either way.
 * Creating a position request stores the user's animal ids at step 0 and answers at once; each
 * list call then advances that step, and positions takes each track's point at step modulo its
 * length, so tracks repeat. Listing or removing before a create, or after an end, fails with a
 * message.
 */
public class CowLocatorServer {

    private static final String SVC = "/cowlocator.service/cowlocator.svc";

    private final JsonObject mData;
    private final HttpServer mServer;
    /** The position request of each user: the requested animal ids and the step along the tracks. */
    private final java.util.Map<Integer, Request> mRequests = new HashMap<>();

    private static class Request {
        final Set<Integer> AnimalIds = new LinkedHashSet<>();
        int Step;
    }

    /** Starts serving the data file on a free loopback port. */
    public CowLocatorServer(File dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile.toPath())) {
            mData = JsonParser.parseReader(reader).getAsJsonObject();
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                respond(exchange);
            }
        });
        mServer.start();
    }

    /** The address that _IPADDRESS_ stands for. */
    public String getAddress() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private synchronized void respond(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            answer.add("data", answer(exchange.getRequestURI().getPath(), body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject()));
            answer.addProperty("success", true);
        } catch (RuntimeException e) {
            answer.addProperty("success", false);
            answer.addProperty("message", e.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement answer(String path, JsonObject body) {
        switch (path) {
            case "/common.service/user.svc/animals":
                JsonArray animals = new JsonArray();
                for (JsonElement item : mData.getAsJsonArray("animals")) {
                    JsonObject animal = new JsonObject();
                    animal.add("id", item.getAsJsonObject().get("id"));
                    animal.add("un", item.getAsJsonObject().get("un"));
                    animals.add(animal);
                }
                return animals;
            case SVC + "/cowlocation/list":
                JsonObject layout = new JsonObject();
                for (String key : new String[] {"dimensions", "walls", "fences", "cubicles", "feedareas", "robots"}) {
                    layout.add(key, mData.get(key));
                }
                return layout;
            case SVC + "/cow/request/create":
                Request created = new Request();
                for (JsonElement item : body.getAsJsonArray("animals")) {
                    created.AnimalIds.add(item.getAsJsonObject().get("aniid").getAsInt());
                }
                mRequests.put(body.get("userid").getAsInt(), created);
                return positions(body.get("userid").getAsInt());
            case SVC + "/cow/list":
                request(body.get("userid").getAsInt()).Step++;
                return positions(body.get("userid").getAsInt());
            case SVC + "/cow/request/remove":
                for (JsonElement item : body.getAsJsonArray("aniid")) {
                    request(body.get("userid").getAsInt()).AnimalIds.remove(item.getAsInt());
                }
                return null;
            default:
                if (path.startsWith(SVC + "/cow/request/end/")) {
                    mRequests.remove(Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)));
                    return null;
                }
                throw new IllegalArgumentException("Unknown service " + path);
        }
    }

    private Request request(int userId) {
        Request request = mRequests.get(userId);
        if (request == null) {
            throw new IllegalStateException("No position request for user " + userId);
        }
        return request;
    }

    /** The current positions of the user's requested animals and of the user's receiver. */
    private JsonObject positions(int userId) {
        Request request = request(userId);
        JsonArray animals = new JsonArray();
        for (JsonElement item : mData.getAsJsonArray("animals")) {
            JsonObject animal = item.getAsJsonObject();
            if (request.AnimalIds.contains(animal.get("id").getAsInt())) {
                JsonArray point = step(animal.getAsJsonArray("track"), request.Step);
                JsonObject position = position(animal.get("id").getAsInt(), point);
                position.add("aniusernumber", animal.get("un"));
                position.add("state", point.get(2));
                animals.add(position);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("animals", animals);
        answer.add("user", position(userId, step(mData.getAsJsonObject("user").getAsJsonArray("track"), request.Step)));
        return answer;
    }

    private static JsonArray step(JsonArray track, int step) {
        return track.get(step % track.size()).getAsJsonArray();
    }

    private static JsonObject position(int id, JsonArray point) {
        JsonObject position = new JsonObject();
        position.addProperty("id", id);
        position.add("x", point.get(0));
        position.add("y", point.get(1));
        return position;
    }
}
