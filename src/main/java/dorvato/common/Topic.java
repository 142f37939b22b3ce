/*
 * Holds one topic: its database id, title, image path, last refresh date, description, item count
 * and several flags (enabled, favorite, read, added to list, selected). The enabled, favorite and
 * read flags can be set either from booleans or from ints; setFavorite, setRead and setEnabled map
 * 0 to false and any other value to true.
 */
package dorvato.common;

import java.util.Date;

public class Topic
{
	public static final String TYPE_RSS		= "rss";
	public static final String TYPE_ATOM	= "atom";
	public static final String TYPE_RDF		= "rdf";
	
	/**
	 * Stays -1 until an id is given, either by the full constructor or by setId.
	 */
	private long mId = -1;
	
	private String mTitle;
	private String mImg;
	private Date mRefresh = null;
	/**
	 * A Topic built with the no-arg constructor starts enabled, while the favorite, read and add
	 * flags start false.
	 */
	private boolean mEnabled = true;
	private String mDesc;
	private boolean mAdd = false;
	private boolean mFavorite = false;
	private boolean mRead = false;
	
	private int noOfItems;
	
	public Topic() { }
	
	/**
	 * Full constructor (create topic)
	 * 
	 * @param id
	 *            unique identifier (in database)
	 * @param title
	 *            topic title
	 * @param img
	 *            path of image (in DB)
	 * @param refresh
	 *            when the topic was last refreshed
	 * @param enabled
	 *            if the topic is enabled
	 * @param desc
	 *            topic description
	 */
	public Topic(long id, String title, String img, Date refresh, boolean enabled, String desc, boolean addToListYet, boolean read, boolean favorite)
	{
		// The last three arguments fill mAdd, mRead and mFavorite. noOfItems and selected are not
		// parameters, so they stay 0 and false.
		mId = id;
		mTitle = title;
		mImg = img;
		mRefresh = refresh;
		mEnabled = enabled;
		mDesc = desc;
		mAdd = addToListYet;
		mRead = read;
		mFavorite = favorite;
	}
	
	public void favorite()
	{
		mFavorite = true;
	}
	
	public void unfavorite()
	{
		mFavorite = false;
	}
	
	/**
	 * Any nonzero state counts as true: setFavorite(1) and setFavorite(-1) both set mFavorite, and
	 * only 0 clears it.
	 */
	public void setFavorite(int state){
		if(state == 0){
			mFavorite = false;
		} else {
			mFavorite = true;
		}
	}
	
	public boolean isFavorite()
	{
		return mFavorite;
	}
	
	public void setRead(int state){
		if(state == 0){
			mRead = false;
		} else {
			mRead = true;
		}
	}
			
	public boolean isRead(){
		return mRead;
	}
	
	/**
	 * Kept apart from the other flags: no constructor sets it, so it starts false.
	 */
	private boolean selected;
	
    public boolean isSelected() {
   	 return selected;
    }

   public void setSelected(boolean selected) {
   	 this.selected = selected;
    }
	  
	public boolean getAddToListYet(){
		return this.mAdd;
	}
	
	public void setAddToListYet(boolean addTolist){
		this.mAdd = addTolist;
	}

	public void setId(long id){
		this.mId = id;
	}

	public long getId(){
		return this.mId;
	}
	
	public void setTitle(String title){
		this.mTitle = title;
	}

	public String getTitle(){
		return this.mTitle;
	}

	public void setDesc(String desc){
		this.mDesc = desc;
	}

	public String getDesc(){
		return this.mDesc;
	}

	public void setImg(String img){
		this.mImg = img;
	}

	public String getImg(){
		return this.mImg;
	}

	public void setRefresh(Date refresh){
		this.mRefresh = refresh;
	}

	public Date getRefresh(){
		return this.mRefresh;
	}
	
	public void enable(){
		this.mEnabled = true;
	}

	public void disable(){
		this.mEnabled = false;
	}

	/**
	 * Uses the same 0-versus-nonzero mapping as setFavorite, so enable() and setEnabled(5) have
	 * the same effect.
	 */
	public void setEnabled(int state){
		if(state == 0){
			mEnabled = false;
		} else {
			mEnabled = true;
		}
	}

	public boolean isEnabled(){
		return this.mEnabled;
	}
	
	/**
	 * Set only here; both constructors leave it at 0.
	 */
	public void setNoOfItems(int no_of_items){
		this.noOfItems = no_of_items;
	}

	public int getNoOfItems(){
		return this.noOfItems;
	}
	
}
