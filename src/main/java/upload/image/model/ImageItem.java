package upload.image.model;

import java.net.URLConnection;

/** A picked image: where it came from (path), the file that is sent (imagePath), where to and under which name. */
public class ImageItem {
    public final String path;
    public final String imagePath;
    public final String url;
    public final String fileName;

    public ImageItem(String path, String imagePath, String url, String fileName) {
        this.path = path;
        this.imagePath = imagePath;
        this.url = url;
        this.fileName = fileName;
    }

    /** The MIME type that the file name tells, image/jpeg when it tells none. */
    public String getType() {
        String type = URLConnection.guessContentTypeFromName(fileName);
        return type != null ? type : "image/jpeg";
    }
}
