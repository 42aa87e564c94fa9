package stubs.server;

import static stubs.server.Ctx.error;
import static stubs.server.Ctx.fail;
import static stubs.server.Store.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Between participants: the wall (posts, likes, comments, reports, deletes), chat rooms and
 * messages, meetings with their time slots, business cards, and hotel room matching.
 */
final class Social {
    private Social() {}

    static void routes(StubServer server) {
        Routes s = new Routes(server);
        s.get("wall/#/#/#/list-integrated.json", Social::wall);
        s.post("wall/post.json", Social::post);
        s.post("wall/#/like.json", Social::like);
        s.post("wall/#/report.json", Social::report);
        s.post("wall/#/comment.json", Social::comment);
        s.get("wall/#/#/#/get.json", Social::entry);
        s.post("wall/#/delete.json", Social::deleteEntry);
        s.post("wall-entry/#/delete.json", Social::deleteEntry);
        s.post("wall-comment/#/delete.json", Social::deleteComment);
        s.post("chat/#/#/#/rooms-integrated.json", Social::rooms);
        s.get("chat/#/#/#/#/#/messages-integrated.json", Social::messages);
        s.post("chat/message.json", Social::sendMessage);
        s.post("chat/#/delete.json", Social::deleteMessage);
        s.get("meeting/#/#/#/#/meetings-integrated.json", Social::meetings);
        s.post("meeting/invite.json", Social::invite);
        s.post("meeting/change.json", Social::change);
        s.post("meeting/calendar.json", Social::calendar);
        s.get("meeting/groups.json", Social::meetingGroups);
        s.get("meeting/#/business-cards.json", Social::businessCards);
        s.post("meeting/business-card/send.json", Social::sendCard);
        s.post("meeting/business-card/delete.json", Social::deleteCard);
        s.post("meeting/slots/get-booked.json", Social::booked);
        s.post("meeting/slots/add.json", Social::addSlots);
        s.get("hotel-match/#/list.json", Social::matches);
        s.post("hotel-match/invite.json", Social::matchInvite);
        s.post("hotel-match/change.json", Social::matchChange);
    }

    /** Every route here acts for a logged-in participant. */
    record Routes(StubServer server) {
        void get(String p, StubServer.Handler h) {
            server.get(p, c -> { c.requireUser(); return h.handle(c); });
        }

        void post(String p, StubServer.Handler h) {
            server.post(p, c -> { c.requireUser(); return h.handle(c); });
        }
    }

    static ZoneId zone(JsonObject conf) {
        try {
            return ZoneId.of(s(obj(conf, "config"), "timezone"));
        } catch (RuntimeException e) {
            return ZoneOffset.UTC;
        }
    }

    /** Curfew from the config ("HH:mm" start/end in the conference time zone); a window may wrap midnight. */
    static boolean curfew(JsonObject conf, String kind) {
        JsonObject cfg = obj(conf, "config");
        try {
            LocalTime start = LocalTime.parse(s(cfg, kind + "_curfew_start")), end = LocalTime.parse(s(cfg, kind + "_curfew_end"));
            LocalTime t = LocalTime.now(zone(conf));
            return start.isBefore(end) ? !t.isBefore(start) && t.isBefore(end) : !t.isBefore(start) || t.isBefore(end);
        } catch (RuntimeException e) {
            return false;
        }
    }

    // ---- wall ----

    static JsonArray liked(Ctx c, JsonObject conf) {
        JsonArray ids = new JsonArray();
        for (JsonObject e : objects(arr(conf, "wall_entries"))) if (!deleted(e) && contains(arr(e, "users_liked"), c.userId())) ids.add(i(e, "id"));
        return ids;
    }

    static JsonObject wallState(Ctx c, JsonObject conf, int wallV, int usersV, int tagsV) {
        JsonObject out = json("wall_entries", c.since(conf, "wall_entries", wallV), "liked", liked(c, conf));
        out.add("tags", c.since(conf, "tags", tagsV));
        out.add("users", Accounts.users(c, usersV));
        return out;
    }

