/*
 * Holds one static response cache per kind of server data, each an LruCache of VolleyHttpRsp keyed
 * by string. Each getter creates its cache on the first call and returns the same instance
 * afterwards, so every caller shares its contents for the life of the process. dropAllCacache
 * empties every cache that has been created and leaves unrequested ones null.
 */
package com.oblerel.utils;

import android.support.v4.util.LruCache;

import com.oblerel.volley.utils.VolleyHttpRsp;

public class DataCacheFactory {
	/**
	 * With no sizeOf override, LruCache counts each entry as 1, so every cache holds three
	 * responses. Putting a fourth evicts the least recently used one.
	 */
	private static final int CACHE_MAX_ENTRY_SZIE = 3;
	
	private static LruCache<String, VolleyHttpRsp> cacheTrackerBrief ;
	private static LruCache<String, VolleyHttpRsp> cacheTrackerDetailed ;
	private static LruCache<String, VolleyHttpRsp> cacheTrackerGeofences ;
	private static LruCache<String, VolleyHttpRsp> cacheTrackerSmsIvitee ;

	private static LruCache<String, VolleyHttpRsp> cacheBeaconBrief ;
	
	private static LruCache<String, VolleyHttpRsp> cacheTrackerRecord ;
	private static LruCache<String, VolleyHttpRsp> cacheTrackerMemIvitee ;
	private static LruCache<String, VolleyHttpRsp> cacheUserInfo ;

	
	public static LruCache<String, VolleyHttpRsp> getTrackerBriefCache() {
		// Until this getter first runs the field stays null, which is why dropAllCacache checks
		// each field before evicting.
		if (cacheTrackerBrief == null)
			cacheTrackerBrief = new LruCache<String, VolleyHttpRsp>(CACHE_MAX_ENTRY_SZIE);
		setEnableCache(true);
		return cacheTrackerBrief;
	}
	
	public static LruCache<String, VolleyHttpRsp> getTrackerDetailedCache() {
		if (cacheTrackerDetailed == null)
			cacheTrackerDetailed = new LruCache<String, VolleyHttpRsp>(CACHE_MAX_ENTRY_SZIE);
		setEnableCache(true);
		return cacheTrackerDetailed;
	}
	
	public static LruCache<String, VolleyHttpRsp> getTrackerGeofencesCache() {
		if (cacheTrackerGeofences == null)
			cacheTrackerGeofences = new LruCache<String, VolleyHttpRsp>(CACHE_MAX_ENTRY_SZIE);
		setEnableCache(true);
		return cacheTrackerGeofences;
	}
	
	public static LruCache<String, VolleyHttpRsp> getTrackerSmsIviteeCache() {
		if (cacheTrackerSmsIvitee == null)
			cacheTrackerSmsIvitee = new LruCache<String, VolleyHttpRsp>(CACHE_MAX_ENTRY_SZIE);
		setEnableCache(true);
		return cacheTrackerSmsIvitee;
	}
	

	public static LruCache<String, VolleyHttpRsp> getBeaconBriefCache() {
		if (cacheBeaconBrief == null)
			cacheBeaconBrief = new LruCache<String, VolleyHttpRsp>(CACHE_MAX_ENTRY_SZIE);
		setEnableCache(true);
		return cacheBeaconBrief;
	}
	
	public static LruCache<String, VolleyHttpRsp> getTrackerRecordCache() {
		if (cacheTrackerRecord == null)
			cacheTrackerRecord = new LruCache<String, VolleyHttpRsp>(CACHE_MAX_ENTRY_SZIE);
		setEnableCache(true);
		return cacheTrackerRecord;
	}

	public static LruCache<String, VolleyHttpRsp> getTrackerMemIviteeCache() {
		if (cacheTrackerMemIvitee == null)
			cacheTrackerMemIvitee = new LruCache<String, VolleyHttpRsp>(CACHE_MAX_ENTRY_SZIE);
		setEnableCache(true);
		return cacheTrackerMemIvitee;
	}
	
	/**
	 * Passing true does nothing. Passing false clears every cache through dropAllCacache.
	 */
	private static void setEnableCache(boolean isCacheEnable) {
		if (!isCacheEnable)
			dropAllCacache();

	}
	
	/**
	 * Same lazy pattern for user data. Like every other cache here, it is cleared by
	 * dropAllCacache.
	 */
	public static LruCache<String, VolleyHttpRsp> getUserCache() {
		if (cacheUserInfo == null)
			cacheUserInfo = new LruCache<String, VolleyHttpRsp>(CACHE_MAX_ENTRY_SZIE);
		setEnableCache(true);
		return cacheUserInfo;
	}
	
	/**
	 * Evicting keeps the cache objects, so references that callers already hold stay valid and
	 * simply become empty. Later puts fill them again.
	 */
	public static void dropAllCacache() {
		if(cacheTrackerBrief!=null)
			cacheTrackerBrief.evictAll();
		if(cacheTrackerDetailed!=null)
			cacheTrackerDetailed.evictAll();
		if(cacheTrackerGeofences!=null)
			cacheTrackerGeofences.evictAll();
		if(cacheTrackerSmsIvitee!=null)
			cacheTrackerSmsIvitee.evictAll();
		if(cacheBeaconBrief!=null)
			cacheBeaconBrief.evictAll();
		if(cacheTrackerRecord!=null)
			cacheTrackerRecord.evictAll();
		if(cacheTrackerMemIvitee!=null)
			cacheTrackerMemIvitee.evictAll();
		if(cacheUserInfo!=null)
			cacheUserInfo.evictAll();
	}

}
