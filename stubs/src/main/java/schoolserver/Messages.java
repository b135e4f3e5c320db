/*
 * The stand-in school server's heartbeat (getMessages): per module, how many items are new for
 * the caller since the caller's previous poll (the first poll only sets the mark). New for a
 * teacher: parents' replies to their evaluations, feedback to them, others' comments on their
 * homework and topics; for anyone of the kindergarten: notices and topics of others; for the
 * principal: mails.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.function.Predicate;

public class Messages {

    static void register(SchoolServer server) {
        server.on("/json/message/getMessages.json", Messages::getMessages);
    }

    private static String text(JsonObject row, String field) {
        JsonElement value = row == null ? null : row.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject getMessages(Call call) {
        School school = call.school();
        JsonObject user = call.user();
        String me = text(user, "userId");
        String garten = text(user, "kinderGartenId");
        boolean principal = "KINDERGARTEN".equals(text(user, "userTypeCode"));
        Predicate<JsonObject> toMe = row -> me.equals(text(row, "teacherId"));
        Predicate<JsonObject> others = row -> garten.equals(text(row, "kindergartenId")) && !me.equals(text(row, "userId"));

        JsonObject poll = school.find("messagePolls", "userId", me);
        String now = School.now();
        JsonArray messages = new JsonArray();
        if (poll == null) {
            poll = new JsonObject();
            poll.addProperty("userId", me);
            school.table("messagePolls").add(poll);
        } else {
            String since = text(poll, "lastPoll");
            add(messages, "EVALUATE_COMMENT", school, "evaluates", "commentTime", since, now, toMe);
            add(messages, "FEEDBACK", school, "feedbacks", "createDate", since, now, toMe);
            add(messages, "HOMEWORK_COMMENT", school, "homeworkComments", "createDate", since, now,
                    onMine(school, me, "homeworks", "homeworkId", "teacherId"));
            add(messages, "NOTICE", school, "notices", "createDate", since, now, others);
            add(messages, "TOPIC", school, "topics", "createDate", since, now, others);
            add(messages, "TOPIC_COMMENT", school, "topicComments", "createDate", since, now,
                    onMine(school, me, "topics", "topicId", "userId"));
            add(messages, "MAIL", school, "mails", "createDate", since, now, others.and(row -> principal));
        }
        poll.addProperty("lastPoll", now);
        int total = 0;
        for (JsonElement message : messages) {
            total += message.getAsJsonObject().get("count").getAsInt();
        }
        JsonObject reply = call.ok();
        reply.addProperty("count", total);
        reply.add("messages", messages);
        return reply;
    }

    /** Comments of others on an item (refId) of the table that the caller wrote (authorField). */
    private static Predicate<JsonObject> onMine(School school, String me, String table, String idField, String authorField) {
        return row -> !me.equals(text(row, "userId"))
                && me.equals(text(school.find(table, idField, text(row, "refId")), authorField));
    }

    /** Adds the module's count of rows dated after since, up to now, that the filter keeps. */
    private static void add(JsonArray messages, String module, School school, String table, String dateField,
            String since, String now, Predicate<JsonObject> filter) {
        long count = school.table(table).stream()
                .filter(row -> text(row, dateField).compareTo(since) > 0 && text(row, dateField).compareTo(now) <= 0)
                .filter(filter)
                .count();
        if (count > 0) {
            JsonObject message = new JsonObject();
            message.addProperty("moduleType", module);
            message.addProperty("count", count);
            messages.add(message);
        }
    }
}