    static JsonObject wall(Ctx c) {
        return wallState(c, c.conf(), c.num(0), c.num(1), c.num(2));
    }

    /** Multipart post: message, optional photo (jpeg) and video (mp4) parts. */
    static JsonObject post(Ctx c) {
        JsonObject conf = c.conf();
        JsonObject cfg = obj(conf, "config");
        if (b(cfg, "wallBlocked") && !c.isAdmin()) throw fail(1080, "message", "The wall is blocked");
        if (curfew(conf, "wall")) throw fail(1014, "message", "The wall is closed at this time");
        Ctx.Upload photo = c.files.get("photo"), video = c.files.get("video");
        if (video != null && video.data().length == 0) throw fail(963, "videoFile", "The video could not be uploaded");
        if (photo != null && photo.data().length == 0) throw fail(963, "photo", "The photo could not be uploaded");
        if (c.str("message").isEmpty() && photo == null && video == null) throw fail(952, "message", "The post is empty");
        JsonObject e = json("content", c.str("message"), "photo", photo == null ? "" : Accounts.saveUpload(c, photo),
                "video", video == null ? "" : Accounts.saveUpload(c, video), "comments_count", 0, "likes_count", 0,
                "createdBy", c.userId(), "createdAt", now(), "updatedAt", now(), "users_liked", new JsonArray());
        c.store.insert(arr(conf, "wall_entries"), e);
        return wallState(c, conf, i(c.body, "version"), i(c.body, "participantsVersion"), i(c.body, "tagsVersion"));
    }

    static JsonObject wallEntry(JsonObject conf, int id) {
        JsonObject e = byId(arr(conf, "wall_entries"), id);
        if (e == null || deleted(e)) throw fail(922, "entry", "This post has been deleted");
        return e;
    }

    static JsonObject like(Ctx c) {
        JsonObject conf = c.conf();
        JsonObject e = wallEntry(conf, c.num(0));
        JsonArray users = arr(e, "users_liked");
        remove(users, c.userId());
        if (b(c.body, "like")) users.add(c.userId());
        e.addProperty("likes_count", users.size());
        c.store.touch(e);
        return json("likes_count", users.size());
    }

    static JsonObject report(Ctx c) {
        JsonObject conf = c.conf();
        JsonObject e = wallEntry(conf, c.num(0));
        int comment = i(c.body, "comment");
        if (comment > 0) {
            JsonObject cm = byId(arr(conf, "wall_comments"), comment);
            if (cm == null || i(cm, "wall_entry_id") != i(e, "id")) throw fail(922, "comment", "No such comment");
        }
        arr(conf, "wall_reports").add(json("entry", i(e, "id"), "comment", comment, "message", c.str("message"), "user", c.userId(), "createdAt", now()));
        return new JsonObject();
    }

    static JsonObject entryState(Ctx c, JsonObject conf, JsonObject e, int commentsV) {
        JsonArray comments = new JsonArray();
        for (JsonObject cm : objects(arr(conf, "wall_comments"))) {
            if (i(cm, "wall_entry_id") == i(e, "id") && i(cm, "version") > commentsV) comments.add(pub(cm));
        }
        return json("wall_entry", pub(e), "liked", contains(arr(e, "users_liked"), c.userId()), "comments", comments);
    }

    /** Comment: curfew (1014), deleted post (922), private profile (1008), empty (952). */
    static JsonObject comment(Ctx c) {
        JsonObject conf = c.conf();
        if (curfew(conf, "wall")) throw fail(1014, "message", "The wall is closed at this time");
        JsonObject e = wallEntry(conf, c.num(0));
        if (!b(c.user, "isPublic")) throw fail(1008, "user", "Only public profiles can comment");
        if (c.str("message").isEmpty()) throw fail(952, "message", "The comment is empty");
        c.store.insert(arr(conf, "wall_comments"), json("wall_entry_id", i(e, "id"), "content", c.str("message"),
                "createdBy", c.userId(), "createdAt", now()));
        e.addProperty("comments_count", i(e, "comments_count") + 1);
        c.store.touch(e);
        return entryState(c, conf, e, i(c.body, "comments_version"));
    }

