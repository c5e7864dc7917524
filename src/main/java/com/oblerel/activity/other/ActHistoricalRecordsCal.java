/*
 * Shows a month calendar for one tracker, marks the days that have location or alert records, and
 * opens ActRecordsMap when the user taps a day that has records. onCreate reads the tracker id,
 * name and owned flag from the launching intent and sends a detail request. onHttpResultReceive
 * handles every response, and it requests the record days of the current month only when the
 * details allow location info. The left and right buttons, and taps on GRAY or LTGRAY cells, clear
 * the marks and the stored days, move the view one month and request that month's days. Day taps
 * check mRspDaysSpecificMonth, so they act only after a days response has been stored.
 */
package com.oblerel.activity.other;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.exina.android.calendar.CalendarView;
import com.exina.android.calendar.Cell;
import com.google.gson.Gson;
import com.oblerel.data.tracker.ReadDaysSpecificMonth;
import com.oblerel.data.tracker.ReadTrackerDetailed;
import com.oblerel.data.tracker.RspDaysSpecificMonth;
import com.oblerel.data.tracker.RspDetailedTrackerInfo;
import com.oblerel.data.tracker.RspResult;
import com.oblerel.httpsutil.HttpIntentFactory;
import com.oblerel.mobiletrackerclient.R;
import com.oblerel.utils.DataCacheFactory;
import com.oblerel.utils.ErrorCodeHandler;
import com.oblerel.utils.HttpRspReceiver;
import com.oblerel.utils.IHttpResultReceiver;
import com.oblerel.utils.IPCConstants;
import com.oblerel.utils.Urls;
import com.oblerel.volley.utils.VolleyHttpReq;
import com.oblerel.volley.utils.VolleyHttpRsp;
import com.oblerel.volley.utils.VolleyReqFactory;

/**
 * 
 * 
 *此Activity界面主要实现画出当前月历、前后月历处理、用户对当前月历天点击的处理。
 * 
 */
