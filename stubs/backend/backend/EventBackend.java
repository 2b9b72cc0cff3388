/*
 * Stand-in for the event's backend server, written for this project. It serves the event described
 * by the JSON data file it is given (see ../event.json) to the app over HTTP on 127.0.0.1: the API
 * the app's ApiService posts to under /v1/<lastSegment>, the images under /img/<name>.png (read from
 * the img folder next to the data file) and the survey page the survey link names. Every "${base}"
 * in the data file is replaced with this server's own http://127.0.0.1:<port> when it is loaded.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public class EventBackend {

    private static final List<String> SEGMENTS = List.of("get_token", "agendas", "agenda",
            "agenda_por_dia", "ponentes", "ponente_chats", "ponentesPonencia", "patrocinadores",
            "encuesta", "info", "banners", "salas", "responses", "enviar_quest");

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final String host;
    private final JsonObject event;
    private final Path imageDir;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    /** Questions accepted by enviar_quest, each with titulo, pregunta, sala_id and sala_nombre. */
    public final List<Map<String, String>> questions = Collections.synchronizedList(new ArrayList<>());

    public static EventBackend start(Path dataFile) throws IOException {
        return new EventBackend(dataFile);
    }

    private EventBackend(Path dataFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        String text = Files.readString(dataFile, StandardCharsets.UTF_8).replace("${base}", host);
        event = JsonParser.parseString(text).getAsJsonObject();
        imageDir = dataFile.toAbsolutePath().getParent().resolve("img");
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return host + "/v1";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/v1/")) {
                api(exchange, path.substring("/v1/".length()));
            } else if (path.matches("/img/[A-Za-z0-9_-]+\\.png") && Files.isRegularFile(imageDir.resolve(path.substring(5)))) {
                Path image = imageDir.resolve(path.substring(5));
                String modified = DateTimeFormatter.RFC_1123_DATE_TIME.format(
                        Files.getLastModifiedTime(image).toInstant().atOffset(ZoneOffset.UTC));
                exchange.getResponseHeaders().set("Last-Modified", modified);
                send(exchange, 200, "image/png", Files.readAllBytes(image));
            } else if (path.equals(URI.create(survey().get("link").getAsString()).getPath())) {
                send(exchange, 200, "text/html; charset=utf-8", surveyPage().getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", "No encontrado".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private void api(HttpExchange exchange, String segment) throws IOException {
        if (!SEGMENTS.contains(segment)) {
            reply(exchange, 404, result(true, false, "Operación desconocida: " + segment));
            return;
        }
        Map<String, String> form = readForm(exchange);
        if (segment.equals("get_token")) {
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            JsonObject entry = new JsonObject();
            entry.addProperty("token", token);
            reply(exchange, 200, data(List.of(entry)));
            return;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !tokens.contains(auth)) {
            reply(exchange, 401, result(true, false, "Token no válido"));
            return;
        }
        String id = form.get("id");
        switch (segment) {
            case "agendas":
                reply(exchange, 200, data(list("agendas", e -> true)));
                break;
            case "agenda":
                reply(exchange, 200, data(list("ponencias", c -> field(c, "agenda_id").equals(id))));
                break;
            case "agenda_por_dia":
                reply(exchange, 200, data(list("ponencias", c -> field(c, "agenda_id").equals(id)
                        && field(c, "dia_id").equals(form.get("dia_id")))));
                break;
            case "ponentes":
                reply(exchange, 200, data(list("ponentes", e -> true)));
                break;
            case "ponente_chats":
                reply(exchange, 200, data(list("ponencias", c -> speakerIds(c).contains(id))));
                break;
            case "ponentesPonencia":
                List<String> ids = new ArrayList<>();
                for (JsonObject chat : list("ponencias", c -> field(c, "id").equals(id))) {
                    ids.addAll(speakerIds(chat));
                }
                reply(exchange, 200, data(list("ponentes", s -> ids.contains(field(s, "id")))));
                break;
            case "patrocinadores":
                reply(exchange, 200, data(list("patrocinadores", e -> true)));
                break;
            case "banners":
                reply(exchange, 200, data(list("banners", e -> true)));
                break;
            case "salas":
                reply(exchange, 200, data(list("salas", e -> true)));
                break;
            case "responses":
                reply(exchange, 200, data(list("respuestas", e -> true)));
                break;
            case "info":
                reply(exchange, 200, data(list("info", e -> true)));
                break;
            case "encuesta":
                JsonObject link = new JsonObject();
                link.add("link", survey().get("link"));
                reply(exchange, 200, data(List.of(link)));
                break;
            default: // enviar_quest
                if (captchaRight(form.get("pid"), form.get("pres"))) {
                    Map<String, String> question = new LinkedHashMap<>();
                    for (String key : List.of("titulo", "pregunta", "sala_id", "sala_nombre")) {
                        question.put(key, form.get(key));
                    }
                    questions.add(question);
                    reply(exchange, 200, result(false, true, "Pregunta enviada"));
                } else {
                    reply(exchange, 422, result(true, false, "Respuesta de seguridad incorrecta"));
                }
        }
    }

    /** True if answer, trimmed and ignoring case, is one of the answers of captcha pid. */
    private boolean captchaRight(String pid, String answer) {
        if (answer == null) {
            return false;
        }
        for (JsonObject captcha : list("captchas", c -> field(c, "id").equals(pid))) {
            for (JsonElement right : captcha.getAsJsonArray("respuestas")) {
                if (right.getAsString().trim().equalsIgnoreCase(answer.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    private JsonObject survey() {
        return event.getAsJsonObject("encuesta");
    }

    private String surveyPage() {
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html lang=\"es\"><head><meta charset=\"utf-8\"><title>")
                .append(survey().get("titulo").getAsString()).append("</title></head><body><h1>")
                .append(survey().get("titulo").getAsString()).append("</h1><ol>");
        for (JsonElement question : survey().getAsJsonArray("preguntas")) {
            page.append("<li>").append(question.getAsString()).append("</li>");
        }
        return page.append("</ol></body></html>").toString();
    }

    /** The entries of the data file's list key that match the filter. */
    private List<JsonObject> list(String key, Predicate<JsonObject> filter) {
        List<JsonObject> entries = new ArrayList<>();
        for (JsonElement e : event.getAsJsonArray(key)) {
            if (filter.test(e.getAsJsonObject())) {
                entries.add(e.getAsJsonObject());
            }
        }
        return entries;
    }

    /** A string field of an entry, "" when absent. */
    private static String field(JsonObject entry, String name) {
        return entry.has(name) ? entry.get(name).getAsString() : "";
    }

    /** The speakers of a chat, held in its ponente_id as comma-separated ids. */
    private static List<String> speakerIds(JsonObject chat) {
        return Arrays.asList(field(chat, "ponente_id").split(","));
    }

    private static JsonObject data(List<JsonObject> entries) {
        JsonArray array = new JsonArray();
        entries.forEach(array::add);
        JsonObject reply = new JsonObject();
        reply.add("data", array);
        return reply;
    }

    private static JsonObject result(boolean error, boolean data, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", error);
        reply.addProperty("data", data);
        reply.addProperty("message", message);
        return reply;
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int status, JsonObject body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}