    static JsonObject entry(Ctx c) {
        JsonObject conf = c.conf();
        JsonObject e = byId(arr(conf, "wall_entries"), c.num(0));
        if (e == null) throw fail(922, "entry", "No such post");
        return entryState(c, conf, e, c.num(2));
    }

    /** The author deletes through the user path, an admin through the admin path. */
    static JsonObject deleteEntry(Ctx c) {
        JsonObject conf = c.conf();
        JsonObject e = wallEntry(conf, c.num(0));
        if (c.admin) c.requireAdmin();
        else if (i(e, "createdBy") != c.userId()) throw fail(903, "entry", "Only the author can delete this post");
        c.store.delete(e);
        return new JsonObject();
    }

    static JsonObject deleteComment(Ctx c) {
        JsonObject conf = c.conf();
        c.requireAdmin();
        JsonObject cm = byId(arr(conf, "wall_comments"), c.num(0));
        if (cm == null || deleted(cm)) throw fail(922, "comment", "No such comment");
        c.store.delete(cm);
        JsonObject e = byId(arr(conf, "wall_entries"), i(cm, "wall_entry_id"));
        if (e != null) {
            e.addProperty("comments_count", Math.max(0, i(e, "comments_count") - 1));
            c.store.touch(e);
        }
        return new JsonObject();
    }

    // ---- chat ----

    /** Private rooms (type 0) belong to their two people; the others follow their groupIds. */
    static boolean canSee(Ctx c, JsonObject conf, JsonObject room) {
        if (i(room, "type") == 0) return i(room, "createdBy") == c.userId() || i(room, "interlocutor") == c.userId();
        return c.visible(room, c.allowedGroups(conf));
    }

    static JsonObject rooms(Ctx c) {
        JsonObject conf = c.conf();
        JsonArray rooms = new JsonArray();
        for (JsonObject r : objects(arr(conf, "chat_rooms"))) if (i(r, "version") > c.num(0) && canSee(c, conf, r)) rooms.add(pub(r));
        JsonObject out = json("rooms", rooms, "users", Accounts.users(c, c.num(1)), "tags", c.since(conf, "tags", c.num(2)));
        out.add("groups", Accounts.groupsOf(c, conf));
        return out;
    }

    static JsonObject room(Ctx c, JsonObject conf, int id) {
        JsonObject r = byId(arr(conf, "chat_rooms"), id);
        if (r == null || deleted(r) || !canSee(c, conf, r)) throw error(404, 922, "room_id", "No such room");
        return r;
    }

    static JsonArray roomMessages(JsonObject conf, int roomId, int since) {
        JsonArray out = new JsonArray();
        for (JsonObject m : objects(arr(conf, "chat_messages"))) if (i(m, "room_id") == roomId && i(m, "version") > since) out.add(pub(m));
        return out;
    }

    /** Path: room, index (paging on the client side; all changes are sent), message version, participants, tags. */
    static JsonObject messages(Ctx c) {
        JsonObject conf = c.conf();
        JsonObject r = room(c, conf, c.num(0));
        return json("messages", roomMessages(conf, i(r, "id"), c.num(2)), "users", Accounts.users(c, c.num(3)),
                "tags", c.since(conf, "tags", c.num(4)));
    }

