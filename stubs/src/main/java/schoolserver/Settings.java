/*
 * The stand-in school server's settings area: changing the password (the old one checked, a new
 * token issued and the old one dropped), the users' product feedback, and the app's current
 * version with its APK, a small generated file served at apkPath.
 */
package schoolserver;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Settings {
    static final String APK_NAME = "smgtn_teacher.apk";

    static void register(SchoolServer server) {
        JsonObject version = new JsonObject();
        version.addProperty("version", "1.0.0");
        version.addProperty("isForce", false);
        version.addProperty("content", "Faster lists and clearer notifications.");
        version.addProperty("apkPath", server.school().storeFile(APK_NAME, apk()));
        version.addProperty("fileName", APK_NAME);
        server.school().table("versions").add(version);
        server.on("/json/user/changePassword.do", Settings::changePassword);
        server.on("/json/system/saveSystemFeedback.do", Settings::saveSystemFeedback);
        server.on("/json/system/getVersion.json", call -> {
            JsonObject reply = call.ok();
            call.school().table("versions").get(0).entrySet().forEach(e -> reply.add(e.getKey(), e.getValue()));
            return reply;
        });
    }

    /** A zip, as an APK is, holding only a note of what it is. */
    private static byte[] apk() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write("Stand-in package of the teacher client's newer version.".getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    private static JsonObject changePassword(Call call) {
        JsonObject user = call.user();
        String newPassword = call.param("newPassword");
        JsonObject reply = call.ok();
        boolean result = Accounts.passwordHash(user).equals(call.param("oldPassword"))
                && newPassword != null && !newPassword.isEmpty();
        reply.addProperty("result", result);
        if (result) {
            user.addProperty("passwordHash", newPassword);
            call.school().dropToken(call.param("token"));
            reply.addProperty("newToken", call.school().issueToken(user));
        }
        return reply;
    }

    private static JsonObject saveSystemFeedback(Call call) {
        String text = call.param("feedbackText");
        if (text == null || text.trim().isEmpty()) {
            return call.result(204, "Invalid parameter");
        }
        JsonObject feedback = new JsonObject();
        long id = call.school().nextId();
        feedback.addProperty("id", id);
        feedback.add("userId", call.user().get("userId"));
        feedback.addProperty("feedbackText", text);
        feedback.addProperty("createDate", School.now());
        call.school().table("systemFeedbacks").add(feedback);
        JsonObject reply = call.ok();
        reply.addProperty("id", id);
        return reply;
    }
}
