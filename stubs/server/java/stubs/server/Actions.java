/*
 * Registers HTTP handlers on the stub server, where each handler takes a Ctx, checks the caller
 * and the request against the conference JSON from c.conf(), may change that JSON in place, and
 * returns a JsonObject reply. Rule violations leave through Ctx.fail with a numeric code and the
 * field at fault, and missing or deleted records leave through find's 404 error. Per-user state is
 * kept as underscore-prefixed members on the stored objects, such as _registrations, _votes,
 * _usedBy, _buyers and _bids, which later reads like myVotes and productView consult. A
 * registration payment stores an unpaid order with a random token, and orderByToken can find that
 * order by its token across all conferences.
 */
package stubs.server;

import static stubs.server.Ctx.error;
import static stubs.server.Ctx.fail;
import static stubs.server.Store.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.UUID;

/**
 * Writes on conference content: agenda sign-ups, ratings and questions, article votes, surveys,
 * activities, QR codes, feedback, gamification and statistics, the admin posts (articles, photos,
 * notifications), the event registration with its payment redirect, and the shop.
 */
final class Actions {
    private Actions() {}

    static void routes(StubServer s) {
        s.post("agenda-item/register.json", Actions::registerAgendaItem);
        s.post("agenda-item-rate.json", Actions::rate);
        s.post("agenda-item-question.json", Actions::askQuestion);
        s.get("#/agenda-items-questions.json", Actions::questions);
        s.post("agenda-item-question-vote.json", Actions::voteQuestion);
        s.post("agenda-item-question-status.json", Actions::questionStatus);
        s.post("article-vote.json", Actions::voteArticle);
        s.get("article-votes.json", c -> {
            JsonObject conf = c.conf();
            c.requireUser();
            return json("my_votes", myVotes(c, conf));
        });
        s.post("feedback.json", Actions::feedback);
        s.post("qr-code/send.json", Actions::qrCode);
        s.post("#/survey.json", Actions::submitSurvey);
        s.post("#/survey-start.json", Actions::surveyStart);
        s.get("survey-results.json", Actions::surveyResults);
        s.post("activity/register.json", Actions::registerActivity);
        s.post("gamification-array.json", Actions::gamification);
        s.post("user-action/set.json", Actions::userAction);
        s.post("statistics/send.json", Actions::statistics);
        s.get("user-groups-ranking.json", Actions::ranking);
        s.get("user-groups-for-backend.json", Actions::backendGroups);
        s.post("article.json", Actions::postArticle);
        s.post("photo.json", Actions::postPhoto);
        s.post("notification.json", Actions::postNotification);
        s.get("registration/get-data.json", Actions::registrationData);
        s.post("registration/#/register.json", Actions::registrationStep);
        s.post("registration/register.json", Actions::registrationPayment);
        s.post("registration/increase-step.json", Actions::increaseStep);
        s.get("product/#/#/products-integrated.json", Actions::products);
        s.get("product/#/product.json", Actions::product);
        s.post("product/order.json", Actions::orderProduct);
        s.post("product/bid.json", Actions::bid);
        s.post("product/#/rate.json", Actions::rateProduct);
        s.get("product/orders.json", Actions::orders);
        s.post("product/order/#/update.json", Actions::updateOrder);
    }

    static JsonObject find(JsonObject conf, String key, int id, String field) {
        JsonObject o = byId(arr(conf, key), id);
        if (o == null || deleted(o)) throw error(404, 922, field, "Not found");
        return o;
    }

    // ---- agenda ----

