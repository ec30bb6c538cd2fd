import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * The <code>CameraForm</code> uses VideoControl
 * to take a Snapshot.
 */

public final class CameraForm extends Form implements CommandListener {
   

	/**
	 * Live camera viewfinder; Capture takes a snapshot on a separate thread and shows it on a
	 * PhotoCanvas.
	 */
	private Player player = null;
	private VideoControl videoControl=null;
	private String encoding;
	private Image snapshot;
	private byte[] snapshotData;
	private Form infoForm;
	private PhotoCanvas resultCanvas;

	private final Command exitCommand = new Command("Exit",
	    Command.BACK,
	    1);

	private final Command captureCommand = new Command("Capture",
	    Command.BACK,
	    2);

	private FaceSearchMidlet midlet;

	/** Creates the camera form */
	public CameraForm(FaceSearchMidlet parent) {
		super("Take Snapshot");

		midlet = parent;
		
		addCommand(captureCommand);
		addCommand(exitCommand);
		setCommandListener(this);
		// infoForm setting
		infoForm = new Form("Infomation");
		infoForm.addCommand(exitCommand);
		infoForm.setCommandListener(this);

		// locate the best supported encoding scheme
		chooseEncoding();

		try {
			// If the still-image capture locator is not supported, the video capture locator is
			// tried next; a second failure goes to the outer catches.
			try {
				// First try to get the player for still shot
				player = Manager.createPlayer("capture://image");
			} catch(Exception e) {
				// If fail, try get it for the normal video
				player = Manager.createPlayer("capture://video");
			}
			player.realize();

			// Get the VideoControl to show the live video
			videoControl = (VideoControl) player.getControl ("VideoControl");

			// Without a VideoControl nothing is appended for preview, yet the player still starts.
			if (videoControl != null) {
				// Display the live video in a field of the Form
				Item videoItem = (Item) videoControl.initDisplayMode (
			    videoControl.USE_GUI_PRIMITIVE, null);
				append(videoItem);

				// Set the size of the video display area
				videoControl.setDisplaySize(getWidth(), getHeight());
				videoControl.setVisible(true);
			}//if
			player.start();
		} catch(MediaException e) {
			//handled MediaException
			infoForm.deleteAll();
			infoForm.append("Error - MediaException:\n" + e.toString());
			FaceSearchMidlet.display.setCurrent(infoForm);
		} catch (Exception ex) {
			//handled Exception
			infoForm.deleteAll();
			infoForm.append("Error - Exception:\n" + ex.toString());
			FaceSearchMidlet.display.setCurrent(infoForm);
		}
	}//CameraForm

	/**
	 * Scans the system property video.snapshot.encodings
	 * and picks a PNG encoding scheme if one is present.
	 * video.snapshot.encodings contains space delimited
	 * encodings.
	 */
	private void chooseEncoding() {
		// Scan the encodings and choose the first one we find that
		// has "png" as a substring
		String encodingList = System.getProperty("video.snapshot.encodings");
		// A device without the property names no encoding, so the default one is chosen.
		if (encodingList == null) {
			encodingList = "";
		}

		// Splits the space-separated property into tokens; two spaces in a row produce an empty
		// token.
		int separatorIndex;
		int separatorSkipCount;
		int lastSeparatorIndex = 0;

		Vector encodingVector = new Vector();
		String encoding;

		separatorIndex = 0;
		lastSeparatorIndex = 0;
		separatorSkipCount = " ".length();

		do {
			separatorIndex = encodingList.indexOf(" ", lastSeparatorIndex);
			if (separatorIndex == -1) {
				encodingVector.addElement(encodingList.substring(lastSeparatorIndex));
			} else {
				encodingVector.addElement(encodingList.substring(lastSeparatorIndex,separatorIndex));
				lastSeparatorIndex = separatorIndex+separatorSkipCount;
			}
		}while (separatorIndex != -1);

		String [] strings;
		int numStrings = encodingVector.size();
		strings = new String[numStrings];
		for (int i = 0; i < numStrings; i++) {
			strings[i] = (String) encodingVector.elementAt(i);
		}
		encodingVector.removeAllElements();

		// The first encoding whose text contains "png" wins; if none does, the sentinel "default"
		// is stored.
		for (int i = 0; i < strings.length; i++) {
			encoding = strings[i];
			if (encoding.indexOf("png") >= 0) {
				this.encoding = encoding;
				return;
			}
		}
		this.encoding = "default";
	}

	/**
	 * Invoked when the command button is pressed.
	 * Exits the application or starts capturing a snapshot.
	 */

	public final void commandAction(Command c,Displayable d) {

		if (c==exitCommand) {

			try {
				// The capture player, if one was created, is closed before the MIDlet is destroyed;
				// any exception keeps the app running and shows the error instead.
				if (player != null) {
					player.close();
				}
				midlet.destroyApp(false);
				midlet.notifyDestroyed();
			} catch (Exception ex) {
				infoForm.deleteAll();
				infoForm.append("Error - Exception:\n" + ex.toString());
				FaceSearchMidlet.display.setCurrent(infoForm);
			}
		} else if (c==captureCommand) {
			infoForm.deleteAll();
			infoForm.append("Capturing Now...");
			FaceSearchMidlet.display.setCurrent(infoForm);
			// The snapshot is taken off the UI thread so the "Capturing Now..." screen can paint
			// first.
			Runnable r = new SnapshotTask(this);
			(new Thread(r)).start();
		}
	}//commandAction

	/** Takes a snapshot and shows it on a PhotoCanvas.
	 *
	 * @param parent the camera form to take the snapshot from
	 */
	static void takeSnapshot(CameraForm parent) {
		try {
			// Choose the desired encoding for snapshot
			String extension;
			// Reference comparison works here only because chooseEncoding stores this same literal
			// "default".
			if (parent.encoding == "default") {
				// A null encoding asks the device for its default format, which is labelled .jpg
				// here; a PNG match is labelled .png.
				parent.snapshotData = parent.videoControl.getSnapshot(null);
				extension = ".jpg";
			} else {
				parent.snapshotData = parent.videoControl.getSnapshot(parent.encoding);
				extension = ".png";
			}
			// convert the snapshot to image
			parent.snapshot = Image.createImage(parent.snapshotData,0,parent.snapshotData.length);
			// Show the snapshot picture on the Canvas
			parent.player.stop();

			parent.resultCanvas = new PhotoCanvas(2, parent.snapshotData, extension, parent, parent.player, false);
			parent.resultCanvas.showImage(parent.snapshot, null);
			FaceSearchMidlet.display.setCurrent(parent.resultCanvas);
		} catch (Exception ex) {
			//general exception
			parent.infoForm.deleteAll();
			parent.infoForm.append("Error - Exception:\n" + ex.toString());
			FaceSearchMidlet.display.setCurrent(parent.infoForm);
		}
	}
}
