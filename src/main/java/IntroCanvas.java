/*
 * Shows an intro screen with a centered title, an optional cover image and wrapped intro text, and
 * offers a GO command that switches the display to the camera form. startCamera must be called
 * before GO is pressed, because commandAction shows whatever nextScreen holds at that moment.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A canvas that draws a cover.
 */
public final class IntroCanvas
        extends Canvas
        implements CommandListener {
    
    private Command    goCommand;
    private FaceSearchMidlet    midlet;
    private CameraForm    nextScreen;
    private Font   textFont;
    private int    canvasHeight;
    private String[] introLines;
        
    private Image coverImage;
    
    /**
     * Creates a new instance of IntroCanvas
     * @param midlet
     */
    public IntroCanvas( FaceSearchMidlet midlet ) {
        this.goCommand = new Command( "GO", Command.OK, 3 );
        this.midlet = midlet;
        // The height is read once here and reused by paint to decide how many intro lines fit.
        this.canvasHeight = getHeight();
        addCommand( goCommand );
        setCommandListener(this);
        
        // create images:
        try {
            this.coverImage  = Image.createImage("/cover.png");                  
        // will be null in case of trouble:
        } catch (Exception e) {} 
        
        // setup intro text:
        this.textFont = Font.getFont(
                Font.FACE_PROPORTIONAL,
                Font.STYLE_PLAIN, Font.SIZE_SMALL );
        // Wrapped once at construction to the canvas width minus 9, leaving room for the 4-pixel
        // left margin used in paint.
        this.introLines = TextWrapper.wrapText(
                "Want to know which chinese star who looks like you most? Let's find out!"
                        + " Maybe you can became a star in the near future if you are lucky!",
                getWidth() - 9,
                this.textFont
        );
    }
    
    public void startCamera() {
    	nextScreen = new CameraForm( midlet );
    }
    
    /**
     * Every command on this canvas (only GO is added) switches to the camera form created by
     * startCamera.
     */
    public void commandAction( Command cmd, Displayable displayable ) {
    	FaceSearchMidlet.display.setCurrent( nextScreen );
    }
    
    public void paint( Graphics g ) {
    	g.setColor( 252, 235, 169 );
    	g.fillRect( 0, 0, getWidth(), getHeight() );
        g.setColor( 217, 88, 11 );
        // Centered as half the space left after the title width, e.g. a 176-wide canvas and an
        // 80-wide title give x = 48.
        g.drawString("Chinese Star Face", (getWidth() - Font.getDefaultFont().stringWidth("Chinese Star Face")) >> 1, 5, Graphics.TOP | Graphics.LEFT);
        if ( this.coverImage != null ) {
            g.drawImage( this.coverImage, (getWidth() - this.coverImage.getWidth()) >> 1, 25, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor( 3, 145, 180 );
        g.setFont( this.textFont );
        // lines are drawn from y=170, and only those that end within the canvas
        for (int i=0; (i<this.introLines.length) && (170 + this.textFont.getHeight() * (i + 1) <= this.canvasHeight); i++ ) {
            g.drawString( this.introLines[i],  4 , 170 + this.textFont.getHeight() * i, Graphics.TOP | Graphics.LEFT );            
        }
    }
    
}
