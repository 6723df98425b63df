/*
 * Lets the user choose a profile picture from the gallery or the camera, crops it square and
 * passes the bitmap to the property given in the constructor. The flow is a chain of activity
 * results, which the hosting activity must forward to onActivityResult. showImageSourceSelector
 * opens a dialog, and the chosen branch starts an activity with request code 1 (gallery) or 0
 * (camera). That result starts the crop activity with code 5, and the code-5 result decodes the
 * bitmap. A single temporary file on external storage carries the image between steps. It is
 * created on demand and removed after the crop result, when a step does not return OK, when the
 * gallery copy fails, or in dispose.
 */
package unnamed;

import de.velmevel.toy.R;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import eu.janmuller.android.simplecropimage.CropImage;

import de.velmevel.toy.ToyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ProfileImagePicker {

    protected Logger logger = Logger.getLogger(getClass());
    
    /**
     * Set lazily by getTmpFile and reset to null by deleteTmpFile, so each pick after a reset gets
     * a new timestamped name.
     */
    protected File tmpImageFile = null;

    protected Activity activity;
    /**
     * Receives the decoded bitmap, and only when the crop result decodes successfully.
     */
    protected Property<Bitmap> bitmapCallback;

    public ProfileImagePicker(Activity activity, Property<Bitmap> bitmapCallback) {
        this.activity = activity;
        this.bitmapCallback = bitmapCallback;
    }

    public void showImageSourceSelector() {
        if (logger.debugOn)
            logger.debug( "showImageSourceSelector: enter");
        // Clears any file left by an earlier unfinished pick before a new one starts.
        deleteTmpFile();
        try {
        // The positive button, labelled ok, starts the camera; the negative button, labelled
        // cancel, opens the gallery.
        DialogHelper.getInstance().showMessageDialog(getResourceString(R.string.chooseUserImageTitle), getResourceString(R.string.chooseUserImageBody), new MessageDialogListener() {

            @Override
            public void onNegativeClick() {
                startIntentGallery();
            }

            @Override
            public void onPositiveClick() {
                startIntentTakePicture();
            }

            @Override
            public boolean isCancelable() {
                return true;
            }

            @Override
            public String getPositiveText() {
                return getResourceString(R.string.ok);
            }

            @Override
            public String getNegativeText() {
                return getResourceString(R.string.cancel);
            }

            @Override
            public void onShown(Object t) {
            }

        }, false);
        } catch (Exception nEx) {
            // The exception object reaches the logger only with debug logging on; otherwise only
            // its message is logged.
            logger.fatalException("error display user alert: " + nEx.getMessage(), logger.debugOn ? nEx : null);
        }
    }

    public void startIntentGallery() {
        if (logger.debugOn) 
            logger.debug( "startIntentGallery: enter");
        // Request code 1 routes the result to the gallery branch of onActivityResult.
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        activity.startActivityForResult(i, 1);
    }

    public void startIntentTakePicture() {

        if (logger.debugOn) 
            logger.debug( "startIntentTakePicture: enter");

        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // The camera writes straight into the temp file, so the camera branch can crop that file
        // without reading returned data; this call also fixes the file name later steps reuse.
        Uri photoUri = Uri.fromFile(getTmpFile());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.putExtra("return-data", false);
        // Request code 0 routes the result to the camera branch.
        activity.startActivityForResult(intent, 0);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {

        if (logger.debugOn) 
            logger.debug( "onActivityResult: resultCode: " + resultCode + " requestCode: " + requestCode + " returnedIntent: " + returnedIntent);
        // Both stay null unless a step fails; a non-null msg at the end triggers the error alert.
        String title    = null;
        String msg      = null;

        // Whichever step was not completed, the temp file is dropped and nothing else runs.
        if (resultCode != Activity.RESULT_OK) {
            deleteTmpFile();
            return;
        }

        switch (requestCode) {
            // gallery
            case 1:
                {
                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                try {
                    // The picked content is copied into the temp file because the crop activity is
                    // given a file path.
                    inputStream = activity.getContentResolver().openInputStream(returnedIntent.getData());
                    outputStream = new FileOutputStream(getTmpFile());
                    BitmapUtils.copyStream(inputStream, outputStream);
                    inputStream.close();
                    outputStream.close();
                    // Both streams are closed before cropping starts, so the copied file is
                    // complete.
                    startCrop(Uri.fromFile(getTmpFile()));
                } catch (IOException nEx) {
                    logger.fatalException("onActivityResult: Error retrieving photo!", logger.debugOn ? nEx : null );
                    deleteTmpFile();
                } finally {
                    try {
                        inputStream.close();
                        outputStream.close();
                    } catch (Exception nEx) {
                    }
                }
                }

                break;

            // camera
            case 0: {

                // The camera output is already in the temp file, so it goes straight to cropping.
                startCrop(Uri.fromFile(getTmpFile()));
                break;
            }
            
            // Crop result, requested with code 5 in startCrop.
            case 5: {

                try {

                    if (returnedIntent == null)
                        throw new Exception("returned intent is null");

                    Bundle extras = returnedIntent.getExtras();
                    if (extras == null) {
                        throw new Exception("onActivityResult: extras are null!");
                    }

                    // The returned path is only checked for presence; the bitmap below is read
                    // from the temp file, not from this path.
                    String path = returnedIntent.getStringExtra("image-path");

                    if (logger.debugOn)    
                        logger.debug( "onActivityResult: crop returned path: " + path);
                    if (logger.debugOn)    
                        logger.debug( "onActivityResult: tmpfilepath: " + getTmpFile().getPath());

                    if (path == null) {
                        throw new Exception("onActivityResult: No cropped Image returned");
                    }

                    // Decodes the temp file bounded to 320 by 320, matching the crop output size.
                    // A null result is reported as a decode error rather than thrown.
                    Bitmap image = BitmapUtils.loadBitmapSized(activity.getContentResolver(), Uri.fromFile(getTmpFile()), 320, 320);
                    if (image != null)   {   
                        this.bitmapCallback.set(image);
                        
                        if (logger.debugOn)
                            logger.debug( "onActivityResult: image : " + this.bitmapCallback);
                    }
                    else  {
                        title = getResourceString(R.string.chooseUserImageErrorTitel);
                        msg = getResourceString(R.string.chooseUserImageErrorDecode);
                    }
                } catch (ServerMemoryException nEx) { 
                    logger.fatalException("onActivityResult: decodeFile Image faild", logger.debugOn ? nEx : null);
                    title = getResourceString(R.string.chooseUserImageErrorTitel);
                    msg = getResourceString(R.string.chooseUserImageErrorServerMem);                
                } catch (Exception nEx) {
                    logger.fatalException("onActivityResult: request: (" + requestCode +  ") faild", logger.debugOn ? nEx : null);
                    title = getResourceString(R.string.chooseUserImageErrorTitel);
                    msg = getResourceString(R.string.chooseUserImageErrorDecode);
                }
                // Runs after both success and failure, so the temp file is released once the crop
                // result is handled.
                deleteTmpFile();
                break;
            }

            // Unknown codes are only logged; title and msg stay null, so no alert follows.
            default:
                if (logger.infoOn) 
                    logger.info( "onActivityResult: unknown requestCode: " + requestCode);
        }


        if (msg != null) {
            try { 
                // A null title falls back to the generic error string; in the branches above,
                // title is set whenever msg is.
                DialogHelper.getInstance().showAlert(title == null ? getResourceString(R.string.error) : title, msg, new AlertOptions() {

                    @Override
                    public String getPositiveText() {
                        return ToyApplication.getRessourceText("btn_ok", "OK");
                    }
                });
            } catch (NotificationException nEx) {
                // If the dialog cannot be shown, the message falls back to a long toast, and
                // failures there are ignored.
                try {
                    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Call when the picker is no longer needed, so that a pick in progress does not leave its temp
     * file behind.
     */
    public void dispose() {
        deleteTmpFile();
    }
    
    

    protected void startCrop(Uri imgUri) {
        // Asks for a 1:1 crop with 320 by 320 output, scaling images up when needed; the result
        // returns with request code 5.
        Intent intent = new Intent(activity, CropImage.class);
        // tell CropImage activity to look for image to crop
        String filePath = imgUri.getPath();
        intent.putExtra(CropImage.IMAGE_PATH, filePath);

        // allow CropImage activity to rescale image
        intent.putExtra(CropImage.SCALE, true);

        // fix the aspect ratio to 1:1
        intent.putExtra(CropImage.ASPECT_X, 1);
        intent.putExtra(CropImage.ASPECT_Y, 1);

        intent.putExtra(CropImage.OUTPUT_X, 320);
        intent.putExtra(CropImage.OUTPUT_Y, 320);
        
        intent.putExtra(CropImage.SCALE,true);
        intent.putExtra(CropImage.SCALE_UP_IF_NEEDED,true);
        
        
        activity.startActivityForResult(intent, 5);
    }

    protected File getTmpFile() {
        // The name uses the current milliseconds, so a time of 1000 gives tmp_profile_1000.jpg in
        // the external storage root; the file exists only once something writes to it.
        if (tmpImageFile == null)
            tmpImageFile = new File(Environment.getExternalStorageDirectory(), 
                                    "tmp_profile_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
        return tmpImageFile;
    }
    
    protected void deleteTmpFile() {                
        if (tmpImageFile != null && tmpImageFile.exists()) {
            // The result of delete is not checked; the field is cleared either way, so the next
            // getTmpFile picks a new name.
            tmpImageFile.delete(); 
        }
       tmpImageFile = null;
    }

    /**
     * Resolves strings through the hosting activity, so it depends on that activity's resources.
     */
    protected String getResourceString(int resId) {
        return activity.getResources().getString(resId);
    }

}
