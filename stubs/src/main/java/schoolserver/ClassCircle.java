/*
 * The stand-in school server's class circle: topics with their photos (getTopics, the publishing
 * saveTopic, deleteTopic), their comments and replies to comments (getTopicComments,
 * saveTopicComment, deleteTopicComment) and the user's back-wall picture (saveBackgroundImage).
 * Seed topics and comments are in seed.json; each seed photo is a placeholder picture
 * stored at start under the photo's name.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class ClassCircle {

    static void register(SchoolServer server) {
        School school = server.school();
        for (JsonObject topic : school.table("topics")) {
            for (JsonElement image : topic.getAsJsonArray("topicImages")) {
                JsonObject row = image.getAsJsonObject();
                String path = school.storeFile(row.get("imagePath").getAsString(), picture(row.get("ID").getAsLong()));
                row.addProperty("imagePath", path);
                row.addProperty("omitPath", path);
            }
        }
        server.on("/json/studentCircle/getTopics.json", ClassCircle::getTopics);
        server.on("/json/studentCircle/saveTopic.do", ClassCircle::saveTopic);
        server.on("/json/studentCircle/deleteTopic.do", ClassCircle::deleteTopic);
        server.on("/json/studentCircle/getTopicComments.json", ClassCircle::getTopicComments);
        server.on("/json/studentCircle/saveTopicComment.do", ClassCircle::saveTopicComment);
        server.on("/json/studentCircle/deleteTopicComment.do", ClassCircle::deleteTopicComment);
        server.on("/json/user/saveBackgroundImage.do", ClassCircle::saveBackgroundImage);
    }

    /** A small solid PNG, its colour taken from the photo's id. */
    private static byte[] picture(long id) {
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((id * 0.17f) % 1, 0.6f, 0.9f);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 90; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return png.toByteArray();
    }

    private static long userId(Call call) {
        return call.user().get("userId").getAsLong();
    }

    /** The fields of the caller that a topic or comment shows of its writer. */
    private static void addWriter(Call call, JsonObject row, String nameField) {
        JsonObject user = call.user();
        row.addProperty("userId", userId(call));
        row.add(nameField, user.get("busiName"));
        row.add("sexCd", user.get("sexCd"));
        row.add("userTypeCd", user.get("userTypeCode"));
        row.add("headPath", user.get("headPath"));
        row.add("omitPath", user.get("omitPath"));
    }

    private static JsonObject getTopics(Call call) {
        JsonArray topics = new JsonArray();
        for (JsonElement row : School.page(call, call.school().table("topics"), "topicStatCd", "topicId")) {
            JsonObject topic = row.getAsJsonObject().deepCopy();
            long topicId = topic.get("topicId").getAsLong();
            topic.addProperty("commentCount", comments(call, topicId).size());
            Praises.show(call, topic, "TOPIC", topicId);
            topics.add(topic);
        }
        return call.ok("topics", topics);
    }

    /** topicText, and imagePaths/omitPaths: the uploaded photos' paths, comma-separated. */
    private static JsonObject saveTopic(Call call) {
        String text = call.param("topicText");
        if (text == null) {
            return call.result(204, "Invalid parameter");
        }
        long topicId = call.school().nextId();
        JsonObject topic = new JsonObject();
        topic.addProperty("topicId", topicId);
        addWriter(call, topic, "userName");
        topic.addProperty("topicText", text);
        topic.addProperty("createDate", School.now());
        topic.addProperty("isTop", 0);
        topic.add("kindergartenId", call.user().get("kinderGartenId"));
        topic.addProperty("topicStatCd", "ONLINE");
        topic.addProperty("topicStatName", "Online");
        JsonArray images = new JsonArray();
        String imagePaths = call.param("imagePaths");
        if (imagePaths != null && !imagePaths.isEmpty()) {
            String[] paths = imagePaths.split(",");
            String[] omitPaths = call.param("omitPaths").split(",");
            for (int i = 0; i < paths.length; i++) {
                JsonObject image = new JsonObject();
                image.addProperty("ID", call.school().nextId());
                image.addProperty("topicId", topicId);
                image.addProperty("imagePath", paths[i]);
                image.addProperty("omitPath", omitPaths[i]);
                image.addProperty("rate", 1.0);
                images.add(image);
            }
        }
        topic.add("topicImages", images);
        call.school().table("topics").add(topic);
        return call.ok();
    }

    /** A parent deletes only their own topics; a teacher or principal any. The topic goes OFFLINE. */
    private static JsonObject deleteTopic(Call call) {
        JsonObject topic = call.school().find("topics", "topicId", call.param("topicId"));
        if (topic == null) {
            return call.result(204, "Invalid parameter");
        }
        if ("PARENT".equals(call.user().get("userTypeCode").getAsString())
                && topic.get("userId").getAsLong() != userId(call)) {
            return call.result(403, "Forbidden");
        }
        topic.addProperty("topicStatCd", "OFFLINE");
        topic.addProperty("topicStatName", "Offline");
        return call.ok();
    }

    private static JsonArray comments(Call call, long topicId) {
        JsonArray comments = new JsonArray();
        for (JsonObject comment : call.school().table("topicComments")) {
            if (comment.get("refId").getAsLong() == topicId) {
                comments.add(comment);
            }
        }
        return comments;
    }

    /** The topic's comments and replies, newest first. */
    private static JsonObject getTopicComments(Call call) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement comment : comments(call, call.longParam("topicId", -1))) {
            JsonObject copy = comment.getAsJsonObject().deepCopy();
            copy.addProperty("isMyComment", copy.get("userId").getAsLong() == userId(call));
            rows.add(copy);
        }
        return call.ok("comments", School.page(call, rows, "commentStatCd", "commentId"));
    }

    /**
     * topicId and messageText comment on a topic; with idTypeCd=TOPIC_COMMENT, topicId is the id
     * of the comment replied to, and the reply joins that comment's topic.
     */
    private static JsonObject saveTopicComment(Call call) {
        String text = call.param("messageText");
        long topicId = call.longParam("topicId", -1);
        JsonObject comment = new JsonObject();
        if ("TOPIC_COMMENT".equals(call.param("idTypeCd"))) {
            JsonObject repliedTo = call.school().find("topicComments", "commentId", topicId);
            if (repliedTo == null) {
                return call.result(204, "Invalid parameter");
            }
            topicId = repliedTo.get("refId").getAsLong();
            comment.addProperty("replyToUserId", repliedTo.get("userId").getAsString());
            comment.add("replyToUserName", repliedTo.get("businessObjectName"));
            comment.add("replyToUserTypeCd", repliedTo.get("userTypeCd"));
        }
        if (text == null || call.school().find("topics", "topicId", topicId) == null) {
            return call.result(204, "Invalid parameter");
        }
        comment.addProperty("commentId", call.school().nextId());
        comment.addProperty("refId", topicId);
        comment.addProperty("idTypeCd", "TOPIC");
        comment.addProperty("commentText", text);
        comment.addProperty("createDate", School.now());
        addWriter(call, comment, "businessObjectName");
        call.school().table("topicComments").add(comment);
        return call.ok();
    }

    /** Only the writer deletes a comment. */
    private static JsonObject deleteTopicComment(Call call) {
        JsonObject comment = call.school().find("topicComments", "commentId", call.param("commentId"));
        if (comment == null) {
            return call.result(204, "Invalid parameter");
        }
        if (comment.get("userId").getAsLong() != userId(call)) {
            return call.result(403, "Forbidden");
        }
        call.school().table("topicComments").remove(comment);
        return call.ok();
    }

    /** backgroundImage: the path of an uploaded picture, shown in the caller's userEx. */
    private static JsonObject saveBackgroundImage(Call call) {
        String path = call.param("backgroundImage");
        if (path == null || call.school().file(path) == null) {
            return call.result(204, "Invalid parameter");
        }
        call.user().addProperty("backgroundImage", path);
        return call.ok();
    }
}
