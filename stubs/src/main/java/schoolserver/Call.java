/*
 * One request to the stand-in school server: its parameters from the query string and the body
 * (multipart/form-data with UTF-8 text parts, urlencoded form, or a JSON object), its uploaded
 * files, the caller behind its token, and the answers in the app's {"resultCode","resultMsg"} form.
 */
package schoolserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import org.apache.commons.fileupload.MultipartStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Call {
    /** An uploaded file part. */
    public static class Part {
        public String name;
        public String fileName;
        public byte[] data;
    }

    private static final Pattern DISPOSITION_FIELD = Pattern.compile("(name|filename)=\"([^\"]*)\"");

    private final School school;
    private final Map<String, List<String>> params = new LinkedHashMap<>();
    private final List<Part> files = new ArrayList<>();
    private final JsonObject user;

    Call(HttpExchange exchange, School school) throws IOException {
        this.school = school;
        addEncoded(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && body.length > 0) {
            if (type.startsWith("multipart/form-data")) {
                addMultipart(body, type);
            } else if (type.startsWith("application/json")) {
                addJson(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
            } else {
                addEncoded(new String(body, StandardCharsets.UTF_8));
            }
        }
        user = school.userByToken(param("token"));
    }

    private void add(String name, String value) {
        params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    private void addEncoded(String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            add(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private void addJson(JsonObject json) {
        for (Map.Entry<String, JsonElement> member : json.entrySet()) {
            JsonElement value = member.getValue();
            if (value.isJsonArray()) {
                value.getAsJsonArray().forEach(item -> add(member.getKey(), text(item)));
            } else if (!value.isJsonNull()) {
                add(member.getKey(), text(value));
            }
        }
    }

    private static String text(JsonElement value) {
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private void addMultipart(byte[] body, String type) throws IOException {
        String boundary = type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        MultipartStream stream = new MultipartStream(new ByteArrayInputStream(body),
                boundary.getBytes(StandardCharsets.ISO_8859_1), 4096, null);
        stream.setHeaderEncoding("UTF-8");
        boolean more = stream.skipPreamble();
        while (more) {
            Matcher field = DISPOSITION_FIELD.matcher(stream.readHeaders());
            String name = null;
            String fileName = null;
            while (field.find()) {
                if (field.group(1).equals("name")) {
                    name = field.group(2);
                } else {
                    fileName = field.group(2);
                }
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            stream.readBodyData(data);
            if (fileName == null) {
                add(name, data.toString(StandardCharsets.UTF_8));
            } else {
                Part part = new Part();
                part.name = name;
                part.fileName = fileName;
                part.data = data.toByteArray();
                files.add(part);
            }
            more = stream.readBoundary();
        }
    }

    /** The first value of a parameter, or null. */
    public String param(String name) {
        List<String> values = params.get(name);
        return values == null ? null : values.get(0);
    }

    /** Every value of a parameter (empty when absent). */
    public List<String> params(String name) {
        return params.getOrDefault(name, new ArrayList<>());
    }

    public long longParam(String name, long absent) {
        String value = param(name);
        return value == null || value.isEmpty() ? absent : Long.parseLong(value);
    }

    public List<Part> files() {
        return files;
    }

    /** The user row behind the request's token, or null. */
    public JsonObject user() {
        return user;
    }

    public School school() {
        return school;
    }

    /** A success answer; add the payload's fields to it. */
    public JsonObject ok() {
        return result(200, "Success");
    }

    /** A success answer carrying one field. */
    public JsonObject ok(String field, JsonElement value) {
        JsonObject reply = ok();
        reply.add(field, value);
        return reply;
    }

    public JsonObject result(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("resultCode", code);
        reply.addProperty("resultMsg", message);
        return reply;
    }
}
