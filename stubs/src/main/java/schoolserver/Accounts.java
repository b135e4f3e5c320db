/*
 * The stand-in school server's accounts: login with md5(md5(password)) issuing a fresh token,
 * and a user's profile (getUserEx). Users are the rows of the "users" table in seed.json, each
 * holding the login's User fields, the profile's fields and the plain password.
 */
package schoolserver;

import com.google.gson.JsonObject;

public class Accounts {

    static void register(SchoolServer server) {
        server.open("/json/login.json", Accounts::login);
        server.on("/json/user/getUserEx.json", Accounts::getUserEx);
    }

    private static JsonObject login(Call call) {
        String userName = call.param("userName");
        String password = call.param("password");
        if (userName == null || password == null) {
            return call.result(204, "Invalid parameter");
        }
        JsonObject user = call.school().find("users", "userName", userName);
        if (user == null || !passwordHash(user).equals(password)) {
            return call.result(202, "Invalid user name or password");
        }
        JsonObject reply = call.ok();
        reply.addProperty("token", call.school().issueToken(user));
        reply.add("user", withoutPassword(user));
        return reply;
    }

    /** The caller's own profile, or with busiId and userType another user's. */
    private static JsonObject getUserEx(Call call) {
        JsonObject user = call.user();
        if (call.param("busiId") != null) {
            user = call.school().find("users", "userId", call.param("busiId"));
            if (user == null || !user.get("userTypeCode").getAsString().equals(call.param("userType"))) {
                return call.result(204, "Invalid parameter");
            }
        }
        return call.ok("userEx", withoutPassword(user));
    }

    /** md5(md5(password)), or the hash a password change stored. */
    static String passwordHash(JsonObject user) {
        return user.has("passwordHash") ? user.get("passwordHash").getAsString()
                : School.md5(School.md5(user.get("password").getAsString()));
    }

    static JsonObject withoutPassword(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        copy.remove("passwordHash");
        return copy;
    }
}
