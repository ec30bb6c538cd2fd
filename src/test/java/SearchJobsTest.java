/*
 * JUnit tests of the face search path, from upload through results, picking a match and loading
 * its photo, plus the error messages and UrlEncoder. The emulator's HTTP goes to a loopback server
 * through the http.proxyHost and http.proxyPort properties. That server is either StandInServer
 * over the stubs gallery or a fixed reply built by answering. The single live server is kept in a
 * field: use replaces it, and the @After method stops it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.StandInServer;

public class SearchJobsTest {

    private static final String STAR = "\u5f20\u4f1f"; // the gallery's stubs/gallery/M/<STAR>.png, 96x120

    /**
     * At most one server runs at a time, and it is stopped after each test.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Points the emulator's HTTP at server, in place of the one before. */
    private void use(HttpServer server) {
        if (this.server != null) {
            this.server.stop(0);
        }
        this.server = server;
        // Routes every emulator HTTP request to the loopback port whatever host is in the URL;
        // StandInServer tells the hosts apart by the Host header.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** A server that answers every request with this status, content type and body. */
    private static HttpServer answering(int status, String type, String body) throws IOException {
        // Port 0 lets the system pick a free port, which use then reads back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes("GB2312");
            exchange.getResponseHeaders().set("Content-Type", type);
            // The length given is the byte count of the encoded body, not the string's character
            // count.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Takes a photo of the star and uploads it. */
    private static void upload() {
        // The camera sees the star's own gallery picture, so the match compares it with itself.
        Phone.start("stubs/gallery/M/" + STAR + ".png", "encoding=jpeg encoding=png");
        Phone.press("GO");
        Phone.waitFor("Take Snapshot");
        Phone.press("Capture");
        Phone.waitFor("Photo Size Is");
        Phone.press("Search");
        Phone.waitFor("Upload Photo");
        Phone.press("Upload");
    }

    /** Uploads the star's photo to the stand-in: the search results. */
    private List search() throws IOException {
        use(StandInServer.start(0, new File("stubs/gallery")));
        upload();
        return (List) Phone.waitFor("Search Results");
    }

    /** Picks the best match. */
    private Form pick() throws IOException {
        // SELECT_COMMAND acts on the list's selected entry, which is the first entry, the best
        // match, when nothing has been moved.
        Phone.display().commandAction(List.SELECT_COMMAND, search());
        return (Form) Phone.waitFor("Load Best Matched Face");
    }

    @Test
    public void uploadListsThreeStarsBestFirst() throws IOException {
        List results = search();
        // StandInServer always returns the top three, sorted best first, and identical thumbnails
        // score 100.
        assertEquals(3, results.size());
        assertTrue(results.getString(0), results.getString(0).startsWith(STAR + " 100%"));
    }

    @Test
    public void pickingAResultOffersItsPhotoUrl() throws IOException {
        TextField url = (TextField) pick().get(0);
        // The URL is the photo server's /FRT/ path followed by the sex and name from the match
        // reply.
        assertEquals("http://www.photo-server.example/FRT/M/" + STAR, url.getString());
    }

    @Test
    public void loadShowsTheStarsPhoto() throws IOException {
        pick();
        Phone.press("Load");
        Phone.waitFor("Photo Size Is96x120");
    }

    @Test
    public void uploadErrorsAreShown() throws IOException {
        use(answering(200, "text/plain", "no face found\n"));
        upload();
        // A 200 reply that is not a match list is shown as "Error: " plus the body; Phone.info
        // waits until the form no longer starts with "Upload".
        assertEquals("Error: no face found\n", Phone.info("Infomation", "Upload"));
        use(answering(500, "text/plain", "server error\n"));
        // GO on the information form leads back to the photo screen, so the upload can be repeated
        // against the 500 server.
        Phone.press("GO");
        Phone.waitFor("Photo Size Is");
        Phone.press("Search");
        Phone.waitFor("Upload Photo");
        Phone.press("Upload");
        assertEquals("Error - Exception:\njava.io.IOException: HTTP response code: 500", Phone.info("Infomation", "Upload"));
    }

    @Test
    public void aPhotoOfAnotherTypeIsShownAsAnError() throws IOException {
        pick();
        // The server is swapped after picking, so only the Load request gets the HTML reply.
        use(answering(200, "text/html", "<html></html>"));
        Phone.press("Load");
        assertEquals("Error - IOException:\njava.io.IOException: Expecting image, received text/html",
                Phone.info("INFO", "Loading"));
    }

    @Test
    public void urlEncoderKeepsTheUnreservedAndEscapesTheRest() {
        // The space becomes '+', a literal '+' becomes %2B, and the non-ASCII character becomes
        // three escaped bytes, its UTF-8 form.
        assertEquals("M/aZ09-_.*+%2B%E5%BC%A0", UrlEncoder.encode("M/aZ09-_.* +\u5f20"));
    }
}
