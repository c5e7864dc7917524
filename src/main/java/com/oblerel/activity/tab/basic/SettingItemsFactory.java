/*
 * Builds the ordered list of SettingItem rows for a tracker's settings screen from one
 * NewDetailedTrackerInfo. Title rows pair a section ordinal with TAG_NONE and a label, while value
 * rows carry a SettingItemTag ordinal, the text to show and a raw value string. getExpandItemList
 * builds the full list, and getOtherExpandItemList builds a shorter one with the same warning and
 * alerting rows. Which product-specific rows appear depends on the tracker's product string,
 * parsed into TrackerProduct. All labels come from resources fetched once when the class is first
 * initialised.
 */
package com.oblerel.activity.tab.basic;

import android.content.res.Resources;

import com.oblerel.data.tracker.NewDetailedTrackerInfo;
import com.oblerel.mobiletrackerclient.MobileTrackerClient;
import com.oblerel.mobiletrackerclient.R;
import com.oblerel.utils.IPCConstants;
import com.oblerel.utils.IPCConstants.TrackerProduct;
import com.oblerel.utils.PhoneUtil;
import com.oblerel.utils.TimeUtil;
import com.oblerel.utils.TimeZoneUtility;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A static-only factory: each call allocates a fresh list and only reads the static label arrays,
 * so calls do not depend on each other.
 */
public class SettingItemsFactory {

	/**
	 * Rows store ordinal() rather than the constant, so inserting or reordering constants changes
	 * the integers every row carries.
	 */
	public enum SettingItemTag {
		TRACKER_TYPE, TRACKER_NICK_NAME, TRACKER_REAL_NAME,
		TRACKER_TIMEZONE, TRACKER_REPORT, TRACKER_REPOR_PERIOD_START,
		TRACKER_REPOR_PERIOD_END , TRACKER_SMS_PHONE_NUM, TRACKER_EVASEDROP_NUM,
		TRACKER_PHONE_NUM, TRACKER_SOS_NUM, TRACKER_DAD_NUM, TRACKER_MOM_NUM,
		TRACKER_PHONE_1_NUM, TRACKER_PHONE_2_NUM, TRACKER_PHONE_3_NUM,
		TRACKER_PHONE_4_NUM, TRACKER_PHONE_5_NUM, TRACKER_TRACKING_MODE,
		TRACKER_REPORT_INTERVAL, TRACKER_REPORT_DISTANCE, TRACKER_BATTERY_LEVEL,
		TRACKER_WARNING_OPT, TRACKER_ALERT_WAY, TRACKER_WARNING_OPT_SOS,
		TRACKER_WARNING_OPT_POWER_OFF, TRACKER_WARNING_OPT_LOW_BATTEY,
		TRACKER_WARNING_OPT_GEOFENCE, TRACKER_WARNING_OPT_G_SENSOR,TRACKER_WARNING_OPT_LIGHT_SENSOR,
		TRACKER_ALERT_WAY_EMAIL, TRACKER_ALERT_WAY_SMS,
		TRACKER_WARNING_OPT_TRACE, TRACKER_TRACE,
		TRACKER_EXTRA_EMAIL_SETTING,TRACKER_G_SENSOR_LEVEL,
		TAG_NONE
	}

	/**
	 * Stored by ordinal like the tags, so the order of these constants is part of what the rows
	 * hold.
	 */
	public enum SettingItemSection {
		SECTION_NONE, GENERAL, PERIOD, EXTRA_PHONESET, WARNING_OPT, ALERTING_WAY
	}

	/**
	 * Read during class initialisation, so MobileTrackerClient.getInstance() must already return a
	 * live instance the first time this class is touched.
	 */
	static Resources res = MobileTrackerClient.getInstance().getResources();

	/**
	 * Resolved once at class load, so these labels do not follow a later change of app language;
	 * indexed through the type mapping in both builders, so valid positions are 0 to 3.
	 */
	static String[] trackerType = {
		res.getString(R.string.str_type_person),
		res.getString(R.string.str_type_pet),
		res.getString(R.string.str_type_vehicle),
		res.getString(R.string.str_type_else)
	};

	/**
	 * Indexed directly by trackingMode.mode, so only modes 0 through 9 have a label; the order
	 * here must match the mode numbers.
	 */
	static String[] trackingModeArr = {
		res.getString(R.string.str_reportmode_intensive),
		res.getString(R.string.str_reportmode_highly),
		res.getString(R.string.str_reportmode_regular),
		res.getString(R.string.str_reportmode_distance_100),
		res.getString(R.string.str_reportmode_distance_250),
		res.getString(R.string.str_reportmode_distance_500),
		res.getString(R.string.str_reportmode_distance_1000),
		res.getString(R.string.str_reportmode_distance_5000),
		res.getString(R.string.str_reportmode_warningOnly),
		res.getString(R.string.str_reportmode_customize)
	};

