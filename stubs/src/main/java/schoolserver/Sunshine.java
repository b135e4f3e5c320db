/*
 * The stand-in school server's announcements, clock records and sunshine area: notices
 * (searchNotices), the caller's clock records (getrecord), the kindergarten introduction with its
 * photos served (getIntroduction), the week's curriculum and recipes, and the dean's mailbox
 * (getMails, saveMail, savePrincipalReply). Seed data: seed.json beside this file.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.List;
import java.util.stream.Collectors;

public class Sunshine {

    static void register(SchoolServer server) {
        storePhotos(server.school());
        server.on("/json/notice/searchNotices.json", call ->
                call.ok("notices", School.page(call, ofGarten(call, "notices"), "noticeStatCd", "noticeId")));
        server.on("/json/record/getrecord.json", Sunshine::getRecord);
        server.on("/json/kindergarten/getIntroduction.json", Sunshine::getIntroduction);
        server.on("/json/courseSchedule/getCourseSchedule.json", call ->
                call.ok("courseSchedules", toArray(ofGarten(call, "courseSchedules"))));
        server.on("/json/recipeSchedule/getRecipeSchedules.json", call ->
                call.ok("recipeSchedules", toArray(ofGarten(call, "recipeSchedules"))));
        server.on("/json/mail/getMails.json", Sunshine::getMails);
        server.on("/json/mail/saveMail.do", Sunshine::saveMail);
        server.on("/json/mail/savePrincipalReply.do", Sunshine::savePrincipalReply);
    }

    /** Stores each introduction photo named by "file" in this package and serves it at its paths. */
    private static void storePhotos(School school) {
        for (JsonObject intro : school.table("introductions")) {
            for (JsonElement image : intro.getAsJsonArray("images")) {
                JsonObject photo = image.getAsJsonObject();
                String name = photo.remove("file").getAsString();
                try (InputStream in = Sunshine.class.getResourceAsStream(name)) {
                    String path = school.storeFile(name, in.readAllBytes());
                    photo.addProperty("headImage", path);
                    photo.addProperty("omitImage", path);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
    }

    private static long garten(Call call) {
        return call.user().get("kinderGartenId").getAsLong();
    }

    /** The rows of a table that belong to the caller's kindergarten. */
    private static List<JsonObject> ofGarten(Call call, String table) {
        long garten = garten(call);
        return call.school().table(table).stream()
                .filter(row -> row.get("kindergartenId").getAsLong() == garten)
                .collect(Collectors.toList());
    }

    private static JsonArray toArray(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        rows.forEach(array::add);
        return array;
    }

    /** The caller's records, newest first; a seed record is kept as days ago and a time of day. */
    private static JsonObject getRecord(Call call) {
        long userId = call.user().get("userId").getAsLong();
        JsonArray records = new JsonArray();
        call.school().table("clockRecords").stream()
                .filter(row -> row.get("userId").getAsLong() == userId)
                .map(row -> LocalDate.now().minusDays(row.get("daysAgo").getAsLong())
                        .atTime(LocalTime.parse(row.get("at").getAsString()))
                        .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli())
                .sorted((a, b) -> Long.compare(b, a))
                .forEach(time -> {
                    JsonObject record = new JsonObject();
                    record.addProperty("clockTime", time);
                    records.add(record);
                });
        return call.ok("records", records);
    }

    private static JsonObject getIntroduction(Call call) {
        JsonObject intro = call.school().find("introductions", "kindergartenId", garten(call));
        if (intro == null) {
            return call.result(204, "No introduction");
        }
        return call.ok("introduction", intro);
    }

    /** A principal sees every mail of the kindergarten, anyone else the mails they sent. */
    private static JsonObject getMails(Call call) {
        boolean principal = "KINDERGARTEN".equals(call.user().get("userTypeCode").getAsString());
        long userId = call.user().get("userId").getAsLong();
        List<JsonObject> mails = ofGarten(call, "mails").stream()
                .filter(mail -> principal || mail.get("userId").getAsLong() == userId)
                .collect(Collectors.toList());
        return call.ok("mails", School.page(call, mails, "mailStatCd", "mailId"));
    }

    private static String name(JsonObject user) {
        return user.has("busiName") ? user.get("busiName").getAsString() : user.get("userName").getAsString();
    }

    private static JsonObject saveMail(Call call) {
        JsonObject user = call.user();
        JsonObject mail = new JsonObject();
        mail.addProperty("mailId", call.school().nextId());
        mail.addProperty("mailTitle", call.param("mailTitle"));
        mail.addProperty("mailText", call.param("mailText"));
        mail.addProperty("userId", user.get("userId").getAsLong());
        mail.addProperty("parentId", user.get("userId").getAsLong());
        mail.addProperty("userName", name(user));
        mail.addProperty("kindergartenId", user.get("kinderGartenId").getAsLong());
        mail.addProperty("createDate", School.now());
        mail.addProperty("mailStatCd", "ONLINE");
        mail.addProperty("mailStatName", "Online");
        mail.addProperty("commentCount", 0);
        mail.add("comments", new JsonArray());
        call.school().table("mails").add(mail);
        return call.ok();
    }

    private static JsonObject savePrincipalReply(Call call) {
        JsonObject user = call.user();
        JsonObject mail = call.school().find("mails", "mailId", call.param("mailId"));
        if (!"KINDERGARTEN".equals(user.get("userTypeCode").getAsString()) || mail == null
                || call.param("messageText") == null) {
            return call.result(204, "Invalid parameter");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("commentId", call.school().nextId());
        reply.addProperty("commentText", call.param("messageText"));
        reply.addProperty("createDate", School.now());
        reply.addProperty("userId", user.get("userId").getAsLong());
        reply.addProperty("refId", mail.get("mailId").getAsLong());
        reply.addProperty("idTypeCd", "MAIL");
        reply.addProperty("businessObjectName", name(user));
        reply.addProperty("userTypeCd", "KINDERGARTEN");
        mail.getAsJsonArray("comments").add(reply);
        mail.addProperty("commentCount", mail.getAsJsonArray("comments").size());
        return call.ok();
    }
}
