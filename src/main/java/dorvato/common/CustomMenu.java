/*
 * Builds a new popup each time it is shown. Items are laid out in table rows whose width depends
 * on the current orientation, each item's click goes to the listener, and the popup is placed at
 * the bottom of the anchor's window. mIsShowing ties the calls together: show sets it, hide clears
 * it, and setMenuItems refuses to replace the list while it is set. show, hide and setMenuItems
 * are synchronized on the menu.
 */
package dorvato.common;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import dorvato.app.R;

import java.util.ArrayList;

/**
 * An options menu shown as a popup at the bottom of the screen: rows of items, each an icon over
 * a caption. A click on an item is handed to the listener.
 */
public class CustomMenu {

	public interface OnMenuItemSelectedListener {
		void MenuItemSelectedEvent(CustomMenuItem selection);
	}

	private final Context mContext;
	private final OnMenuItemSelectedListener mListener;
	private final LayoutInflater mLayoutInflater;
	private ArrayList<CustomMenuItem> mMenuItems = new ArrayList<CustomMenuItem>();
	private PopupWindow mPopupWindow;
	private boolean mIsShowing = false;
	private boolean mHideOnSelect = true;
	/**
	 * Must be at least 1, because show takes each item index modulo the count. A change takes
	 * effect only at the next show.
	 */
	private int mItemsPerLineInPortraitOrientation = 3;
	private int mItemsPerLineInLandscapeOrientation = 6;

	public CustomMenu(Context context, OnMenuItemSelectedListener listener, LayoutInflater layoutInflater) {
		mContext = context;
		mListener = listener;
		mLayoutInflater = layoutInflater;
	}

	public void setHideOnSelect(boolean hideOnSelect) {
		mHideOnSelect = hideOnSelect;
	}

	public void setItemsPerLineInPortraitOrientation(int count) {
		mItemsPerLineInPortraitOrientation = count;
	}

	public void setItemsPerLineInLandscapeOrientation(int count) {
		mItemsPerLineInLandscapeOrientation = count;
	}

	/** The items can only be replaced while the menu is hidden. */
	public synchronized void setMenuItems(ArrayList<CustomMenuItem> items) throws Exception {
		if (mIsShowing) {
			// A plain checked Exception, so callers must catch or declare it.
			throw new Exception("Menu list may not be modified while menu is displayed.");
		}
		mMenuItems = items;
	}

	public boolean isShowing() {
		return mIsShowing;
	}

	public synchronized void show(View anchor) {
		// An empty list shows nothing and leaves mIsShowing false.
		if (mMenuItems.isEmpty()) {
			return;
		}
		int itemsPerLine = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? mItemsPerLineInLandscapeOrientation : mItemsPerLineInPortraitOrientation;

		View menu = mLayoutInflater.inflate(R.layout.custom_menu, null);
		TableLayout table = (TableLayout) menu.findViewById(R.id.custom_menu_table);
		TableRow row = null;
		for (int i = 0; i < mMenuItems.size(); i++) {
			// A new row starts every itemsPerLine items, so 7 items at 3 per line give rows of 3,
			// 3 and 1.
			if (i % itemsPerLine == 0) {
				row = new TableRow(mContext);
				table.addView(row);
			}
			final CustomMenuItem item = mMenuItems.get(i);
			// Inflated with the row as parent but not attached, so it gets row layout params; the
			// row adds it further down.
			View itemView = mLayoutInflater.inflate(R.layout.custom_menu_item, row, false);
			((ImageView) itemView.findViewById(R.id.custom_menu_item_icon)).setImageResource(item.getImageResourceId());
			((TextView) itemView.findViewById(R.id.custom_menu_item_caption)).setText(item.getCaption());
			itemView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Hiding comes before the callback, so the listener already sees isShowing
					// false.
					if (mHideOnSelect) {
						hide();
					}
					mListener.MenuItemSelectedEvent(item);
				}
			});
			row.addView(itemView);
		}

		// Spans the full screen width and takes only the height its rows need.
		mPopupWindow = new PopupWindow(menu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		mPopupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
		mIsShowing = true;
	}

	public synchronized void hide() {
		// Safe to call before any show; mIsShowing is cleared either way.
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
		mIsShowing = false;
	}
}
