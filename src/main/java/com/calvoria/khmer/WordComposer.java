package com.calvoria.khmer;

import java.util.ArrayList;

/**
 * The codes typed so far: for each typed position, the character codes it may stand for, most
 * likely first.
 */
public class WordComposer {

	private final ArrayList<int[]> mCodes = new ArrayList<int[]>();

	/** Adds one typed position with its possible codes. */
	public void add(int[] codes) {
		mCodes.add(codes);
	}

	public int size() {
		return mCodes.size();
	}

	public int[] getCodesAt(int index) {
		return mCodes.get(index);
	}
}
