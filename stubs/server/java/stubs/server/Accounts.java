package stubs.server;

import static stubs.server.Ctx.fail;
import static stubs.server.Ctx.unauthorized;
import static stubs.server.Store.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Tokens, accounts and profiles, conference groups, codes and the app config: login_check,
 * token/refresh, user.json, user-with-tags, register, password reset and change, security codes,
 * push devices.
 */
final class Accounts {
    private Accounts() {}

    static final int REFRESH_TTL = 30 * 24 * 3600;
    static final SecureRandom RANDOM = new SecureRandom();

    static void routes(StubServer s) {
        s.post("login_check", Accounts::login);
        s.post("token/refresh", Accounts::refresh);
        s.get("conference-group.json", Accounts::conferenceGroup);
        s.post("check-general-password.json", Accounts::checkGeneralPassword);
        s.get("config/android.json", c -> json("config", pub(obj(c.conf(), "config"))));
        s.get("user.json", c -> json("user", userJson(c.requireUser())));
        s.post("user.json", Accounts::updateUser);
        s.get("#/user-with-tags.json", Accounts::userWithTags);
        s.post("change-public.json", Accounts::changePublic);
        s.post("forced-password-change.json", Accounts::forcedPasswordChange);
        s.post("push.json", Accounts::registerDevice);
        s.post("logout.json", Accounts::logout);
        s.post("register.json", Accounts::register);
        s.post("resend.json", Accounts::resend);
        s.get("activate/#", Accounts::activate);
        s.post("email/reset-password.json", Accounts::requestReset);
        s.post("sms/reset-password.json", Accounts::requestReset);
        s.post("reset-password.json", Accounts::resetPassword);
        s.post("check-security-code.json", Accounts::checkSecurityCode);
    }

    // ---- tokens: a signed JWT (HS256) that expires, and an opaque refresh token that rotates ----

    static int accessTtl() {
        return Integer.getInteger("stub.tokenTtl", 3600);
    }

