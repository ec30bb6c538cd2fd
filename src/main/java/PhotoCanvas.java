/*
 * Shows a photo shrunk to fit and centred inside a tiled frame, all drawn once into an offscreen
 * buffer that paint only copies to the screen. Search hands the raw bytes and extension to an
 * upload form. Back restarts the camera player if one was given, then returns to the screen it was
 * built with.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/** Canvas that shows a photo inside a frame.
 */
final class PhotoCanvas extends Canvas implements CommandListener {
    /**
     * The constructor sets this to 2 whatever mode it receives, so showImage always draws the
     * tiled frame.
     */
    private int mode;                        //edit mode
    /**
     * Sized to the canvas when constructed; each showImage repaints all of it.
     */
    private Image buffer;                    //offscreen buffer
    private Image gridTile;                  //frame tile
    private int imageX,imageY;               //image coordinates
    private int imageWidth,imageHeight;      //image sizes

    private Image scaledImage;         //scaled image
    private Image sourceImage;
    private byte[] data;
    private String extension;
    private Displayable returnScreen;
    private Player player = null;
    private Form infoForm;
    private boolean saved;

    private Command backCommand = new Command(   "Back",   Command.BACK,   1);
    private Command searchCommand = new Command( "Search", Command.SCREEN, 2);
    private Command goCommand = new Command("GO",   Command.OK,   3);

    /** Creates a new instance of PhotoCanvas
     */
    PhotoCanvas(int mode,byte[] data, String extension, Displayable returnScreen, Player player, boolean saved) {
        // frame mode 2
        this.mode = 2;
	this.data = data;
	this.extension = extension;
	this.returnScreen = returnScreen;
	this.player = player;
	this.saved = saved;
        buffer = Image.createImage(getWidth(),getHeight());

        infoForm = new Form("Infomation");
	infoForm.addCommand(goCommand);
	infoForm.setCommandListener(this);

        addCommand(backCommand);
        addCommand(searchCommand);
        setCommandListener(this);
    }

    /** Display image.
     */
    public final void showImage(Image image,String uri) {

	setTitle("Photo Size Is" + image.getWidth() + "x" + image.getHeight());

       	this.sourceImage = image;
	// scale
       	int scale = Math.min(getWidth()*10/sourceImage.getWidth(),getHeight()*10/sourceImage.getHeight());

	// scale is the fit factor in tenths, rounded down by integer division; for a 176x208 canvas
	// and a 640x480 photo it is min(2, 4) = 2, giving 128x96. Only shrinking happens, and a photo
	// that already fits is drawn unscaled.
	if(scale<10) {
            scaledImage = scaleImage(sourceImage,scale,10);
	} else {
            scaledImage = sourceImage;
	}

	imageWidth = scaledImage.getWidth();
        imageHeight = scaledImage.getHeight();
        // Centres the photo; odd leftover pixels round down.
        imageX = (getWidth() - imageWidth)/2;
	imageY = (getHeight() - imageHeight)/2;

        Graphics grx = buffer.getGraphics();
        
        grx.setColor(0xffffff);
        // Clears the buffer to white so nothing from an earlier photo remains.
        grx.fillRect(0,0,buffer.getWidth()+1,buffer.getHeight()+1);
        
        // From here on, drawing is relative to the photo's top-left, so the frame sits at negative
        // offsets around it.
        grx.translate(imageX,imageY);
        drawFrame(grx,mode,imageWidth,imageHeight);
        grx.drawImage(scaledImage,0,0,Graphics.LEFT|Graphics.TOP);
        FaceSearchMidlet.display.setCurrent(this);
    }

