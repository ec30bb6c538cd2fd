final class RefreshTask
        implements Runnable {
    
    private final CameraForm canvas;
    
    RefreshTask( CameraForm canvas ) {
        this.canvas = canvas;
    }

    public final void run() {
        CameraForm.takeSnapshot(canvas);
    }
    
}
