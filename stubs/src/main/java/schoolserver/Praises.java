/*
 * The stand-in school server's praise ("like") of any item: savePraise adds (oprType 1) or takes
 * back (oprType 3) the caller's praise of the item refType/refId (TOPIC, HOMEWORK, ...), kept in
 * the "praises" table; a list shows an item's count and the caller's own praise through show().
 */
package schoolserver;

import com.google.gson.JsonObject;

public class Praises {

    static void register(SchoolServer server) {
        server.on("/json/praise/savePraise.do", Praises::savePraise);
    }

    private static boolean matches(JsonObject praise, String refType, long refId) {
        return praise.get("refType").getAsString().equals(refType) && praise.get("refId").getAsLong() == refId;
    }

    private static JsonObject savePraise(Call call) {
        String refType = call.param("refType");
        long refId = call.longParam("refId", -1);
        String oprType = call.param("oprType");
        if (refType == null || refId < 0 || !("1".equals(oprType) || "3".equals(oprType))) {
            return call.result(204, "Invalid parameter");
        }
        long userId = call.user().get("userId").getAsLong();
        call.school().table("praises").removeIf(praise -> matches(praise, refType, refId)
                && praise.get("userId").getAsLong() == userId);
        if ("1".equals(oprType)) {
            JsonObject praise = new JsonObject();
            praise.addProperty("refType", refType);
            praise.addProperty("refId", refId);
            praise.addProperty("userId", userId);
            call.school().table("praises").add(praise);
        }
        return call.ok();
    }

    /** Sets praiseCount and isMyPraise of a row of a list answer, for the caller. */
    static void show(Call call, JsonObject row, String refType, long refId) {
        long count = 0;
        boolean mine = false;
        for (JsonObject praise : call.school().table("praises")) {
            if (matches(praise, refType, refId)) {
                count++;
                mine |= praise.get("userId").getAsLong() == call.user().get("userId").getAsLong();
            }
        }
        row.addProperty("praiseCount", count);
        row.addProperty("isMyPraise", mine);
    }
}
