/*
 * Handles taps on the beacon settings list by opening an edit dialog for the nickname row or the
 * address row and writing the accepted text back into the SettingItem list. The list from
 * setBeaconSettingItemList is edited in place, so the adapter is told to redraw after each change.
 * A confirmed address edit also posts a message through the handler from setUiHandler. Rows with
 * any other tag get no dialog.
 */
package com.oblerel.activity.beacon;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.oblerel.activity.tab.basic.SettingItem;
import com.oblerel.mobiletrackerclient.R;
import com.oblerel.utils.RegExpressTable;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BeaconSettingItemHandler implements AdapterView.OnItemClickListener {

	private Context context;
	private Handler uiHandler;
	/**
	 * Index of the last tapped row. Both confirm buttons read it when pressed, not when their
	 * dialog opened, so a later tap changes which row they write to.
	 */
	private int whichPostion;

	public BeaconSettingItemHandler(Context ctx) {
		context = ctx;
	}

	public void setUiHandler(Handler hdl) {
		uiHandler = hdl;
	}

	/**
	 * Held by reference, not copied, so the setContent calls below change the list the caller
	 * passed in.
	 */
	private ArrayList<SettingItem> beaconSettingItemList;

	public void setBeaconSettingItemList(ArrayList<SettingItem> list) {
		beaconSettingItemList = list;
	}

	public ArrayList<SettingItem> getBeaconSettingItemList() {
		return beaconSettingItemList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int index,
			long id) {
		whichPostion = index;
		// The list's adapter must be a BeaconSettingAdapter, or this cast throws
		// ClassCastException.
		final BeaconSettingAdapter mBeaconSettingAdapter = ((BeaconSettingAdapter) parent
				.getAdapter());

		// Tags are compared with the enum ordinal, so each item's tag must hold a BeaconSettingTag
		// ordinal. The index must also lie within the list, or get throws.
		if (this.beaconSettingItemList
				.get(index)
				.getItemTag() == BeaconSettingFactory.BeaconSettingTag.NICK_NAME
						.ordinal()) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
			final View viewEditDialog = LayoutInflater.from(context).inflate(
					R.layout.customedit, null);
			dialogBuilder.setView(viewEditDialog);
			final EditText eTDialogContent = (EditText) viewEditDialog
					.findViewById(R.id.editTextContent);
			Button btnDialogConfirm = (Button) viewEditDialog
					.findViewById(R.id.btnConfirm);

			final AlertDialog editDialog = dialogBuilder.create();
			editDialog.setTitle(beaconSettingItemList.get(index).getTitle());
			// The nickname field opens empty, while the address field is filled with the current
			// content.
			editDialog.show();

			btnDialogConfirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Nick name must be 1 to 20 alphanumeric characters
					if (!eTDialogContent.getText().toString()
							.matches(RegExpressTable.RE_BEACON_NAME)) {
						// String.matches needs the whole text to fit RE_BEACON_NAME. On failure
						// the dialog stays open so the user can try again.
						Toast.makeText(
								context,
								context.getString(R.string.str_error_atleast), Toast.LENGTH_SHORT)
								.show();
					} else {
						beaconSettingItemList.get(whichPostion).setContent(
								eTDialogContent.getText().toString());
						mBeaconSettingAdapter.notifyDataSetChanged();
						editDialog.dismiss();
					}
				}
			});
		}

		if (this.beaconSettingItemList.get(index).getItemTag()
				== BeaconSettingFactory.BeaconSettingTag.ADDRESS.ordinal()) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
			final View viewEditDialog = LayoutInflater.from(context).inflate(
					R.layout.customedit, null);
			dialogBuilder.setView(viewEditDialog);
			final EditText eTDialogContent = (EditText) viewEditDialog
					.findViewById(R.id.editTextContent);
			Button btnDialogConfirm = (Button) viewEditDialog
					.findViewById(R.id.btnConfirm);

			final AlertDialog editDialog = dialogBuilder.create();
			editDialog.setTitle(beaconSettingItemList.get(index).getTitle());
			eTDialogContent.setText(beaconSettingItemList.get(whichPostion)
					.getContent());
			editDialog.show();

			btnDialogConfirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Unlike the nickname check, find rejects the text if the pattern occurs
					// anywhere in it, so one forbidden character is enough to block saving. The
					// pattern is compiled again on each press.
					Pattern regex = Pattern.compile(RegExpressTable.RE_SPECAIL_CHAR);
					Matcher matcher = regex.matcher(eTDialogContent.getText()
							.toString());
					if (matcher.find()) {
						Toast.makeText(
								context,
								context.getString(R.string.str_formatwarning),
								Toast.LENGTH_SHORT).show();
					} else {
						String currentAddress = eTDialogContent.getText()
								.toString();

						// The content is stored before the message is queued, so the list already
						// holds the new address when it is sent. uiHandler must already be set
						// through setUiHandler, or the send throws NullPointerException.
						beaconSettingItemList.get(whichPostion).setContent(
								currentAddress);

						// Notify the UI that the address was updated
						uiHandler
								.sendEmptyMessage(ActBeaconSetting.COMPLETE_TRANSLATE_ADDRESS_TO_LATLNG);
						mBeaconSettingAdapter.notifyDataSetChanged();
						editDialog.dismiss();
					}
				}
			});
			// Runs as soon as the dialog opens, before any edit, so it only redraws the list's
			// current contents.
			BaseAdapter adapter = (BaseAdapter) parent.getAdapter();
			adapter.notifyDataSetChanged();
		}

	}

}
