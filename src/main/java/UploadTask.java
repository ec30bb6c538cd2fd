/**
 * Runnable that shows an upload progress message on the form's info screen, then posts the form's
 * image to its URL on the running thread.
 */
final class UploadTask
        implements Runnable {
    
    private final UploadForm form;
    
    UploadTask( UploadForm form ) {
        this.form = form;
    }

    public final void run() {
        UploadForm.getInfoForm(form).deleteAll();
        UploadForm.getInfoForm(form).append("Upload Photo To Server...");
        FaceSearchMidlet.display.setCurrent(UploadForm.getInfoForm(form) );
        form.postImage( UploadForm.getImageData(form), form.url);
    }
    
}
