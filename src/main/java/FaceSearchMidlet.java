import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Keeps one Display in a static field so every screen class can switch screens through
 * FaceSearchMidlet.display.
 */
public class FaceSearchMidlet extends MIDlet {

    public static Display display;
    // Main menu screen
    private IntroCanvas mainMenu;

    public FaceSearchMidlet() {
        // Initialize the display for this MIDlet
        display = Display.getDisplay(this);
	// Create the main menu screen
	mainMenu = new IntroCanvas(this);
	// Start the camera that GO shows
	mainMenu.startCamera();
    }

    public void startApp() {
	// Restore the current screen, or show the main menu
	Displayable current = display.getCurrent();
	// On resume after a pause, the screen showing before the pause is kept instead of jumping back
	// to the main menu.
	if(current != null) {
		display.setCurrent(current);
		return;
	}
        display.setCurrent(mainMenu);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {}
}
