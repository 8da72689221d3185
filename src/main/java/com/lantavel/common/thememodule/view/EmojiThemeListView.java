/*
 * A GridView that shows theme previews from a list of ThemeInfo entries, two columns unless
 * setNumColumns changes it, sizing each preview from the measured width and a height-to-width
 * ratio read from resources. The inner adapter reads the shared mThemeInfoList, and the public
 * add, set, install and uninstall methods change that list before calling notifyDataSetChanged.
 * Preview images load through ImageLoaderWrapper with this view as the listener. The load
 * callbacks swap placeholder drawables and keep the finished URL in the ImageView tag, so getView
 * can skip reloading a cell that already shows it, and cells moved to the scrap heap have their
 * pending loads cancelled. Clicking an item either sends the user to install the theme or passes
 * its package name to the ThemeClickListener, and reports the click to stats. release() nulls the
 * list and adapter, after which the list-changing methods return early.
 */
package com.lantavel.common.thememodule.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.inbuymodule.SuggestApkUtils;
import com.android.common.inbuymodule.UmengStatsUtils;
import com.lantavel.common.thememodule.R;
import com.lantavel.common.thememodule.data.ThemeInfo;
import com.lantavel.common.thememodule.data.ThemeManager;
import com.lantavel.common.thememodule.network.ImageLoaderWrapper;
import com.lantavel.common.thememodule.utils.ImageFetchStats;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * One instance is the grid's recycler listener and the image-load listener for every preview task
 * posted in getView, so scrap and load callbacks for all cells arrive here.
 */
public class EmojiThemeListView extends GridView implements AbsListView.RecyclerListener, ImageLoadingListener {

	/**
	 * A cell at or below this position takes the synchronous disk display option, but only if its
	 * ImageView has no URL tag and its preview is already in the disk cache.
	 */
	private static final int SYNC_LOAD_IMAGE_POSITION = -1;

	private static final String TAG = EmojiThemeListView.class.getSimpleName();
	private Context mContext = null;
	private int mNumColumn;
	/**
	 * init overwrites this with the theme_module_preview_ratio resource, so the literal set there
	 * is replaced.
	 */
	private float mHeightWidthRatio;
	private int mHorizontalSpacing;
	private int mVerticalSpacing;

	/**
	 * Pixel size of each preview, recomputed on every onMeasure and applied in getView; both stay
	 * 0 until the first measure pass.
	 */
	private int mItemWidth;
	private int mItemHeight;

	private Rect mDrawablePadding;
	private Drawable mItemImageBackground;
	private Drawable mItemImageLoadingDrawable;
	private Drawable mItemImageFailedDrawable;

	private EmojiThemeListViewAdapter mListAdapter;

	private ArrayList<ThemeInfo> mThemeInfoList;

	private String mPkgName;

	private boolean mHideNameFlag;
	private boolean mShowInstall;

	private ThemeClickListener mThemeClickListener;

	private ImageFetchStats mImageFetchStats;
	
	private GestureDetector mGestureDetector;

	public interface ThemeClickListener {
		public void onThemeClick(String pkgName);
	}

	public class EmojiThemeListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 once release() has nulled the list, so the grid shows no cells.
			return mThemeInfoList == null ? 0 : mThemeInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return mThemeInfoList == null ? null : mThemeInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater layoutInflater = LayoutInflater.from(getContext());
			// A recycled cell is reused and only a missing one is inflated; the image size, the
			// used badge and the downloaded badge are set again on every call.
			View view = convertView;
			if (view == null) {
				view = layoutInflater.inflate(R.layout.emojithemelist_item_layout, null);
			}

			if (mThemeInfoList == null) {
				return view;
			}

			if (position < 0 || position >= mThemeInfoList.size()) {
				return view;
			}

			ImageView itemImage = null;
			ImageView usedImage = null;
			ImageView downloadImage = null;
			TextView textView = null;

			itemImage = (ImageView) view.findViewById(R.id.theme_module_themeicon);
			usedImage = (ImageView) view.findViewById(R.id.theme_module_setting_selection_press);
			downloadImage = (ImageView) view.findViewById(R.id.theme_module_downloaded);
			textView = (TextView) view.findViewById(R.id.theme_module_themename);
			
			// Forces the preview to the measured cell size, for example 512 x 392 in the onMeasure
			// example. A FrameLayout param is made when the image has none.
			ViewGroup.LayoutParams lp = itemImage.getLayoutParams();
			if(lp == null){
				lp =  new FrameLayout.LayoutParams(mItemWidth, mItemHeight);
			}else{
				lp.width = mItemWidth;
				lp.height = mItemHeight;
			}
			itemImage.setLayoutParams(lp);
			

