import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * Form that shows the image URL and downloads the best-matched face on a background thread.
 */
public final class FaceLoadForm extends Form implements
  CommandListener
{
	private TextField urlField;              // Load URL text field

	private Displayable previousScreen;      // Keep previous screen
	private PhotoCanvas canvas;              // Image canvas
	private Image image;                     // Image to load
	private byte[] imageData;                // Image data to load


	private String encodedUrl;               // URL, PNG or JPG
	private String imageUrl;                 // URL, PNG or JPG
	private String imageExtension;           // PNG or JPG

	private Command backCommand = new Command("Back",
		Command.BACK,
	    1);
	private Command loadCommand = new Command("Load",
		Command.BACK,
		2);
	private Command okCommand = new Command("Ok",
		Command.OK,
		3);
	private Form infoForm;
	private Form mainForm;

	public FaceLoadForm(Displayable previousScreen, String url)
	{
		super("Load Best Matched Face - ");

		this.previousScreen = previousScreen;

		// encoding url
		encodedUrl = "http://www.photo-server.example/FRT/" + UrlEncoder.encode(url);
		
		// The field shows the readable URL, while the download uses encodedUrl, which is escaped.
		url = "http://www.photo-server.example/FRT/" + url;
		
		this.imageUrl = url;

		System.out.println(encodedUrl);
		System.out.println(url);
		// Allow the user to specify a url
		// to get to images
		urlField = new TextField("Load best matched face from: ", imageUrl, 150, TextField.URL);

		infoForm = new Form("INFO");
		infoForm.addCommand(okCommand);
		infoForm.setCommandListener(this);

		// Build the main screen
		mainForm = this;
		addCommand(backCommand);
		addCommand(loadCommand);
		append(urlField);
		setCommandListener(this);

		FaceSearchMidlet.display.setCurrent(this);
	}
	
	public final void commandAction(Command c,Displayable d)
	{
		  if (c == this.loadCommand)
		  {
		    // The check runs on the unencoded URL and is not case sensitive.
		    if (this.imageUrl.toLowerCase().startsWith("http://"))
		    {
				infoForm.deleteAll();
				infoForm.append("Loading, please wait... \n");

				// The wait screen is shown before the thread starts, so the UI thread never blocks
				// on the network.
				FaceSearchMidlet.display.setCurrent(infoForm);

				// spawn a thread to load the image
				Runnable imageLoadTask = new ImageLoadTask(this);
				(new Thread(imageLoadTask)).start();
				return;
			}
			else
			{
				infoForm.deleteAll();
				infoForm.append("Missing http:// ?");

				FaceSearchMidlet.display.setCurrent(infoForm);
			}
	    }
	    else if (c == this.backCommand)
	    {
		    FaceSearchMidlet.display.setCurrent(this.previousScreen);
		}
		else if (c == this.okCommand)
		{
			FaceSearchMidlet.display.setCurrent(this);
		}
	}

	/**
	    Download a PNG or JPG from a url.
	  */
	private byte[] downloadBytes(String sourceUrlString) throws IOException
	{
		// Handle to remote URL
		HttpConnection hc = null;

		// Remote URL input stream
		DataInputStream in = null;

		try
		{
			// Open a connection
			hc = (HttpConnection) Connector.open(sourceUrlString);

			// Set the request method for HTTP
			hc.setRequestMethod(HttpConnection.GET);

			// Set some request properties
			hc.setRequestProperty("Connection", "Keep-Alive");

			hc.setRequestProperty("User-Agent",
				"Profile/MIDP-2.0 Configuration/CLDC-1.0");
			hc.setRequestProperty("Content-Type", "image/png");

			// Check the response status
			int status;
			// Anything other than 200 aborts the download, and the finally block still closes the
			// stream and the connection.
			if ((status = hc.getResponseCode()) != HttpConnection.HTTP_OK)
			{
				throw new IOException("HTTP Response Code = " + status);
			}

			// Get the content type
			int length = (int) hc.getLength();
			String contentType = hc.getType();
			// Only PNG and JPEG are accepted, and the chosen extension is passed on to PhotoCanvas
			// for the upload.
			if (contentType.equals("image/png"))
			{
				this.imageExtension = ".png";
			}
			else if (contentType.equals("image/jpeg"))
			{
				this.imageExtension = ".jpg";
			}
			else
			{
				throw new IOException("Expecting image, received " + contentType);
			}

			// Be sure there is something to read
			if (length <= 0)
			{
				throw new IOException("Content length is missing.");
			}
			// Open a datastream
			in = hc.openDataInputStream();
			// Initialize the array to hold the entire bytes
			// read from the connection
			byte bytes[] = new byte[length];
			in.readFully(bytes);
			return bytes;
		}
		finally
		{
			if (in != null)
			{
				in.close();
			}

			// Close the HTTP connection
			if (hc != null)
			{
				hc.close();
			}
		}
	}

	// Accessors used by ImageLoadTask
	final byte[] fetchBytes(String sourceUrlString) throws IOException
	{
		return downloadBytes(sourceUrlString);
	}

	final void setImageData(byte[] imageData)
	{
		this.imageData = imageData;
	}

	final void setImage(Image image)
	{
		this.image = image;
	}

	final void setCanvas(PhotoCanvas canvas)
	{
		this.canvas = canvas;
	}

	/**
	 * Static accessors give ImageLoadTask read access to the form's private state.
	 */
	static String getEncodedUrl(FaceLoadForm form)
	{
		return form.encodedUrl;
	}

	static byte[] getImageData(FaceLoadForm form)
	{
		return form.imageData;
	}

	static String getImageExtension(FaceLoadForm form)
	{
		return form.imageExtension;
	}

	static Form getMainForm(FaceLoadForm form)
	{
		return form.mainForm;
	}

	static Image getImage(FaceLoadForm form)
	{
		return form.image;
	}

	static PhotoCanvas getCanvas(FaceLoadForm form)
	{
		return form.canvas;
	}

	static Form getInfoForm(FaceLoadForm form)
	{
		return form.infoForm;
	}

}
