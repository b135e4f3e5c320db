/*
 * The stand-in school server's "my garden" endpoints: the caller's child (getMyBaby, saveMyBaby),
 * the caller's own profile (saveUserEx), family (getMyFamily) and contacts: the friend relations
 * (getMyFriends), the user search (searchUserList) and a request, its agreement or refusal
 * (createFriend, agreeFriend, refuseFriend). Seed data: seed.json beside this file.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Locale;

public class MyGarden {
    private static final String[] BABY_FIELDS = {"address", "nickName", "headPath", "omitPath", "sexCd"};
    private static final String[] PROFILE_FIELDS = {"userName", "sexCd", "address", "contactNumber", "qq",
            "weChat", "headPath", "omitPath"};

    static void register(SchoolServer server) {
        server.on("/json/user/getMyBaby.json", MyGarden::getMyBaby);
        server.on("/json/user/saveMyBaby.do", MyGarden::saveMyBaby);
        server.on("/json/user/saveUserEx.do", MyGarden::saveUserEx);
        server.on("/json/user/getMyFamily.json", MyGarden::getMyFamily);
        server.on("/json/user/getMyFriends.json", MyGarden::getMyFriends);
        server.on("/json/system/searchUserList.json", MyGarden::searchUserList);
        server.on("/json/user/createFriend.do", MyGarden::createFriend);
        server.on("/json/user/agreeFriend.do", call -> answerRequest(call, "AGREE"));
        server.on("/json/user/refuseFriend.do", call -> answerRequest(call, "REFUSE"));
    }

    private static long me(Call call) {
        return call.user().get("userId").getAsLong();
    }

    /** The caller's rows of a table, newest first by the date field when one is given. */
    private static JsonArray mine(Call call, String table, String dateField) {
        JsonArray rows = new JsonArray();
        call.school().table(table).stream()
                .filter(row -> row.get("userId").getAsLong() == me(call))
                .sorted(Comparator.comparing((JsonObject row) -> dateField == null ? "" : row.get(dateField).getAsString())
                        .reversed())
                .forEach(rows::add);
        return rows;
    }

    /** Copies the named parameters into the row; an empty value (the app's null) clears the field. */
    private static void copy(Call call, JsonObject row, String[] fields) {
        for (String field : fields) {
            String value = call.param(field);
            if (value == null) {
                continue;
            }
            if (value.isEmpty()) {
                row.remove(field);
            } else {
                row.addProperty(field, value);
            }
        }
    }

    private static JsonObject getMyBaby(Call call) {
        JsonObject reply = call.ok();
        JsonObject baby = call.school().find("babies", "parentId", me(call));
        if (baby != null) {
            reply.add("myBaby", baby);
        }
        return reply;
    }

    /** The app's JSON body: studentId, the text fields, and birthDay as "yyyy-M-d" ("1970-1-1" for none). */
    private static JsonObject saveMyBaby(Call call) throws ParseException {
        JsonObject baby = call.school().find("babies", "studentId", call.param("studentId"));
        if (baby == null || baby.get("parentId").getAsLong() != me(call)) {
            return call.result(204, "Invalid parameter");
        }
        copy(call, baby, BABY_FIELDS);
        String birthDay = call.param("birthDay");
        if (birthDay != null && !birthDay.equals("1970-1-1")) {
            baby.addProperty("birthDay", School.format(new SimpleDateFormat("yyyy-M-d", Locale.US).parse(birthDay)));
        }
        return call.ok();
    }

    private static JsonObject saveUserEx(Call call) {
        copy(call, call.user(), PROFILE_FIELDS);
        return call.ok();
    }

    private static JsonObject getMyFamily(Call call) {
        return call.ok("myFamily", mine(call, "families", null));
    }

    private static JsonObject getMyFriends(Call call) {
        return call.ok("myFriends", mine(call, "friends", "addDate"));
    }

    private static JsonObject relation(Call call, long owner, long other) {
        for (JsonObject row : call.school().table("friends")) {
            if (row.get("userId").getAsLong() == owner && row.get("friendUserId").getAsLong() == other) {
                return row;
            }
        }
        return null;
    }

    /** Users whose name holds the text (any case), with the caller's relation state to each. */
    private static JsonObject searchUserList(Call call) {
        String text = call.param("userName") == null ? "" : call.param("userName").toLowerCase(Locale.ROOT);
        JsonArray users = new JsonArray();
        for (JsonObject user : call.school().table("users")) {
            if (user.get("userName").getAsString().toLowerCase(Locale.ROOT).contains(text)) {
                JsonObject found = new JsonObject();
                found.add("userName", user.get("userName"));
                found.add("userId", user.get("userId"));
                found.add("sexCd", user.get("sexCd"));
                found.add("userTypeCd", user.get("userTypeCode"));
                JsonObject relation = relation(call, me(call), user.get("userId").getAsLong());
                if (relation != null) {
                    found.add("friendStatCd", relation.get("friendStatCd"));
                }
                users.add(found);
            }
        }
        return call.ok("userList", users);
    }

    /** Sets (creating it when absent) the relation of owner to other and its state. */
    private static void relate(Call call, JsonObject owner, JsonObject other, String state) {
        JsonObject row = relation(call, owner.get("userId").getAsLong(), other.get("userId").getAsLong());
        if (row == null) {
            row = new JsonObject();
            row.addProperty("friendId", call.school().nextId());
            row.add("userId", owner.get("userId"));
            row.add("friendUserId", other.get("userId"));
            call.school().table("friends").add(row);
        }
        row.add("friendUserName", other.get("userName"));
        row.add("friendUserTypeCd", other.get("userTypeCode"));
        row.add("sexCd", other.get("sexCd"));
        if (other.has("omitPath")) {
            row.add("headPath", other.get("headPath"));
            row.add("omitPath", other.get("omitPath"));
        }
        row.addProperty("addDate", School.now());
        row.addProperty("friendStatCd", state);
    }

    /** The caller asks friendUserId to be friends: INVITE on the caller's side, INVITED on the other's. */
    private static JsonObject createFriend(Call call) {
        JsonObject other = call.school().find("users", "userId", call.param("friendUserId"));
        if (other == null || other == call.user()) {
            return call.result(204, "Invalid parameter");
        }
        relate(call, call.user(), other, "INVITE");
        relate(call, other, call.user(), "INVITED");
        return call.ok();
    }

    /** Answers the request friendId made to the caller, on both sides. */
    private static JsonObject answerRequest(Call call, String state) {
        JsonObject row = call.school().find("friends", "friendId", call.param("friendId"));
        if (row == null || row.get("userId").getAsLong() != me(call) || !row.get("friendStatCd").getAsString().equals("INVITED")) {
            return call.result(204, "Invalid parameter");
        }
        JsonObject other = call.school().find("users", "userId", row.get("friendUserId").getAsString());
        relate(call, call.user(), other, state);
        relate(call, other, call.user(), state);
        return call.ok();
    }
}
