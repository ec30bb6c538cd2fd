/*
 * Stand-in for the face-match server (www.facematch.example) and the photo server
 * (www.photo-server.example): one HTTP server on a loopback port that tells them apart by the
 * request's Host. The emulator reaches it through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 * The gallery folder holds M and F folders of star photos (.png or .jpg), each named by the star.
 * Usage: java stubs.StandInServer <port> <gallery folder>
 */
package stubs;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class StandInServer {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
    }

    public static HttpServer start(int port, File gallery) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String host = exchange.getRequestHeaders().getFirst("Host");
            String path = exchange.getRequestURI().getRawPath();
            try {
                if (host.startsWith("www.facematch.example") && path.equals("/FRT/matchStarFace.php")) {
                    match(exchange, gallery);
                } else if (host.startsWith("www.photo-server.example") && path.startsWith("/FRT/")) {
                    photo(exchange, gallery, URLDecoder.decode(path.substring(5), "UTF-8"));
                } else {
                    reply(exchange, 404, "text/plain", "Not found\n".getBytes("UTF-8"));
                }
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    /** Replies with the three stars of the asked sex most like the posted photo, best first. */
    private static void match(HttpExchange exchange, File gallery) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String sex = query.substring(query.indexOf("sex=") + 4, query.indexOf("sex=") + 5);
        BufferedImage photo = ImageIO.read(exchange.getRequestBody());
        String answer;
        if (photo == null) {
            answer = "The photo could not be read\n";
        } else {
            int[] face = thumbnail(photo);
            List<String> results = new ArrayList<String>();
            for (File star : new File(gallery, sex).listFiles()) {
                String name = star.getName().substring(0, star.getName().lastIndexOf('.'));
                results.add(similarity(face, thumbnail(ImageIO.read(star))) + "% - " + sex + "/" + name);
            }
            results.sort(Comparator.comparing((String r) -> Integer.valueOf(r.substring(0, r.indexOf('%')))).reversed());
            answer = String.join("^", results.subList(0, 3)) + "\n";
        }
        reply(exchange, 200, "text/plain; charset=GB2312", answer.getBytes("GB2312"));
    }

    /** Serves the gallery photo <folder>/<name>, or 404. */
    private static void photo(HttpExchange exchange, File gallery, String name) throws IOException {
        File png = new File(gallery, name + ".png");
        File jpg = new File(gallery, name + ".jpg");
        if (png.isFile()) {
            reply(exchange, 200, "image/png", Files.readAllBytes(png.toPath()));
        } else if (jpg.isFile()) {
            reply(exchange, 200, "image/jpeg", Files.readAllBytes(jpg.toPath()));
        } else {
            reply(exchange, 404, "text/plain", "Not found\n".getBytes("UTF-8"));
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    /** The picture shrunk to 16x16 gray levels. */
    private static int[] thumbnail(BufferedImage image) {
        BufferedImage gray = new BufferedImage(16, 16, BufferedImage.TYPE_BYTE_GRAY);
        gray.getGraphics().drawImage(image, 0, 0, 16, 16, null);
        return gray.getRaster().getPixels(0, 0, 16, 16, (int[]) null);
    }

    /** 100 less the mean absolute difference of two thumbnails, in percent. */
    private static int similarity(int[] a, int[] b) {
        int difference = 0;
        for (int i = 0; i < a.length; i++) {
            difference += Math.abs(a[i] - b[i]);
        }
        return 100 - Math.round(difference * 100f / (255 * a.length));
    }
}
