/*
 * Exercises the beacon list and the screens it opens under Robolectric, against the server rule,
 * with Bluetooth and the network location provider on from setUp. Most tests log in as demo01 and
 * reach the list through the tracker list's beacon button. They then act through row clicks,
 * context-menu items from menuItem, dialogs and Bluetooth found broadcasts, and check the rows,
 * the toasts, a fresh read from the server and the beacon brief cache kept under the logged-in
 * user name. Several tests start a second action before a first reply to show each reply acts on
 * its own beacon. row, icon and menuItem are package-visible for ActBeaconBindSettingTest.
 */
package com.oblerel.activity.beacon;

import static com.oblerel.host.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.oblerel.activity.main.ActTrackerManage;
import com.oblerel.data.beacon.BriefBeaconInfo;
import com.oblerel.data.beacon.RspBriefBeaconInfo;
import com.oblerel.host.Host;
import com.oblerel.host.StandIn;
import com.oblerel.mobiletrackerclient.R;
import com.oblerel.utils.DataCacheFactory;
import com.oblerel.utils.ErrorCodeHandler;
import com.oblerel.utils.PrefsUtil;
import com.oblerel.volley.utils.VolleyHttpRsp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The beacon list and the screens it opens: adding an own or a reference beacon, beacon settings. */
@RunWith(RobolectricTestRunner.class)
public class ActBeaconManagerTest {

	@Rule
	public final StandIn server = new StandIn();
	/**
	 * The application's location manager; its shadow enables providers, feeds fixes and lists the
	 * registered listeners.
	 */
	private LocationManager locations;