    /** Draw tools around photo.
     */
    private void drawFrame(Graphics grx,int mode,int width,int height) {
        if(mode == 1) {
            grx.setGrayScale(0x80);
            grx.drawRect(-1,-1,width+1,height+1);
            grx.drawRect(-2,-2,width+3,height+3);
        }

        if(mode == 2) {
	  // Built once and reused: a 5x5 white tile with a purple cross.
	  if(gridTile == null) {
	    Image img = Image.createImage(5,5);
	    Graphics g = img.getGraphics();

	    g.setColor(0xffffff);
	    g.fillRect(0,0,5,5);
	    g.setColor(0x8000ff);
	    g.drawLine(2,1,2,3);
	    g.drawLine(1,2,3,2);
	    gridTile = img;
	  }

	  // Tile size
	  int dx = gridTile.getWidth();
	  int dy = gridTile.getHeight();
	  int tx,ty;

            grx.setGrayScale(0x80);
            grx.drawRect(-1,-1,width+1,height+1);
	    // The outer rectangle encloses a ring one tile thick outside the inner 1-pixel border.
	    grx.drawRect(-dx-2,-dy-2,width+(dx<<1)+3,height+(dy<<1)+3);

	  // Fill with pattern
	  grx.drawImage(gridTile,-1,-1,Graphics.RIGHT|Graphics.BOTTOM);
	  // Corner tiles are anchored at the four corners of the inner border, pointing outward.
	  grx.drawImage(gridTile,-1,height+1,Graphics.RIGHT|Graphics.TOP);
	  grx.drawImage(gridTile,width+1,-1,Graphics.LEFT|Graphics.BOTTOM);
	  grx.drawImage(gridTile,width+1,height+1,Graphics.LEFT|Graphics.TOP);

	  // Side tiles start at half the leftover so the row is centred; for height 96 and tile 5,
	  // 96%5/2 = 0 and tiles go at 0, 5 … 90.
	  for(ty=height%dy/2;ty<=height-dy;ty+=dy) {
	    grx.drawImage(gridTile,-1,ty,Graphics.RIGHT|Graphics.TOP);
	    grx.drawImage(gridTile,width+1,ty,Graphics.LEFT|Graphics.TOP);
	  }

	  for(tx=width%dx/2;tx<=width-dx;tx+=dx) {
	    grx.drawImage(gridTile,tx,-1,Graphics.LEFT|Graphics.BOTTOM);
	    grx.drawImage(gridTile,tx,height+1,Graphics.LEFT|Graphics.TOP);
	  }
 	}
    }

    /**
     * Only copies the buffer; all drawing happens in showImage.
     */
    public final void paint(Graphics grx) {
        if(buffer != null) {
            // copy the offscreen buffer to screen
        	grx.drawImage(buffer,0,0,Graphics.LEFT|Graphics.TOP);
        }
    }

    /** Invoked when the command button is pressed.
     *  Opens the search upload or returns to the previous screen.
     */
    public final void commandAction(Command c,Displayable d) {
	if (c==searchCommand) {
		// Open the upload form for the image data
		new UploadForm(data, extension, this, true);
	} else if (c==backCommand) {
	        // The player is only present when the canvas came from the camera; Back then restarts
	        // the preview before returning, or shows why it could not, GO returning from there.
	        if (player != null) {
			// A failed restart stays on the info screen, whose GO returns to returnScreen.
			try {
				// Resume the live capture
				player.start();
			} catch (Exception ex) {
				infoForm.deleteAll();
				infoForm.append("Error - Exception:\n" + ex.toString());
				FaceSearchMidlet.display.setCurrent(infoForm);
				return;
			}
		}
            	FaceSearchMidlet.display.setCurrent(returnScreen);
	} else if (c==goCommand) {
		FaceSearchMidlet.display.setCurrent(returnScreen);
	}
    }

    /**
     * Nearest-neighbour shrink to size/full of the original; each destination pixel is clipped to
     * 1x1 and the whole source is drawn shifted so the matching source pixel lands there.
     */
    private static Image scaleImage(Image img,int size,int full) {
        int fullx = img.getWidth();
        int fully = img.getHeight();
        int ax = fullx*size/full;
        int ay = fully*size/full;
        Image aliased = Image.createImage(ax,ay);

        Graphics grx = aliased.getGraphics();

        for(int y=0;y<ay;y++) {
	  for(int x=0;x<ax;x++) {
            grx.setClip(x,y,1,1);
            // For x = 10, fullx = 640, ax = 128: source column 50 is wanted, so the image is drawn
            // at 10 - 50 = -40.
            grx.drawImage(img,x-x*fullx/ax,y-y*fully/ay,Graphics.LEFT|Graphics.TOP);
	  }
	}
	// Returns an immutable copy of the drawn image.
	aliased = Image.createImage(aliased);
	return aliased;
    }
}
