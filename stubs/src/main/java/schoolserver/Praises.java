/*
 * The stand-in school server's praise: savePraise.do marks (oprType 1) or takes back (oprType 3)
 * the caller's praise of a homework or a class-circle topic (refType), keeping the row's
 * praisers and praiseCount. List endpoints hand rows out through forCaller, which sets
 * isMyPraise for the caller.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

public class Praises {
    /** The table and id field of each refType that can be praised. */
    private static final Map<String, String[]> TARGETS = Map.of(
            "HOMEWORK", new String[] {"homeworks", "homeworkId"},
            "TOPIC", new String[] {"topics", "topicId"});

    static void register(SchoolServer server) {
        server.on("/json/praise/savePraise.do", Praises::savePraise);
    }

    private static JsonObject savePraise(Call call) {
        String[] target = TARGETS.get(call.param("refType"));
        String opr = call.param("oprType");
        JsonObject row = target == null ? null : call.school().find(target[0], target[1], call.param("refId"));
        if (row == null || !("1".equals(opr) || "3".equals(opr))) {
            return call.result(204, "Invalid parameter");
        }
        JsonArray praisers = row.has("praisedBy") ? row.getAsJsonArray("praisedBy") : new JsonArray();
        praisers.remove(call.user().get("userId"));
        if ("1".equals(opr)) {
            praisers.add(call.user().get("userId"));
        }
        row.add("praisedBy", praisers);
        row.addProperty("praiseCount", praisers.size());
        return call.ok();
    }

    /** A copy of a row for the caller: isMyPraise set, the praisers left out. */
    static JsonObject forCaller(Call call, JsonObject row) {
        JsonObject copy = row.deepCopy();
        JsonArray praisers = copy.has("praisedBy") ? copy.remove("praisedBy").getAsJsonArray() : new JsonArray();
        copy.addProperty("isMyPraise", praisers.contains(call.user().get("userId")));
        return copy;
    }
}
