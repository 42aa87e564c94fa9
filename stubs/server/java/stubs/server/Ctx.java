package stubs.server;

import static stubs.server.Store.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One request as the handlers see it: the path after /api/1 split into flags (secured, admin,
 * user), the slug segment and the rest; the captured numbers; the body (JSON or multipart text
 * fields, both in {@link #body}); uploaded files; and the caller resolved from the bearer token.
 */
final class Ctx {
    /** An answer other than 200: a status and a JSON body. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final JsonObject body;

        ApiError(int status, JsonObject body) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    /** A business error in the {"errors":[{code,field,message}]} shape the app parses. */
    static ApiError error(int status, int code, String field, String message) {
        JsonArray errors = new JsonArray();
        errors.add(json("code", code, "field", field, "message", message));
        JsonObject body = new JsonObject();
        body.add("errors", errors);
        body.addProperty("message", message);
        return new ApiError(status, body);
    }

    static ApiError fail(int code, String field, String message) {
        return error(400, code, field, message);
    }

    /** 401 the way the token layer answers: the app refreshes on "Expired", logs out on "Invalid". */
    static ApiError unauthorized(String message) {
        return new ApiError(401, json("code", 401, "message", message));
    }

    record Upload(String filename, String contentType, byte[] data) {}

    final Store store;
    final HttpExchange ex;
    final String method;
    boolean secured, admin, userScope;
    String slug;
    List<String> rest = new ArrayList<>();
    final List<Integer> nums = new ArrayList<>();
    JsonObject body = new JsonObject();
    final Map<String, Upload> files = new HashMap<>();
    JsonObject user;
    String tokenError;

    Ctx(Store store, HttpExchange ex) throws IOException {
        this.store = store;
        this.ex = ex;
        this.method = ex.getRequestMethod();
        // the query (?lang=..&d=1&uuid=.., sometimes with the JSON body appended) is not needed:
        // content is not localized here and bodies are read from the request body
        readBody();
    }

    private void readBody() throws IOException {
        byte[] raw = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            int at = type.indexOf("boundary=");
            if (at >= 0) parseMultipart(raw, type.substring(at + 9).replace("\"", "").split(";")[0].trim());
            return;
        }
        try {
            JsonElement e = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
            if (e.isJsonObject()) body = e.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // empty or not JSON: treated as {} like the app treats such replies
        }
    }

    /** multipart/form-data: text parts go into body, parts with a filename into files. */
    private void parseMultipart(byte[] raw, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(raw, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int headerEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(raw, delim, start);
            if (headerEnd < 0 || next < 0) break;
            String headers = new String(raw, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(raw, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            String name = headerParam(headers, "name");
            String filename = headerParam(headers, "filename");
            if (name != null) {
                if (filename != null) {
                    String ct = "application/octet-stream";
                    for (String line : headers.split("\r\n")) {
                        if (line.toLowerCase().startsWith("content-type:")) ct = line.substring(13).trim();
                    }
                    files.put(name, new Upload(filename, ct, data));
                } else {
                    body.addProperty(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String param) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) continue;
            for (String p : line.split(";")) {
                p = p.trim();
                if (p.startsWith(param + "=")) return p.substring(param.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int k = from; k <= hay.length - needle.length; k++) {
            for (int j = 0; j < needle.length; j++) if (hay[k + j] != needle[j]) continue outer;
            return k;
        }
        return -1;
    }

    // ---- what handlers ask for ----

    int num(int index) {
        return nums.get(index);
    }

    String str(String key) {
        return s(body, key).trim();
    }

    JsonObject requireUser() {
        if (user == null) throw unauthorized(tokenError != null ? tokenError : "JWT Token not found");
        return user;
    }

    boolean isAdmin() {
        String role = s(user, "role");
        return user != null && (role.equals("ROLE_BACKEND") || role.equals("ROLE_SUPER_ADMIN") || b(user, "admin"));
    }

    JsonObject requireAdmin() {
        requireUser();
        if (!isAdmin()) throw fail(903, "role", "Access denied");
        return user;
    }

    /**
     * The conference of this path (the default one for slug-less paths). A conference whose
     * listing says security_mode != 0 answers only to a logged-in caller.
     */
    JsonObject conf() {
        // ChatRepository.deleteMessage puts a numeric user id where the slug goes: read it as no slug
        if (slug != null && store.conference(slug) == null && slug.matches("\\d+")) slug = null;
        JsonObject c = store.conference(slug == null ? store.defaultSlug() : slug);
        if (c == null) throw error(404, 901, "slug", "Unknown event");
        if (i(obj(c, "listing"), "security_mode") != 0) requireUser();
        return c;
    }

    String confSlug() {
        return slug == null ? store.defaultSlug() : slug;
    }

    int userId() {
        return user == null ? 0 : i(user, "id");
    }

    /** Ids of the caller's user groups in this conference, narrowed by the "groups" the body names. */
    JsonArray allowedGroups(JsonObject conf) {
        JsonArray mine = new JsonArray();
        if (user == null) return mine;
        JsonArray asked = body.has("groups") ? ints(body, "groups") : null;
        for (JsonObject g : objects(arr(conf, "userGroups"))) {
            if (contains(arr(g, "members"), userId()) && (asked == null || contains(asked, i(g, "id")))) mine.add(i(g, "id"));
        }
        return mine;
    }

    /** An item with groupIds is shown only to members of one of those groups. */
    boolean visible(JsonObject item, JsonArray allowed) {
        JsonElement g = item.get("groupIds");
        if (g == null || !g.isJsonArray() || g.getAsJsonArray().size() == 0) return true;
        for (JsonElement id : g.getAsJsonArray()) if (contains(allowed, id.getAsInt())) return true;
        return false;
    }

    /** Items of a collection changed after version v (tombstones included) that the caller may see. */
    JsonArray since(JsonObject conf, String key, int v) {
        JsonArray allowed = allowedGroups(conf);
        JsonArray out = new JsonArray();
        for (JsonObject o : objects(arr(conf, key))) {
            if (i(o, "version") > v && visible(o, allowed)) out.add(pub(o));
        }
        return out;
    }
}