	@Before
	public void setUp() throws Exception {
		// Bluetooth is on for every test; withoutBluetoothThereIsNoScanButton instead marks it
		// unsupported.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The settings screen needs this provider; the first test turns it off to show the screen
		// closing.
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	@Test
	public void listsOwnAndReferencedBeaconsAndShowsAReferenceReadOnly() {
		// demo01 sees two beacons: its own FrontDoor and the referenced Office.
		ListView list = open("demo01", "pass01").findViewById(R.id.LVbeaconList);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("FrontDoor", text(row(list, 0), R.id.TVBeaconID));
		assertEquals("mx0001", text(row(list, 0), R.id.TVBeaconMacAddr));
		// The state icon tells an own beacon from a referenced one.
		assertEquals(R.drawable.beacon_small_owner_icon, icon(row(list, 0), R.id.IVBeaconState));
		assertEquals("Office", text(row(list, 1), R.id.TVBeaconID));
		assertEquals(R.drawable.beacon_small_ref_icon, icon(row(list, 1), R.id.IVBeaconState));

		// Opens the referenced Office beacon.
		list.performItemClick(null, 1, 0);
		ActBeaconSetting setting = (ActBeaconSetting) Host.next(activity(list));
		// For a reference both buttons stay hidden, so it can be neither saved nor moved.
		assertEquals(View.INVISIBLE, setting.findViewById(R.id.ImgBtnBeaconUpdate).getVisibility());
		assertEquals(View.INVISIBLE, setting.findViewById(R.id.ImgBtnCellPosition).getVisibility());
		ListView rows = setting.findViewById(R.id.LVbeaconSetting);
		// Rows are position as "lat,lng", address, nickname and a fourth field, here empty.
		assertEquals(Arrays.asList("51.5072,-0.1276", "mx0002", "Office", ""), contents(rows));
		// performItemClick returns false when no item click listener ran, so the nickname row
		// cannot be edited here.
		assertFalse(rows.performItemClick(null, 2, 0));

		// Without the network location provider the settings screen closes at once.
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// Same tap again, now with the provider turned off.
		list.performItemClick(null, 1, 0);
		// The settings screen started by the tap is already finishing.
		assertTrue(Host.next(activity(list)).isFinishing());
		assertEquals("Please Enable The WIFI or GPS", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editingAnOwnBeaconUpdatesTheServerTheRowAndTheCache() {
		ActBeaconManager manager = open("demo01", "pass01");
		ListView list = manager.findViewById(R.id.LVbeaconList);
		// The own beacon is opened for a result, so the test takes the request from the shadow,
		// starts the screen itself and later hands the result back.
		list.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult request = shadowOf(manager).getNextStartedActivityForResult();
		ActBeaconSetting setting = Host.start(ActBeaconSetting.class, request.intent);
		ListView rows = setting.findViewById(R.id.LVbeaconSetting);
		// FrontDoor's rows before any edit.
		assertEquals(Arrays.asList("25.033,121.5654", "mx0001", "FrontDoor", ""), contents(rows));

		// Nickname row, position 2, becomes "Porch".
		edit(rows, 2, "Porch");
		// A network fix at 25.04,121.56, stamped with the current wall-clock and elapsed times.
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(25.04);
		fix.setLongitude(121.56);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locations).simulateLocation(fix);
		// Running the main looper delivers the fix to the screen's listener before the button is
		// pressed.
		shadowOf(Looper.getMainLooper()).idle();
		// The cell-position button copies the latest fix into the position row: "25.033,121.5654"
		// becomes "25.04,121.56".
		setting.findViewById(R.id.ImgBtnCellPosition).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("25.04,121.56", "mx0001", "Porch", ""), contents(rows));

		// A successful save finishes the screen with RESULT_OK.
		setting.findViewById(R.id.ImgBtnBeaconUpdate).performClick();
		Host.waitFor(setting::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
		// Robolectric does not deliver results by itself, so the result intent is passed to the
		// list by hand.
		shadowOf(manager).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(setting).getResultIntent());
		assertEquals("Porch", text(row(list, 0), R.id.TVBeaconID));
		// The cached brief list is updated in place as well as the row.
		assertEquals(Arrays.asList("Porch", "Office"), cachedNicknames());

		// Read back from the server.
		DataCacheFactory.getBeaconBriefCache().remove(PrefsUtil.readPrefs("PREF_LOING_USER_NANE"));
		// With the cache entry removed, this list comes from the server.
		ListView reread = shown(Host.start(ActBeaconManager.class, new Intent())).findViewById(R.id.LVbeaconList);
		assertEquals("Porch", text(row(reread, 0), R.id.TVBeaconID));
		reread.performItemClick(null, 0, 0);
		// A tap starts settings with the brief as a parcelable extra; its coordinates are the
		// saved position.
		BriefBeaconInfo sent = shadowOf(activity(reread)).getNextStartedActivity()
				.getParcelableExtra("PARCELABLE_BEACON_BRIEF");
		assertEquals(25.04, sent.getLatitude(), 0);
		assertEquals(121.56, sent.getLongitude(), 0);
	}

	@Test
	public void settingEditsRefuseBadTextAndFollowTheDraggedMarker() {
		ListView list = open("demo01", "pass01").findViewById(R.id.LVbeaconList);
		list.performItemClick(null, 0, 0);
		ActBeaconSetting setting = (ActBeaconSetting) Host.next(activity(list));
		ListView rows = setting.findViewById(R.id.LVbeaconSetting);

		// A nickname with a space is refused with str_error_atleast, and the row keeps
		// "FrontDoor".
		edit(rows, 2, "Front Door");
		assertEquals(setting.getString(R.string.str_error_atleast), ShadowToast.getTextOfLatestToast());
		assertEquals("FrontDoor", contents(rows).get(2));
		// Text with markup in row 3 is refused with str_formatwarning.
		edit(rows, 3, "<b>");
		assertEquals(setting.getString(R.string.str_formatwarning), ShadowToast.getTextOfLatestToast());
		// The position is unchanged because no fix has been received in this test.
		assertEquals("25.033,121.5654", contents(rows).get(0));
		// Without a fix, the cell-position button only shows str_enable_location_service.
		setting.findViewById(R.id.ImgBtnCellPosition).performClick();
		assertEquals(setting.getString(R.string.str_enable_location_service), ShadowToast.getTextOfLatestToast());

		// A long press on the marker (at the map's centre) drags it 100 pixels east.
		View map = setting.getSupportFragmentManager().findFragmentById(R.id.fragment1).getView();
		// Centre of the map view, where the marker is expected.
		float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		// The move is stamped 1 ms after the long-press timeout, so the drag starts after a long
		// press.
		long held = down + ViewConfiguration.getLongPressTimeout() + 1;
		map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(down, held, MotionEvent.ACTION_MOVE, x + 100, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(down, held, MotionEvent.ACTION_UP, x + 100, y, 0));
		// At zoom 13 the world is 256 × density × 2^13 pixels wide for 360 degrees; at density 1
		// that is 360 / 2097152 ≈ 0.000172 degrees per pixel, so 100 pixels east gives about
		// 121.5654 + 0.0172 = 121.5826.
		double degreesPerPixel = 360.0 / (256 * map.getResources().getDisplayMetrics().density * Math.pow(2, 13));
		String[] position = contents(rows).get(0).split(",");
		// A purely horizontal drag leaves the latitude text as it was.
		assertEquals("25.033", position[0]);
		// The tolerance of 5e-7 fits rounding to six decimals, and the length check keeps the
		// longitude text to at most six of them.
		assertEquals(121.5654 + 100 * degreesPerPixel, Double.parseDouble(position[1]), 5e-7);
		assertTrue(position[1].length() <= "121.".length() + 6);
	}

	@Test
	public void aClosedSettingsScreenStopsListeningForLocations() {
		ListView list = open("demo01", "pass01").findViewById(R.id.LVbeaconList);
		list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(activity(list)).getNextStartedActivity();
		// Runs the whole lifecycle through destroy.
		Robolectric.buildActivity(ActBeaconSetting.class, intent).setup().pause().stop().destroy();
		// No location listener may stay registered once the screen is gone.
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void deletingRemovesOwnAndReferencedBeaconsFromTheServerTheListAndTheCache() {
		ActBeaconManager manager = open("demo01", "pass01");
		ListView list = manager.findViewById(R.id.LVbeaconList);
		// Menu item 1 on row 0 deletes the own FrontDoor.
		manager.onContextItemSelected(menuItem(1, 0));
		Host.waitFor(() -> list.getAdapter().getCount() == 1);
		// The delete toast is str_delete, and the cache loses the beacon too.
		assertEquals(manager.getString(R.string.str_delete), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Office"), cachedNicknames());
		// Office is now at position 0, so the same item also deletes a referenced beacon.
		manager.onContextItemSelected(menuItem(1, 0));
		Host.waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(Arrays.asList(), cachedNicknames());

		// Clearing the cache forces the reread below to come from the server.
		DataCacheFactory.getBeaconBriefCache().remove(PrefsUtil.readPrefs("PREF_LOING_USER_NANE"));
		ListView reread = shown(Host.start(ActBeaconManager.class, new Intent())).findViewById(R.id.LVbeaconList);
		assertEquals(0, reread.getAdapter().getCount());
	}

	@Test
	public void aDeleteReplyRemovesItsOwnBeaconAfterAnotherRowIsTapped() {
		ActBeaconManager manager = open("demo01", "pass01");
		ListView list = manager.findViewById(R.id.LVbeaconList);
		// The delete of row 0 is still pending when row 1 is tapped.
		manager.onContextItemSelected(menuItem(1, 0));
		list.performItemClick(null, 1, 0);
		Host.waitFor(() -> list.getAdapter().getCount() == 1);
		// FrontDoor, the beacon the delete was chosen on, is removed, not the tapped Office.
		assertEquals("Office", text(row(list, 0), R.id.TVBeaconID));
		assertEquals(Arrays.asList("Office"), cachedNicknames());
	}

	@Test
	public void anUpdateTheServerRefusesClosesTheProgressDialog() {
		ActBeaconManager manager = open("demo01", "pass01");
		ListView list = manager.findViewById(R.id.LVbeaconList);
		// The beacon is opened while its delete is under way.
		manager.onContextItemSelected(menuItem(1, 0));
		// FrontDoor is opened while its delete is still pending.
		list.performItemClick(null, 0, 0);
		ActBeaconSetting setting = (ActBeaconSetting) Host.next(manager);
		// Waits until the delete has gone through.
		Host.waitFor(() -> list.getAdapter().getCount() == 1);
		// Saving a beacon that no longer exists is refused with code -27.
		setting.findViewById(R.id.ImgBtnBeaconUpdate).performClick();
		Host.waitFor(() -> ErrorCodeHandler.getErrorMessage(-27).equals(ShadowToast.getTextOfLatestToast()));
		// The refusal still dismisses the progress dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void bindsABeaconToTheChosenOwnTrackerOnce() {
		ActBeaconManager manager = open("demo01", "pass01");
		// Menu item 2 on row 0 opens a choice of the user's two own trackers; the second is
		// Grandpa.
		manager.onContextItemSelected(menuItem(2, 0));
		AlertDialog trackers = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, trackers.getListView().getAdapter().getCount());
		assertEquals("Grandpa", trackers.getListView().getAdapter().getItem(1));
		// Picks Grandpa, then confirms.
		shadowOf(trackers).clickOnItem(1);
		trackers.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> manager.getString(R.string.str_updatesuccess).equals(ShadowToast.getTextOfLatestToast()));

		// A second bind from the same row is refused with code -43.
		manager.onContextItemSelected(menuItem(2, 0));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> ErrorCodeHandler.getErrorMessage(-43).equals(ShadowToast.getTextOfLatestToast()));

		// The tracker's beacon screen shows the own beacon, switched off.
		ActBeaconBindSetting bound = Host.start(ActBeaconBindSetting.class, new Intent().putExtra("TRACKER_ID", 11));
		// Tracker 11 lists FrontDoor once, with its mode icon hidden.
		ListView rows = bound.findViewById(R.id.LVbeaconDetails);
		Host.waitFor(() -> rows.getAdapter() != null);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("FrontDoor", text(row(rows, 0), R.id.TVBeaconID));
		assertEquals(View.INVISIBLE, row(rows, 0).findViewById(R.id.IVBeaconType).getVisibility());
	}

