/*
 * The stand-in school server's home contact with parents: a teacher's evaluations of students
 * (getEvaluates, saveTeacherEvaluate), homework for students or classes with the parents'
 * comments on it (gethomework, savehomework, getHomeworkComments), and parents' feedback with
 * the teacher's reply (getFeedbacks, saveTeacherReply). Its seed rows are in seed.json; the
 * students and classes named are rows of the school's "students" and "classes" tables.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Contact {

    static void register(SchoolServer server) {
        server.on("/json/evaluate/getEvaluates.json", call -> list(call, "evaluates", "evaluateStatCd", "evaluateId"));
        server.on("/json/evaluate/saveTeacherEvaluate.do", Contact::saveTeacherEvaluate);
        server.on("/json/homework/gethomework.json", Contact::getHomework);
        server.on("/json/homework/savehomework.do", Contact::saveHomework);
        server.on("/json/homework/getHomeworkComments.json", Contact::getHomeworkComments);
        server.on("/json/feedback/getFeedbacks.json", call -> list(call, "feedbacks", "feedbackStatCd", "feedbackId"));
        server.on("/json/feedback/saveTeacherReply.do", Contact::saveTeacherReply);
    }

    private static String me(Call call) {
        return call.user().get("userId").getAsString();
    }

    private static String text(JsonObject row, String field) {
        return row.has(field) ? row.get(field).getAsString() : "";
    }

    private static boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** The caller's rows of a table: those they take part in as the teacher or the parent. */
    private static List<JsonObject> mine(Call call, String table) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : call.school().table(table)) {
            if (me(call).equals(text(row, "teacherId")) || me(call).equals(text(row, "parentId"))) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static JsonObject list(Call call, String table, String statField, String idField) {
        return call.ok(table, School.page(call, mine(call, table), statField, idField));
    }

    /** The rows of a comma-separated id list (none when absent), or null if an id is unknown. */
    private static List<JsonObject> rows(Call call, String table, String idField, String ids) {
        List<JsonObject> rows = new ArrayList<>();
        for (String id : blank(ids) ? new String[0] : ids.split(",")) {
            JsonObject row = call.school().find(table, idField, id.trim());
            if (row == null) {
                return null;
            }
            rows.add(row);
        }
        return rows;
    }

    /** A new row sent now by the calling teacher. */
    private static JsonObject fromTeacher(Call call, String idField) {
        JsonObject user = call.user();
        JsonObject row = new JsonObject();
        row.addProperty("createDate", School.now());
        row.addProperty(idField, call.school().nextId());
        row.add("kindergartenId", user.get("kinderGartenId"));
        row.add("teacherId", user.get("userId"));
        row.add("teacherName", user.get("busiName"));
        return row;
    }

    private static JsonObject saveTeacherEvaluate(Call call) {
        String message = call.param("messageText");
        List<JsonObject> students = rows(call, "students", "studentId", call.param("atStudent"));
        if (blank(message) || students == null || students.isEmpty()) {
            return call.result(204, "Invalid parameter");
        }
        for (JsonObject student : students) {
            JsonObject row = fromTeacher(call, "evaluateId");
            row.addProperty("evaluateText", message);
            for (String field : new String[] {"studentId", "studentName", "parentId", "parentName"}) {
                row.add(field, student.get(field));
            }
            row.addProperty("isComment", 0);
            row.addProperty("evaluateStatCd", "ONLINE");
            call.school().table("evaluates").add(row);
        }
        return call.ok();
    }

    /** Comments of a homework. */
    private static List<JsonObject> comments(Call call, String homeworkId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : call.school().table("homeworkComments")) {
            if (homeworkId.equals(text(row, "refId"))) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static JsonObject getHomework(Call call) {
        JsonArray homeworks = new JsonArray();
        for (JsonElement row : School.page(call, mine(call, "homeworks"), "homeworkStatCd", "homeworkId")) {
            JsonObject homework = row.getAsJsonObject().deepCopy();
            Praises.show(call, homework, "HOMEWORK", homework.get("homeworkId").getAsLong());
            homework.addProperty("commentCount", comments(call, text(homework, "homeworkId")).size());
            homeworks.add(homework);
        }
        return call.ok("homeworks", homeworks);
    }

    /** oprType 1: new homework for the students of atUser and the classes of atClass. */
    private static JsonObject saveHomework(Call call) {
        String text = call.param("homeworkText");
        List<JsonObject> classes = rows(call, "classes", "classId", call.param("atClass"));
        List<JsonObject> students = rows(call, "students", "studentId", call.param("atUser"));
        if (!"1".equals(call.param("oprType")) || blank(text) || classes == null || students == null
                || classes.size() + students.size() == 0) {
            return call.result(204, "Invalid parameter");
        }
        List<String> names = new ArrayList<>();
        classes.forEach(row -> names.add(text(row, "className")));
        students.forEach(row -> names.add(text(row, "studentName")));
        JsonObject row = fromTeacher(call, "homeworkId");
        row.addProperty("objectName", String.join(", ", names));
        row.addProperty("homeworkText", text);
        for (String field : new String[] {"sexCd", "headPath", "omitPath"}) {
            if (call.user().has(field)) {
                row.add(field, call.user().get(field));
            }
        }
        row.addProperty("homeworkStatCd", "ONLINE");
        call.school().table("homeworks").add(row);
        return call.ok();
    }

    private static JsonObject getHomeworkComments(Call call) {
        JsonArray comments = new JsonArray();
        for (JsonElement row : School.page(call, comments(call, String.valueOf(call.param("homeworkId"))), "commentStatCd", "commentId")) {
            JsonObject comment = row.getAsJsonObject().deepCopy();
            comment.addProperty("isMyComment", me(call).equals(text(comment, "userId")));
            comments.add(comment);
        }
        return call.ok("comments", comments);
    }

    private static JsonObject saveTeacherReply(Call call) {
        JsonObject row = call.school().find("feedbacks", "feedbackId", call.param("feedbackId"));
        String message = call.param("messageText");
        if (row == null || !me(call).equals(text(row, "teacherId")) || blank(message)) {
            return call.result(204, "Invalid parameter");
        }
        row.addProperty("isComment", 1);
        row.addProperty("commentText", message);
        row.addProperty("commentTime", School.now());
        return call.ok();
    }
}
