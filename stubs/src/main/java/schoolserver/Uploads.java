/*
 * The stand-in school server's file upload: stores each uploaded file and, when the query gives
 * x and y, a thumbnail of that size; answers fileInfo {path, omitPath}, the paths at which the
 * server serves them back (omitPath is the file itself when no size is asked or it is no image).
 */
package schoolserver;

import com.google.gson.JsonObject;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class Uploads {

    static void register(SchoolServer server) {
        server.on("/json/file/upload.do", Uploads::upload);
    }

    private static JsonObject upload(Call call) throws IOException {
        if (call.files().isEmpty()) {
            return call.result(204, "Invalid parameter");
        }
        Call.Part part = call.files().get(0);
        String path = call.school().storeFile(part.fileName, part.data);
        String omitPath = path;
        int x = (int) call.longParam("x", -1);
        int y = (int) call.longParam("y", -1);
        if (x > 0 && y > 0) {
            System.setProperty("java.awt.headless", "true");
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(part.data));
            if (image != null) {
                BufferedImage thumbnail = new BufferedImage(x, y, BufferedImage.TYPE_INT_RGB);
                Graphics2D graphics = thumbnail.createGraphics();
                graphics.drawImage(image, 0, 0, x, y, null);
                graphics.dispose();
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                ImageIO.write(thumbnail, "jpg", jpeg);
                omitPath = call.school().storeFile(x + "x" + y + "_" + part.fileName, jpeg.toByteArray());
            }
        }
        JsonObject fileInfo = new JsonObject();
        fileInfo.addProperty("path", path);
        fileInfo.addProperty("omitPath", omitPath);
        return call.ok("fileInfo", fileInfo);
    }
}