			ThemeInfo themeInfo = mThemeInfoList.get(position);

			if (themeInfo == null) {
				return view;
			}

			if (themeInfo.mPreviewSUrl != null  && itemImage != null) {
				boolean fetchPreviewImg = true;
				boolean syncLoad = false;
				// The tag holds the URL of the bitmap last shown in this ImageView.
				// onLoadingComplete sets it and the placeholder callbacks clear it, so a matching
				// tag means the right image is already on screen and no load is posted.
				String previewImgUrl = (String) itemImage.getTag();
				if(previewImgUrl == null){
					if (ImageLoaderWrapper.isInDiskCache(themeInfo.mPreviewSUrl)) {
						if (position <= SYNC_LOAD_IMAGE_POSITION) {
							syncLoad = true;
							Log.i(TAG, "url=" + themeInfo.mPreviewSUrl + " use sync load to boot it !!");
						}
					}
				}
				
				if(previewImgUrl != null && previewImgUrl.equals(themeInfo.mPreviewSUrl)){
					fetchPreviewImg = false;
				}
				
				if(fetchPreviewImg){
					if(syncLoad){
						ImageLoaderWrapper.postDisplayTask(themeInfo.mPreviewSUrl, itemImage,ImageLoaderWrapper.sDiskSyncDisplayOp , EmojiThemeListView.this, null);
					}else{
						ImageLoaderWrapper.postDisplayTask(themeInfo.mPreviewSUrl, itemImage,EmojiThemeListView.this, null);
					}
				}

			}

			// The name view is only touched when the theme has a name; mHideNameFlag hides it with
			// GONE so it takes no space.
			if (themeInfo.mName != null && textView != null) {
				if (!mHideNameFlag) {
					textView.setText(themeInfo.mName);
					textView.setVisibility(View.VISIBLE);
				} else {
					textView.setVisibility(View.GONE);
				}
			}

			if (themeInfo.mUsed) {
				usedImage.setVisibility(View.VISIBLE);
			} else {
				usedImage.setVisibility(View.GONE);
			}

			// The downloaded badge appears only when installs are shown and this theme is
			// installed.
			if (mShowInstall) {
				if (themeInfo.mInstalled) {
					downloadImage.setVisibility(View.VISIBLE);
				} else {
					downloadImage.setVisibility(View.GONE);
				}
			} else {

				downloadImage.setVisibility(View.GONE);
			}

