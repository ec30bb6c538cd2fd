/*
 * Runs on its own thread to download the form's encoded URL, decode the bytes into an image and
 * show it on a PhotoCanvas whose Back returns to the form; any failure is shown on the form's info
 * screen instead.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

final class ImageLoadTask implements Runnable
{
	private final FaceLoadForm owner;

	ImageLoadTask(FaceLoadForm owner)
	{
		this.owner = owner;
	}

	public final void run()
	{
		try
		{
			// download the image
			owner.setImageData(owner.fetchBytes(FaceLoadForm.getEncodedUrl(owner)));

			// convert the image data file into a photo
			owner.setImage(Image.createImage(FaceLoadForm.getImageData(owner), 0,FaceLoadForm.getImageData(owner).length));

			// display the image
			owner.setCanvas(new PhotoCanvas(2, FaceLoadForm.getImageData(owner), FaceLoadForm.getImageExtension(owner), FaceLoadForm.getMainForm(owner), null, true));

			// showImage draws the photo and already makes the canvas current, so the next line
			// repeats that.
			FaceLoadForm.getCanvas(owner).showImage(FaceLoadForm.getImage(owner), null);
			FaceSearchMidlet.display.setCurrent(FaceLoadForm.getCanvas(owner));

			return;
		}//try
		catch (IOException ex) {
			//http-level error
			FaceLoadForm.getInfoForm(owner).deleteAll();
			// fetchBytes throws this for a non-OK status, a non-image content type or a missing
			// length.
			FaceLoadForm.getInfoForm(owner).append("Error - IOException:\n" + ex.toString());
			FaceSearchMidlet.display.setCurrent(FaceLoadForm.getInfoForm(owner));

		}
		catch (Exception ex) {
			//exception occurred
			FaceLoadForm.getInfoForm(owner).deleteAll();
			FaceLoadForm.getInfoForm(owner).append("Error - Exception:\n" + ex.toString());
			FaceSearchMidlet.display.setCurrent(FaceLoadForm.getInfoForm(owner));
		}
	}//run
}
