package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * The stand-in's state: a fresh in-memory copy of data.json per start, plus what only lives while
 * it runs (refresh tokens, uploaded files). Every change stamps the item with the next value of one
 * global version counter, so "version greater than N" works for every sync path; deletes keep the
 * item as a tombstone with status "d". Keys starting with "_" are server-side only and never sent.
 */
final class Store {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    final JsonObject root;
    final Path dir;
    final byte[] jwtKey = new byte[32];
    final Map<String, int[]> refreshTokens = new HashMap<>(); // token -> {userId, expiresAtSeconds}
    final Map<String, byte[]> uploads = new HashMap<>();
    private int version;

    Store(Path dataFile) throws IOException {
        root = JsonParser.parseString(Files.readString(dataFile, StandardCharsets.UTF_8)).getAsJsonObject();
        dir = dataFile.toAbsolutePath().getParent();
        version = maxVersion(root);
        new SecureRandom().nextBytes(jwtKey);
    }

    private static int maxVersion(JsonElement e) {
        int max = 0;
        if (e.isJsonObject()) {
            for (Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                if (en.getKey().equals("version") && en.getValue().isJsonPrimitive()) {
                    max = Math.max(max, en.getValue().getAsInt());
                } else {
                    max = Math.max(max, maxVersion(en.getValue()));
                }
            }
        } else if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) max = Math.max(max, maxVersion(x));
        }
        return max;
    }

    /** Stamps the item as changed now; the next sync with an older version returns it. */
    void touch(JsonObject o) {
        o.addProperty("version", ++version);
    }

    void delete(JsonObject o) {
        o.addProperty("status", "d");
        touch(o);
    }

    /** Adds a new item with the next free id to the array and stamps it. */
    JsonObject insert(JsonArray a, JsonObject o) {
        o.addProperty("id", newId(a));
        if (!o.has("status")) o.addProperty("status", "");
        touch(o);
        a.add(o);
        return o;
    }

    // ---- lookups ----

    JsonObject conference(String slug) {
        return slug == null ? null : obj(root.getAsJsonObject("conferences"), slug);
    }

    JsonObject group(String guidOrCode) {
        if (guidOrCode == null) return null;
        String g = guidOrCode.replace("-", "");
        for (JsonObject grp : objects(arr(root, "groups"))) {
            if (s(grp, "guid").replace("-", "").equals(g) || contains(arr(grp, "codes"), guidOrCode)) return grp;
        }
        return null;
    }

    /** The group a conference belongs to (the first one listing it). */
    JsonObject groupOf(String slug) {
        for (JsonObject grp : objects(arr(root, "groups"))) if (contains(arr(grp, "conferences"), slug)) return grp;
        return null;
    }

    /** Conference used by the routes whose path carries no slug: the first one of the first group. */
    String defaultSlug() {
        return arr(objects(arr(root, "groups")).iterator().next(), "conferences").get(0).getAsString();
    }

    JsonObject user(int id) {
        return byId(arr(root, "users"), id);
    }

    JsonObject userByLogin(String login) {
        for (JsonObject u : objects(arr(root, "users"))) {
            if (s(u, "email").equalsIgnoreCase(login) || (!s(u, "nick").isEmpty() && s(u, "nick").equalsIgnoreCase(login))) return u;
        }
        return null;
    }

    // ---- JSON helpers (lenient like org.json's opt* the app uses) ----

    static JsonObject obj(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** The array under the key, created empty when missing, so state can grow from nothing. */
    static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || !e.isJsonArray()) {
            JsonArray a = new JsonArray();
            o.add(k, a);
            return a;
        }
        return e.getAsJsonArray();
    }

    static Iterable<JsonObject> objects(JsonArray a) {
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        for (JsonElement e : a) if (e.isJsonObject()) list.add(e.getAsJsonObject());
        return list;
    }

    static JsonObject byId(JsonArray a, int id) {
        for (JsonObject o : objects(a)) if (i(o, "id") == id) return o;
        return null;
    }

    static int newId(JsonArray a) {
        int max = 0;
        for (JsonObject o : objects(a)) max = Math.max(max, i(o, "id"));
        return max + 1;
    }

    static boolean contains(JsonArray a, Object value) {
        for (JsonElement e : a) {
            if (e.isJsonPrimitive() && e.getAsString().equals(String.valueOf(value))) return true;
        }
        return false;
    }

    static void remove(JsonArray a, Object value) {
        for (int k = a.size() - 1; k >= 0; k--) {
            if (a.get(k).isJsonPrimitive() && a.get(k).getAsString().equals(String.valueOf(value))) a.remove(k);
        }
    }

    static boolean deleted(JsonObject o) {
        return "d".equals(s(o, "status"));
    }

    static int i(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || !e.isJsonPrimitive()) return 0;
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean() ? 1 : 0;
        try {
            return (int) Double.parseDouble(p.getAsString().trim());
        } catch (NumberFormatException x) {
            return 0;
        }
    }

    static double d(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        try {
            return e != null && e.isJsonPrimitive() ? Double.parseDouble(e.getAsString().trim()) : 0;
        } catch (NumberFormatException x) {
            return 0;
        }
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean b(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || !e.isJsonPrimitive()) return false;
        String v = e.getAsString();
        return v.equalsIgnoreCase("true") || (!v.isEmpty() && !v.equals("0") && !v.equalsIgnoreCase("false") && Character.isDigit(v.charAt(0)));
    }

    /** A JSON array of ints from a real array or from its text form ("[42]"), as the app sends both. */
    static JsonArray ints(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        JsonArray out = new JsonArray();
        if (e == null || e.isJsonNull()) return out;
        try {
            if (e.isJsonPrimitive()) e = JsonParser.parseString(e.getAsString());
        } catch (RuntimeException x) {
            return out;
        }
        for (JsonElement x : e.isJsonArray() ? e.getAsJsonArray() : java.util.List.of(e)) {
            try {
                out.add(x.getAsInt());
            } catch (RuntimeException ignored) {
                // not a number: skipped
            }
        }
        return out;
    }

    /** Copy for the wire: drops the server-side "_" keys. */
    static JsonObject pub(JsonObject o) {
        JsonObject copy = new JsonObject();
        for (Entry<String, JsonElement> en : o.entrySet()) {
            if (!en.getKey().startsWith("_")) copy.add(en.getKey(), en.getValue().deepCopy());
        }
        return copy;
    }

    static JsonObject json(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < keyValues.length; k += 2) o.add((String) keyValues[k], GSON.toJsonTree(keyValues[k + 1]));
        return o;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