    /** JSON or multipart (photo); without room_id, user_id names the other person of a private room, created on first use. */
    static JsonObject sendMessage(Ctx c) {
        JsonObject conf = c.conf();
        JsonObject room;
        if (c.body.has("room_id") && i(c.body, "room_id") > 0) {
            room = room(c, conf, i(c.body, "room_id"));
        } else {
            int other = i(c.body, "user_id");
            JsonObject u = c.store.user(other);
            if (u == null || other == c.userId() || !contains(arr(u, "conferences"), c.confSlug())) throw fail(1047, "user_id", "This participant cannot be reached");
            room = null;
            for (JsonObject r : objects(arr(conf, "chat_rooms"))) {
                if (i(r, "type") == 0 && !deleted(r) && canSee(c, conf, r) && (i(r, "createdBy") == other || i(r, "interlocutor") == other)) room = r;
            }
            if (room == null) {
                room = c.store.insert(arr(conf, "chat_rooms"), json("name", "", "type", 0, "position", 0, "messageCount", 0,
                        "createdBy", c.userId(), "interlocutor", other, "lastMessageDate_ts", now()));
                room.addProperty("chatRoomTopic", c.confSlug() + "/chat/" + i(room, "id"));
                room.addProperty("token", "");
            }
        }
        Ctx.Upload photo = c.files.get("photo");
        if (c.str("message").isEmpty() && photo == null) throw fail(952, "message", "The message is empty");
        JsonObject m = c.store.insert(arr(conf, "chat_messages"), json("room_id", i(room, "id"), "message", c.str("message"),
                "photo", photo == null ? "" : Accounts.saveUpload(c, photo), "createdBy", c.userId(), "createdAt_ts", now(),
                "chatRoomTopic", s(room, "chatRoomTopic"), "token", s(room, "token")));
        room.addProperty("messageCount", i(room, "messageCount") + 1);
        room.addProperty("lastMessageDate_ts", now());
        c.store.touch(room);
        JsonObject out = pub(m);
        JsonArray newer = new JsonArray();
        for (JsonElement x : roomMessages(conf, i(room, "id"), i(c.body, "version"))) if (i(x.getAsJsonObject(), "id") != i(m, "id")) newer.add(x);
        out.add("messages", newer);
        return out;
    }

    static JsonObject deleteMessage(Ctx c) {
        JsonObject conf = c.conf();
        JsonObject m = byId(arr(conf, "chat_messages"), c.num(0));
        if (m == null || deleted(m)) throw fail(922, "message", "No such message");
        if (!c.isAdmin() && i(m, "createdBy") != c.userId()) throw fail(903, "message", "Access denied");
        c.store.delete(m);
        JsonObject room = byId(arr(conf, "chat_rooms"), i(m, "room_id"));
        if (room != null) {
            room.addProperty("messageCount", Math.max(0, i(room, "messageCount") - 1));
            c.store.touch(room);
        }
        return new JsonObject();
    }

    // ---- meetings ----

    static boolean mine(JsonObject m, int uid) {
        return i(m, "createdBy") == uid || i(m, "invited") == uid;
    }

    /** Pending (0) and accepted (1) meetings hold their time; rejected (2) and cancelled (3) do not. */
    static boolean holds(JsonObject m) {
        return !deleted(m) && (i(m, "meeting_status") == 0 || i(m, "meeting_status") == 1);
    }

    static JsonObject meetings(Ctx c) {
        JsonObject conf = c.conf();
        JsonArray list = new JsonArray();
        for (JsonObject m : objects(arr(conf, "meetings"))) if (mine(m, c.userId()) && i(m, "version") > c.num(1)) list.add(pub(m));
        return json("meetings", list, "places", c.since(conf, "meeting_places", c.num(0)),
                "users", Accounts.users(c, c.num(2)), "tags", c.since(conf, "tags", c.num(3)));
    }

