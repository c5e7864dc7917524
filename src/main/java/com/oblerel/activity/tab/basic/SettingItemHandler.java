/*
 * Handles taps on setting rows and their toggle buttons by editing a SettingItem's title or
 * content in place, then redrawing through the list's SettingItemAdapter and revealing the update
 * button. onItemClick records the tapped position and picks an action from the item's tag or
 * section. That action is a choice dialog, a text-entry dialog, or another activity started for
 * result with request code 1, 3 or 5. The hosting activity is expected to pass results to
 * onActivityResult, which writes into the item at the saved position. The context must be an
 * Activity, since it is cast to one to start activities and run UI work.
 */
package com.oblerel.activity.tab.basic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.oblerel.activity.other.ActPhoneNumberEdit;
import com.oblerel.activity.other.ActTimeZoneListSearch;
import com.oblerel.activity.tab.basic.SettingItemsFactory.SettingItemSection;
import com.oblerel.activity.tab.basic.SettingItemsFactory.SettingItemTag;
import com.oblerel.data.tracker.NewDetailedTrackerInfo;
import com.oblerel.mobiletrackerclient.MobileTrackerClient;
import com.oblerel.mobiletrackerclient.R;
import com.oblerel.utils.IPCConstants;
import com.oblerel.utils.PhoneUtil;
import com.oblerel.utils.RegExpressTable;
import com.oblerel.utils.TimeUtil;
import com.oblerel.utils.TimeZoneUtility;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingItemHandler implements OnItemClickListener, OnClickListener {

	ArrayList<SettingItem> items;
	/**
	 * Position of the last tapped row. Dialog callbacks and onActivityResult all write to this
	 * item, so it must still refer to the same row when they run.
	 */
	int currentPosition;
	final private static String TAG = "TabTrackerBasic3";
	Context context;
	NewDetailedTrackerInfo newDetailedTrackerInfo;
	/**
	 * Made visible after any edit so the user can send the changed settings.
	 */
	ImageButton imgBtnUpdate;

	public SettingItemHandler(Context context, ArrayList<SettingItem> items,
			NewDetailedTrackerInfo newDetailedTrackerInfo,
			ImageButton imgBtnUpdate) {
		this.context = context;
		this.items = items;
		this.newDetailedTrackerInfo = newDetailedTrackerInfo;
		this.imgBtnUpdate = imgBtnUpdate;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Saved before any dialog or activity opens, because their callbacks run later and read
		// this field, not the position argument.
		currentPosition = position;

		// Taken from the list itself so callbacks can redraw after changing an item.
		final SettingItemAdapter settingItemAdapter = (SettingItemAdapter) parent
				.getAdapter();

		// Header rows are skipped entirely, including the update-button reveal at the end.
		if (!items.get(position).isHeader) {
			// type
			if (items.get(position).getItemTag() == SettingItemTag.TRACKER_TYPE
					.ordinal()) {

				AlertDialog.Builder selectDialogBuilder = new AlertDialog.Builder(
						new ContextThemeWrapper(context,
								R.style.AlertDialogCustom));

				final String trackerTypeArr[] = {
						context.getString(R.string.str_type_person),
						context.getString(R.string.str_type_pet),
						context.getString(R.string.str_type_vehicle),
						context.getString(R.string.str_type_else) };

				selectDialogBuilder.setItems(trackerTypeArr,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// The title shows the chosen label and the content stores the
								// 1-based choice. For example, picking the pet entry (which = 1)
								// stores "2".
								items.get(currentPosition).setTitle(
										trackerTypeArr[which]);
								items.get(currentPosition).setContent(
										String.valueOf(which + 1));

								// Notify the adapter
								settingItemAdapter.notifyDataSetChanged();
							}
						});

				AlertDialog dialog = selectDialogBuilder.create();
				dialog.show();
			}

			// nick name
			if (items.get(position).getItemTag() == SettingItemTag.TRACKER_NICK_NAME
					.ordinal()) {

				LayoutInflater inflater = LayoutInflater.from(context);
				View alertEditView = inflater.inflate(R.layout.customedit, null);

				// This dialog has no built-in buttons. It closes only through the layout's own
				// confirm button when the input passes the check.
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
				dialogBuilder.setView(alertEditView);
				dialogBuilder.setTitle(R.string.str_nickname);
				final AlertDialog dialog = dialogBuilder.create();
				dialog.show();

				final EditText editText = (EditText) alertEditView
						.findViewById(R.id.editTextContent);

				Button btnConfirm = (Button) alertEditView
						.findViewById(R.id.btnConfirm);

				btnConfirm.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						Pattern pattern = Pattern.compile(RegExpressTable.RE_SPECAIL_CHAR);

						Matcher matcher = pattern.matcher(editText.getText()
								.toString());
						// Text is rejected when it is empty or when RE_SPECAIL_CHAR finds a match
						// anywhere in it. A toast is shown and the dialog stays open for another
						// try.
						if (matcher.find() || editText.getText().toString().isEmpty()) {
							Toast.makeText(
									MobileTrackerClient.getInstance(),
									MobileTrackerClient.getInstance().getString(
											R.string.str_formatwarning),
									Toast.LENGTH_SHORT).show();
						} else {
							items.get(currentPosition).setTitle(
									editText.getText().toString());
							dialog.dismiss();
							settingItemAdapter.notifyDataSetChanged();
						}
					}
				});
			}

			// realName
			if (items.get(position).getItemTag() == SettingItemTag.TRACKER_REAL_NAME
					.ordinal()) {

				LayoutInflater inflater = LayoutInflater.from(context);
				View alertEditView = inflater.inflate(R.layout.customedit, null);

				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
				dialogBuilder.setView(alertEditView);
				dialogBuilder.setTitle(R.string.str_realname);
				final AlertDialog dialog = dialogBuilder.create();
				dialog.show();

				final EditText editText = (EditText) alertEditView
						.findViewById(R.id.editTextContent);

				Button btnConfirm = (Button) alertEditView
						.findViewById(R.id.btnConfirm);
				
				btnConfirm.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						Pattern pattern = Pattern.compile(RegExpressTable.RE_SPECAIL_CHAR);

						Matcher matcher = pattern.matcher(editText.getText()
								.toString());
						// Only the special-character check applies here, so empty text is accepted
						// and sets the title to "".
						if (!matcher.find()) {
							items.get(currentPosition).setTitle(
									editText.getText().toString());
							dialog.dismiss();
							settingItemAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(
									MobileTrackerClient.getInstance(),
									MobileTrackerClient.getInstance().getString(
											R.string.str_formatwarning),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}

			// time zone
			if (items.get(position).getItemTag() == SettingItemTag.TRACKER_TIMEZONE
					.ordinal()) {

				Intent intent = new Intent();
				Bundle bundle = new Bundle();

				intent.putExtras(bundle);
				// Request code 3 matches the time-zone case in onActivityResult.
				intent.setClass(context, ActTimeZoneListSearch.class);
				((Activity) context).startActivityForResult(intent, 3);
			}

			// report
			if (items.get(position).getItemTag() == SettingItemTag.TRACKER_REPORT
					.ordinal()) {

				final String[] trackReport = {
						context.getString(R.string.str_alwayson),
						context.getString(R.string.str_alwaysoff),
						context.getString(R.string.str_period) };

				AlertDialog.Builder selectDialogBuilder = new AlertDialog.Builder(
						new ContextThemeWrapper(context,
								R.style.AlertDialogCustom));

				selectDialogBuilder.setItems(trackReport,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// The title shows the chosen label. The label, not the index, then
								// decides whether PERIOD rows are shown.
								items.get(currentPosition).setTitle(
										trackReport[which]);

								String whitchType = trackReport[which];

								// Choosing the period option un-hides every PERIOD-section row;
								// any other choice hides them. The adapter then collapses hidden
								// rows to zero height.
								if (whitchType.equalsIgnoreCase(context.getString(R.string.str_period))) {
									for (SettingItem sItem : items) {
										if (sItem.getItemSection() == SettingItemSection.PERIOD
												.ordinal()) {
											sItem.setHidden(false);
										}
									}
								} else {
									for (SettingItem sItem : items) {
										if (sItem.getItemSection() == SettingItemSection.PERIOD
												.ordinal()) {
											sItem.setHidden(true);
										}
									}
								}

								settingItemAdapter.notifyDataSetChanged();

							}
						});

				AlertDialog dialog = selectDialogBuilder.create();
				dialog.show();
			}

			// Start and end rows share one picker. The chosen string from
			// IPCConstants.timeFormateArr becomes the item's content, which the adapter shows for
			// PERIOD rows.
			if (items.get(position).getItemTag() == SettingItemTag.TRACKER_REPOR_PERIOD_START
					.ordinal()
					|| items.get(position).getItemTag() == SettingItemTag.TRACKER_REPOR_PERIOD_END
							.ordinal()) {

				AlertDialog.Builder selectDialogBuilder = new AlertDialog.Builder(
						new ContextThemeWrapper(context,
								R.style.AlertDialogCustom));

				selectDialogBuilder.setItems(IPCConstants.timeFormateArr,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								items.get(currentPosition).setContent(
										IPCConstants.timeFormateArr[which]);

								settingItemAdapter.notifyDataSetChanged();
							}
						});

				AlertDialog dialog = selectDialogBuilder.create();
				dialog.show();
			}

			// phone number
			if (items.get(position).getItemTag() == SettingItemTag.TRACKER_PHONE_NUM
					.ordinal()) {

				Intent intent = new Intent();
				Bundle bundle = new Bundle();

				intent.putExtras(bundle);
				// Request code 1 returns the country code and local number, which onActivityResult
				// joins into the item's title.
				intent.setClass(context, ActPhoneNumberEdit.class);
				((Activity) context).startActivityForResult(intent, 1);
			}

			// Any row in the EXTRA_PHONESET section uses the same editor and request code as the
			// main phone number.
			if (items.get(position).getItemSection() == SettingItemSection.EXTRA_PHONESET
					.ordinal()) {

				Intent intent = new Intent();
				Bundle bundle = new Bundle();

				intent.putExtras(bundle);
				intent.setClass(context, ActPhoneNumberEdit.class);
				((Activity) context).startActivityForResult(intent, 1);
			}

			// tracking mode
			if (items.get(position).getItemTag() == SettingItemTag.TRACKER_TRACKING_MODE
					.ordinal()) {

				final String[] trackingModeArr = {
						context.getString(R.string.str_reportmode_highly),
						context.getString(R.string.str_reportmode_regular),
						context.getString(R.string.str_reportmode_warningOnly) };

				AlertDialog.Builder selectDialogBuilder = new AlertDialog.Builder(
						new ContextThemeWrapper(context,
								R.style.AlertDialogCustom));

				selectDialogBuilder.setItems(trackingModeArr,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// Only the title changes for tracking mode; the content is left as
								// it was.
								items.get(currentPosition).setTitle(
										trackingModeArr[which]);
								settingItemAdapter.notifyDataSetChanged();
							}
						});

				selectDialogBuilder.create().show();
			}

			// battery level
			if (items.get(position).getItemTag() == SettingItemTag.TRACKER_BATTERY_LEVEL
					.ordinal()) {
				
				LayoutInflater inflater = LayoutInflater.from(context);
				View alertEditView = inflater.inflate(R.layout.customedit, null);

				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
				dialogBuilder.setView(alertEditView);
				dialogBuilder.setTitle(R.string.str_batterylevel);
				final AlertDialog dialog = dialogBuilder.create();
				dialog.show();

				final EditText editText = (EditText) alertEditView
						.findViewById(R.id.editTextContent);

				// Filters run in array order. The zero filter first rewrites the input, then
				// LengthFilter(2) limits the field to two characters.
				editText.setInputType(InputType.TYPE_CLASS_NUMBER);
				editText.setFilters(new InputFilter[] {
						new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source, int start,
									int end, Spanned dest, int dstart, int dend) {

								// The value is the text as the edit leaves it: the new input in place
								// of dest from dstart to dend. Typing "0" into an empty field gives 0,
								// which becomes "1". Typing "5" then "0" gives 50 and keeps the zero;
								// deleting the "1" of "10" gives 0, so the "1" stays.
								String batteryText = new StringBuilder(dest).replace(dstart, dend,
										source.subSequence(start, end).toString()).toString();

								// a level of zero is replaced by 1
								if (batteryText.length() > 0 && Integer.parseInt(batteryText) == 0) {
									source="1";
								}

								return source;
							}
						},
						new InputFilter.LengthFilter(2) });
				
				Button btnConfirm = (Button) alertEditView
						.findViewById(R.id.btnConfirm);

				btnConfirm.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// No check is made on confirm, so the title takes whatever the field
						// holds, including empty text.
						items.get(currentPosition).setTitle(
								editText.getText().toString());
						dialog.dismiss();
						settingItemAdapter.notifyDataSetChanged();
					}
				});
			}

			// extra email
			if (items
					.get(position)
					.getItemTag() == SettingItemTag.TRACKER_EXTRA_EMAIL_SETTING
					.ordinal()) {

				Intent intent = new Intent();
				// The tracker id is passed along. Request code 5 has no case in onActivityResult,
				// so a result only reveals the update button.
				intent.putExtra(IPCConstants.TRACKER_ID, newDetailedTrackerInfo.tid);
				intent.setClass(context, ActExtraEmail.class);
				((Activity) context).startActivityForResult(intent, 5);
			}

			// G-Sensor Detection Level
			if (items.get(position).getItemTag() == SettingItemTag.TRACKER_G_SENSOR_LEVEL
					.ordinal()) {

				AlertDialog.Builder selectDialogBuilder = new AlertDialog.Builder(
						new ContextThemeWrapper(context,
								R.style.AlertDialogCustom));

				selectDialogBuilder.setItems(IPCConstants.gSensorLeverArr,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// The chosen level is stored as both title and content.
								items.get(currentPosition).setTitle(
										IPCConstants.gSensorLeverArr[which]);
								items.get(currentPosition).setContent(
										IPCConstants.gSensorLeverArr[which]);
								settingItemAdapter.notifyDataSetChanged();
							}
						});

				selectDialogBuilder.create().show();
			}

			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					imgBtnUpdate.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	/**
	 * Only the request code is checked. The data's extras are read directly, and each result goes
	 * to the item at currentPosition.
	 */
	protected void onActivityResult(int requestCode, Intent data) {

		switch (requestCode) {
		case 1: {
			Bundle bundle = data.getExtras();
			// Country code and local number are joined by PhoneUtil into the full number shown as
			// the title.
			items.get(currentPosition).setTitle(PhoneUtil.getEntirePhoneNum(bundle.getString(IPCConstants.COUNTRY_CODE),bundle.getString(IPCConstants.LOCAL_NUMBER)));
		}
			break;

		case 2: {
			Bundle bundle = data.getExtras();
			items.get(currentPosition).setContent(TimeUtil.getTimeFormat(Integer.valueOf(bundle.getString(IPCConstants.END_TIME))));
			items.get(currentPosition).setContent(TimeUtil.getTimeFormat(Integer.valueOf(bundle.getString(IPCConstants.START_TIME))));
		}
			break;
		case 3: {
			Bundle bundle = data.getExtras();
			// The title gets a display name looked up from the zone ID, and the content keeps the
			// ID itself.
			String timeZoneName = TimeZoneUtility.getTimeZoneName(bundle.getString(IPCConstants.TIMEZONE));
			String timeZoneID = bundle.getString(IPCConstants.TIMEZONE);
			
			items.get(currentPosition).setTitle(timeZoneName);
			items.get(currentPosition).setContent(timeZoneID);
			break;
		}
		
		default:
			break;
		}
		
		
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				imgBtnUpdate.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Called for the toggle buttons the adapter wires up. Each button's tag holds its row
	 * position.
	 */
	@Override
	public void onClick(View v) {
		
		int whichPosition = (Integer) v.getTag();
		SettingItem settingItemFormat = items.get(whichPosition);
		Log.d(TAG, settingItemFormat.getTitle()+":"+settingItemFormat.getContent());

		// Acts as a toggle. Nonzero content becomes "0", and "0" becomes the mask constant for the
		// row's tag; for example, an SOS row at "0" gets MASK_ALERT_EVENT_SOS. A row whose tag
		// matches none of these stays "0". Content must parse as an integer.
		if (Integer.valueOf(settingItemFormat.getContent()) != 0) {
			settingItemFormat.setContent(String.valueOf(0));
		} else {
			if (settingItemFormat.getItemTag() == SettingItemTag.TRACKER_WARNING_OPT_SOS
					.ordinal()) {
				settingItemFormat.setContent(String.valueOf(IPCConstants.MASK_ALERT_EVENT_SOS));
			}

			if (settingItemFormat.getItemTag() == SettingItemTag.TRACKER_WARNING_OPT_LOW_BATTEY
					.ordinal()) {
				settingItemFormat.setContent(String.valueOf(IPCConstants.MASK_ALERT_EVENT_LOWBATTERY));
			}

			if (settingItemFormat.getItemTag() == SettingItemTag.TRACKER_WARNING_OPT_GEOFENCE
					.ordinal()) {
				settingItemFormat.setContent(String.valueOf(IPCConstants.MASK_ALERT_EVENT_GEOFENCE));
			}

			if (settingItemFormat.getItemTag() == SettingItemTag.TRACKER_WARNING_OPT_POWER_OFF
					.ordinal()) {
				settingItemFormat.setContent(String.valueOf(IPCConstants.MASK_ALERT_EVENT_POWER_OFF));
			}

			if (settingItemFormat.getItemTag() == SettingItemTag.TRACKER_WARNING_OPT_G_SENSOR
					.ordinal()) {
				settingItemFormat.setContent(String.valueOf(IPCConstants.MASK_ALERT_EVENT_G_SENSOR));
			}

			if (settingItemFormat.getItemTag() == SettingItemTag.TRACKER_WARNING_OPT_LIGHT_SENSOR
					.ordinal()) {
				settingItemFormat.setContent(String.valueOf(IPCConstants.MASK_ALERT_EVENT_LIGHT_SENSOR));
			}

			if (settingItemFormat.getItemTag() == SettingItemTag.TRACKER_ALERT_WAY_EMAIL
					.ordinal()) {
				settingItemFormat.setContent(String.valueOf(IPCConstants.MASK_EMAIL));
			}

			if (settingItemFormat.getItemTag() == SettingItemTag.TRACKER_ALERT_WAY_SMS
					.ordinal()) {
				settingItemFormat.setContent(String.valueOf(IPCConstants.MASK_SMS));
			}
		}

		// Depends on the layout nesting: the button's grandparent must be the list view, or the
		// cast fails.
		AdapterView<?> parent = (AdapterView<?>) v.getParent().getParent();
		SettingItemAdapter settingItemAdapter = (SettingItemAdapter) parent
				.getAdapter();

		settingItemAdapter.notifyDataSetChanged();

		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				imgBtnUpdate.setVisibility(View.VISIBLE);
			}
		});
	}
}