	@Test
	public void scanningFindsABeaconThatIsThenRegistered() {
		ActBeaconAddOwn add = addOwn(open("demo01", "pass01"));
		// Starts discovery; found below sends each report as an ACTION_FOUND broadcast.
		add.findViewById(R.id.BtnScan).performClick();
		found("mx0003", "00:11:22:33:44:03");
		found("Headset", "00:11:22:33:44:99");
		found("MX0009", "00:11:22:33:44:09");
		found("mx0003", "00:11:22:33:44:33");
		ListView scanned = add.findViewById(R.id.LVscanBeaconList);
		// Of the four reports, Headset is left out and the second mx0003 is dropped; the row keeps
		// the first address and the upper-case MX0009 is kept.
		assertEquals(2, scanned.getAdapter().getCount());
		assertEquals("mx0003", text(row(scanned, 0), R.id.TVBeaconID));
		assertEquals("00:11:22:33:44:03", text(row(scanned, 0), R.id.TVBeaconMacAddr));
		assertEquals("MX0009", text(row(scanned, 1), R.id.TVBeaconID));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog's positive button ends the scan; idling lets the finish toast appear.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(add.getString(R.string.str_beacon_scan_finish), ShadowToast.getTextOfLatestToast());

		// Tapping a scanned row copies its name into the ID field.
		scanned.performItemClick(null, 0, 0);
		assertEquals("mx0003", ((EditText) add.findViewById(R.id.ETbeaconID)).getText().toString());
		tryAdding(add, "mx0003", "0003");
		// A started screen means the server accepted the registration.
		Host.waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
		ActBeaconSetting setting = (ActBeaconSetting) Host.next(add);
		ListView rows = setting.findViewById(R.id.LVbeaconSetting);
		// A new beacon starts at "0.0,0.0", with its id as the nickname.
		assertEquals(Arrays.asList("0.0,0.0", "mx0003", "mx0003", ""), contents(rows));
		edit(rows, 2, "Shed");
		setting.findViewById(R.id.ImgBtnBeaconUpdate).performClick();
		Host.waitFor(() -> shadowOf(setting).peekNextStartedActivity() != null);
		// The save toast is the success message for code 1.
		assertEquals(ErrorCodeHandler.getSuccessMessage(1), ShadowToast.getTextOfLatestToast());

		// After saving a new beacon, the settings screen opens the beacon list.
		ActBeaconManager manager = shown((ActBeaconManager) Host.next(setting));
		ListView list = manager.findViewById(R.id.LVbeaconList);
		// The new beacon is the third row and carries the own icon.
		assertEquals("Shed", text(row(list, 2), R.id.TVBeaconID));
		assertEquals(R.drawable.beacon_small_owner_icon, icon(row(list, 2), R.id.IVBeaconState));
		list.performItemClick(null, 2, 0);
		BriefBeaconInfo shed = shadowOf(activity(list)).getNextStartedActivity()
				.getParcelableExtra("PARCELABLE_BEACON_BRIEF");
		// The server gave it bcid 3.
		assertEquals(3, shed.getBcid());

		// Registered now, so it cannot be added again.
		ActBeaconAddOwn again = addOwn(manager);
		// The same id and password again are refused with str_beacon_is_register, and no screen
		// starts.
		tryAdding(again, "mx0003", "0003");
		Host.waitFor(() -> again.getString(R.string.str_beacon_is_register).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void scanningAgainAfterLeavingTheScreenListsTheBeaconsAgain() {
		ActBeaconManager manager = open("demo01", "pass01");
		manager.findViewById(R.id.IBaddOwnerBeacon).performClick();
		ActivityController<ActBeaconAddOwn> screen =
				Robolectric.buildActivity(ActBeaconAddOwn.class, shadowOf(manager).getNextStartedActivity()).setup();
		ListView scanned = screen.get().findViewById(R.id.LVscanBeaconList);
		screen.get().findViewById(R.id.BtnScan).performClick();
		found("mx0003", "00:11:22:33:44:03");
		screen.pause().stop();
		// Reported after stop, this device is not listed.
		found("mx0009", "00:11:22:33:44:09");
		assertEquals(1, scanned.getAdapter().getCount());

		// After a restart, a new scan lists mx0003 again as a single row.
		screen.restart().resume();
		screen.get().findViewById(R.id.BtnScan).performClick();
		found("mx0003", "00:11:22:33:44:03");
		assertEquals(1, scanned.getAdapter().getCount());
		assertEquals("mx0003", text(row(scanned, 0), R.id.TVBeaconID));
	}

	@Test
	public void withoutBluetoothThereIsNoScanButton() {
		// With no Bluetooth support, the add screen toasts and hides its scan button.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		ActBeaconAddOwn add = addOwn(open("demo01", "pass01"));
		assertEquals("Device doesn't support bluetooth", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, add.findViewById(R.id.BtnScan).getVisibility());
	}

	@Test
	public void addingAnOwnBeaconNeedsBothFieldsAndTheRightPassword() {
		ActBeaconAddOwn add = addOwn(open("demo01", "pass01"));
		// An empty password is refused with str_emptywarning before anything is sent.
		tryAdding(add, "mx0003", "");
		assertEquals(add.getString(R.string.str_emptywarning), ShadowToast.getTextOfLatestToast());
		// A wrong password gives -16 and an unknown id gives -38; neither opens the settings
		// screen.
		tryAdding(add, "mx0003", "9999");
		Host.waitFor(() -> ErrorCodeHandler.getErrorMessage(-16).equals(ShadowToast.getTextOfLatestToast()));
		tryAdding(add, "mx0404", "0003");
		Host.waitFor(() -> ErrorCodeHandler.getErrorMessage(-38).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(add).getNextStartedActivity());
	}

	@Test
	public void searchesOthersBeaconsAndAddsOneAsAReference() {
		ActBeaconManager manager = open("demo01", "pass01");
		manager.findViewById(R.id.IBaddRefBeacon).performClick();
		ActBeaconAddRef add = (ActBeaconAddRef) Host.next(manager);
		// An empty search is refused with str_emptywarning.
		add.findViewById(R.id.BtnSearchBeaconRef).performClick();
		assertEquals(add.getString(R.string.str_emptywarning), ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.ETbeaconName)).setText("gar");
		// The text "gar" finds the other user's Garage.
		add.findViewById(R.id.BtnSearchBeaconRef).performClick();
		ListView found = add.findViewById(R.id.LVbeaconRefList);
		Host.waitFor(() -> found.getAdapter().getCount() == 1);
		assertEquals("Garage", text(row(found, 0), R.id.TVBeaconID));
		assertEquals("mx0004", text(row(found, 0), R.id.TVBeaconMacAddr));

		// Tapping a result opens a view in beacon mode 1 that carries the beacon's brief.
		found.performItemClick(null, 0, 0);
		Intent view = shadowOf(add).getNextStartedActivity();
		assertEquals(1, view.getIntExtra("WHICH_BEACON_MODE", -1));
		BriefBeaconInfo garage = view.getParcelableExtra("PARCELABLE_BEACON_BRIEF");
		assertEquals(51.5155, garage.getLatitude(), 0);

		// Context item 0 on row 0 adds Garage as a reference; the success message is code 0, and
		// the cache gains Garage at the end.
		add.onContextItemSelected(menuItem(0, 0));
		Host.waitFor(() -> ErrorCodeHandler.getSuccessMessage(0).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("FrontDoor", "Office", "Garage"), cachedNicknames());
		ListView list = shown(Host.start(ActBeaconManager.class, new Intent())).findViewById(R.id.LVbeaconList);
		// Garage appears third with the reference icon.
		assertEquals(R.drawable.beacon_small_ref_icon, icon(row(list, 2), R.id.IVBeaconState));

		// Adding the same reference again is refused with code -42.
		add.onContextItemSelected(menuItem(0, 0));
		Host.waitFor(() -> ErrorCodeHandler.getErrorMessage(-42).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Logs in, opens the beacon list from the tracker list's beacon button, and waits for the list. */
	private static ActBeaconManager open(String user, String password) {
		// Logs in and takes the tracker list tab.
		ActTrackerManage trackers = (ActTrackerManage) Host.currentTab(Host.logIn(user, password));
		ListView list = trackers.findViewById(R.id.listViewTrackers);
		// The beacon button is pressed only after the tracker list has loaded.
		Host.waitFor(() -> list.getAdapter() != null);
		trackers.findViewById(R.id.ImgBtnBeacon).performClick();
		return shown((ActBeaconManager) Host.next(trackers));
	}

	private static ActBeaconAddOwn addOwn(ActBeaconManager manager) {
		manager.findViewById(R.id.IBaddOwnerBeacon).performClick();
		return (ActBeaconAddOwn) Host.next(manager);
	}

	/**
	 * Fills the ID and password fields, then presses add.
	 */
	private static void tryAdding(ActBeaconAddOwn add, String id, String password) {
		((EditText) add.findViewById(R.id.ETbeaconID)).setText(id);
		((EditText) add.findViewById(R.id.ETpassword)).setText(password);
		add.findViewById(R.id.ImgBtnAddBeacon).performClick();
	}

	/**
	 * Waits until the reply has set the list's adapter.
	 */
	private static ActBeaconManager shown(ActBeaconManager manager) {
		ListView list = manager.findViewById(R.id.LVbeaconList);
		Host.waitFor(() -> list.getAdapter() != null);
		return manager;
	}

	/**
	 * The views here are inflated with their activity as context, so the cast returns that
	 * activity.
	 */
	private static Activity activity(View view) {
		return (Activity) view.getContext();
	}

	/** Taps a row of the beacon settings and confirms the text in its edit dialog. */
	private static void edit(ListView rows, int position, String text) {
		// Tapping the row opens its edit dialog; after confirming, the looper is idled so posted
		// work runs.
		rows.performItemClick(null, position, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editTextContent)).setText(text);
		dialog.findViewById(R.id.btnConfirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Texts of the rows' content views, in position order.
	 */
	private static List<String> contents(ListView rows) {
		List<String> contents = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			contents.add(text(row(rows, i), R.id.TV_CONTENT));
		}
		return contents;
	}

	private static List<String> cachedNicknames() {
		// Reads the cached reply for the logged-in user and parses its bytes as a brief list.
		VolleyHttpRsp cached = (VolleyHttpRsp) DataCacheFactory.getBeaconBriefCache()
				.get(PrefsUtil.readPrefs("PREF_LOING_USER_NANE"));
		List<String> nicknames = new ArrayList<String>();
		for (BriefBeaconInfo beacon : new Gson().fromJson(new String(cached.getRspData()), RspBriefBeaconInfo.class).bi) {
			nicknames.add(beacon.nickname);
		}
		return nicknames;
	}

	/** Bluetooth discovery reports a device. */
	private static void found(String name, String address) {
		// The device is looked up by address and then named through its shadow.
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		// Idling delivers the broadcast to the registered receiver.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds a fresh view for the position with no recycled view, so it shows the adapter's
	 * current data.
	 */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * The resource id the row's drawable was created from.
	 */
	static int icon(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** A context-menu item chosen on a list row. */
	static MenuItem menuItem(int id, int position) {
		// Only the position is filled in; the overridden getMenuInfo returns this info, where
		// screens read the row.
		ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, 0);
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
	}
}
