/*
 * Stand-in for the phone's camera (a device): a player that is its own VideoControl. What it sees
 * is the picture file named by the system property camera.picture; its preview shows that picture
 * as it is, and a snapshot encodes it anew.
 */
package stubs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VideoControl;

import org.microemu.midp.media.BasicPlayer;

public class CameraPlayer extends BasicPlayer implements VideoControl {

    private static File picture() {
        return new File(System.getProperty("camera.picture"));
    }

    public void close() {
        setState(CLOSED);
    }

    public String getContentType() {
        return null;
    }

    public Control[] getControls() {
        return new Control[] { this };
    }

    public Control getControl(String type) {
        return type.endsWith("VideoControl") ? this : null;
    }

    public Object initDisplayMode(int mode, Object arg) {
        try {
            return new ImageItem(null, Image.createImage(new FileInputStream(picture())), ImageItem.LAYOUT_CENTER, null);
        } catch (IOException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /**
     * The size is ignored and the preview keeps the picture's own size, unlike a real
     * VideoControl, which resizes the display.
     */
    public void setDisplaySize(int width, int height) {
    }

    /**
     * Ignored here; a real VideoControl shows or hides the video.
     */
    public void setVisible(boolean visible) {
    }

    /** imageType: null for the default (JPEG), or "encoding=" and an ImageIO format name. */
    public byte[] getSnapshot(String imageType) throws MediaException {
        String format = imageType == null ? "jpeg" : imageType.substring(imageType.indexOf('=') + 1);
        try {
            BufferedImage seen = ImageIO.read(picture());
            BufferedImage rgb = new BufferedImage(seen.getWidth(), seen.getHeight(), BufferedImage.TYPE_INT_RGB);
            rgb.getGraphics().drawImage(seen, 0, 0, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (!ImageIO.write(rgb, format, out)) {
                throw new MediaException("Unsupported snapshot encoding: " + imageType);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new MediaException(e.toString());
        }
    }
}