	static String[] trackReport = {
		res.getString(R.string.str_alwayson),
		res.getString(R.string.str_alwaysoff),
		res.getString(R.string.str_period)
	};

	/**
	 * Title rows and value rows alternate in display order; the period rows are always added but
	 * stay hidden unless a partial reporting window is set, and phone, eavesdrop and warning rows
	 * vary by product.
	 */
	public static final ArrayList<SettingItem> getExpandItemList(
			NewDetailedTrackerInfo mTrackerInfo) {
		ArrayList<SettingItem> settingItemsList = new ArrayList<SettingItem>();

		// This header is built hidden (true) here; getOtherExpandItemList passes false at the same
		// place.
		settingItemsList.add(new SettingItem(SettingItemSection.SECTION_NONE.ordinal(),
				SettingItemTag.TAG_NONE.ordinal(),
				res.getString(R.string.str_trackertype), true)); // 설정 첫번째아이템

		// 트랙커 타입
		if (mTrackerInfo.type == 0) {
			// Type 0 borrows the label at index 1, so types 0 and 2 both show the second label;
			// e.g. type 0 gives trackerType[1].
			settingItemsList.add(new SettingItem(SettingItemSection.GENERAL
					.ordinal(), SettingItemTag.TRACKER_TYPE.ordinal(),
					trackerType[mTrackerInfo.type+1], String.valueOf(mTrackerInfo.type), false,
					true));
		} else {
			// Other types shift down by one, e.g. type 1 gives trackerType[0] and type 4 gives
			// trackerType[3]; any type above 4 or below 0 falls outside the array.
			settingItemsList.add(new SettingItem(SettingItemSection.GENERAL
					.ordinal(), SettingItemTag.TRACKER_TYPE.ordinal(),
					trackerType[mTrackerInfo.type-1], String.valueOf(mTrackerInfo.type), false,
					true));
		}

		// 트랙커 닉네임
		settingItemsList.add(new SettingItem(SettingItemSection.SECTION_NONE
				.ordinal(), SettingItemTag.TAG_NONE.ordinal(),
				res.getString(R.string.str_nickname), false));
		// The nickname is passed as both the shown text and the value.
		settingItemsList.add(new SettingItem(SettingItemSection.SECTION_NONE
				.ordinal(), SettingItemTag.TRACKER_NICK_NAME.ordinal(),
				mTrackerInfo.nickname, mTrackerInfo.nickname, false, false));

		// 실명
		settingItemsList.add(new SettingItem(SettingItemSection.SECTION_NONE
				.ordinal(), SettingItemTag.TAG_NONE.ordinal(),
				res.getString(R.string.str_realname), false));
		settingItemsList.add(new SettingItem(SettingItemSection.GENERAL
				.ordinal(), SettingItemTag.TRACKER_REAL_NAME.ordinal(),
				mTrackerInfo.realName, mTrackerInfo.realName, false, false));

		
		// 타임존
		settingItemsList.add(new SettingItem(SettingItemSection.SECTION_NONE
				.ordinal(), SettingItemTag.TAG_NONE.ordinal(),
				res.getString(R.string.str_timezone), false));
		// The text is a readable name from TimeZoneUtility, while the raw timeZone string is kept
		// as the value.
		settingItemsList.add(new SettingItem(SettingItemSection.GENERAL
				.ordinal(), SettingItemTag.TRACKER_TIMEZONE.ordinal(),
				TimeZoneUtility.getTimeZoneName(mTrackerInfo.timeZone),
				mTrackerInfo.timeZone, false, false));
		
		// 리포팅타임
		settingItemsList.add(new SettingItem(SettingItemSection.SECTION_NONE
				.ordinal(), SettingItemTag.TAG_NONE.ordinal(),
				res.getString(R.string.str_report), false));

		// 자동보고 모드
		boolean isTheReportPeriod = false;
		// When false, the reporting window below is ignored and the row reads "always off"
		// whatever on and off hold.
		boolean isReportEnable = mTrackerInfo.activePeriod.isEnabled;

		// Each of the three branches stores "true" or "false" as the value, so the value alone
		// cannot tell "always on" from "period"; only the shown text differs.
		if( !isReportEnable ) {
			settingItemsList.add(new SettingItem(SettingItemSection.GENERAL
					.ordinal(), SettingItemTag.TRACKER_REPORT.ordinal(),
					res.getString(R.string.str_alwaysoff), String.valueOf(isReportEnable), false,
					false));
		} else {

			// A window from 0 to 24 covers the whole day and is shown as "always on"; e.g. on=0,
			// off=24 lands here, while on=8, off=20 falls to the period branch.
			if( mTrackerInfo.activePeriod.on == 0 && mTrackerInfo.activePeriod.off == 24 ) {
				settingItemsList.add(new SettingItem(SettingItemSection.GENERAL
						.ordinal(), SettingItemTag.TRACKER_REPORT.ordinal(),
						res.getString(R.string.str_alwayson), String.valueOf(isReportEnable), false,
						false));
			} else {
				// Any other enabled window, including on=0 with off below 24, is shown as a
				// period.
				settingItemsList.add(new SettingItem(SettingItemSection.GENERAL
						.ordinal(), SettingItemTag.TRACKER_REPORT.ordinal(),
						res.getString(R.string.str_period), String.valueOf(isReportEnable), false, 
						false));

				// Set only on this path; it is the sole condition for unhiding the three period
				// rows below.
				isTheReportPeriod = true;
			}
		}

		// 시작시간 및 종료시간
		int startTime = mTrackerInfo.activePeriod.on;
		// Read even when reporting is off or always on, so the period rows always hold formatted
		// times even while hidden.
		int endTime = mTrackerInfo.activePeriod.off;

		// Built hidden and kept in the list, so it holds its position and can be unhidden later
		// with setHidden.
		SettingItem periodTitle = new SettingItem(SettingItemSection.PERIOD
				.ordinal(), SettingItemTag.TAG_NONE.ordinal(),
				res.getString(R.string.str_period), true);
		settingItemsList.add(periodTitle);

		// The label is the row title and TimeUtil formats the on value as the row's value text.
		SettingItem startTiemItem = new SettingItem(SettingItemSection.PERIOD
				.ordinal(), SettingItemTag.TRACKER_REPOR_PERIOD_START
				.ordinal(), res.getString(R.string.str_starttime),
				TimeUtil.getTimeFormat(startTime), false, true);
		settingItemsList.add(startTiemItem);

		SettingItem endTiemItem = new SettingItem(SettingItemSection.PERIOD
				.ordinal(), SettingItemTag.TRACKER_REPOR_PERIOD_END.ordinal(),
				res.getString(R.string.str_endtime),
				TimeUtil.getTimeFormat(endTime), false, true);
		settingItemsList.add(endTiemItem);

		// The period rows are unhidden here, after all three have been added, so the list order is
		// the same whether or not they show.
		if (isTheReportPeriod) {
			periodTitle.setHidden(false);
			startTiemItem.setHidden(false);
			endTiemItem.setHidden(false);

		}

		// Stays null when the info has no product, so every later product check fails except the
		// "not bracelet" checks, which pass for null.
		TrackerProduct trackerProduct = null;
		
		if ( mTrackerInfo.product != null ) {
			// Matched after lowercasing, so the constant names must be lowercase; a product string
			// with no matching constant makes valueOf throw IllegalArgumentException and no list
			// is returned.
			trackerProduct = TrackerProduct.valueOf(mTrackerInfo.product.toLowerCase());
			
			// The eavesdrop rows need both a known product and one that is not a bracelet; a null
			// product skips them here, unlike the power-off row below.
			if ( trackerProduct != TrackerProduct.bracelet ) {
				// 항상듣기 전화번호
				settingItemsList.add(new SettingItem(SettingItemSection.SECTION_NONE
						.ordinal(), SettingItemTag.TAG_NONE.ordinal(),
						res.getString(R.string.str_eavesdrop_number), false));
				// Shows the tracker's own phoneNumber through PhoneUtil, the same source as the
				// TRACKER_PHONE_NUM row further down, but with TAG_NONE and an empty value.
				settingItemsList.add(new SettingItem(SettingItemSection.SECTION_NONE
						.ordinal(), SettingItemTag.TAG_NONE.ordinal(),
						PhoneUtil.getEntirePhoneNum(mTrackerInfo.phoneNumber), "",
						false, false));
			}
		}
		
		// SMS 전화번호
		settingItemsList.add(new SettingItem(SettingItemSection.SECTION_NONE
				.ordinal(), SettingItemTag.TAG_NONE.ordinal(),
				res.getString(R.string.str_SMS_PHONE_NUM), false));
		// Shows the app-wide member phone held in MobileTrackerClient, not a field of the tracker
		// info.
		settingItemsList.add(new SettingItem(SettingItemSection.SECTION_NONE
				.ordinal(), SettingItemTag.TAG_NONE.ordinal(),
				MobileTrackerClient.gMemberPhone, "", false, false));

		// 사용자 전화번호
		settingItemsList.add(new SettingItem(SettingItemSection.SECTION_NONE
				.ordinal(), SettingItemTag.TAG_NONE.ordinal(),
				res.getString(R.string.str_phone_tracker), false));
		settingItemsList.add(new SettingItem(SettingItemSection.GENERAL
				.ordinal(), SettingItemTag.TRACKER_PHONE_NUM.ordinal(),
				PhoneUtil.getEntirePhoneNum(mTrackerInfo.phoneNumber), "", false,
				false));

		// String.split drops trailing empty strings, so "111,,," yields one entry and "" yields
		// one empty entry; a list longer than five keeps its extras but only indexes 0 to 4 are
		// read.
		ArrayList<String> extraPhoneList = new ArrayList<String>(Arrays.asList(mTrackerInfo.extra.split(",")));
		
		// Padding to five lets the product branches call get(0) through get(4) without range
		// errors; e.g. "111,222" becomes 111, 222 and three empty strings.
		while( extraPhoneList.size() < 5 ) {
			extraPhoneList.add("");
		}
		
		// g200 uses all five slots as numbered keys 1 to 5, in the same order as the comma list.
		if (trackerProduct == TrackerProduct.g200) {
			settingItemsList.add(new SettingItem(
					SettingItemSection.SECTION_NONE.ordinal(),
					SettingItemTag.TAG_NONE.ordinal(),
					res.getString(R.string.str_key_1), false));

			settingItemsList.add(new SettingItem(
					SettingItemSection.EXTRA_PHONESET.ordinal(),
					SettingItemTag.TRACKER_PHONE_1_NUM.ordinal(),
					extraPhoneList.get(0), "", false, false));

			settingItemsList.add(new SettingItem(
					SettingItemSection.SECTION_NONE.ordinal(),
					SettingItemTag.TAG_NONE.ordinal(),
					res.getString(R.string.str_key_2), false));

			settingItemsList.add(new SettingItem(
					SettingItemSection.EXTRA_PHONESET.ordinal(),
					SettingItemTag.TRACKER_PHONE_2_NUM.ordinal(),
					extraPhoneList.get(1), "", false, false));

			settingItemsList.add(new SettingItem(
					SettingItemSection.SECTION_NONE.ordinal(),
					SettingItemTag.TAG_NONE.ordinal(),
					res.getString(R.string.str_key_3), false));

			settingItemsList.add(new SettingItem(
					SettingItemSection.EXTRA_PHONESET.ordinal(),
					SettingItemTag.TRACKER_PHONE_3_NUM.ordinal(),
					extraPhoneList.get(2), "", false, false));

			settingItemsList.add(new SettingItem(
					SettingItemSection.SECTION_NONE.ordinal(),
					SettingItemTag.TAG_NONE.ordinal(),
					res.getString(R.string.str_key_4), false));

			settingItemsList.add(new SettingItem(
					SettingItemSection.EXTRA_PHONESET.ordinal(),
					SettingItemTag.TRACKER_PHONE_4_NUM.ordinal(),
					extraPhoneList.get(3), "", false, false));

			settingItemsList.add(new SettingItem(
					SettingItemSection.SECTION_NONE.ordinal(),
					SettingItemTag.TAG_NONE.ordinal(),
					res.getString(R.string.str_key_5), false));

			settingItemsList.add(new SettingItem(
					SettingItemSection.EXTRA_PHONESET.ordinal(),
					SettingItemTag.TRACKER_PHONE_5_NUM.ordinal(),
					extraPhoneList.get(4), "", false, false));
		}
		
		// c200 reads slots 0 to 2 as SOS, dad and mom, so the same first slot means SOS here but
		// key 1 on a g200.
		if (trackerProduct == TrackerProduct.c200) {
			settingItemsList.add(new SettingItem(
					SettingItemSection.SECTION_NONE.ordinal(),
					SettingItemTag.TAG_NONE.ordinal(),
					res.getString(R.string.str_key_sos), false));

			settingItemsList.add(new SettingItem(
					SettingItemSection.EXTRA_PHONESET.ordinal(),
					SettingItemTag.TRACKER_SOS_NUM.ordinal(),
					extraPhoneList.get(0), "", false, false));

			settingItemsList.add(new SettingItem(
					SettingItemSection.SECTION_NONE.ordinal(),
					SettingItemTag.TAG_NONE.ordinal(),
					res.getString(R.string.str_key_dad), false));

			settingItemsList.add(new SettingItem(
					SettingItemSection.EXTRA_PHONESET.ordinal(),
					SettingItemTag.TRACKER_DAD_NUM.ordinal(),
					extraPhoneList.get(1), "", false, false));

			settingItemsList.add(new SettingItem(
					SettingItemSection.SECTION_NONE.ordinal(),
					SettingItemTag.TAG_NONE.ordinal(),
					res.getString(R.string.str_key_mom), false));

			settingItemsList.add(new SettingItem(
					SettingItemSection.EXTRA_PHONESET.ordinal(),
					SettingItemTag.TRACKER_MOM_NUM.ordinal(),
					extraPhoneList.get(2), "", false, false));
		}

		// g180 and g181 use only slot 0, as the SOS number.
		if (trackerProduct == TrackerProduct.g181 || trackerProduct == TrackerProduct.g180) {
			settingItemsList.add(new SettingItem(
					SettingItemSection.SECTION_NONE.ordinal(),
					SettingItemTag.TAG_NONE.ordinal(),
					res.getString(R.string.str_key_sos), false));

			settingItemsList.add(new SettingItem(
					SettingItemSection.EXTRA_PHONESET.ordinal(),
					SettingItemTag.TRACKER_SOS_NUM.ordinal(),
					extraPhoneList.get(0), "", false, false));
		}
		// 추적모드
		settingItemsList.add(new SettingItem(SettingItemSection.SECTION_NONE
				.ordinal(), SettingItemTag.TAG_NONE.ordinal(),
				res.getString(R.string.str_reportmode), false));
		// The mode integer indexes the label array directly and the value is left empty.
		settingItemsList.add(new SettingItem(SettingItemSection.GENERAL
				.ordinal(), SettingItemTag.TRACKER_TRACKING_MODE.ordinal(),
				trackingModeArr[mTrackerInfo.trackingMode.mode], "",
				false, false));


		// 배터리 레벨
		settingItemsList.add(new SettingItem(SettingItemSection.SECTION_NONE
				.ordinal(), SettingItemTag.TAG_NONE.ordinal(),
				res.getString(R.string.str_batterylevel), false));
		// The threshold number is the shown text and the value is left empty.
		settingItemsList.add(new SettingItem(SettingItemSection.GENERAL
				.ordinal(), SettingItemTag.TRACKER_BATTERY_LEVEL.ordinal(),
				String.valueOf(mTrackerInfo.batteryLevelThreshold), "", false, false));
		
		// 가속센서 레벨
		settingItemsList.add(new SettingItem(SettingItemSection.SECTION_NONE
				.ordinal(), SettingItemTag.TAG_NONE.ordinal(),
				res.getString(R.string.str_gsensor_level), false));
		
		// 가속센서 레벨
		String gSensorLevel;
		
		// Level 0 is shown as the "no value" label, while the value below still records "0".
		if ( mTrackerInfo.gSensorLevel == 0 ) {
			gSensorLevel = res.getString(R.string.str_no_value);
		} else {
			gSensorLevel = String.valueOf(mTrackerInfo.gSensorLevel);
		}
		
		// The value always keeps the numeric level, so a handler can tell 0 apart from the shown
		// text.
		settingItemsList.add(new SettingItem(SettingItemSection.GENERAL
				.ordinal(), SettingItemTag.TRACKER_G_SENSOR_LEVEL.ordinal(),
				gSensorLevel, String.valueOf(mTrackerInfo.gSensorLevel), false, false));


		// 경고 옵션
		settingItemsList.add(new SettingItem(SettingItemSection.SECTION_NONE
				.ordinal(), SettingItemTag.TAG_NONE.ordinal(),
				res.getString(R.string.str_warningoption), false));

		// Each warning row reuses this variable: it becomes the bit's own constant when that bit
		// is set in alertingEventsMask and 0 otherwise, so each row's value is either that
		// constant as a string or "0".
		int currentMask = 0;

		// 긴급 버튼
		currentMask = (mTrackerInfo.alertingEventsMask & IPCConstants.MASK_ALERT_EVENT_SOS) > 0 ? IPCConstants.MASK_ALERT_EVENT_SOS : 0;
		settingItemsList.add(new SettingItem(SettingItemSection.WARNING_OPT
				.ordinal(), SettingItemTag.TRACKER_WARNING_OPT_SOS.ordinal(),
				res.getString(R.string.str_sos), String.valueOf(currentMask), false,
				false));

		// 전원 꺼짐
		currentMask = (mTrackerInfo.alertingEventsMask & IPCConstants.MASK_ALERT_EVENT_POWER_OFF) > 0 ? IPCConstants.MASK_ALERT_EVENT_POWER_OFF : 0;
		// The power-off bit is tested for every product, but its row is dropped only for
		// bracelets; a null product still gets the row.
		if ( trackerProduct != TrackerProduct.bracelet ) {
			settingItemsList.add(new SettingItem(SettingItemSection.WARNING_OPT
					.ordinal(),
					SettingItemTag.TRACKER_WARNING_OPT_POWER_OFF.ordinal(),
					res.getString(R.string.str_poweroff), String
					.valueOf(currentMask), false, false));
		}
		
		// 배터리 부족
		currentMask = (mTrackerInfo.alertingEventsMask & IPCConstants.MASK_ALERT_EVENT_LOWBATTERY) > 0 ? IPCConstants.MASK_ALERT_EVENT_LOWBATTERY : 0;
		// Added for every product, including null.
		settingItemsList.add(new SettingItem(SettingItemSection.WARNING_OPT
				.ordinal(),
				SettingItemTag.TRACKER_WARNING_OPT_LOW_BATTEY.ordinal(),
				res.getString(R.string.str_lowbattery), String.valueOf(currentMask),
				false, false));

		// 지오펜스
		currentMask = (mTrackerInfo.alertingEventsMask & IPCConstants.MASK_ALERT_EVENT_GEOFENCE) > 0 ? IPCConstants.MASK_ALERT_EVENT_GEOFENCE : 0;
		settingItemsList.add(new SettingItem(SettingItemSection.WARNING_OPT
				.ordinal(),
				SettingItemTag.TRACKER_WARNING_OPT_GEOFENCE.ordinal(),
				res.getString(R.string.str_geofence),
				String.valueOf(currentMask), false, false));

		// 진동
		currentMask = (mTrackerInfo.alertingEventsMask & IPCConstants.MASK_ALERT_EVENT_G_SENSOR) > 0 ? IPCConstants.MASK_ALERT_EVENT_G_SENSOR : 0;
		settingItemsList.add(new SettingItem(SettingItemSection.WARNING_OPT
				.ordinal(), 
				SettingItemTag.TRACKER_WARNING_OPT_G_SENSOR.ordinal(),
                res.getString(R.string.str_gsensor), String
                .valueOf(currentMask), false, false));

		// 밝기 센서
		currentMask = (mTrackerInfo.alertingEventsMask & IPCConstants.MASK_ALERT_EVENT_LIGHT_SENSOR) > 0 ? IPCConstants.MASK_ALERT_EVENT_LIGHT_SENSOR : 0;
		
		// The light-sensor row is the reverse of power-off: only bracelets get it, so a null
		// product does not.
		if ( trackerProduct == TrackerProduct.bracelet ) {
			settingItemsList.add(new SettingItem(SettingItemSection.WARNING_OPT
					.ordinal(), 
					SettingItemTag.TRACKER_WARNING_OPT_LIGHT_SENSOR.ordinal(),
					res.getString(R.string.str_lightsensor), String
					.valueOf(currentMask), false, false));
		}


		// A title row marking where the alerting-way rows start.
		settingItemsList.add(new SettingItem(SettingItemSection.SECTION_NONE
				.ordinal(), SettingItemTag.TAG_NONE.ordinal(),
				res.getString(R.string.str_alertingway), false));

		// 알림 받을방식 - 메일
		currentMask = (mTrackerInfo.alertingWays & IPCConstants.MASK_EMAIL) > 0 ? IPCConstants.MASK_EMAIL : 0;
		// Same pattern as the warning rows, but tested against the separate alertingWays mask.
		settingItemsList.add(new SettingItem(SettingItemSection.ALERTING_WAY
				.ordinal(), SettingItemTag.TRACKER_ALERT_WAY_EMAIL.ordinal(),
				res.getString(R.string.str_email), String.valueOf(currentMask),
				false, false));

		// 알림 받을방식 - 문자
		currentMask = (mTrackerInfo.alertingWays & IPCConstants.MASK_SMS) > 0 ? IPCConstants.MASK_SMS : 0;
		settingItemsList.add(new SettingItem(SettingItemSection.ALERTING_WAY
				.ordinal(), SettingItemTag.TRACKER_ALERT_WAY_SMS.ordinal(),
				res.getString(R.string.str_sms), String.valueOf(currentMask), false,
				false));

		// 이메일 설정
		settingItemsList.add(new SettingItem(SettingItemSection.SECTION_NONE
				.ordinal(), SettingItemTag.TAG_NONE.ordinal(),
				res.getString(R.string.EXTRA_EAMIL_SETTING), false));
		// Tagged but carries no value; the label text is shared with the title row just above it.
		settingItemsList.add(new SettingItem(SettingItemSection.SECTION_NONE
				.ordinal(), SettingItemTag.TRACKER_EXTRA_EMAIL_SETTING
				.ordinal(), res.getString(R.string.EXTRA_EAMIL_SETTING), "",
				false, false));

		// The caller receives a new list each time, so editing it does not affect later calls.
		return settingItemsList;
	}

