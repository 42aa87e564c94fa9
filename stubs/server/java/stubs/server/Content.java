package stubs.server;

import static stubs.server.Store.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The read side: every versioned sync path answers the items whose version is above the version
 * the path carries (tombstones with status "d" included), filtered by the caller's user groups.
 * Per-user lists (myAgendaItems, my_votes, mySurveys, my_activities) come from the stored writes.
 */
final class Content {
    private Content() {}

    static void routes(StubServer s) {
        s.get("#/#/conference-with-addresses.json", Content::conference);
        s.get("#/privacy-policy.json", c -> policy(c, "privacy_policy"));
        s.get("#/terms-of-use.json", c -> policy(c, "terms"));
        s.post("#/#/static-page.json", Content::staticPage);
        s.post("#/#/static-page-group.json", Content::staticPageGroup);
        s.post("#/#/#/#/#/#/#/#/#/#/#/#/agenda-update.json", Content::agendaUpdate);
        s.post("#/#/articles-integrated.json", Content::articles);
        s.get("#/#/articles-integrated.json", Content::articles);
        s.get("#/#/participants-integrated.json", c -> {
            JsonObject conf = c.conf();
            return json("tags", c.since(conf, "tags", c.num(1)), "users", Accounts.users(c, c.num(0)));
        });
        s.post("#/contact-persons.json", c -> withGroups(c, "contact_persons", "contact_persons"));
        s.get("#/#/partners-integrated.json", c -> pair(c, "partner_types", "partners"));
        s.post("#/hotels.json", c -> withGroups(c, "hotels", "hotels"));
        s.get("#/floor-plans.json", c -> json("floor_plan_items", c.since(c.conf(), "floor_plan_items", c.num(0))));
        s.get("#/weather.json", c -> json("weather_items", c.since(c.conf(), "weather_items", c.num(0))));
        s.post("#/streams.json", c -> withGroups(c, "streams", "streams"));
        s.post("#/#/notifications-integrated.json", Content::notifications);
        s.get("#/#/photos-integrated.json", c -> pair(c, "photo_items", "photo_albums"));
        s.post("#/materials.json", c -> withGroups(c, "material_items", "material_items"));
        s.get("#/#/#/surveys.json", Content::surveys);
        s.get("#/#/activities-integrated.json", Content::activities);
    }

    static JsonObject conference(Ctx c) {
        JsonObject conf = c.conf();
        JsonObject out = new JsonObject();
        JsonObject info = obj(conf, "conference");
        if (info != null && i(info, "version") > c.num(0)) out.add("conference", pub(info));
        out.add("addresses", c.since(conf, "addresses", c.num(1)));
        return out;
    }

    /** privacy-policy.json and terms-of-use.json; both answer under "privacy_policy" as the app reads it. */
    static JsonObject policy(Ctx c, String key) {
        JsonObject p = obj(c.conf(), key);
        if (p == null || i(p, "version") <= c.num(0)) return new JsonObject();
        return json("privacy_policy", pub(p));
    }

    /** One page by id; unchanged since the client's version answers 204 so the app keeps its cached copy. */
    static JsonObject staticPage(Ctx c) {
        JsonObject conf = c.conf();
        JsonObject page = byId(arr(conf, "static_pages"), c.num(0));
        if (page == null || !c.visible(page, c.allowedGroups(conf))) throw Ctx.error(404, 901, "page", "No such page");
        if (i(page, "version") <= c.num(1)) return null;
        return json("static_page", pub(page));
    }

    /** The pages of one page set (menu type 30) shown to the caller's user groups, named after the group. */
    static JsonObject staticPageGroup(Ctx c) {
        JsonObject conf = c.conf();
        c.requireUser();
        JsonArray allowed = c.allowedGroups(conf);
        JsonArray pages = new JsonArray();
        for (JsonObject p : objects(arr(conf, "static_pages"))) {
            if (i(p, "_pageSet") != c.num(0) || deleted(p) || !c.visible(p, allowed)) continue;
            JsonObject o = pub(p);
            StringBuilder names = new StringBuilder();
            for (JsonObject g : objects(arr(conf, "userGroups"))) {
                if (contains(arr(p, "groupIds"), i(g, "id")) && contains(allowed, i(g, "id"))) {
                    names.append(names.length() > 0 ? ", " : "").append(s(g, "name"));
                }
            }
            o.addProperty("groupName", names.toString());
            pages.add(o);
        }
        JsonObject out = json("static_pages", pages);
        out.add("groups", Accounts.groupsOf(c, conf));
        return out;
    }

