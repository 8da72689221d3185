package com.lantavel.common.thememodule.utils;

import android.content.Context;
import android.util.Log;

import com.android.common.inbuymodule.UmengStatsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/**
 * Keeps at most SAMPLE_SIZE timing samples keyed by url. Each postStats call reports one completed
 * sample picked at random. All map access locks mSamples.
 */
public class ImageFetchStats {
	private static final String TAG = ImageFetchStats.class.getSimpleName();
	private static final int SAMPLE_SIZE = 9;
	private static final int TIME_LV_MIN = 1;
	private static final int TIME_LV_MAX = 10;
	
	private Context mContext = null;
	private Random mRandom = null;
	private HashMap<String, Sample> mSamples = null;

	public ImageFetchStats(Context context) {
		mContext = context.getApplicationContext();
		mSamples = new HashMap<String, Sample>();
		mRandom = new Random();
		mRandom.setSeed(System.currentTimeMillis());
	}
	
	public void destory() {
		synchronized (mSamples) {
			mSamples.clear();
		}
	}
	
	/**
	 * start a sample with given url
	 * @param url
	 * @param time start time
	 */
	public void startSample(String url, long time) {
		synchronized (mSamples) {
			// Once nine urls are held, no new url is added and an unfinished one is not restarted.
			if(mSamples.size() < SAMPLE_SIZE) {
				Sample s = mSamples.get(url);
				// A completed sample is kept, while an unfinished one is replaced with a fresh
				// start time.
				if(s == null || !s.isComplete()) {
					s = new Sample();
					s.mStartTime = time;
					mSamples.put(url, s);
					Log.d(TAG, "add sample url: " + url + ", startTime: " + time);
				}
			}
		}
	}
	
	/**
	 * complete a sample with given url
	 * @param url
	 * @param time complete time
	 */
	public void completeSample(String url, long time) {
		synchronized (mSamples) {
			Sample s = mSamples.get(url);
			if(s != null && s.isStart()) {
				s.mCompleteTime = time;
				Log.d(TAG, "add sample url: " + url + ", completeTime: " + time);
			}
		}
	}
	
	/**
	 * cancel a sample
	 * @param url
	 */
	public void cancelSample(String url) {
		synchronized (mSamples) {
			mSamples.remove(url);
		}
	}
	
	/**
	 * whether the sample started and is still waiting for complete
	 * @param url
	 * @return
	 */
	public boolean isSampleWaitComplete(String url) {
		synchronized (mSamples) {
			Sample s = mSamples.get(url);
			return (s != null && s.isStart() && !s.isComplete());
		}
	}
	
	/**
	 * post sample's random time level stats event
	 */
	public void postStats() {
		ArrayList<Sample> buffer = new ArrayList<Sample>();
		// Completed samples are copied under the lock so that the random pick and the post run
		// without holding it. Samples stay in the map and may be posted again.
		synchronized (mSamples) {
			if(mSamples.isEmpty()) {
				return;
			}
			Iterator<Map.Entry<String, Sample>> iter = mSamples.entrySet().iterator();
			while(iter.hasNext()) {
				Map.Entry<String, Sample> entry = iter.next();
				String url = entry.getKey();
				Sample s = entry.getValue();
				// get a complete sample
				if(s.isComplete()) {
					Log.i(TAG, "get a complete sample: url: " + url);
					buffer.add(s);
				}
			}
		}
		int size = buffer.size();
		if(size > 0) {
			int idx = mRandom.nextInt(size);
			Sample s = buffer.get(idx);
			String value = s.computeTimeLevel();
			Log.i(TAG, "all sample size: " + size + ", get a random: " + idx + " post a stats value: " + value 
					+ ", startTime: " + s.mStartTime + ", completeTime: " + s.mCompleteTime + ", cost: " + (s.mCompleteTime - s.mStartTime)  
					+ ", value: " + value);
			UmengStatsUtils.postImageFetchStatsEvent(mContext, value);
			buffer.clear();
		} else {
			buffer.clear();
		}
	}
	
	private class Sample {
		long mStartTime = -1;
		long mCompleteTime = -1;
		
		public Sample() {
			
		}
		
		public boolean isStart() {
			// The default -1 or a start time of 0 counts as not started.
			return mStartTime > 0;
		}
		
		public boolean isComplete() {
			// A complete time equal to or earlier than the start time does not count.
			return (mStartTime > 0 && mCompleteTime > 0 && mCompleteTime > mStartTime);
		}
		
		public String computeTimeLevel() {
			int level = (int) ((mCompleteTime - mStartTime) / 1000);
			// Costs under one second clamp to level 1 and costs over ten seconds share level 11. For
			// example, 400 ms gives "1", 2500 ms gives "2" and 16000 ms gives "11".
			if(level < TIME_LV_MIN) {
				level = TIME_LV_MIN;
			} else if(level > TIME_LV_MAX) {
				level = TIME_LV_MAX + 1;
			}
			return level + "";
		}
	}
}