	/**
	 * A shorter list for the same tracker: it has no timezone, reporting, period, eavesdrop, SMS,
	 * extra-phone, tracking-mode or g-sensor-level rows, and it keeps the same warning and
	 * alerting-way rows.
	 */
	public static final ArrayList<SettingItem> getOtherExpandItemList(
			NewDetailedTrackerInfo mTrackerInfo) {
		
		ArrayList<SettingItem> settingItemsList = new ArrayList<SettingItem>();

		// Unlike getExpandItemList, this title row and the type row below are built with the final
		// flag false, so the type shows from the start.
		settingItemsList.add(new SettingItem(SettingItemSection.SECTION_NONE
				.ordinal(), SettingItemTag.TAG_NONE.ordinal(),
				res.getString(R.string.str_trackertype), false)); // 설정 첫번째아이템

		// 트랙커 타입
		if (mTrackerInfo.type == 0) {
			// The same type-to-index mapping as the full list: type 0 reads index 1 and other
			// types read type minus one.
			settingItemsList.add(new SettingItem(SettingItemSection.GENERAL
					.ordinal(), SettingItemTag.TRACKER_TYPE.ordinal(),
					trackerType[mTrackerInfo.type+1], String.valueOf(mTrackerInfo.type), false,
					false));
		} else {
			settingItemsList.add(new SettingItem(SettingItemSection.GENERAL
					.ordinal(), SettingItemTag.TRACKER_TYPE.ordinal(),
					trackerType[mTrackerInfo.type-1], String.valueOf(mTrackerInfo.type), false,
					false));
		}

		// 트랙커 닉네임
		settingItemsList.add(new SettingItem(SettingItemSection.SECTION_NONE
				.ordinal(), SettingItemTag.TAG_NONE.ordinal(),
				res.getString(R.string.str_nickname), false));
		settingItemsList.add(new SettingItem(SettingItemSection.SECTION_NONE
				.ordinal(), SettingItemTag.TRACKER_NICK_NAME.ordinal(),
				mTrackerInfo.nickname, mTrackerInfo.nickname, false, false));

		// 실명
		settingItemsList.add(new SettingItem(SettingItemSection.SECTION_NONE
				.ordinal(), SettingItemTag.TAG_NONE.ordinal(),
				res.getString(R.string.str_realname), false));
		settingItemsList.add(new SettingItem(SettingItemSection.GENERAL
				.ordinal(), SettingItemTag.TRACKER_REAL_NAME.ordinal(),
				mTrackerInfo.realName, mTrackerInfo.realName, false, false));

		
		// 사용자 전화번호
		settingItemsList.add(new SettingItem(SettingItemSection.SECTION_NONE
				.ordinal(), SettingItemTag.TAG_NONE.ordinal(),
				res.getString(R.string.str_phone_tracker), false));
		// No title row sits between the name and the phone here; the number is formatted by
		// PhoneUtil with an empty value, as in the full list.
		settingItemsList.add(new SettingItem(SettingItemSection.GENERAL
				.ordinal(), SettingItemTag.TRACKER_PHONE_NUM.ordinal(),
				PhoneUtil.getEntirePhoneNum(mTrackerInfo.phoneNumber), "", false,
				false));
		
		
		// 배터리 레벨
		settingItemsList.add(new SettingItem(SettingItemSection.SECTION_NONE
				.ordinal(), SettingItemTag.TAG_NONE.ordinal(),
				res.getString(R.string.str_batterylevel), false));
		settingItemsList.add(new SettingItem(SettingItemSection.GENERAL
				.ordinal(), SettingItemTag.TRACKER_BATTERY_LEVEL.ordinal(),
				String.valueOf(mTrackerInfo.batteryLevelThreshold), "", false, false));

		// 경고 옵션
		settingItemsList.add(new SettingItem(SettingItemSection.SECTION_NONE
				.ordinal(), SettingItemTag.TAG_NONE.ordinal(),
				res.getString(R.string.str_warningoption), false));

		// Follows the same bit-or-zero pattern as the full list, one warning row at a time.
		int currentMask = 0;

		// 긴급 버튼
		currentMask = (mTrackerInfo.alertingEventsMask & IPCConstants.MASK_ALERT_EVENT_SOS) > 0 ? IPCConstants.MASK_ALERT_EVENT_SOS : 0;
		settingItemsList.add(new SettingItem(SettingItemSection.WARNING_OPT
				.ordinal(), SettingItemTag.TRACKER_WARNING_OPT_SOS.ordinal(),
				res.getString(R.string.str_sos), String.valueOf(currentMask), false,
				false));

		// 전원 꺼짐
		currentMask = (mTrackerInfo.alertingEventsMask & IPCConstants.MASK_ALERT_EVENT_POWER_OFF) > 0 ? IPCConstants.MASK_ALERT_EVENT_POWER_OFF : 0;
		
		// Parsed only after the SOS row has been added, so an unknown product string throws while
		// the list is still being built; a null product leaves this null.
		TrackerProduct trackerProduct = null;
		
		if ( mTrackerInfo.product != null ) {
			trackerProduct = TrackerProduct.valueOf(mTrackerInfo.product.toLowerCase());
		}
		
		// Not nested under a null check, so a missing product counts as "not bracelet" and gets
		// the power-off row.
		if ( trackerProduct != TrackerProduct.bracelet ) {
			settingItemsList.add(new SettingItem(SettingItemSection.WARNING_OPT
					.ordinal(),
					SettingItemTag.TRACKER_WARNING_OPT_POWER_OFF.ordinal(),
					res.getString(R.string.str_poweroff), String
					.valueOf(currentMask), false, false));
		}
		
		// 배터리 부족
		currentMask = (mTrackerInfo.alertingEventsMask & IPCConstants.MASK_ALERT_EVENT_LOWBATTERY) > 0 ? IPCConstants.MASK_ALERT_EVENT_LOWBATTERY : 0;
		settingItemsList.add(new SettingItem(SettingItemSection.WARNING_OPT
				.ordinal(),
				SettingItemTag.TRACKER_WARNING_OPT_LOW_BATTEY.ordinal(),
				res.getString(R.string.str_lowbattery), String.valueOf(currentMask),
				false, false));

		// 지오펜스
		currentMask = (mTrackerInfo.alertingEventsMask & IPCConstants.MASK_ALERT_EVENT_GEOFENCE) > 0 ? IPCConstants.MASK_ALERT_EVENT_GEOFENCE : 0;
		settingItemsList.add(new SettingItem(SettingItemSection.WARNING_OPT
				.ordinal(),
				SettingItemTag.TRACKER_WARNING_OPT_GEOFENCE.ordinal(),
				res.getString(R.string.str_geofence),
				String.valueOf(currentMask), false, false));

		// 진동
		currentMask = (mTrackerInfo.alertingEventsMask & IPCConstants.MASK_ALERT_EVENT_G_SENSOR) > 0 ? IPCConstants.MASK_ALERT_EVENT_G_SENSOR : 0;
		settingItemsList.add(new SettingItem(SettingItemSection.WARNING_OPT
				.ordinal(), 
				SettingItemTag.TRACKER_WARNING_OPT_G_SENSOR.ordinal(),
                res.getString(R.string.str_gsensor), String
                .valueOf(currentMask), false, false));

		// 밝기 센서
		currentMask = (mTrackerInfo.alertingEventsMask & IPCConstants.MASK_ALERT_EVENT_LIGHT_SENSOR) > 0 ? IPCConstants.MASK_ALERT_EVENT_LIGHT_SENSOR : 0;
		
		// Only a parsed bracelet product adds the light-sensor row.
		if ( trackerProduct == TrackerProduct.bracelet ) {
			settingItemsList.add(new SettingItem(SettingItemSection.WARNING_OPT
					.ordinal(), 
					SettingItemTag.TRACKER_WARNING_OPT_LIGHT_SENSOR.ordinal(),
					res.getString(R.string.str_lightsensor), String
					.valueOf(currentMask), false, false));
		}


		settingItemsList.add(new SettingItem(SettingItemSection.SECTION_NONE
				.ordinal(), SettingItemTag.TAG_NONE.ordinal(),
				res.getString(R.string.str_alertingway), false));

		// 알림 받을방식 - 메일
		currentMask = (mTrackerInfo.alertingWays & IPCConstants.MASK_EMAIL) > 0 ? IPCConstants.MASK_EMAIL : 0;
		// The alerting-way values come from alertingWays, separate from the event mask used above.
		settingItemsList.add(new SettingItem(SettingItemSection.ALERTING_WAY
				.ordinal(), SettingItemTag.TRACKER_ALERT_WAY_EMAIL.ordinal(),
				res.getString(R.string.str_email), String.valueOf(currentMask),
				false, false));

		// 알림 받을방식 - 문자
		currentMask = (mTrackerInfo.alertingWays & IPCConstants.MASK_SMS) > 0 ? IPCConstants.MASK_SMS : 0;
		settingItemsList.add(new SettingItem(SettingItemSection.ALERTING_WAY
				.ordinal(), SettingItemTag.TRACKER_ALERT_WAY_SMS.ordinal(),
				res.getString(R.string.str_sms), String.valueOf(currentMask), false,
				false));

		// 이메일 설정
		settingItemsList.add(new SettingItem(SettingItemSection.SECTION_NONE
				.ordinal(), SettingItemTag.TAG_NONE.ordinal(),
				res.getString(R.string.EXTRA_EAMIL_SETTING), false));
		settingItemsList.add(new SettingItem(SettingItemSection.SECTION_NONE
				.ordinal(), SettingItemTag.TRACKER_EXTRA_EMAIL_SETTING
				.ordinal(), res.getString(R.string.EXTRA_EAMIL_SETTING), "",
				false, false));

		// Returns a new list that ends with the same email-setting pair as the full list.
		return settingItemsList;
	}

}