    /** The twelve versions in the path: categories, items, speaker categories, speakers, rooms, materials, participants, tags, surveys, questions, answers, speaker roles. */
    static JsonObject agendaUpdate(Ctx c) {
        JsonObject conf = c.conf();
        JsonObject out = new JsonObject();
        out.add("agenda_categories", c.since(conf, "agenda_categories", c.num(0)));
        JsonArray items = c.since(conf, "agenda_items", c.num(1));
        out.add("agenda_items", items);
        out.add("speaker_categories", c.since(conf, "speaker_categories", c.num(2)));
        out.add("speakers", c.since(conf, "speakers", c.num(3)));
        out.add("rooms", c.since(conf, "rooms", c.num(4)));
        out.add("material_items", c.since(conf, "material_items", c.num(5)));
        out.add("users", Accounts.users(c, c.num(6)));
        out.add("tags", c.since(conf, "tags", c.num(7)));
        surveyArrays(c, conf, out, c.num(8), c.num(9), c.num(10));
        out.add("speaker_roles", c.since(conf, "speaker_roles", c.num(11)));
        if (c.user != null) {
            out.add("myAgendaItems", myAgendaItems(c, conf));
            out.add("groups", Accounts.groupsOf(c, conf));
        }
        return out;
    }

    static JsonArray myAgendaItems(Ctx c, JsonObject conf) {
        JsonArray mine = new JsonArray();
        for (JsonObject item : objects(arr(conf, "agenda_items"))) {
            JsonObject regs = obj(item, "_registrations");
            if (!deleted(item) && regs != null && regs.has(String.valueOf(c.userId()))) mine.add(i(item, "id"));
        }
        return mine;
    }

    static JsonObject articles(Ctx c) {
        JsonObject conf = c.conf();
        JsonArray cats = c.since(conf, "article_categories", c.num(0));
        JsonArray allowed = c.allowedGroups(conf);
        JsonArray arts = new JsonArray();
        for (JsonObject a : objects(arr(conf, "articles"))) {
            JsonObject cat = byId(arr(conf, "article_categories"), i(a, "category_id"));
            if (i(a, "version") > c.num(1) && (cat == null || c.visible(cat, allowed))) arts.add(pub(a));
        }
        JsonObject out = json("article_categories", cats, "articles", arts);
        if (c.user != null) {
            out.add("my_votes", Actions.myVotes(c, conf));
            out.add("groups", Accounts.groupsOf(c, conf));
        }
        return out;
    }

    /** Sync of one collection filtered by user groups, with the caller's groups alongside. */
    static JsonObject withGroups(Ctx c, String key, String outKey) {
        JsonObject conf = c.conf();
        JsonObject out = json(outKey, c.since(conf, key, c.num(0)));
        if (c.user != null) out.add("groups", Accounts.groupsOf(c, conf));
        return out;
    }

    static JsonObject pair(Ctx c, String first, String second) {
        JsonObject conf = c.conf();
        return json(first, c.since(conf, first, c.num(0)), second, c.since(conf, second, c.num(1)));
    }

    /** Scheduled notifications appear once due; they are re-stamped then so a client past their version still gets them. */
    static JsonObject notifications(Ctx c) {
        JsonObject conf = c.conf();
        for (JsonObject n : objects(arr(conf, "notification_items"))) {
            if (b(n, "_scheduled") && i(n, "publishAt_ts") <= now()) {
                n.remove("_scheduled");
                c.store.touch(n);
            }
        }
        JsonArray items = new JsonArray();
        for (JsonElement e : c.since(conf, "notification_items", c.num(0))) {
            if (i(e.getAsJsonObject(), "publishAt_ts") <= now() || deleted(e.getAsJsonObject())) items.add(e);
        }
        JsonObject out = json("notification_items", items, "notification_tags", c.since(conf, "notification_tags", c.num(1)));
        if (c.user != null) out.add("groups", Accounts.groupsOf(c, conf));
        return out;
    }

    static void surveyArrays(Ctx c, JsonObject conf, JsonObject out, int vs, int vq, int va) {
        out.add("surveys", c.since(conf, "surveys", vs));
        out.add("questions", c.since(conf, "questions", vq));
        out.add("answers", c.since(conf, "answers", va));
        if (c.user != null) {
            JsonArray mine = new JsonArray();
            for (JsonObject sv : objects(arr(conf, "surveys"))) if (contains(arr(sv, "_filledBy"), c.userId())) mine.add(i(sv, "id"));
            out.add("mySurveys", mine);
        }
    }

    static JsonObject surveys(Ctx c) {
        JsonObject conf = c.conf();
        JsonObject out = new JsonObject();
        surveyArrays(c, conf, out, c.num(0), c.num(1), c.num(2));
        return out;
    }

    static JsonObject activities(Ctx c) {
        JsonObject conf = c.conf();
        JsonObject out = json("activity_categories", c.since(conf, "activity_categories", c.num(0)),
                "activities", c.since(conf, "activities", c.num(1)));
        if (c.user != null) out.add("my_activities", Actions.myActivities(c, conf));
        return out;
    }
}
