/*
 * Holds one media item: its file path, thumbnail path, type, orientation, an optional in-memory
 * Bitmap and a string k. One constructor starts from a Bitmap and leaves thumbnailPath null and
 * orientation 0; the other starts from paths and an orientation and leaves the Bitmap null.
 */
package dorvato.common;

import android.graphics.Bitmap;

public class media {

	public String mediaPath, thumbnailPath;
	public int mediaType;
	public int orientation = 0;
	Bitmap bm;
	/**
	 * Starts as an empty string rather than null, so getK returns null only after setK(null).
	 */
	String k = "";
	
	public media(Bitmap _bm, int mType, String mPath){
		this.bm = _bm;
		this.mediaPath = mPath;
		this.mediaType = mType;
	}
	
	public media(String mPath, int mType, int mOrientation, String mThumbnail){
		this.mediaPath = mPath;
		this.thumbnailPath = mThumbnail;
		this.orientation = mOrientation;
		this.mediaType = mType;
	}
	
	public void setBitmap(Bitmap bm_path) {
		this.bm = bm_path;
	}
	
	public Bitmap getBitmap(){
		return this.bm;
	}
	
	public void setMediaPath(String path) {
		this.mediaPath = path;
	}
	
	public String getMediaPath(){
		return this.mediaPath;
	}
	
	public void setThumbnailPath(String path) {
		this.thumbnailPath = path;
	}
	
	public String getThumbnailPath(){
		return this.thumbnailPath;
	}
	
	public void setMediaType(int type){
		this.mediaType = type;
	}
	
	public int getMediaType(){
		return this.mediaType;
	}
	
	public void setOrientation(int orientaton){
		this.orientation = orientaton;
	}
	
	public int getOrientation(){
		return this.orientation;
	}
	
	public void setK(String str_k){
		this.k = str_k;
	}
	
	public String getK(){
		return this.k;
	}
	
}
