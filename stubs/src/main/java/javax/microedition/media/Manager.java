/*
 * Stand-in for MicroEmulator's Manager, which has no camera: it stands before the emulator's jar
 * on every classpath and hands out the stand-in camera for the capture locators. Without the system
 * property camera.picture the phone has no camera.
 */
package javax.microedition.media;

import stubs.CameraPlayer;

public final class Manager {

    public static Player createPlayer(String locator) throws MediaException {
        if (System.getProperty("camera.picture") != null
                && (locator.equals("capture://image") || locator.equals("capture://video"))) {
            return new CameraPlayer();
        }
        throw new MediaException("No player for " + locator);
    }
}