    static String b64(byte[] b) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    static String sign(Store st, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(st.jwtKey, "HmacSHA256"));
        return b64(mac.doFinal(data.getBytes(StandardCharsets.US_ASCII)));
    }

    static JsonObject issueTokens(Store st, JsonObject u) throws Exception {
        long now = now();
        String head = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        JsonObject claims = json("iat", now, "exp", now + accessTtl(), "id", i(u, "id"), "username", s(u, "email"),
                "roles", new String[] {s(u, "role")});
        String payload = b64(GSON.toJson(claims).getBytes(StandardCharsets.UTF_8));
        String token = head + "." + payload + "." + sign(st, head + "." + payload);
        byte[] r = new byte[48];
        RANDOM.nextBytes(r);
        String refresh = b64(r);
        st.refreshTokens.put(refresh, new int[] {i(u, "id"), (int) (now + REFRESH_TTL)});
        return json("token", token, "refresh_token", refresh);
    }

    /** Resolves the bearer token; an empty "Bearer " (logged-out app) means no caller. */
    static void authenticate(Ctx c) throws Exception {
        String h = c.ex.getRequestHeaders().getFirst("Authorization");
        String token = h != null && h.startsWith("Bearer ") ? h.substring(7).trim() : "";
        if (token.isEmpty()) return;
        String[] p = token.split("\\.");
        if (p.length != 3 || !MessageDigest.isEqual(sign(c.store, p[0] + "." + p[1]).getBytes(), p[2].getBytes())) {
            c.tokenError = "Invalid JWT Token";
            return;
        }
        JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(p[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject u = c.store.user(i(claims, "id"));
        if (u == null) {
            c.tokenError = "Invalid JWT Token";
        } else if (claims.get("exp").getAsLong() <= now()) {
            c.tokenError = "Expired JWT Token";
        } else {
            c.user = u;
        }
    }

    static JsonObject login(Ctx c) throws Exception {
        // the app sends a username (no "@") as "<username>@eventapp.example"
        JsonObject u = c.store.userByLogin(c.str("username").replaceFirst("@eventapp\\.example$", ""));
        if (u == null || !s(u, "password").equals(s(c.body, "password"))) throw unauthorized("Bad credentials");
        if (s(u, "active").equals("false")) throw fail(903, "username", "This account is not activated yet");
        return issueTokens(c.store, u);
    }

    static JsonObject refresh(Ctx c) throws Exception {
        int[] r = c.store.refreshTokens.remove(c.str("refresh_token"));
        JsonObject u = r == null || r[1] < now() ? null : c.store.user(r[0]);
        if (u == null) throw unauthorized("Bad credentials");
        return issueTokens(c.store, u);
    }

    // ---- conference group, codes, config ----

    static JsonObject conferenceGroup(Ctx c) {
        JsonObject grp = c.store.group(c.slug);
        if (grp == null) {
            // 401 carrying 901: the app treats the group as empty / asks for the code again
            JsonObject e = Ctx.error(401, 901, "guid", "Conference group not found").body;
            e.addProperty("code", 401);
            throw new Ctx.ApiError(401, e);
        }
        JsonObject out = pub(obj(grp, "conference_group"));
        // a secured group lists its conferences only to a logged-in caller
        if (i(out, "security_mode") == 0 || c.user != null) {
            JsonArray list = new JsonArray();
            for (JsonElement slug : arr(grp, "conferences")) list.add(pub(obj(c.store.conference(slug.getAsString()), "listing")));
            out.add("conferences", list);
        }
        return json("conference_group", out);
    }

    static JsonObject checkGeneralPassword(Ctx c) {
        JsonObject conf = c.store.conference(c.slug);
        if (conf == null) throw Ctx.error(404, 901, "slug", "Unknown event");
        JsonObject listing = obj(conf, "listing");
        if (!s(listing, "endDate").isEmpty() && s(listing, "endDate").compareTo(java.time.LocalDate.now().toString()) < 0) {
            throw fail(1042, "password", "This event has ended");
        }
        if (!s(conf, "generalPassword").equals(c.str("password"))) throw Ctx.error(403, 1018, "password", "Incorrect code");
        return new JsonObject();
    }

    /** Login types 4/5: the code of the group (no slug) or of one conference; a match gives access. */
    static JsonObject checkSecurityCode(Ctx c) {
        JsonObject u = c.requireUser();
        JsonObject holder;
        String grantSlug = null;
        if (c.slug != null) {
            holder = c.store.conference(c.slug);
            grantSlug = c.slug;
        } else {
            holder = c.store.group(c.str("guid"));
        }
        if (holder == null || s(holder, "securityCode").isEmpty()) throw fail(1009, "code", "Access by code is not enabled");
        if (!s(holder, "securityCode").equalsIgnoreCase(c.str("code"))) throw fail(1018, "code", "Incorrect code");
        JsonArray mine = arr(u, "conferences");
        for (JsonElement slug : grantSlug != null ? single(grantSlug) : arr(holder, "conferences")) {
            if (!contains(mine, slug.getAsString())) mine.add(slug.getAsString());
        }
        c.store.touch(u);
        return new JsonObject();
    }

    private static JsonArray single(String s) {
        JsonArray a = new JsonArray();
        a.add(s);
        return a;
    }

    // ---- user views ----

    static final String[] PROFILE = {"nick", "contactEmail", "firstName", "lastName", "title", "company", "bio", "photo",
            "contactPhone", "socialFacebook", "socialTwitter", "socialLinkedin", "socialYouTube", "socialInstagram",
            "socialXing", "socialEndomondo", "link"};

    /** GET user.json: the account as UserApi.loadCurrentUser reads it. */
    static JsonObject userJson(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", i(u, "id"));
        for (String k : PROFILE) o.addProperty(k, s(u, k));
        for (String k : new String[] {"customType", "customType2", "customRegion", "registrationId"}) o.addProperty(k, s(u, k));
        o.addProperty("administratedByMM", b(u, "administratedByMM"));
        o.addProperty("changePassword", b(u, "changePassword"));
        return o;
    }

    static JsonArray groupsOf(Ctx c, JsonObject conf) {
        JsonArray out = new JsonArray();
        for (JsonObject g : objects(arr(conf, "userGroups"))) {
            if (contains(arr(g, "members"), c.userId())) out.add(json("id", i(g, "id"), "slug", s(g, "slug"), "name", s(g, "name")));
        }
        return out;
    }

    /**
     * user-with-tags: the user object is also decoded by kotlinx into UserKt, so every one of its
     * keys is present (null when unknown) and tags are strings.
     */
    static JsonObject userWithTags(Ctx c) {
        JsonObject conf = c.conf();
        JsonObject u = c.requireUser();
        JsonObject o = userJson(u);
        o.addProperty("admin", c.isAdmin());
        o.addProperty("role", s(u, "role"));
        o.addProperty("isPublic", b(u, "isPublic"));
        o.addProperty("emailNotifications", b(u, "emailNotifications"));
        o.addProperty("gamification_points", i(u, "gamification_points"));
        o.addProperty("registered", contains(arr(u, "conferences"), c.confSlug()));
        for (String k : new String[] {"hotel", "hotelRoom", "tableNumber"}) o.add(k, u.has(k) ? u.get(k) : com.google.gson.JsonNull.INSTANCE);
        JsonArray tags = new JsonArray();
        for (JsonElement t : arr(u, "tags")) tags.add(t.getAsString());
        o.add("tags", tags);
        o.add("blockedTerms", arr(u, "timeSlots").deepCopy());
        o.add("timeSlots", arr(u, "timeSlots").deepCopy());
        o.add("groups", groupsOf(c, conf));
        JsonObject out = json("user", o);
        out.add("tags", c.since(conf, "tags", c.num(0)));
        return out;
    }

    /** A conference participant as the "users" arrays of the sync endpoints carry it. */
    static JsonObject participant(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", i(u, "id"));
        for (String k : PROFILE) o.addProperty(k, s(u, k));
        o.addProperty("socialGoogle", s(u, "socialGoogle"));
        o.addProperty("vatId", s(u, "vatId"));
        o.addProperty("is_public", b(u, "isPublic"));
        o.addProperty("gamification_points", i(u, "gamification_points"));
        o.addProperty("checkedIn", i(u, "checkedIn"));
        o.add("tags", arr(u, "tags").deepCopy());
        o.addProperty("status", s(u, "status"));
        o.addProperty("version", i(u, "version"));
        return o;
    }

    /** Participants of the conference changed after version v. */
    static JsonArray users(Ctx c, int v) {
        JsonArray out = new JsonArray();
        for (JsonObject u : objects(arr(c.store.root, "users"))) {
            if (i(u, "version") > v && contains(arr(u, "conferences"), c.confSlug())) out.add(participant(u));
        }
        return out;
    }

    // ---- profile writes ----

    /**
     * POST user.json serves three callers: the multipart profile form (with an optional photo part,
     * "-1" removing the photo), the JSON password change {nick,current,new} and the JSON user update
     * of the business card / registration screens.
     */
    static JsonObject updateUser(Ctx c) {
        JsonObject u = c.requireUser();
        if (c.body.has("current") && c.body.has("new") && !c.str("new").isEmpty()) {
            if (!s(u, "password").equals(s(c.body, "current"))) throw fail(990, "current", "Wrong password");
            u.addProperty("password", s(c.body, "new"));
        }
        String nick = c.str("nick");
        if (!nick.isEmpty() && !nick.equalsIgnoreCase(s(u, "nick"))) {
            JsonObject other = c.store.userByLogin(nick);
            if (other != null && other != u) throw fail(953, "nick", "This nick is already used");
        }
        for (String k : PROFILE) {
            if (k.equals("photo") || !c.body.has(k)) continue;
            u.addProperty(k, c.str(k));
        }
        Ctx.Upload photo = c.files.get("photo");
        if (photo != null) {
            u.addProperty("photo", saveUpload(c, photo));
        } else if (c.str("photo").equals("-1")) {
            u.addProperty("photo", "");
        }
        c.store.touch(u);
        return json("user", userJson(u));
    }

    static String saveUpload(Ctx c, Ctx.Upload f) {
        String ext = f.contentType().startsWith("video") || f.filename().endsWith(".mp4") ? ".mp4" : ".jpeg";
        String name = UUID.randomUUID() + ext;
        c.store.uploads.put(name, f.data());
        return "{base}/uploads/" + name;
    }

    static JsonObject changePublic(Ctx c) {
        JsonObject u = c.requireUser();
        u.addProperty("isPublic", b(c.body, "status"));
        c.store.touch(u);
        return new JsonObject();
    }

    static JsonObject forcedPasswordChange(Ctx c) {
        JsonObject u = c.requireUser();
        String pw = c.str("password");
        if (pw.length() < 6) throw fail(1078, "password", "The password must have at least 6 characters");
        if (pw.equals(s(u, "password"))) throw fail(1078, "password", "The new password must differ from the old one");
        u.addProperty("password", pw);
        u.addProperty("changePassword", false);
        c.store.touch(u);
        return new JsonObject();
    }

    static JsonObject registerDevice(Ctx c) {
        JsonArray devices = arr(c.store.root, "devices");
        String old = c.str("device_token"), fresh = c.str("new_device_token");
        for (int k = devices.size() - 1; k >= 0; k--) {
            String t = s(devices.get(k).getAsJsonObject(), "device_token");
            if (t.equals(old) || t.equals(fresh)) devices.remove(k);
        }
        devices.add(json("device_token", fresh.isEmpty() ? old : fresh, "user", c.userId(), "group_id", c.str("group_id"),
                "conference", c.str("conference"), "language", c.str("language"), "device_type", c.str("device_type")));
        return new JsonObject();
    }

    static JsonObject logout(Ctx c) {
        JsonArray devices = arr(c.store.root, "devices");
        for (int k = devices.size() - 1; k >= 0; k--) {
            if (s(devices.get(k).getAsJsonObject(), "device_token").equals(c.str("device_token"))) devices.remove(k);
        }
        if (c.user != null) c.store.refreshTokens.values().removeIf(r -> r[0] == c.userId());
        return new JsonObject();
    }

    // ---- accounts ----

    static JsonObject register(Ctx c) {
        String email = c.str("email");
        JsonObject grp = c.slug != null ? c.store.groupOf(c.slug) : c.store.group(c.str("guid"));
        if (grp != null && obj(grp, "conference_group").has("can_register") && !b(obj(grp, "conference_group"), "can_register")) {
            throw fail(1009, "email", "Registration is not allowed");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail(950, "email", "Invalid e-mail address");
        if (c.store.userByLogin(email) != null) throw fail(953, "email", "This e-mail is already used");
        String nick = c.str("nick");
        if (!nick.isEmpty() && c.store.userByLogin(nick) != null) throw fail(953, "nick", "This nick is already used");
        JsonArray users = arr(c.store.root, "users");
        JsonObject u = json("email", email, "password", c.str("plainPassword"), "nick", nick, "firstName", c.str("firstName"),
                "lastName", c.str("lastName"), "contactEmail", email, "role", "ROLE_USER", "isPublic", b(c.body, "isPublic"),
                "active", true);
        JsonArray confs = new JsonArray();
        if (c.slug != null && c.store.conference(c.slug) != null) confs.add(c.slug);
        else if (grp != null) confs = arr(grp, "conferences").deepCopy();
        u.add("conferences", confs);
        if (c.files.containsKey("photo")) u.addProperty("photo", saveUpload(c, c.files.get("photo")));
        c.store.insert(users, u);
        u.addProperty("registrationId", "REG-" + i(u, "id"));
        return new JsonObject();
    }

    /**
     * resend.json: a new activation link for an account not yet activated. No mail leaves this
     * stand-in; the link is printed on its console, and a GET on it activates the account.
     */
    static JsonObject resend(Ctx c) {
        JsonObject u = c.store.userByLogin(c.str("email"));
        if (u == null) throw fail(921, "email", "Unable to resend the activation e-mail");
        if (!s(u, "active").equals("false")) throw fail(991, "email", "This account is already active");
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        u.addProperty("_activation", code);
        System.out.println("stand-in: activation link for " + s(u, "email") + ": https://" + c.ex.getRequestHeaders().getFirst("Host")
                + "/api/1/activate/" + code);
        return new JsonObject();
    }

    static JsonObject activate(Ctx c) {
        for (JsonObject u : objects(arr(c.store.root, "users"))) {
            if (u.has("_activation") && i(u, "_activation") == c.num(0)) {
                u.addProperty("active", true);
                u.remove("_activation");
                return json("message", "The account is active");
            }
        }
        throw fail(994, "code", "Invalid activation link");
    }

    /**
     * email|sms/reset-password.json: makes a 6-digit reset code for the account. No mail or SMS
     * leaves this stand-in; the code is printed on its console.
     */
    static JsonObject requestReset(Ctx c) {
        boolean sms = c.rest.get(0).equals("sms");
        JsonObject u = findByContact(c, sms);
        if (u == null) throw fail(922, sms ? "phone" : "email", "No account with this address");
        if (sms && !c.str("phone").matches("\\+?[0-9 ]{6,}")) throw fail(980, "phone", "Invalid phone number");
        if (u.has("_resetCode") && i(u, "_resetExpires") > now()) throw fail(992, "email", "A code has already been sent");
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        u.addProperty("_resetCode", code);
        u.addProperty("_resetExpires", now() + 3600);
        u.addProperty("_resetTries", 0);
        System.out.println("stand-in: password reset code for " + s(u, "email") + ": " + code);
        return new JsonObject();
    }

    static JsonObject resetPassword(Ctx c) {
        JsonObject u = findByContact(c, c.body.has("phone"));
        if (u == null || !u.has("_resetCode")) throw fail(994, "token", "Invalid code");
        if (i(u, "_resetTries") >= 5) throw fail(993, "token", "Password reset is blocked");
        if (!s(u, "_resetCode").equals(c.str("token")) || i(u, "_resetExpires") < now()) {
            u.addProperty("_resetTries", i(u, "_resetTries") + 1);
            throw fail(994, "token", "Invalid code");
        }
        u.addProperty("password", c.str("new"));
        u.remove("_resetCode");
        return new JsonObject();
    }

    private static JsonObject findByContact(Ctx c, boolean phone) {
        for (JsonObject u : objects(arr(c.store.root, "users"))) {
            if (phone ? !c.str("phone").isEmpty() && s(u, "contactPhone").replace(" ", "").equals(c.str("phone").replace(" ", ""))
                    : s(u, "email").equalsIgnoreCase(c.str("email"))) return u;
        }
        return null;
    }
}