    /** Time checks shared by invite and change: order (1026), meeting days (1027), clashes (1017), place (1047). */
    static void checkTime(Ctx c, JsonObject conf, JsonObject self, int a, int b, int when, int until, int place) {
        if (until <= when) throw fail(1026, "when_until", "The meeting must end after it starts");
        JsonObject cfg = obj(conf, "config");
        try {
            long from = LocalDate.parse(s(cfg, "meeting_date_from")).atStartOfDay(zone(conf)).toEpochSecond();
            long to = LocalDate.parse(s(cfg, "meeting_date_to")).plusDays(1).atStartOfDay(zone(conf)).toEpochSecond();
            if (when < from || until > to) throw fail(1027, "when", "Meetings take place on the event days only");
        } catch (java.time.format.DateTimeParseException ignored) {
            // no meeting days configured
        }
        for (JsonObject m : objects(arr(conf, "meetings"))) {
            if (m != self && holds(m) && (mine(m, a) || mine(m, b)) && i(m, "when") < until && when < i(m, "when_until")) {
                throw fail(1017, "when", "There is already a meeting at this time");
            }
        }
        if (place > 0 && byId(arr(conf, "meeting_places"), place) == null) throw fail(1047, "place", "Unknown meeting place");
    }

    static JsonObject invite(Ctx c) {
        JsonObject conf = c.conf();
        int other = i(c.body, "invited");
        JsonObject u = c.store.user(other);
        if (u == null || other == c.userId() || !contains(arr(u, "conferences"), c.confSlug())) throw fail(1047, "invited", "This participant cannot be invited");
        int when = i(c.body, "when"), until = i(c.body, "when_until"), place = i(c.body, "place");
        checkTime(c, conf, null, c.userId(), other, when, until, place);
        JsonObject m = json("why", c.str("why"), "when", when, "when_until", until, "invited", other, "createdBy", c.userId(),
                "place", place, "meeting_status", 0, "awaits_from", other, "meetingToken", UUID.randomUUID().toString());
        c.store.insert(arr(conf, "meetings"), m);
        return json("meeting", pub(m));
    }

    /**
     * Status 1 accepts (only by the person the meeting waits for), 2 rejects, 3 cancels. A new
     * time or place sends it back to pending, waiting for the other person.
     */
    static JsonObject change(Ctx c) {
        JsonObject conf = c.conf();
        JsonObject m = byId(arr(conf, "meetings"), i(c.body, "id"));
        if (m == null || deleted(m) || !mine(m, c.userId())) throw fail(1047, "id", "No such meeting");
        int other = i(m, "createdBy") == c.userId() ? i(m, "invited") : i(m, "createdBy");
        int when = c.body.has("when") ? i(c.body, "when") : i(m, "when");
        int until = c.body.has("when_until") ? i(c.body, "when_until") : i(m, "when_until");
        int place = c.body.has("place") ? i(c.body, "place") : i(m, "place");
        int status = i(c.body, "status");
        boolean moved = when != i(m, "when") || until != i(m, "when_until") || place != i(m, "place");
        if (moved) {
            checkTime(c, conf, m, c.userId(), other, when, until, place);
            m.addProperty("when", when);
            m.addProperty("when_until", until);
            m.addProperty("place", place);
            m.addProperty("meeting_status", 0);
            m.addProperty("awaits_from", other);
        } else if (status == 1) {
            if (i(m, "awaits_from") != c.userId()) throw fail(1047, "status", "The meeting waits for the other participant");
            checkTime(c, conf, m, c.userId(), other, when, until, place);
            m.addProperty("meeting_status", 1);
            m.addProperty("awaits_from", 0);
        } else if (status == 2 || status == 3) {
            m.addProperty("meeting_status", status);
            m.addProperty("awaits_from", 0);
        }
        if (c.body.has("why")) m.addProperty("why", c.str("why"));
        c.store.touch(m);
        return json("meeting", pub(m));
    }

    /** The 15-minute slot starts (seconds) one user cannot meet in: own blocked slots plus held meetings. */
    static TreeSet<Integer> blocked(JsonObject conf, JsonObject user) {
        TreeSet<Integer> out = new TreeSet<>();
        for (JsonElement e : arr(user, "timeSlots")) out.add(e.getAsInt());
        for (JsonObject m : objects(arr(conf, "meetings"))) {
            if (!holds(m) || !mine(m, i(user, "id"))) continue;
            for (int t = i(m, "when") - Math.floorMod(i(m, "when"), 900); t < i(m, "when_until"); t += 900) out.add(t);
        }
        return out;
    }