    /** Sign-up with a seat count: per-sign-up limit (1037), seats left (1031), already signed (1069), time clash (1012). */
    static JsonObject registerAgendaItem(Ctx c) {
        JsonObject conf = c.conf();
        String uid = String.valueOf(i(c.requireUser(), "id"));
        JsonObject item = find(conf, "agenda_items", i(c.body, "agendaItem"), "agendaItem");
        if (!b(item, "canRegister") || !c.visible(item, c.allowedGroups(conf))) throw fail(1009, "agendaItem", "Registration is not open for this item");
        int places = Math.max(1, i(c.body, "numberOfPlaces"));
        JsonObject regs = obj(item, "_registrations");
        if (regs == null) item.add("_registrations", regs = new JsonObject());
        if (regs.has(uid)) throw fail(1069, "agendaItem", "Already registered");
        if (i(item, "amountLimitPerRegister") > 0 && places > i(item, "amountLimitPerRegister")) {
            throw fail(1037, "numberOfPlaces", "Too many places for one registration");
        }
        if (i(item, "amountLimit") > 0 && i(item, "usedCounter") + places > i(item, "amountLimit")) throw fail(1031, "agendaItem", "No free places");
        for (JsonObject other : objects(arr(conf, "agenda_items"))) {
            JsonObject r = obj(other, "_registrations");
            if (other != item && !deleted(other) && r != null && r.has(uid)
                    && i(other, "start_ts") < i(item, "end_ts") && i(item, "start_ts") < i(other, "end_ts")) {
                throw fail(1012, "agendaItem", "Already registered for an item at this time");
            }
        }
        regs.addProperty(uid, places);
        item.addProperty("usedCounter", i(item, "usedCounter") + places);
        JsonArray ids = new JsonArray();
        for (String k : regs.keySet()) ids.add(Integer.parseInt(k));
        item.addProperty("participants", ids.toString());
        c.store.touch(item);
        return json("myAgendaItems", Content.myAgendaItems(c, conf));
    }

    static JsonObject rate(Ctx c) {
        JsonObject conf = c.conf();
        c.requireUser();
        JsonObject item = find(conf, "agenda_items", i(c.body, "agenda_item_id"), "agenda_item_id");
        if (!b(item, "ratable")) throw fail(1009, "agenda_item_id", "This item cannot be rated");
        if (i(item, "start_ts") > now()) throw fail(1062, "agenda_item_id", "Rating opens when the item starts");
        JsonArray rates = arr(conf, "agenda_rates");
        for (int k = rates.size() - 1; k >= 0; k--) {
            JsonObject r = rates.get(k).getAsJsonObject();
            if (i(r, "agenda_item_id") == i(item, "id") && i(r, "user") == c.userId()) rates.remove(k);
        }
        rates.add(json("agenda_item_id", i(item, "id"), "user", c.userId(), "rate", i(c.body, "rate"), "comment", c.str("comment"), "createdAt", now()));
        return new JsonObject();
    }

    /** Questions start visible (status 1), or waiting for a moderator (status 0) when the config moderates them. */
    static JsonObject askQuestion(Ctx c) {
        JsonObject conf = c.conf();
        c.requireUser();
        JsonObject item = find(conf, "agenda_items", i(c.body, "agenda_item_id"), "agenda_item_id");
        if (!b(item, "askable")) throw fail(1009, "agenda_item_id", "Questions are not open for this item");
        if (c.str("question").isEmpty()) throw fail(952, "question", "The question is empty");
        JsonObject q = json("agenda_item_id", i(item, "id"), "question", c.str("question"), "createdAt", now(), "votes", 0,
                "status", b(obj(conf, "config"), "questionsModerated") ? 0 : 1, "_createdBy", c.userId());
        c.store.insert(arr(conf, "agenda_questions"), q);
        return json("question", publicQuestion(q));
    }

    static JsonObject publicQuestion(JsonObject q) {
        return json("id", i(q, "id"), "question", s(q, "question"), "createdAt", i(q, "createdAt"), "votes", i(q, "votes"), "status", i(q, "status"));
    }

    /** Moderators see every question; others the visible ones and their own. */
    static JsonObject questions(Ctx c) {
        JsonObject conf = c.conf();
        JsonArray out = new JsonArray();
        for (JsonObject q : objects(arr(conf, "agenda_questions"))) {
            if (i(q, "agenda_item_id") != c.num(0) || deleted(q)) continue;
            if (c.isAdmin() || i(q, "status") == 1 || (c.user != null && i(q, "_createdBy") == c.userId())) out.add(publicQuestion(q));
        }
        return json("questions", out);
    }

    static JsonObject voteQuestion(Ctx c) {
        JsonObject conf = c.conf();
        c.requireUser();
        JsonObject q = find(conf, "agenda_questions", i(c.body, "agendaItemQuestionId"), "agendaItemQuestionId");
        if (contains(arr(q, "_voters"), c.userId())) throw fail(1074, "agendaItemQuestionId", "Already voted");
        arr(q, "_voters").add(c.userId());
        q.addProperty("votes", i(q, "votes") + 1);
        c.store.touch(q);
        return json("votes", i(q, "votes"));
    }

    static JsonObject questionStatus(Ctx c) {
        JsonObject conf = c.conf();
        c.requireAdmin();
        JsonObject q = find(conf, "agenda_questions", i(c.body, "agendaItemQuestionId"), "agendaItemQuestionId");
        q.addProperty("status", i(c.body, "status"));
        c.store.touch(q);
        return json("question", publicQuestion(q));
    }

