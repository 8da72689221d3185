package com.lantavel.common.thememodule.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

/**
 * Static calls over Universal Image Loader, which is set up with its defaults on the first display.
 */
public class ImageLoaderWrapper {
	/** Memory and disk cached, loaded in the background. */
	private static final DisplayImageOptions sDisplayOp = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();
	/** Memory and disk cached, loaded on the calling thread. */
	public static final DisplayImageOptions sDiskSyncDisplayOp = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	private static synchronized ImageLoader getImageLoader(Context context) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		return imageLoader;
	}

	public static void postDisplayTask(String url, ImageView imageView, ImageLoadingListener listener,
			ImageLoadingProgressListener progressListener) {
		postDisplayTask(url, imageView, sDisplayOp, listener, progressListener);
	}

	public static void postDisplayTask(String url, ImageView imageView, DisplayImageOptions options,
			ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
		ImageLoader imageLoader = getImageLoader(imageView.getContext());
		if (options != sDiskSyncDisplayOp) {
			imageLoader.displayImage(url, imageView, options, listener, progressListener);
			return;
		}
		// Universal Image Loader loads on the calling thread only through loadImageSync.
		listener.onLoadingStarted(url, imageView);
		Bitmap bitmap = imageLoader.loadImageSync(url, options);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			listener.onLoadingComplete(url, imageView, bitmap);
		} else {
			listener.onLoadingFailed(url, imageView, new FailReason(FailReason.FailType.UNKNOWN, null));
		}
	}

	public static void cancelLoadTask(ImageView imageView) {
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().cancelDisplayTask(imageView);
		}
	}

	/**
	 * Whether the disk cache holds the image of url; false before the loader is set up.
	 */
	public static boolean isInDiskCache(String url) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		return imageLoader.isInited() && DiskCacheUtils.findInCache(url, imageLoader.getDiskCache()) != null;
	}

	/**
	 * Whether a load of url is served from the disk cache rather than fetched.
	 */
	public static boolean isUrlFromDiskCache(String url) {
		return isInDiskCache(url);
	}
}
