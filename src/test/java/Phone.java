import static org.junit.Assert.fail;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/** Starts the MIDlet suite jar in MicroEmulator, headless, and works its screens as a user does. */
final class Phone {

    /**
     * Starts the suite, the camera seeing picture and the device offering these snapshot encodings;
     * a null leaves the phone without a camera, or without the encodings property. Without a camera
     * the camera's error may stand in place of the intro.
     */
    static void start(String picture, String encodings) {
        set("camera.picture", picture);
        set("video.snapshot.encodings", encodings);
        Headless.main(new String[] { "--quiet", "--device", "org/microemu/device/large/device.xml", "target/facesearch-1.0.jar" });
        // Without a camera the first screen is unknown: an empty name matches any screen that is
        // showing.
        waitFor(picture == null ? "" : "IntroCanvas");
    }

    private static void set(String property, String value) {
        if (value == null) {
            System.clearProperty(property);
        } else {
            System.setProperty(property, value);
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    static void press(String label) {
        // Taken before the loop so the command goes to the screen it was found on, even if the
        // display changes meanwhile.
        Displayable shown = current();
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getLabel().equals(label)) {
                display().commandAction(command, shown);
                return;
            }
        }
        fail("no command " + label + " on " + shown.getTitle());
    }

    /** Waits for a screen whose title, or else class name, starts with name. */
    static Displayable waitFor(String name) {
        // Polls every 50 ms and fails after 20 seconds.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            Displayable shown = current();
            // Screens without a title, such as canvases, match by class name, e.g. IntroCanvas.
            String title = shown == null ? null : shown.getTitle() != null ? shown.getTitle() : shown.getClass().getName();
            if (title != null && title.startsWith(name)) {
                return shown;
            }
            pause();
        }
        fail("no screen " + name + "; showing " + current());
        // Never reached: fail throws.
        return null;
    }

    /** The text of the information form with this title once it no longer says it is busy. */
    static String info(String title, String busy) {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            // Looked up again each round, since a new form may replace the busy one.
            String text = ((StringItem) ((Form) waitFor(title)).get(0)).getText();
            if (!text.startsWith(busy)) {
                return text;
            }
            pause();
        }
        fail("still " + busy);
        return null;
    }

    private static void pause() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            // Rethrown unchecked so the test fails instead of waiting on.
            throw new RuntimeException(e);
        }
    }
}