    // ---- articles ----

    static JsonArray myVotes(Ctx c, JsonObject conf) {
        JsonArray mine = new JsonArray();
        for (JsonObject a : objects(arr(conf, "articles"))) if (contains(arr(a, "_votes"), c.userId())) mine.add(i(a, "id"));
        return mine;
    }

    /** Vote rules from the category: voteable (1055), window (1058 before, 1059 after), voteMax (1056), once (1057). */
    static JsonObject voteArticle(Ctx c) {
        JsonObject conf = c.conf();
        c.requireUser();
        JsonObject article = find(conf, "articles", i(c.body, "article_id"), "article_id");
        JsonObject cat = byId(arr(conf, "article_categories"), i(article, "category_id"));
        if (cat == null || !b(cat, "voteable")) throw fail(1055, "article_id", "Voting is not possible here");
        if (i(cat, "voteStartsAt") > 0 && now() < i(cat, "voteStartsAt")) throw fail(1058, "article_id", "Voting has not started");
        if (i(cat, "voteEndsAt") > 0 && now() > i(cat, "voteEndsAt")) throw fail(1059, "article_id", "Voting has ended");
        if (contains(arr(article, "_votes"), c.userId())) throw fail(1057, "article_id", "Already voted");
        int used = 0;
        for (JsonObject a : objects(arr(conf, "articles"))) {
            if (i(a, "category_id") == i(cat, "id") && contains(arr(a, "_votes"), c.userId())) used++;
        }
        if (i(cat, "voteMax") > 0 && used >= i(cat, "voteMax")) throw fail(1056, "article_id", "No votes left");
        arr(article, "_votes").add(c.userId());
        return json("my_votes", myVotes(c, conf));
    }

    // ---- feedback, QR codes ----

    static JsonObject feedback(Ctx c) {
        JsonObject conf = c.conf();
        if (c.str("comment").isEmpty()) throw fail(952, "comment", "The message is empty");
        arr(conf, "feedback").add(json("comment", c.str("comment"), "email", c.str("email"), "user", c.userId(), "createdAt", now()));
        return new JsonObject();
    }

    /**
     * A scanned code is either a game code from the sample (points once per user: 1025 when used
     * again) or another participant's registrationId (business card exchange: 1076 when the
     * scanner's own card is empty, 1022 when the card is already held). Anything else is 1023.
     */
    static JsonObject qrCode(Ctx c) {
        JsonObject conf = c.conf();
        JsonObject u = c.requireUser();
        String code = c.str("code");
        for (JsonObject q : objects(arr(conf, "qr_codes"))) {
            if (!s(q, "code").equalsIgnoreCase(code)) continue;
            if (b(q, "inactive")) throw fail(2002, "code", "The game is not active");
            if (contains(arr(q, "_usedBy"), c.userId())) throw fail(1025, "code", "Code already used");
            arr(q, "_usedBy").add(c.userId());
            u.addProperty("gamification_points", i(u, "gamification_points") + i(q, "points"));
            c.store.touch(u);
            return json("points", i(q, "points"), "gamification_points", i(u, "gamification_points"));
        }
        for (JsonObject other : objects(arr(c.store.root, "users"))) {
            if (other == u || s(other, "registrationId").isEmpty() || !s(other, "registrationId").equalsIgnoreCase(code)) continue;
            if (s(u, "firstName").isEmpty() || s(u, "lastName").isEmpty()) throw fail(1076, "code", "Fill in your business card first");
            if (Social.hasCard(conf, i(u, "id"), i(other, "id"))) throw fail(1022, "code", "You already have this business card");
            Social.giveCard(c, conf, i(u, "id"), i(other, "id"));
            if (!Social.hasCard(conf, i(other, "id"), i(u, "id"))) Social.giveCard(c, conf, i(other, "id"), i(u, "id"));
            return new JsonObject();
        }
        throw fail(1023, "code", "Unknown code");
    }

    // ---- surveys ----

