/*
 * The stand-in school server's state, in memory: tables of JSON rows loaded from the seed file
 * seed.json in this package, the tokens of logged-in users, stored
 * files, new ids, dates in the app's "yyyy-MM-dd HH:mm:ss" form, and the paging of lists.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

public class School {
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, JsonObject> tokens = new HashMap<>();
    /** Seed rows use ids below this. */
    private final AtomicLong ids = new AtomicLong(100000);
    private final Path fileDir;

    School() {
        try {
            fileDir = Files.createTempDirectory("schoolserver");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        load("seed.json");
    }

    /** Adds the arrays of the seed file in this package to the tables of the same names. */
    private void load(String resource) {
        try (InputStream in = School.class.getResourceAsStream(resource)) {
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
                for (JsonElement row : entry.getValue().getAsJsonArray()) {
                    table(entry.getKey()).add(row.getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The live rows of a table (created empty on first use). */
    public List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The first row of a table whose field has the value's text, or null. */
    public JsonObject find(String table, String field, Object value) {
        for (JsonObject row : table(table)) {
            if (row.has(field) && row.get(field).getAsString().equals(String.valueOf(value))) {
                return row;
            }
        }
        return null;
    }

    public long nextId() {
        return ids.getAndIncrement();
    }

    public static String format(Date date) {
        return new SimpleDateFormat(DATE_FORMAT).format(date);
    }

    public static String now() {
        return format(new Date());
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Issues a fresh token for a user row. */
    public String issueToken(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return token;
    }

    public void dropToken(String token) {
        tokens.remove(token);
    }

    public JsonObject userByToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** Stores a file; returns the path, relative to the server's root, that serves it. */
    public String storeFile(String name, byte[] data) {
        String relative = "upload/" + nextId() + "/" + name.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
        try {
            Path file = fileDir.resolve(relative);
            Files.createDirectories(file.getParent());
            Files.write(file, data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return relative;
    }

    /** The stored file at a relative path, or null. */
    public Path file(String relative) {
        Path file = fileDir.resolve(relative).normalize();
        return file.startsWith(fileDir) && Files.isRegularFile(file) ? file : null;
    }

    /**
     * A list answer: the rows newest first (createDate, then id), only those whose statField
     * equals the call's parameter of that name when given, strictly after firstRowTime/beginDate
     * and strictly before lastRowTime/endDate, then rows beginRow to endRow (1-based, inclusive).
     */
    public static JsonArray page(Call call, List<JsonObject> rows, String statField, String idField) {
        String stat = call.param(statField);
        String after = call.param("firstRowTime") != null ? call.param("firstRowTime") : call.param("beginDate");
        String before = call.param("lastRowTime") != null ? call.param("lastRowTime") : call.param("endDate");
        List<JsonObject> chosen = rows.stream()
                .filter(row -> stat == null || stat.equals(text(row, statField)))
                .filter(row -> after == null || text(row, "createDate").compareTo(after) > 0)
                .filter(row -> before == null || text(row, "createDate").compareTo(before) < 0)
                .sorted(Comparator.comparing((JsonObject row) -> text(row, "createDate"))
                        .thenComparing(row -> row.get(idField).getAsLong()).reversed())
                .collect(Collectors.toList());
        long begin = call.longParam("beginRow", 1);
        long end = call.longParam("endRow", chosen.size());
        JsonArray page = new JsonArray();
        for (long i = Math.max(begin, 1); i <= Math.min(end, chosen.size()); i++) {
            page.add(chosen.get((int) i - 1));
        }
        return page;
    }

    private static String text(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