public class ActHistoricalRecordsCal extends Activity implements
		CalendarView.OnCellTouchListener, IHttpResultReceiver {

	/** The m TID. */
	private int mTid;

	/** The m name. */
	private String mName;

	/** The m owned. */
	private boolean mOwned;

	/** The m sn. */
	private String mSn;

	/** The m intent. */
	private Intent mIntent;

	/** The m progress dialog. */
	private ProgressDialog mProgressDialog;

	/** The m http service intent. */
	private Intent mHttpIntent;

	/** The m http rsp receiver. */
	private HttpRspReceiver mHttpRspReceiver;

	/** The m rsp days of the specific month. */
	private RspDaysSpecificMonth mRspDaysSpecificMonth;

	/** The m rsp detailed tracker info. */
	private RspDetailedTrackerInfo mRspDetailedTrackerInfo;

	/** The tv center. */
	private TextView tvCenter;

	/** The Constant TAG. */
	private final String TAG = "ActHistoricalRecordsCal";

	/** The m view. */
	private CalendarView mView = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		setContentView(R.layout.activity_historical_record_cal);
		// The Handler is created on the main thread during onCreate, so results reach
		// onHttpResultReceive on that thread, where views may be updated. The receiver must exist
		// before the first startService, because every request intent carries it.
		mHttpRspReceiver = new HttpRspReceiver(new Handler());
		mHttpRspReceiver.setIHttpResultReceiverListener(this);

		// The spinner cannot be cancelled by the user; onHttpResultReceive dismisses it on a
		// failed result if it is showing.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(this.getResources().getString(
				R.string.str_initial_view));

		mView = (CalendarView) findViewById(R.id.calendar);

		// 获取上一个Activity传递过来的值
		mIntent = getIntent();
		// The launching activity must supply extras: with no bundle, bu is null and the next line
		// throws a NullPointerException. A missing key yields the default of 0, null or false.
		Bundle bu = mIntent.getExtras();
		mTid = bu.getInt(IPCConstants.TRACKER_ID);
		mName = bu.getString(IPCConstants.TRACKER_NAME);
		mOwned = bu.getBoolean(IPCConstants.IS_TRACKER_OWNED);

		mView.setOnCellTouchListener(this);

		// show the current year and month on the top
		tvCenter = (TextView) findViewById(R.id.textViewCenter);
		// The view's month is treated as zero-based, so a getMonth() of 11 is shown with a month
		// of 12. The same year-month format is sent in the month requests.
		tvCenter.setText(mView.getYear() + "-" + (mView.getMonth() + 1));

		ImageButton imgBtnLeft = (ImageButton) findViewById(R.id.btnLeft);
		ImageButton imgBtnRight = (ImageButton) findViewById(R.id.btRight);

		// 上个月按钮
		imgBtnLeft.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Old marks and days are cleared before the month changes, so the new grid stays
				// unmarked, and its day taps do nothing, until its days response arrives.
				mView.setDecorationCount(0, new int[] {});
				mRspDaysSpecificMonth = null;
				mView.previousMonth();
				tvCenter.setText(mView.getYear() + "-" + (mView.getMonth() + 1));

				// The period is sent as year-month with no day. The response is handled by the
				// READ_TRACKER_LOCATION_DAYS branch of onHttpResultReceive, which marks the grid.
				ReadDaysSpecificMonth mReadDaysSpecificMonth = new ReadDaysSpecificMonth(
						mTid, mView.getYear() + "-" + (mView.getMonth() + 1));

				VolleyHttpReq mVolleyHttpReq = VolleyReqFactory.getHttpReq(
						IPCConstants.HTTP_POST,
						(new Gson().toJson(mReadDaysSpecificMonth)).getBytes(),
						Urls.READ_TRACKER_LOCATION_DAYS,
						IPCConstants.CONTENT_TYPE_JSON, false);
				mHttpIntent = HttpIntentFactory.getHttpServiceIntent(
						mVolleyHttpReq, mHttpRspReceiver);
				// The response returns through mHttpRspReceiver. mHttpIntent is overwritten by
				// each request.
				startService(mHttpIntent);

				// /// informative only
				Log.d(TAG, mView.getYear() + "-" + (mView.getMonth() + 1));
			}

		});

		// 下个月按钮
		imgBtnRight.setOnClickListener(new View.OnClickListener() {

			// Same steps as the left button but one month forward: clear marks and stored days,
			// move, relabel, request.
			public void onClick(View v) {
				mView.setDecorationCount(0, new int[] {});
				mRspDaysSpecificMonth = null;
				mView.nextMonth();
				tvCenter.setText(mView.getYear() + "-" + (mView.getMonth() + 1));

				ReadDaysSpecificMonth mReadDaysSpecificMonth = new ReadDaysSpecificMonth(
						mTid, mView.getYear() + "-" + (mView.getMonth() + 1));

				VolleyHttpReq mVolleyHttpReq = VolleyReqFactory.getHttpReq(
						IPCConstants.HTTP_POST,
						(new Gson().toJson(mReadDaysSpecificMonth)).getBytes(),
						Urls.READ_TRACKER_LOCATION_DAYS,
						IPCConstants.CONTENT_TYPE_JSON, false);
				mHttpIntent = HttpIntentFactory.getHttpServiceIntent(
						mVolleyHttpReq, mHttpRspReceiver);
				startService(mHttpIntent);
				Log.d(TAG, mView.getYear() + "-" + (mView.getMonth() + 1));

			}
		});

		// 读取tracker的详细信息
		ReadTrackerDetailed mReadTrackerDetailed = new ReadTrackerDetailed(mTid);

		// Only the detail request is sent here. The days of the opening month are requested after
		// its response grants location info, so until then nothing is marked and day taps do
		// nothing.
		VolleyHttpReq mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST,
				(new Gson().toJson(mReadTrackerDetailed)).getBytes(),
				Urls.READ_TRACKER_DETAILED,
				IPCConstants.CONTENT_TYPE_JSON, false);
		mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq,
				mHttpRspReceiver);
		startService(mHttpIntent);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Every entry of the tracker record cache is evicted each time this screen comes to the
		// foreground, including the return from the map screen opened by onTouch.
		DataCacheFactory.getTrackerRecordCache().evictAll();
		Log.d(TAG, "onResume");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	protected void onDestroy() {
		super.onDestroy();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.exina.android.calendar.CalendarView.OnCellTouchListener#onTouch(com
	 * .exina.android.calendar.Cell)
	 */
	public void onTouch(Cell cell) {
		// 查询当前cell属性，如果用户点中的是上个月其他颜色则
		// 以颜色来区别，表示叫上个月要处理
		if (cell.mPaint.getColor() == android.graphics.Color.GRAY) {
			// 画上个月
			mView.setDecorationCount(0, new int[] {});
			// A cell painted GRAY is taken as a day of the previous month. The tap moves the view
			// back one month and requests that month's days, with the same steps as the left
			// button.
			mRspDaysSpecificMonth = null;
			mView.previousMonth();
			tvCenter.setText(mView.getYear() + "-" + (mView.getMonth() + 1));

			ReadDaysSpecificMonth mReadDaysSpecificMonth = new ReadDaysSpecificMonth(
					mTid, mView.getYear() + "-" + (mView.getMonth() + 1));

			VolleyHttpReq mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST,
					(new Gson().toJson(mReadDaysSpecificMonth)).getBytes(),
					Urls.READ_TRACKER_LOCATION_DAYS,
					IPCConstants.CONTENT_TYPE_JSON, false);
			mHttpIntent = HttpIntentFactory.getHttpServiceIntent(
					mVolleyHttpReq, mHttpRspReceiver);
			startService(mHttpIntent);

			return;

		} else if (cell.mPaint.getColor() == android.graphics.Color.LTGRAY) {

			// 画下个月
			mView.setDecorationCount(0, new int[] {});
			// A cell painted LTGRAY is taken as a day of the next month. The view moves forward
			// one month, the same as the right button.
			mRspDaysSpecificMonth = null;
			mView.nextMonth();
			tvCenter.setText(mView.getYear() + "-" + (mView.getMonth() + 1));
			ReadDaysSpecificMonth mReadDaysSpecificMonth = new ReadDaysSpecificMonth(
					mTid, mView.getYear() + "-" + (mView.getMonth() + 1));

			VolleyHttpReq mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST,
					(new Gson().toJson(mReadDaysSpecificMonth)).getBytes(),
					Urls.READ_TRACKER_LOCATION_DAYS,
					IPCConstants.CONTENT_TYPE_JSON, false);
			mHttpIntent = HttpIntentFactory.getHttpServiceIntent(
					mVolleyHttpReq, mHttpRspReceiver);
			startService(mHttpIntent);

			return;

		} else {

			// 可以查看；根据日期查看当前tracker的位置信息。首先我们要在该tracker metadata中分析

			Log.d(TAG,
					mView.getYear() + "-" + (mView.getMonth() + 1) + "-"
							+ cell.getDayOfMonth());

			// 该月的记录日期尚未读取时不跳转
			if (mRspDaysSpecificMonth == null) {
				return;
			}

			// A day qualifies if it appears in either the alert list or the location list. The
			// loops do not stop early, so duplicates do no harm. Example: with alert days [3] and
			// location days [3, 9], a tap on 9 matches only in the second loop and still opens the
			// map. Each Integer is unboxed for the comparison.
			Boolean isDayExistLocationData = false;
			// 查询当前是否在有数据。如果没有记录过，不跳转
			for (Integer item : mRspDaysSpecificMonth.getAlertDays()) {
				if (cell.getDayOfMonth() == item) {
					isDayExistLocationData = true;
				}
			}

			for (Integer item : mRspDaysSpecificMonth.getLocDays()) {
				if (cell.getDayOfMonth() == item) {
					isDayExistLocationData = true;
				}
			}

			if (isDayExistLocationData) {
				// 该日期存在数据记录

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// mSn is passed as it stands; no code here assigns it.
				bundle.putLong(IPCConstants.TRACKER_ID, mTid);
				bundle.putString(IPCConstants.TRACKER_NAME, mName);
				bundle.putBoolean(IPCConstants.IS_TRACKER_OWNED, mOwned);
				bundle.putString(IPCConstants.TRACKER_SN, mSn);
				// The date has no zero padding: a month index of 2 and day 7 give a year followed
				// by "-3-7".
				bundle.putString(IPCConstants.HISTORY_RECORDS_DATE, mView.getYear() + "-"
						+ (mView.getMonth() + 1) + "-" + (cell.getDayOfMonth()));
				intent.putExtras(bundle);
				intent.setClass(this, ActRecordsMap.class);
				startActivity(intent);
			}

		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.oblerel.utils.IHttpResultReceiver#onHttpResultReceive(int,
	 * android.os.Bundle)
	 */
	public void onHttpResultReceive(int resultCode, Bundle resultData) {
		// resultCode is not read. Each response body is first parsed as RspResult only to check
		// its result code, and a matching branch below parses the same bytes again into its own
		// type.
		VolleyHttpRsp httpRsp = resultData.getParcelable(IPCConstants.HTTP_RSP);

		Gson gson = new Gson();

		RspResult mRspResult = gson.fromJson(new String(httpRsp.getRspData()),
				RspResult.class);

		// On failure the user sees the mapped error message and no branch runs. After a month
		// change this leaves the grid unmarked and mRspDaysSpecificMonth null, so day taps do
		// nothing for that month.
		if (ErrorCodeHandler.isSuccess(mRspResult.getResult()) == false) {

			Toast.makeText(this,
					ErrorCodeHandler.getErrorMessage(mRspResult.getResult()),
					Toast.LENGTH_SHORT).show();

			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			return;
		}

		// READ_TRACKER_DETAILED
		if (httpRsp.whichUrl
				.indexOf(Urls.READ_TRACKER_DETAILED) == 0) {

			// Detail response: it is matched when the request URL begins with
			// READ_TRACKER_DETAILED.
			Log.d(TAG, "READ_TRACKER_DETAILED");
			// 第一步获取tracker的信息
			mRspDetailedTrackerInfo = gson.fromJson(new String(httpRsp
					.getRspData()), RspDetailedTrackerInfo.class);

			// 如果后台判断无权限，则不读取日历信息

			if (mRspDetailedTrackerInfo.ti.withLocationInfo == false) {

				// Without location permission no days request is sent, so mRspDaysSpecificMonth
				// stays null and ordinary day taps do nothing. The month buttons still send their
				// own day requests.
				Toast.makeText(ActHistoricalRecordsCal.this,
						getString(R.string.str_nopermission), Toast.LENGTH_SHORT).show();

				return;
			}

			// ////如果有权限，则向后台服务器请求read?ca=tracker&sb=device&tg=days for(rsp)
			java.util.Calendar cal = java.util.Calendar.getInstance();
			// The first month comes from the device clock, not from mView. Its period carries a
			// day of "-1", while the navigation requests send year-month only.
			String day = cal.get(java.util.Calendar.YEAR) + "-"
					+ (cal.get(java.util.Calendar.MONTH) + 1) + "-1";

			ReadDaysSpecificMonth mReadDaysSpecificMonth = new ReadDaysSpecificMonth(
					mTid, day);

			// 请求当月有记录的日期
			VolleyHttpReq mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST,
					(new Gson().toJson(mReadDaysSpecificMonth)).getBytes(),
					Urls.READ_TRACKER_LOCATION_DAYS,
					IPCConstants.CONTENT_TYPE_JSON, false);
			mHttpIntent = HttpIntentFactory.getHttpServiceIntent(
					mVolleyHttpReq, mHttpRspReceiver);
			startService(mHttpIntent);

		}

		// READ_TRACKER_LOCATION_DAYS
		if (httpRsp.getWhichUrl().equalsIgnoreCase(
				Urls.READ_TRACKER_LOCATION_DAYS)) {
			mRspDaysSpecificMonth = gson.fromJson(
					new String(httpRsp.getRspData()),
					RspDaysSpecificMonth.class);

			// ShowRecordDay takes int arrays, so each Integer list is copied into an array of the
			// same size. Empty lists give empty arrays, and no day is marked.
			int[] locDays = new int[mRspDaysSpecificMonth.getLocDays().size()];
			int[] alertArrayDays = new int[mRspDaysSpecificMonth.getAlertDays()
					.size()];

			int i = 0;

			for (i = 0; i < mRspDaysSpecificMonth.getLocDays().size(); i++) {
				locDays[i] = mRspDaysSpecificMonth.getLocDays().get(i);
			}

			for (i = 0; i < mRspDaysSpecificMonth.getAlertDays().size(); i++) {
				alertArrayDays[i] = mRspDaysSpecificMonth.getAlertDays().get(i);
			}

			// The marks are applied to whichever month the view shows when this response arrives.
			// The stored mRspDaysSpecificMonth is what onTouch checks for day taps.
			mView.ShowRecordDay(locDays, alertArrayDays);

			Log.d(TAG, "READ_TRACKER_LOCATION_DAYS");

			// This return ends the days branch; the method has no further steps for it.
			return;
		}

	}

}
