/*
 * The stand-in school server's classes and students: the teacher's classes and the students in
 * them (getMyClasses, which the main screen stores for the selectors). Their seed rows are in
 * seed.json, as are the accounts beside the teacher: a principal, a parent and a locked teacher.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class Classes {

    static void register(SchoolServer server) {
        server.on("/json/user/getMyClasses.json", Classes::getMyClasses);
    }

    private static JsonObject getMyClasses(Call call) {
        String userId = call.user().get("userId").getAsString();
        JsonArray classes = new JsonArray();
        JsonArray students = new JsonArray();
        for (JsonObject clazz : call.school().table("classes")) {
            if (clazz.get("teacherId").getAsString().equals(userId)) {
                classes.add(clazz);
                for (JsonObject student : call.school().table("students")) {
                    if (student.get("classId").equals(clazz.get("classId"))) {
                        students.add(student);
                    }
                }
            }
        }
        JsonObject reply = call.ok();
        reply.add("classes", classes);
        reply.add("students", students);
        return reply;
    }
}
