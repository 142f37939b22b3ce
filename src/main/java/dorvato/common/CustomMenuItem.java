package dorvato.common;

/**
 * One item of a CustomMenu: its caption, its icon's resource id and the id handed back on a click.
 */
public class CustomMenuItem {
	private String mCaption = "";
	private int mImageResourceId = -1;
	private int mId = -1;

	public void setCaption(String caption) {
		mCaption = caption;
	}

	public String getCaption() {
		return mCaption;
	}

	public void setImageResourceId(int imageResourceId) {
		mImageResourceId = imageResourceId;
	}

	public int getImageResourceId() {
		return mImageResourceId;
	}

	public void setId(int id) {
		mId = id;
	}

	public int getId() {
		return mId;
	}
}
