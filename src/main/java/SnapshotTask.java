/**
 * Holds the CameraForm given at construction and passes it to CameraForm.takeSnapshot when run.
 */
final class SnapshotTask
        implements Runnable {
    
    private final CameraForm form;
    
    SnapshotTask( CameraForm form ) {
        this.form = form;
    }

    public final void run() {
        CameraForm.takeSnapshot(form);
    }
    
}