			return view;
		}

	}

	public EmojiThemeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context, attrs);
	}

	public EmojiThemeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// mContext is the application context. Resources, styled attributes, stats and
		// ThemeManager calls use it, while inflation and the install redirect use getContext().
		mContext = context.getApplicationContext();
		mPkgName = mContext.getPackageName();
		mNumColumn = 2;
		mHeightWidthRatio = 0.7675f;
		mThemeInfoList = new ArrayList<ThemeInfo>();
		mHideNameFlag = false;
		mShowInstall = true;
		mThemeClickListener = null;
		mImageFetchStats = null;
		mGestureDetector = null;
		
		this.setListener();

		Resources res = mContext.getResources();
		mVerticalSpacing = (int) res.getDimension(R.dimen.themelist_VerticalSpacing);
		mHorizontalSpacing = (int) res.getDimension(R.dimen.themelist_HorizontalSpacing);

		mDrawablePadding = new Rect();
		// Copies the shadow background's padding into mDrawablePadding; a drawable with no padding
		// leaves it at zero.
		Drawable d = res.getDrawable(R.drawable.theme_module_round_wrapper_shadow_bk);
		if (d != null) {
			d.getPadding(mDrawablePadding);
		}

		TypedValue outValue = new TypedValue();
		// With resolveRefs set to true, resource references are followed so getFloat reads the
		// final value.
		res.getValue(R.dimen.theme_module_preview_ratio, outValue, true);
		mHeightWidthRatio = outValue.getFloat();

		mListAdapter = new EmojiThemeListViewAdapter();
		this.setAdapter(mListAdapter);
		// Calls the overridden setNumColumns, which keeps mNumColumn in step with the grid for
		// onMeasure.
		this.setNumColumns(mNumColumn);
		this.setSelector(R.drawable.themelistview_select);
		// needFetchStats from the layout decides whether image-load timing samples are collected.
		// When it is false, every mImageFetchStats call below is skipped.
		TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.EmojiThemeListView, 0, 0);
		boolean needFetchStats = typedArray.getBoolean(R.styleable.EmojiThemeListView_needFetchStats, false);
		
		if(needFetchStats){
			mImageFetchStats = new ImageFetchStats(mContext);
		}else{
			mImageFetchStats = null;
		}
		
		
		typedArray.recycle();
	}

	private void setListener() {

		this.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (position < 0 || position >= mThemeInfoList.size()) {
					return;
				}

				ThemeInfo themeInfo = mThemeInfoList.get(position);

				if (themeInfo.mPkgName != null) {
					
					String dstPkg = null;
					// A theme that is neither installed nor internal opens the install flow and
					// records its package as the destination. Any other theme goes to the click
					// listener, if one is set.
					if (!themeInfo.mInstalled && !themeInfo.mIsInternal) {
						//未安装
						SuggestApkUtils.goToInstallApk(getContext(), themeInfo.mPkgName, mPkgName, "themelist");
						dstPkg = themeInfo.mPkgName;
					}else{
						//已安装
						if(mThemeClickListener!= null){
							mThemeClickListener.onThemeClick(themeInfo.mPkgName);
						}
					}
					String pkgNameForStats = themeInfo.mPkgName;
					// Internal themes are reported to stats by name instead of by package.
					if(themeInfo.mIsInternal){
						pkgNameForStats = themeInfo.mName;
					}
					
					UmengStatsUtils.postThemeListClickEvent(mContext, pkgNameForStats, themeInfo.mName, themeInfo.mIsInternal, dstPkg, null);
				}
			}
		});
		// Lets onMovedToScrapHeap cancel loads for cells that leave the screen.
		this.setRecyclerListener(this);

	}

	@Override
	public void setNumColumns(int numColumns) {
		super.setNumColumns(numColumns);
		this.mNumColumn = numColumns;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Takes the spec width, removes left and right padding and one mVerticalSpacing gap
		// between each pair of columns, then divides by the column count. For example, width 1080,
		// padding 20+20, spacing 16 and 2 columns give (1080-40-16)/2 = 512, and a ratio of 0.7675
		// makes the height 392.
		mItemWidth = (mathMeasure(widthMeasureSpec) - this.getPaddingLeft() - getPaddingRight() - (mNumColumn - 1)
				* mVerticalSpacing)
				/ mNumColumn;
		mItemHeight = (int) (mHeightWidthRatio * mItemWidth);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean ret = false;
		
		if(mGestureDetector != null){
			ret = mGestureDetector.onTouchEvent(ev);
		}
		
		// The gesture detector sees each event first; when it reports the event handled, the
		// grid's own touch handling is skipped for that event.
		return ret ? true : super.onTouchEvent(ev);
	}

	/**
	 * Returns the spec size for EXACTLY and AT_MOST, and 0 for UNSPECIFIED.
	 */
	private int mathMeasure(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			result = specSize;
		}

		return result;
	}

	@Override
	public void onMovedToScrapHeap(View view) {
		// Cancels the pending load for the recycled cell's preview so a late result doesn't land
		// in a view rebound to another item.
		ImageView itemImage = (ImageView) view.findViewById(R.id.theme_module_themeicon);
		if (itemImage != null) {
			ImageLoaderWrapper.cancelLoadTask(itemImage);
		}
	}

	@Override
	public void onLoadingStarted(String imageUrl, View view) {
		if (view instanceof ImageView) {
			final ImageView itemImage = (ImageView) view;
			// The placeholder and tag reset happen only after setLoadingRes has supplied both the
			// background and the loading drawable; otherwise the previous image and tag stay.
			if (mItemImageLoadingDrawable != null && mItemImageBackground != null) {
				itemImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				itemImage.setBackgroundDrawable(mItemImageBackground);
				itemImage.setImageDrawable(mItemImageLoadingDrawable);
				itemImage.setTag(null);
			}
		}
		
		// Samples start only for URLs not served from the disk cache, so cache hits stay out of
		// the timing stats.
		if(mImageFetchStats != null){
			if(!ImageLoaderWrapper.isUrlFromDiskCache(imageUrl)){
				mImageFetchStats.startSample(imageUrl, System.currentTimeMillis());
			}
		}
		
	}

	@Override
	public void onLoadingFailed(String imageUrl, View view, FailReason failReason) {
		if (view instanceof ImageView) {
			final ImageView itemImage = (ImageView) view;
			if (mItemImageFailedDrawable != null && mItemImageBackground != null) {
				itemImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				itemImage.setBackgroundDrawable(mItemImageBackground);
				itemImage.setImageDrawable(mItemImageFailedDrawable);
				itemImage.setTag(null);
			}
		}
		
		// A failed network load cancels its sample rather than completing it.
		if(mImageFetchStats != null){
			if(!ImageLoaderWrapper.isUrlFromDiskCache(imageUrl)){
				mImageFetchStats.cancelSample(imageUrl);
			}
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}

	@Override
	public void onLoadingComplete(String imageUrl, View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			final ImageView itemImage = (ImageView) view;
			// A decoded bitmap replaces the placeholder, cropped to fill the cell. Its URL becomes
			// the tag that getView compares against to avoid reloading.
			if (bitmap != null) {
				itemImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				itemImage.setImageBitmap(bitmap);
				itemImage.setBackgroundDrawable(null);
				itemImage.setTag(imageUrl);
			}
		}
		
		if(mImageFetchStats != null){
			// A sample is completed only when one is waiting for this URL, which excludes cached
			// loads that never started one.
			if(mImageFetchStats.isSampleWaitComplete(imageUrl)){
				mImageFetchStats.completeSample(imageUrl, System.currentTimeMillis());
			}
		}
	}

	public int getItemCount() {
		return mThemeInfoList == null ? 0 : mThemeInfoList.size();
	}

	/**
	 * Copies the entries into the existing list instead of keeping the caller's list, so later
	 * changes to the argument don't reach the grid. The argument must not be null.
	 */
	public void setThemeInfo(ArrayList<ThemeInfo> themeInfoList) {
		if (mThemeInfoList == null) {
			return;
		}

		mThemeInfoList.clear();
		mThemeInfoList.addAll(themeInfoList);

		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * A placeholder is applied only when its drawable and the background are both non-null, so
	 * passing null for either turns that placeholder off.
	 */
	public void setLoadingRes(Drawable itemImageBackground, Drawable itemImageLoadingDrawable,
			Drawable itemImageFailedDrawable) {
		mItemImageBackground = itemImageBackground;
		mItemImageLoadingDrawable = itemImageLoadingDrawable;
		mItemImageFailedDrawable = itemImageFailedDrawable;
	}

	public void clearThemeInfo() {
		if (mThemeInfoList == null) {
			return;
		}

		mThemeInfoList.clear();
		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * Clears the attached cells' images, then empties the list and notifies while the adapter
	 * still exists, then drops every held reference.
	 */
	public void release() {
		releaseReference();
		mThemeInfoList.clear();
		mListAdapter.notifyDataSetChanged();
		mThemeInfoList = null;
		mListAdapter = null;
		mItemImageBackground = null;
		mItemImageFailedDrawable = null;
		mItemImageLoadingDrawable = null;
		mImageFetchStats = null;
		mThemeClickListener = null;
		mGestureDetector = null;
	}

	private void releaseReference() {
		// Only attached children are visited, and an exception from one child is swallowed so the
		// loop goes on.
		int count = this.getChildCount();
		View childView = null;
		ImageView itemImage = null;
		ImageView usedImage = null;
		ImageView downloadImage = null;
		for (int i = 0; i < count; i++) {
			try {
				childView = getChildAt(i);
				if (childView != null) {
					itemImage = (ImageView) childView.findViewById(R.id.theme_module_themeicon);
					usedImage = (ImageView) childView.findViewById(R.id.theme_module_setting_selection_press);
					downloadImage = (ImageView) childView.findViewById(R.id.theme_module_downloaded);
					if (itemImage != null) {
						itemImage.setImageDrawable(null);
					}
					if (usedImage != null) {
						usedImage.setImageDrawable(null);
					}
					if (downloadImage != null) {
						downloadImage.setImageDrawable(null);
					}
				}

			} catch (Exception e) {

			}
		}
	}

	public void addThemeInfo(ThemeInfo themeInfo) {
		if (themeInfo == null || mThemeInfoList == null) {
			return;
		}

		// Entries are matched by package name: a new package is appended, while a known one is
		// updated in place through copyFrom and keeps its position.
		ThemeInfo old = getTheme(themeInfo.mPkgName);

		if (old == null) {
			mThemeInfoList.add(themeInfo);
		} else {
			old.copyFrom(themeInfo);
		}

		mListAdapter.notifyDataSetChanged();

	}

	public void addThemeInfoList(ArrayList<ThemeInfo> themeInfoList) {
		if (themeInfoList == null || themeInfoList.isEmpty()) {
			return;
		}

		if (mThemeInfoList == null) {
			return;
		}
		
		// Appends without the package check that addThemeInfo makes, so an entry already present
		// is listed twice.
		mThemeInfoList.addAll(themeInfoList);
		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * Does the same as setThemeInfo, but notifies the adapter without checking it for null.
	 */
	public void setThemeInfoList(ArrayList<ThemeInfo> themeInfoList) {
		if (mThemeInfoList == null) {
			return;
		}
		
		mThemeInfoList.clear();
		mThemeInfoList.addAll(themeInfoList);
		mListAdapter.notifyDataSetChanged();
	}

	public void setCurrentTheme(String pkgName) {
		if (mThemeInfoList == null) {
			return;
		}

		ThemeInfo themeInfo = null;

		for (int i = 0; i < mThemeInfoList.size(); ++i) {

			themeInfo = mThemeInfoList.get(i);
			// Each entry with a package name is cleared and set again only if it matches. Entries
			// without a package keep their flag, and an unknown or null pkgName leaves no named
			// entry marked as used.
			if (themeInfo != null && themeInfo.mPkgName != null) {
				themeInfo.mUsed = false;
				if (themeInfo.mPkgName.equals(pkgName)) {
					themeInfo.mUsed = true;
				}
			}
		}

		mListAdapter.notifyDataSetChanged();
	}

	public void themeInstalled(String pkgName, boolean autoAdd) {

		if (mThemeInfoList == null) {
			return;
		}

		// A known package is only marked installed. An unknown one is created through ThemeManager
		// and appended when autoAdd is set; otherwise nothing changes.
		ThemeInfo themeInfo = getTheme(pkgName);
		if (themeInfo != null) {
			themeInfo.mInstalled = true;
			mListAdapter.notifyDataSetChanged();
		} else {
			if (autoAdd) {
				themeInfo = ThemeManager.getInstance(mContext).createThemeInfoFromPkg(pkgName);
				mThemeInfoList.add(themeInfo);
				mListAdapter.notifyDataSetChanged();
			}
		}

	}

	public void themeUninstall(String pkgName, boolean autoDelete) {

		if (mThemeInfoList == null) {
			return;
		}

		ThemeInfo themeInfo = getTheme(pkgName);
		// A package not in the list changes nothing and triggers no refresh.
		if (themeInfo != null) {
			themeInfo.mInstalled = false;
			// Removing the current theme reverts the manager to default and marks the default theme
			// entry as used.
			if (themeInfo.mUsed) {
				themeInfo.mUsed = false;
				ThemeManager.getInstance(mContext).setCurrentToDefault();
				ThemeInfo defaultTheme = getTheme(ThemeManager.DEFAULT_THEME);
				if (defaultTheme != null) {
					defaultTheme.mUsed = true;
				}

				// The removal sits inside the used branch, so with autoDelete a theme leaves the
				// list only if it was the current one.
				if (autoDelete) {
					mThemeInfoList.remove(themeInfo);
				}
			}

			mListAdapter.notifyDataSetChanged();
		}
	}

	public void postImageFetchStats() {
		// Does nothing unless stats were enabled in init.
		if(mImageFetchStats != null){
			mImageFetchStats.postStats();
		}
	}

	/**
	 * Linear search for the first entry whose package equals pkgName, skipping null entries and
	 * entries without a package. Returns null when nothing matches or after release.
	 */
	private ThemeInfo getTheme(String pkgName) {
		if (mThemeInfoList == null) {
			return null;
		}

		ThemeInfo themeInfo = null;
		for (int i = 0; i < mThemeInfoList.size(); ++i) {
			themeInfo = mThemeInfoList.get(i);
			if (themeInfo != null
					&& themeInfo.mPkgName != null
					&& themeInfo.mPkgName.equals(pkgName)) {
				return themeInfo;
			}
		}

		return null;
	}

	public void setThemeClickListener(ThemeClickListener clickListener) {
		mThemeClickListener = clickListener;
	}
	
	/**
	 * The detector set here gets first look at every touch in onTouchEvent.
	 */
	public void setGestureDetector(GestureDetector gestureDetector){
		mGestureDetector = gestureDetector;
	}

	private boolean isThemeExisted(String pkgName) {

		ThemeInfo themeInfo = getTheme(pkgName);

		if (themeInfo != null) {
			return true;
		}

		return false;
	}

	/**
	 * Nothing is notified here, so the change shows as cells are next bound.
	 */
	public void setShowInstall(boolean show) {
		mShowInstall = show;
	}

}