    /** Free 30-minute terms of both people over the meeting days, 9:00-17:00 local time. */
    static JsonObject calendar(Ctx c) {
        JsonObject conf = c.conf();
        JsonObject other = c.store.user(i(c.body, "invited"));
        if (other == null) throw fail(1047, "invited", "This participant cannot be invited");
        TreeSet<Integer> busy = blocked(conf, c.user);
        busy.addAll(blocked(conf, other));
        JsonArray terms = new JsonArray();
        JsonObject cfg = obj(conf, "config");
        try {
            for (LocalDate d = LocalDate.parse(s(cfg, "meeting_date_from")); !d.isAfter(LocalDate.parse(s(cfg, "meeting_date_to"))); d = d.plusDays(1)) {
                for (int t = (int) d.atTime(9, 0).atZone(zone(conf)).toEpochSecond(), end = t + 8 * 3600; t < end; t += 1800) {
                    if (!busy.contains(t) && !busy.contains(t + 900) && t > now()) terms.add(json("from", t, "to", t + 1800));
                }
            }
        } catch (java.time.format.DateTimeParseException ignored) {
            // no meeting days configured: no terms
        }
        return json("availableTerms", terms);
    }

    /** The user groups of the caller that the config opens meetings to. */
    static JsonObject meetingGroups(Ctx c) {
        JsonObject conf = c.conf();
        JsonArray allowed = arr(obj(conf, "config"), "allowMeetingsForGroups");
        JsonArray out = new JsonArray();
        for (JsonElement g : Accounts.groupsOf(c, conf)) if (contains(allowed, i(g.getAsJsonObject(), "id"))) out.add(g);
        return json("groups", out);
    }

    /** Exactly {"blockedTerms":[...]}: the app decodes it strictly. */
    static JsonObject booked(Ctx c) {
        JsonObject conf = c.conf();
        JsonObject other = c.store.user(i(c.body, "invited"));
        if (other == null) throw fail(1047, "invited", "Unknown participant");
        return json("blockedTerms", blocked(conf, other));
    }

    static JsonObject addSlots(Ctx c) {
        c.conf();
        c.user.add("timeSlots", ints(c.body, "slots"));
        c.store.touch(c.user);
        return new JsonObject();
    }

    // ---- business cards: a card is held by "_owner" and shows participantId's profile ----

    static boolean hasCard(JsonObject conf, int owner, int participant) {
        for (JsonObject bc : objects(arr(conf, "business_cards"))) {
            if (!deleted(bc) && i(bc, "_owner") == owner && i(bc, "participantId") == participant) return true;
        }
        return false;
    }

    static void giveCard(Ctx c, JsonObject conf, int owner, int participant) {
        c.store.insert(arr(conf, "business_cards"), json("_owner", owner, "participantId", participant));
    }

    static JsonObject businessCards(Ctx c) {
        JsonObject conf = c.conf();
        JsonArray cards = new JsonArray();
        for (JsonObject bc : objects(arr(conf, "business_cards"))) {
            if (i(bc, "_owner") != c.userId() || i(bc, "version") <= c.num(0)) continue;
            JsonObject o = Accounts.participant(c.store.user(i(bc, "participantId")));
            o.remove("tags");
            o.addProperty("id", i(bc, "id"));
            o.addProperty("participantId", i(bc, "participantId"));
            o.addProperty("status", s(bc, "status"));
            o.addProperty("version", i(bc, "version"));
            cards.add(o);
        }
        return json("businessCards", cards);
    }

