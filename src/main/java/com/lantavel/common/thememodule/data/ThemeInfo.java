/*
 * A mutable record of one theme's six public fields; copyFrom overwrites all six from another
 * record, so a new field must also be added there or copies will keep its old value.
 */
package com.lantavel.common.thememodule.data;

/**
 * One theme of the grid.
 */
public class ThemeInfo {
	public String mPkgName;
	public String mName;
	public String mPreviewSUrl;
	public boolean mUsed;
	public boolean mInstalled;
	public boolean mIsInternal;

	public void copyFrom(ThemeInfo other) {
		mPkgName = other.mPkgName;
		mName = other.mName;
		mPreviewSUrl = other.mPreviewSUrl;
		mUsed = other.mUsed;
		mInstalled = other.mInstalled;
		mIsInternal = other.mIsInternal;
	}
}