    static JsonObject submitSurvey(Ctx c) {
        JsonObject conf = c.conf();
        JsonObject survey = byId(arr(conf, "surveys"), c.num(0));
        if (survey == null || deleted(survey) || !b(survey, "published")) throw fail(1042, "survey", "This survey is closed");
        if (i(survey, "start_ts") > 0 && now() < i(survey, "start_ts")) throw fail(1042, "survey", "This survey is not open yet");
        if (i(survey, "end_ts") > 0 && now() > i(survey, "end_ts")) throw fail(1042, "survey", "This survey is closed");
        if (c.user != null && contains(arr(survey, "_filledBy"), c.userId())) throw fail(1042, "survey", "You have already filled in this survey");
        JsonArray answers;
        try {
            answers = JsonParser.parseString(s(c.body, "answers")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw fail(1042, "answers", "The answers could not be read");
        }
        int questions = 0, correct = 0;
        for (JsonObject q : objects(arr(conf, "questions"))) {
            if (i(q, "survey_id") != i(survey, "id") || deleted(q)) continue;
            questions++;
            for (JsonObject a : objects(answers)) {
                if (i(a, "id") != i(q, "id")) continue;
                JsonObject chosen = a.get("a") != null && a.get("a").isJsonPrimitive() ? byId(arr(conf, "answers"), i(a, "a")) : null;
                if (chosen != null && b(chosen, "_correct")) correct++;
            }
        }
        arr(conf, "survey_submissions").add(json("survey", i(survey, "id"), "user", c.userId(), "answers", answers,
                "duration", i(c.body, "duration"), "createdAt", now()));
        if (c.user != null) arr(survey, "_filledBy").add(c.userId());
        String message = b(survey, "isQuiz") ? "Your score: " + correct + "/" + questions : "Thank you for your answers";
        return json("message", message);
    }

    static JsonObject surveyStart(Ctx c) {
        JsonObject conf = c.conf();
        find(conf, "surveys", c.num(0), "survey");
        arr(conf, "survey_starts").add(json("survey", c.num(0), "user", c.userId(), "startedAt", now()));
        return new JsonObject();
    }

    static final String[] COLORS = {"#1565c0", "#2e7d32", "#f9a825", "#c62828", "#6a1b9a"};

    /** Results of the choice questions of the published surveys, counted from the stored answers. */
    static JsonObject surveyResults(Ctx c) {
        JsonObject conf = c.conf();
        JsonArray surveys = new JsonArray();
        for (JsonObject sv : objects(arr(conf, "surveys"))) {
            if (deleted(sv) || !b(sv, "published")) continue;
            JsonArray qs = new JsonArray();
            for (JsonObject q : objects(arr(conf, "questions"))) {
                int type = i(q, "question_type");
                if (i(q, "survey_id") != i(sv, "id") || deleted(q) || (type != 2 && type != 3 && type != 4)) continue;
                JsonArray items = new JsonArray();
                int total = 0, n = 0;
                java.util.Map<Integer, Integer> counts = new java.util.HashMap<>();
                for (JsonObject sub : objects(arr(conf, "survey_submissions"))) {
                    if (i(sub, "survey") != i(sv, "id")) continue;
                    for (JsonObject a : objects(arr(sub, "answers"))) {
                        if (i(a, "id") != i(q, "id")) continue;
                        for (JsonElement id : ints(a, "a")) {
                            counts.merge(id.getAsInt(), 1, Integer::sum);
                            total++;
                        }
                    }
                }
                for (JsonObject ans : objects(arr(conf, "answers"))) {
                    if (i(ans, "question_id") != i(q, "id") || deleted(ans)) continue;
                    int count = counts.getOrDefault(i(ans, "id"), 0);
                    int pct = total == 0 ? 0 : Math.round(100f * count / total);
                    items.add(json("name", s(ans, "answer"), "valueText", count + " (" + pct + "%)", "progress", pct, "color", COLORS[n++ % COLORS.length]));
                }
                qs.add(json("id", i(q, "id"), "question", s(q, "question"), "items", items));
            }
            surveys.add(json("id", i(sv, "id"), "name", s(sv, "name"), "description", s(sv, "description"), "questions", qs));
        }
        return json("surveys", surveys);
    }

    // ---- activities ----

    static JsonArray myActivities(Ctx c, JsonObject conf) {
        JsonArray mine = new JsonArray();
        for (JsonObject a : objects(arr(conf, "activities"))) if (!deleted(a) && contains(arr(a, "_registered"), c.userId())) mine.add(i(a, "id"));
        return mine;
    }

    /** {"activities":"[42]"}: sign-up is off (1028), already signed (1012), full (1031). */
    static JsonObject registerActivity(Ctx c) {
        JsonObject conf = c.conf();
        c.requireUser();
        if (b(obj(conf, "config"), "activities_blocked")) throw fail(1028, "activities", "Sign-ups are closed");
        JsonArray changed = new JsonArray();
        for (JsonElement id : ints(c.body, "activities")) {
            JsonObject a = find(conf, "activities", id.getAsInt(), "activities");
            if (!b(a, "can_register")) throw fail(1028, "activities", "Sign-ups are closed for this activity");
            if (contains(arr(a, "_registered"), c.userId())) throw fail(1012, "activities", "Already signed up");
            if (i(a, "amountLimit") > 0 && i(a, "usedCounter") >= i(a, "amountLimit")) throw fail(1031, "activities", "No free places");
            arr(a, "_registered").add(c.userId());
            a.addProperty("usedCounter", i(a, "usedCounter") + 1);
            c.store.touch(a);
            changed.add(pub(a));
        }
        return json("activities", changed, "my_activities", myActivities(c, conf));
    }

    // ---- gamification, user actions, statistics, ranking ----

    /** {"actions":"[{\"15\":1,...}]"}: each completed profile action earns its points once. */
    static JsonObject gamification(Ctx c) {
        JsonObject conf = c.conf();
        JsonObject u = c.requireUser();
        JsonObject points = obj(conf, "gamificationActions");
        int before = i(u, "gamification_points");
        try {
            for (JsonObject set : objects(JsonParser.parseString(s(c.body, "actions")).getAsJsonArray())) {
                for (String action : set.keySet()) {
                    String key = c.confSlug() + ":" + action;
                    if (i(set, action) != 1 || points == null || !points.has(action) || contains(arr(u, "_awarded"), key)) continue;
                    arr(u, "_awarded").add(key);
                    u.addProperty("gamification_points", i(u, "gamification_points") + i(points, action));
                }
            }
        } catch (RuntimeException e) {
            throw fail(952, "actions", "The actions could not be read");
        }
        if (i(u, "gamification_points") != before) c.store.touch(u);
        return json("gamification_points", i(u, "gamification_points"));
    }

    static JsonObject userAction(Ctx c) {
        c.conf();
        JsonObject u = c.requireUser();
        JsonObject actions = obj(u, "_actions");
        if (actions == null) u.add("_actions", actions = new JsonObject());
        actions.addProperty(c.confSlug() + ":" + i(c.body, "type"), b(c.body, "boolean"));
        return json("type", i(c.body, "type"), "boolean", b(c.body, "boolean"));
    }

    static JsonObject statistics(Ctx c) {
        JsonObject stats = obj(c.store.root, "statistics");
        if (stats == null) c.store.root.add("statistics", stats = new JsonObject());
        for (String k : new String[] {"sessions", "events"}) {
            for (JsonElement e : arr(c.body, k)) arr(stats, k).add(e);
        }
        return json("sessions", arr(stats, "sessions").size(), "events", arr(stats, "events").size());
    }

    static JsonObject ranking(Ctx c) {
        JsonObject conf = c.conf();
        JsonArray groups = new JsonArray();
        for (JsonObject g : objects(arr(conf, "userGroups"))) {
            int sum = 0;
            for (JsonElement m : arr(g, "members")) sum += i(c.store.user(m.getAsInt()), "gamification_points");
            groups.add(json("id", i(g, "id"), "name", s(g, "name"), "slug", s(g, "slug"), "gamificationPoints", sum));
        }
        return json("groups", groups);
    }

    // ---- admin ----

    static void requirePusher(Ctx c) {
        c.requireUser();
        if (!c.isAdmin() && !s(c.user, "role").equals("ROLE_PUSHER")) throw fail(903, "role", "Access denied");
    }

    static JsonObject backendGroups(Ctx c) {
        JsonObject conf = c.conf();
        requirePusher(c);
        JsonArray groups = new JsonArray();
        for (JsonObject g : objects(arr(conf, "userGroups"))) groups.add(json("id", i(g, "id"), "name", s(g, "name")));
        return json("groups", groups);
    }

    static JsonObject postArticle(Ctx c) {
        JsonObject conf = c.conf();
        c.requireAdmin();
        find(conf, "article_categories", i(c.body, "category"), "category");
        if (c.str("title").isEmpty()) throw fail(952, "title", "The title is empty");
        String text = c.str("message");
        String plain = text.replaceAll("<[^>]*>", "");
        JsonObject a = json("title", c.str("title"), "short_description", plain.length() > 120 ? plain.substring(0, 120) + "..." : plain,
                "description", text, "category_id", i(c.body, "category"), "photo", "", "video", "", "videoAlt", "", "publishedAt_ts", now(),
                "_createdBy", c.userId());
        if (c.files.containsKey("photo")) a.addProperty("photo", Accounts.saveUpload(c, c.files.get("photo")));
        c.store.insert(arr(conf, "articles"), a);
        return json("article", pub(a));
    }

    /** Admin path: any gallery post. User path: needs user_can_upload_photo; albums cap photos per user (1081). */
    static JsonObject postPhoto(Ctx c) {
        JsonObject conf = c.conf();
        if (c.admin) {
            c.requireAdmin();
        } else if (!b(obj(conf, "config"), "user_can_upload_photo")) {
            throw fail(1009, "photo", "Photo uploads are not enabled");
        }
        int album = c.body.has("albumId") ? i(c.body, "albumId") : 0;
        if (album > 0) {
            JsonObject a = find(conf, "photo_albums", album, "albumId");
            int mine = 0;
            for (JsonObject p : objects(arr(conf, "photo_items"))) {
                if (i(p, "photoAlbum") == album && i(p, "_createdBy") == c.userId() && !deleted(p)) mine++;
            }
            if (!c.admin && i(a, "limitPerUser") > 0 && mine >= i(a, "limitPerUser")) throw fail(1081, "albumId", "Photo limit for this album reached");
        }
        Ctx.Upload file = c.files.get("photo");
        if (file == null && c.str("videoLink").isEmpty()) throw fail(963, "photo", "No photo or video link");
        String url = file == null ? "" : Accounts.saveUpload(c, file);
        JsonObject p = json("title", c.str("title"), "photo", url, "photoOriginal", url, "video", c.str("videoLink"),
                "photoAlbum", album, "_createdBy", c.userId());
        c.store.insert(arr(conf, "photo_items"), p);
        return json("photo", pub(p));
    }

    /** A notification from the admin push screen; dated ones show up in the sync once due. */
    static JsonObject postNotification(Ctx c) {
        JsonObject conf = c.conf();
        requirePusher(c);
        if (c.str("title").isEmpty() && c.str("message").isEmpty()) throw fail(952, "message", "The message is empty");
        JsonObject n = json("title", c.str("title"), "message", c.str("message"),
                "publishAt_ts", i(c.body, "date") > 0 ? i(c.body, "date") : now(), "_scheduled", i(c.body, "date") > now(), "_push", i(c.body, "push"),
                "_tags", ints(c.body, "tags"), "_createdBy", c.userId());
        JsonArray groups = ints(c.body, "groups");
        if (groups.size() > 0) n.add("groupIds", groups);
        c.store.insert(arr(conf, "notification_items"), n);
        return json("notification", pub(n));
    }

    // ---- event registration and payment ----

    static JsonObject registrationOf(Ctx c, JsonObject conf) {
        JsonObject u = c.requireUser();
        for (JsonObject r : objects(arr(conf, "registrations"))) if (i(r, "user") == i(u, "id")) return r;
        JsonObject r = json("user", i(u, "id"), "step", 1, "token", UUID.randomUUID().toString(), "values", new JsonObject());
        arr(conf, "registrations").add(r);
        return r;
    }

    static JsonObject registrationData(Ctx c) {
        JsonObject conf = c.conf();
        JsonObject def = obj(conf, "registration");
        if (def == null) throw fail(1009, "registration", "Registration is not available");
        JsonObject r = registrationOf(c, conf);
        JsonArray orders = new JsonArray();
        for (JsonObject o : objects(arr(conf, "orders"))) if (i(o, "user") == c.userId()) orders.add(pub(o));
        JsonObject out = pub(def);
        out.addProperty("step", i(r, "step"));
        out.addProperty("token", s(r, "token"));
        out.add("values", obj(r, "values").deepCopy());
        out.add("orders", orders);
        return out;
    }

    /** One step of the registration form (multipart: a part per field id, photos as files). */
    static JsonObject registrationStep(Ctx c) {
        JsonObject conf = c.conf();
        JsonObject def = obj(conf, "registration");
        if (def == null || !b(def, "open")) throw fail(1009, "registration", "Registration is closed");
        JsonObject r = registrationOf(c, conf);
        int step = c.num(0);
        if (step > i(r, "step")) throw fail(1009, "step", "Complete the previous steps first");
        JsonObject values = obj(r, "values");
        for (JsonObject f : objects(arr(def, "fields"))) {
            String id = s(f, "id");
            if (c.files.containsKey(id)) values.addProperty(id, Accounts.saveUpload(c, c.files.get(id)));
            else if (c.body.has(id)) values.addProperty(id, c.str(id));
        }
        if (c.body.has("agendaItems")) values.add("agendaItems", ints(c.body, "agendaItems"));
        if (step == i(r, "step") && step < i(def, "steps")) r.addProperty("step", step + 1);
        return json("step", i(r, "step"), "values", values.deepCopy());
    }

    static JsonObject increaseStep(Ctx c) {
        JsonObject conf = c.conf();
        JsonObject def = obj(conf, "registration");
        JsonObject r = registrationOf(c, conf);
        if (!s(r, "token").equals(c.str("token"))) throw fail(994, "token", "Invalid token");
        if (def != null && i(r, "step") < i(def, "steps")) r.addProperty("step", i(r, "step") + 1);
        return json("step", i(r, "step"));
    }

    /**
     * Ticket, accompanying person and paid workshops: unavailable workshops answer 1043 with their
     * ids in the message; otherwise an unpaid order is stored and the app is sent to the stand-in's payment page,
     * which never reports a payment (so 1046, "already paid", cannot happen here).
     */
    static JsonObject registrationPayment(Ctx c) {
        JsonObject conf = c.conf();
        JsonObject def = obj(conf, "registration");
        if (def == null || !b(def, "open")) throw fail(1009, "registration", "Registration is closed");
        c.requireUser();
        for (JsonObject o : objects(arr(conf, "orders"))) {
            if (i(o, "user") == c.userId() && s(o, "status").equals("paid")) throw fail(1046, "agendaItems", "Already paid");
        }
        JsonArray ids = ints(c.body, "agendaItems");
        StringBuilder unavailable = new StringBuilder();
        for (JsonElement id : ids) {
            JsonObject item = byId(arr(conf, "agenda_items"), id.getAsInt());
            boolean ok = item != null && !deleted(item) && b(item, "canRegister")
                    && (i(item, "amountLimit") == 0 || i(item, "usedCounter") < i(item, "amountLimit"));
            if (!ok) unavailable.append(unavailable.length() > 0 ? "," : "").append(id.getAsInt());
        }
        if (unavailable.length() > 0) throw fail(1043, "agendaItems", unavailable.toString());
        JsonObject ticket = obj(def, "ticket");
        int amount = i(obj(ticket, "ticket"), "price") + i(obj(ticket, "accompanyingPerson"), "price")
                + (ids.size() > 0 ? i(obj(ticket, "workshop"), String.valueOf(ids.size())) : 0);
        JsonObject order = json("user", c.userId(), "items", ids, "amount", amount, "currency", "PLN", "status", "unpaid",
                "createdAt", now(), "token", UUID.randomUUID().toString().replace("-", ""));
        order.addProperty("id", newId(arr(conf, "orders")));
        arr(conf, "orders").add(order);
        return json("redirectUrl", "{base}/payment/" + s(order, "token"), "order", pub(order));
    }

    static JsonObject orderByToken(Store st, String token) {
        for (String slug : st.root.getAsJsonObject("conferences").keySet()) {
            for (JsonObject o : objects(arr(st.conference(slug), "orders"))) if (s(o, "token").equals(token)) return o;
        }
        return null;
    }

    // ---- shop and auctions (the app's ProductOrderService is not in the source; paths follow the siblings) ----

    static JsonObject productView(Ctx c, JsonObject p) {
        JsonObject o = pub(p);
        o.addProperty("registered", contains(arr(p, "_buyers"), c.userId()));
        double mine = 0;
        for (JsonObject bid : objects(arr(p, "_bids"))) if (i(bid, "user") == c.userId()) mine = Math.max(mine, d(bid, "price"));
        o.addProperty("bid", mine > 0);
        o.addProperty("bidValue", mine);
        return o;
    }

    static JsonObject products(Ctx c) {
        JsonObject conf = c.conf();
        JsonArray list = new JsonArray();
        for (JsonObject p : objects(arr(conf, "products"))) if (i(p, "version") > c.num(1)) list.add(productView(c, p));
        return json("product_categories", c.since(conf, "product_categories", c.num(0)), "products", list);
    }

    static JsonObject product(Ctx c) {
        return json("product", productView(c, find(c.conf(), "products", c.num(0), "product")));
    }

    static JsonObject orderProduct(Ctx c) {
        JsonObject conf = c.conf();
        c.requireUser();
        if (b(obj(conf, "config"), "products_blocked")) throw fail(1028, "product", "Orders are closed");
        JsonObject p = find(conf, "products", i(c.body, "product"), "product");
        if (!b(p, "can_register") || b(p, "auctionable")) throw fail(1028, "product", "This product cannot be ordered");
        if (contains(arr(p, "_buyers"), c.userId())) throw fail(1012, "product", "Already ordered");
        if (i(p, "amountLimit") > 0 && i(p, "usedCounter") >= i(p, "amountLimit")) throw fail(1031, "product", "Sold out");
        int mine = 0;
        for (JsonObject o : objects(arr(conf, "product_orders"))) if (i(o, "user") == c.userId()) mine++;
        int max = i(obj(conf, "config"), "max_products_nb");
        if (max > 0 && mine >= max) throw fail(1037, "product", "Order limit reached");
        JsonObject cat = byId(arr(conf, "product_categories"), i(p, "product_category_id"));
        for (String k : new String[] {"street", "postcode", "city", "phone"}) {
            if (b(cat, "needsAddress") && c.str(k).isEmpty()) throw fail(952, k, "Address data missing");
        }
        arr(p, "_buyers").add(c.userId());
        p.addProperty("usedCounter", i(p, "usedCounter") + 1);
        c.store.touch(p);
        JsonObject order = json("product", i(p, "id"), "user", c.userId(), "eventId", c.str("eventId"), "street", c.str("street"),
                "postcode", c.str("postcode"), "city", c.str("city"), "phone", c.str("phone"), "attribute", c.str("attribute"),
                "price", d(p, "price"), "currency", s(p, "currency"), "createdAt", now());
        c.store.insert(arr(conf, "product_orders"), order);
        return json("order", pub(order), "product", productView(c, p));
    }

    /** Auction bid: not started (1049), finished (1050) or past its end (1051), below start (1052), not above the current bid (1053), off the step (1054). */
    static JsonObject bid(Ctx c) {
        JsonObject conf = c.conf();
        c.requireUser();
        JsonObject p = find(conf, "products", i(c.body, "product"), "product");
        double price = d(c.body, "price"), current = d(p, "auctionCurrentBid"), start = d(p, "auctionStartingPrice"), step = d(p, "auctionStep");
        if (!b(p, "auctionable") || (i(p, "auctionStartsAt") > 0 && now() < i(p, "auctionStartsAt"))) throw fail(1049, "product", "The auction has not started");
        if (b(p, "auctionFinished")) throw fail(1050, "product", "The auction is finished");
        if (i(p, "auctionEndsAt") > 0 && now() > i(p, "auctionEndsAt")) throw fail(1051, "product", "The auction has ended");
        if (price < start) throw fail(1052, "price", "The bid is below the starting price");
        if (current > 0 && price <= current) throw fail(1053, "price", "The bid must be above the current bid");
        if (step > 0 && Math.abs(Math.IEEEremainder(price - Math.max(current, start), step)) > 1e-6) {
            throw fail(1054, "price", "The bid must follow the auction step");
        }
        arr(p, "_bids").add(json("user", c.userId(), "price", price, "at", now()));
        p.addProperty("auctionCurrentBid", price);
        c.store.touch(p);
        return json("product", productView(c, p));
    }

    static JsonObject rateProduct(Ctx c) {
        JsonObject conf = c.conf();
        c.requireUser();
        JsonObject p = find(conf, "products", c.num(0), "product");
        JsonObject rates = obj(p, "_rates");
        if (rates == null) p.add("_rates", rates = new JsonObject());
        rates.addProperty(String.valueOf(c.userId()), d(c.body, "rate"));
        double sum = 0;
        for (String k : rates.keySet()) sum += rates.get(k).getAsDouble();
        return json("rating", sum / rates.size());
    }

    static JsonObject orders(Ctx c) {
        JsonObject conf = c.conf();
        c.requireUser();
        JsonArray out = new JsonArray();
        for (JsonObject o : objects(arr(conf, "product_orders"))) if (i(o, "user") == c.userId() && !deleted(o)) out.add(pub(o));
        return json("orders", out);
    }

    static JsonObject updateOrder(Ctx c) {
        JsonObject conf = c.conf();
        c.requireUser();
        JsonObject o = find(conf, "product_orders", c.num(0), "order");
        if (i(o, "user") != c.userId() && !c.isAdmin()) throw fail(903, "order", "Access denied");
        for (String k : new String[] {"device", "data", "address", "content"}) if (c.body.has(k)) o.addProperty(k, c.str(k));
        c.store.touch(o);
        return json("order", pub(o));
    }
}