    static JsonObject sendCard(Ctx c) {
        JsonObject conf = c.conf();
        int respondent = i(c.body, "respondent");
        if (c.store.user(respondent) == null || respondent == c.userId()) throw fail(1047, "respondent", "Unknown participant");
        if (s(c.user, "firstName").isEmpty() || s(c.user, "lastName").isEmpty()) throw fail(1076, "respondent", "Fill in your business card first");
        if (hasCard(conf, respondent, c.userId())) throw fail(1022, "respondent", "Business card already sent");
        giveCard(c, conf, respondent, c.userId());
        return new JsonObject();
    }

    static JsonObject deleteCard(Ctx c) {
        JsonObject conf = c.conf();
        JsonObject bc = byId(arr(conf, "business_cards"), i(c.body, "id"));
        if (bc == null || deleted(bc) || i(bc, "_owner") != c.userId()) throw fail(922, "id", "No such business card");
        c.store.delete(bc);
        return new JsonObject();
    }

    // ---- hotel room matching: 0 pending, 1 accepted, 2 rejected, 3/4 cancelled ----

    static boolean unavailable(JsonObject conf, JsonObject u) {
        if (u == null || !s(u, "hotelRoom").isEmpty()) return true;
        for (JsonObject m : objects(arr(conf, "hotel_matches"))) if (i(m, "status") == 1 && mine(m, i(u, "id"))) return true;
        return false;
    }

    static JsonObject matches(Ctx c) {
        JsonObject conf = c.conf();
        JsonArray unavailable = new JsonArray(), invitations = new JsonArray();
        for (JsonObject u : objects(arr(c.store.root, "users"))) {
            if (contains(arr(u, "conferences"), c.confSlug()) && unavailable(conf, u)) unavailable.add(i(u, "id"));
        }
        for (JsonObject m : objects(arr(conf, "hotel_matches"))) if (mine(m, c.userId()) && !deleted(m)) invitations.add(pub(m));
        return json("unavailable", unavailable, "myInvitations", invitations);
    }

    static JsonObject matchInvite(Ctx c) {
        JsonObject conf = c.conf();
        int other = i(c.body, "invited");
        JsonObject u = c.store.user(other);
        if (other == c.userId() || unavailable(conf, u) || unavailable(conf, c.user)) throw fail(1067, "invited", "Matching is not possible");
        for (JsonObject m : objects(arr(conf, "hotel_matches"))) {
            if (i(m, "status") == 0 && mine(m, other) && mine(m, c.userId())) throw fail(1067, "invited", "An invitation is already pending");
        }
        JsonObject m = json("invited", other, "createdBy", c.userId(), "status", 0, "createdAt", now());
        c.store.insert(arr(conf, "hotel_matches"), m);
        return json("match", pub(m));
    }

    static JsonObject matchChange(Ctx c) {
        JsonObject conf = c.conf();
        JsonObject m = byId(arr(conf, "hotel_matches"), i(c.body, "id"));
        int status = i(c.body, "status");
        if (m == null || !mine(m, c.userId())) throw fail(1067, "id", "No such invitation");
        boolean invitee = i(m, "invited") == c.userId();
        if (status == 1 || status == 2) {
            if (!invitee || i(m, "status") != 0) throw fail(1067, "status", "This invitation cannot be changed");
            if (status == 1 && (unavailable(conf, c.user) || unavailable(conf, c.store.user(i(m, "createdBy"))))) {
                throw fail(1067, "status", "One of you already has a room mate");
            }
        } else if (status != 3 && status != 4) {
            throw fail(1067, "status", "Unknown status");
        }
        m.addProperty("status", status);
        c.store.touch(m);
        if (status == 1) {
            for (JsonObject o : objects(arr(conf, "hotel_matches"))) {
                if (o != m && i(o, "status") == 0 && (mine(o, i(m, "invited")) || mine(o, i(m, "createdBy")))) {
                    o.addProperty("status", 4);
                    c.store.touch(o);
                }
            }
        }
        return json("match", pub(m));
    }
}
