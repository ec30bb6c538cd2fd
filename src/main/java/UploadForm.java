/*
 * Lets the user pick one of two choices and upload the photo bytes by HTTP POST to a fixed match
 * URL, then lists the server's three best matches. The Upload command builds the final URL and
 * starts an UploadTask thread, which calls postImage; postImage parses the reply into a List whose
 * selection, back in commandAction, opens a FaceLoadForm. infoForm carries progress and error
 * messages for every path, and postImage sets namePrefix and resultList before a list selection
 * reads them.
 */
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

/**
 * Uploads a photo to a server via a specified URL.
 */
public final class UploadForm
        extends Form
        implements CommandListener {

    private Command backCommand = new Command("Back", Command.BACK, 1 );
    private Command uploadCommand = new Command("Upload", Command.BACK, 2 );
    private Command goCommand = new Command("GO", Command.OK, 3 );
    private Command addingCommand = new Command("Adding", Command.BACK, 2 );
    private Form infoForm;
    private Displayable returnScreen;
    private byte[] imageData;
    private List resultList;
    private TextField urlField;
    private ChoiceGroup sexChoice;
    /**
     * Package visible so UploadTask can read the final URL after commandAction has appended the
     * sex parameter.
     */
    String url;

    /**
     * Path part taken from the first result in postImage and prepended to the chosen name; empty
     * until a reply is parsed.
     */
    private String namePrefix = "";
    private String selectedName;
    private boolean structuredResponse;
    // HTTP status 100 (Continue), which MIDP's HttpConnection does not name
    private static final int HTTP_CONTINUE = 100;



    /** Creates a new instance of UploadForm */
    public UploadForm(byte[] imageData, String extension, Displayable returnTo, boolean structuredResponse ) {
        super("Upload Photo");
        returnScreen = returnTo;
        this.imageData = imageData;

        this.structuredResponse = true;

        sexChoice = new ChoiceGroup("\u00d1\u00a1\u00d4\u00f1\u00d0\u00d4\u00b1\u00f0", ChoiceGroup.EXCLUSIVE, new String[] { "\u00ce\u00d2\u00ca\u00c7\u00c4\u00d0\u00c9\u00fa", "\u00ce\u00d2\u00ca\u00c7\u00c5\u00ae\u00c9\u00fa" }, null );

        String message;
        message = "Upload Photo To Server...";

        // The file extension goes in as a query parameter; commandAction later appends &sex=.
        url = "http://www.facematch.example/FRT/matchStarFace.php?ext=" + extension;

        // Uneditable, so the URL read back in commandAction is the one built above.
        urlField = new TextField(message, url, 80, TextField.URL | TextField.UNEDITABLE );

        infoForm = new Form("Infomation");
        infoForm.addCommand( goCommand );
        infoForm.setCommandListener(this);

       
        addCommand(backCommand);
        addCommand(uploadCommand);
        append(urlField);
        append(sexChoice);

        setCommandListener(this);
        FaceSearchMidlet.display.setCurrent(this);
    }


    public void commandAction(Command c, Displayable s) {
        if (c== uploadCommand) {
            this.url = urlField.getString();
            String sex = "F";
            // Index 0 of sexChoice maps to M, any other choice to F.
            if (sexChoice.getSelectedIndex() == 0) {
                sex = "M";
            }

            this.url += "&sex=" + sex;
           

            // The check runs after &sex= is appended; the next Upload rereads urlField and so
            // starts again from the field's text.
            if (!(url.toLowerCase().startsWith("http://"))) {
                infoForm.deleteAll();
                infoForm.append("Missing http:// ?");
                FaceSearchMidlet.display.setCurrent(infoForm);
                return;
            }
            // The upload runs on its own thread so this handler returns at once instead of
            // blocking the UI on network I/O.
            Thread uploadThread = new Thread( new UploadTask( this ) );
            uploadThread.start();
            FaceSearchMidlet.display.setCurrent(returnScreen);
        }else if (c==backCommand) {
            FaceSearchMidlet.display.setCurrent(returnScreen);
        }else if (c==goCommand) {
            FaceSearchMidlet.display.setCurrent(returnScreen);
        }else if (c==List.SELECT_COMMAND||c==addingCommand) {
            // Entries read "name percent", so the text up to the first space is the name, e.g.
            // "Ann 87" gives "Ann", which with prefix "img/" becomes "img/Ann" for FaceLoadForm.
            selectedName = resultList.getString(resultList.getSelectedIndex());
            if( selectedName == null ) {
                selectedName = resultList.getString(0);
            }
            int blankPos = selectedName.indexOf(' ');
            selectedName = namePrefix + selectedName.substring(0,blankPos);

            new FaceLoadForm(resultList, selectedName);
        }
    }

    public void postImage( byte[] data, String url){
        System.out.println(url);
        try {
            HttpConnection connection = null;
            OutputStream out = null;
            // Runs on the UploadTask thread; each failure below, including a rejected status code,
            // ends in the catch block, which shows the exception on infoForm.
            connection = (HttpConnection)Connector.open(url, Connector.READ_WRITE);

            connection.setRequestMethod("POST");
            connection.setRequestProperty( "User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.0" );
            connection.setRequestProperty( "Content-Type", "image/png" );
            // The body is the raw image bytes with no multipart wrapping, and the type is declared
            // as image/png whatever the extension.
            connection.setRequestProperty( "Content-Length", String.valueOf( data.length) );
            out = connection.openOutputStream();
            out.write(data);


            int responseCode = connection.getResponseCode();
            // Only 200 and 100 are accepted; any other status is raised as an IOException.
            if ((responseCode != HttpConnection.HTTP_OK)&&(responseCode != HTTP_CONTINUE)) {
                throw new IOException("HTTP response code: " + responseCode);
            }
            
            // The reply is decoded as GB2312 and read one character at a time into a buffer.
            InputStreamReader rin = new InputStreamReader(connection.openInputStream(),"GB2312");
            StringBuffer sb = new StringBuffer();
            int ch;
            while( (ch = rin.read()) >= 0 ) {
                sb.append( (char) ch );
            }
            String response=sb.toString();
            int spos,epos;
            String firstName;
            String secondName;
            String thirdName;
            String firstPercent;
            String secondPercent;
            String thirdPercent;
            if (this.structuredResponse) {
                // The reply holds three results split by '^', and its last character is dropped
                // from the third. Each result has the percentage before its first '-' and the name
                // after its first '/'.
                if ( ( spos = response.indexOf( '^' ) ) != -1 ) {
                    epos = response.indexOf( '^', spos + 1 );
                    String firstResult = response.substring(0, spos);
                    String secondResult = response.substring(spos + 1, epos);
                    String thirdResult = response.substring(epos + 1, response.length() - 1);

                    int firstDashPos = firstResult.indexOf('-');
                    int secondDashPos = secondResult.indexOf('-');
                    int thirdDashPos = thirdResult.indexOf('-');

                    int firstSplitPos = firstResult.indexOf('/');
                    int secondSplitPos = secondResult.indexOf('/');
                    int thirdSplitPos = thirdResult.indexOf('/');

                    
                    firstPercent = firstResult.substring(0,firstDashPos).trim();
                    secondPercent = secondResult.substring(0,secondDashPos).trim();
                    thirdPercent = thirdResult.substring(0,thirdDashPos).trim();

                    firstName = firstResult.substring(firstSplitPos+1).trim();
                    secondName = secondResult.substring(secondSplitPos+1).trim();
                    thirdName = thirdResult.substring(thirdSplitPos+1).trim();

                    // Starts two characters past the dash and ends with the slash, e.g. "87-
                    // img/Ann" gives percent "87", name "Ann" and prefix "img/".
                    namePrefix = firstResult.substring(firstDashPos+2,firstSplitPos+1);

                    // A new IMPLICIT list is built for each reply; selecting an entry or choosing
                    // Adding goes back through commandAction.
                    resultList = new List("Search Results",List.IMPLICIT);
                    resultList.addCommand(backCommand);
                    resultList.addCommand(addingCommand);
                    resultList.setCommandListener(this);
                    resultList.append(firstName + " " + firstPercent, null);
                    resultList.append(secondName + " " + secondPercent, null);
                    resultList.append(thirdName + " " + thirdPercent, null);
                    FaceSearchMidlet.display.setCurrent( resultList );

                } else {
                    // With no '^' in the reply, the whole reply is shown as an error.
                    infoForm.deleteAll();
                    infoForm.append( "Error: " + response );
                    FaceSearchMidlet.display.setCurrent( infoForm );
                }
            } else {
                infoForm.deleteAll();
                infoForm.append( response );
                FaceSearchMidlet.display.setCurrent( infoForm );
            }
            rin.close();
            connection.close();
        } catch (Exception e) {
            infoForm.deleteAll();
            infoForm.append( "Error - Exception:\n" + e.toString() );
            FaceSearchMidlet.display.setCurrent( infoForm );
        }
    }

    /**
     * Static accessors that let UploadTask reach the private info form and image data.
     */
    static Form getInfoForm(UploadForm form) {
        return form.infoForm;
    }

    static byte[] getImageData(UploadForm form) {
        return form.imageData;
    }

    
}
