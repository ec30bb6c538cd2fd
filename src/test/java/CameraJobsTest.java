import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class CameraJobsTest {

    /** The camera's sample picture, 96x120. */
    private static final String PICTURE = "stubs/camera.png";

    /**
     * Needs the intro showing, which Phone.start with a non-null picture waits for, and returns
     * the screen whose title starts with "Photo Size Is".
     */
    private static Displayable capture() {
        Phone.press("GO");
        Phone.waitFor("Take Snapshot");
        Phone.press("Capture");
        return Phone.waitFor("Photo Size Is");
    }

    @Test
    public void startShowsTheIntroAndGoTheCameraPreview() {
        Phone.start(PICTURE, "encoding=jpeg encoding=png");
        assertEquals("IntroCanvas", Phone.current().getClass().getName());
        Phone.press("GO");
        Form camera = (Form) Phone.waitFor("Take Snapshot");
        // The preview ImageItem holds the picture at its own size, so its width is the sample
        // picture's 96.
        assertEquals(96, ((ImageItem) camera.get(0)).getImage().getWidth());
    }

    @Test
    public void captureShowsThePhotoAndBackTheCamera() {
        Phone.start(PICTURE, "encoding=jpeg encoding=png");
        // The title is "Photo Size Is" followed by the snapshot's width x height, 96x120 for the
        // sample.
        assertEquals("Photo Size Is96x120", capture().getTitle());
        Phone.press("Back");
        Phone.waitFor("Take Snapshot");
    }

    @Test
    public void exitEndsTheMidletWithOrWithoutACamera() {
        for (String picture : new String[] { PICTURE, null }) {
            Phone.start(picture, "encoding=jpeg encoding=png");
            // Without a camera the camera's error may be showing in place of the intro, so GO is
            // pressed only when the intro is up.
            if (Phone.current().getClass().getName().equals("IntroCanvas")) {
                Phone.press("GO");
                Phone.waitFor("Take Snapshot");
            }
            Phone.press("Exit");
            assertNotEquals("FaceSearchMidlet", MIDletBridge.getCurrentMIDlet().getClass().getName());
        }
    }

    /** The snapshot's bytes, and the extension that labels them in the upload URL. */
    private static String snapshotAndLabel(String encodings) throws Exception {
        Phone.start(PICTURE, encodings);
        Displayable photo = capture();
        // Reads the photo screen's private byte field by reflection to get the encoded snapshot.
        Field data = photo.getClass().getDeclaredField("data");
        data.setAccessible(true);
        byte[] snapshot = (byte[]) data.get(photo);
        Phone.press("Search");
        String url = ((TextField) ((Form) Phone.waitFor("Upload Photo")).get(0)).getString();
        // A PNG starts with 0x89 'P' 'N' 'G' and a JPEG with 0xFF, so a PNG snapshot labelled .png
        // yields "PNG.png".
        return (snapshot[1] == 'P' ? "PNG" : snapshot[0] == (byte) 0xff ? "JPEG" : "other") + url.substring(url.lastIndexOf('.'));
    }

    @Test
    public void chooseEncodingPrefersPngElseTheDefaultLabelledJpg() throws Exception {
        assertEquals("PNG.png", snapshotAndLabel("encoding=jpeg encoding=png"));
        // PNG is not offered here, so the snapshot falls back to the default JPEG and its URL ends
        // in .jpg.
        assertEquals("JPEG.jpg", snapshotAndLabel("encoding=jpeg encoding=bmp"));
        // A null clears the encodings property, which gives the same JPEG and .jpg label.
        assertEquals("JPEG.jpg", snapshotAndLabel(null));
    }

    @Test
    public void wrapTextBreaksAtTheWidthAndAtCarriageReturnNewline() {
        Phone.start(PICTURE, "encoding=png");
        Font font = Font.getDefaultFont();
        // At four 'a' widths, "aaaaaa" breaks into "aaaa" and "aa", and the "\r\n" forces a break
        // before "bb".
        String[] lines = TextWrapper.wrapText("aaaaaa\r\nbb", font.charWidth('a') * 4, font);
        assertArrayEquals(new String[] { "aaaa", "aa", "bb" }, lines);
    }

    @Test
    public void aPhotoCoveringTheCanvasIsPainted() throws Exception {
        Phone.start(PICTURE, "encoding=png");
        Displayable photo = capture();
        // Builds an all-red PNG the size of the photo screen and points camera.picture at it, so
        // the next capture sees red without a restart.
        BufferedImage red = new BufferedImage(photo.getWidth(), photo.getHeight(), BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics paint = red.getGraphics();
        paint.setColor(java.awt.Color.RED);
        paint.fillRect(0, 0, red.getWidth(), red.getHeight());
        File picture = File.createTempFile("canvas", ".png");
        picture.deleteOnExit();
        ImageIO.write(red, "png", picture);
        System.setProperty("camera.picture", picture.getPath());
        Phone.press("Back");
        Phone.waitFor("Take Snapshot");
        Phone.press("Capture");
        photo = Phone.waitFor("Photo Size Is");
        Image screen = Image.createImage(photo.getWidth(), photo.getHeight());
        // Paints the current screen into an offscreen Image so its centre pixel can be read back.
        Phone.display().paint(screen.getGraphics());
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, photo.getWidth() / 2, photo.getHeight() / 2, 1, 1);
        // Masks off the alpha byte, so only the RGB value must be pure red.
        assertEquals(0xff0000, pixel[0] & 0xffffff);
    }
}
