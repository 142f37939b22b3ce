package com.calvoria.sync;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.examples.ffmpeg4android_demo_native.GeneralUtils;
import com.netcompss.loader.LoadJNI;

import dorvato.app.SubmitReportActivity;
import dorvato.common.Incident;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Random;

/**
 * Bound service that compresses media with ffmpeg when needed and then encrypts it into a new file
 * next to the source.
 */
public class EncryptMediaFileService extends Service {
	
    
    private final IBinder mBinder = new LocalBinderEncrypt();

    private final Random mGenerator = new Random();
    /**
     * Class used for the client Binder.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with IPC.
     */
    public class LocalBinderEncrypt extends Binder {
        public EncryptMediaFileService getService() {
            // Return this instance of EncryptMediaFileService so clients can call public methods
            return EncryptMediaFileService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /** method for clients */
    public int getRandomNumber() {
      // Range 0 to 99.
      return mGenerator.nextInt(100);
    }
    
    /* ******************************************* */
    /* Encrypting Media File                        */
    /* ******************************************* */  
      
    public boolean encryptMediaFile(Incident agrIncident){
    	
    	// The stamp has 8 date digits, '@', then 6 digits of 24-hour time. It is shared by the
    	// compressed and encrypted names, so both outputs carry the same stamp.
    	String currentTime = new SimpleDateFormat("yyyyMMdd@HHmmss").format(System.currentTimeMillis());
    	int mediaType = 0;
    	// Splits only at the last dot: "/x/a.b.mp4" gives ["/x/a.b", "mp4"]. A path with no dot
    	// gives one element, and res_split[1] then throws outside any try.
    	String[] res_split = agrIncident.getResOriginalMedia().split("\\.(?=[^\\.]+$)"); //extract file name and extension
    	mediaType = agrIncident.getMediaType();
    	// Underscores are replaced in the file name only, so that the folders stay as they are.
    	String res_renamed = res_split[0].substring(0, res_split[0].lastIndexOf('/') + 1) + res_split[0].substring(res_split[0].lastIndexOf('/') + 1).replace("_", "@");
       
    	if(mediaType == 1 || mediaType == SubmitReportActivity.MEDIA_VIDEO){

    		//video compression
    		String filename_outFile_compress = 
    				res_renamed + "_" + currentTime + "_com." + res_split[1];
    		final String commandStr = 
    				"ffmpeg " + "-y " + "-i " + agrIncident.getResOriginalMedia() 
    				+ " -strict experimental -r 30 -ab 48000 -ac 2 " + "-ar 22050 -vcodec mpeg4 " + filename_outFile_compress; 
    		
    		final LoadJNI ffmpeg = new LoadJNI();
    		try {

    			// Creating folders:
    			File rootDirectory = new File(Environment.getExternalStorageDirectory(),"Notes");
    			if(!rootDirectory.exists())
    				rootDirectory.mkdirs();

    			ffmpeg.run(GeneralUtils.utilConvertToComplex(commandStr),rootDirectory.getAbsolutePath(), getApplicationContext());

    			if (agrIncident.getMediaDeleted()) {
    	    		File orginalFile = new File(agrIncident.getResOriginalMedia());
    	    		//only deletes if media file has been deleted from the gallery
    	    		boolean ori_file = orginalFile.delete();
    	    		if (ori_file) System.out.print("original file is deleted"); 
    	    	}
    			//reset Original Media path to new compress path if compress has been successful
    			agrIncident.setResOriginalMedia(filename_outFile_compress);
    		} catch (Throwable e) {
    			Log.e("ffmpeg4android", "ffmpeg run exeption.", e);
    		} finally {
    			Log.i("ffmpeg4android", "doInBackground finished");
    		}  
    	}
    	
    	//encryption
		File inFile = new File(agrIncident.getResOriginalMedia());
		String fileName_outFile = 
				res_renamed + "_" + currentTime + "_enc." + res_split[1]; 
		
		if(mediaType == SubmitReportActivity.MEDIA_AUDIO){
			// Splitting an absolute path on "/" yields a leading empty element, so the rebuild
			// starts at index 1: ["", "a", "b", "name"] gives "/a/b/<fileName>_<stamp>_enc.<ext>".
			String[] res_split_slash = res_split[0].split("/");
		    res_split_slash[res_split_slash.length-1] = 
					agrIncident.getFileName() + "_" + currentTime + "_enc." + res_split[1]; 
		    
		    fileName_outFile = "";
			for (int i = 1; i < res_split_slash.length ; i++){
				fileName_outFile = fileName_outFile + "/" + res_split_slash[i];
			}
		}
		
		File outFile = new File(fileName_outFile);
		try {
			SubmitReportActivity.encryptMedia(agrIncident.getSkey(), agrIncident.getParamSpec(), new FileInputStream(inFile), new FileOutputStream(outFile));
			// The media link, encrypted status and latch are set only when encryption completes
			// without an exception.
			agrIncident.setMediaLink(fileName_outFile); 
    		agrIncident.setMediaEncryptedStatus(true);
    		agrIncident.setCountDownLatch();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
		//delete temporary file created when FFmpeg is executed; after a failed compression inFile
		//is the original, which stays
		if ((mediaType == 1 || mediaType == SubmitReportActivity.MEDIA_VIDEO) && inFile.getPath().equals(res_renamed + "_" + currentTime + "_com." + res_split[1])){
			inFile.delete();
		}
		// False when encryption failed; a failed compression encrypts the original instead.
		return agrIncident.getMediaEncryptedStatus();
    }
}
