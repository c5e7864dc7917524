/*
 * Turns a NewGeoFenceRange into the ordered rows of a geofence settings list. The rows are a name
 * section, two alert-type rows derived from bits of alertType, a report row whose label depends on
 * the active period, and a period section with start and end times. Title rows use the
 * four-argument SettingItem and value rows the six-argument one, all tagged with enum ordinals.
 * The three period rows are created on every call, and setHidden(false) is applied to them only
 * when the report window is custom.
 */
package com.oblerel.activity.tab.geofence;

import android.content.res.Resources;

import com.oblerel.activity.tab.basic.SettingItem;
import com.oblerel.data.tracker.NewGeoFenceRange;
import com.oblerel.mobiletrackerclient.MobileTrackerClient;
import com.oblerel.mobiletrackerclient.R;
import com.oblerel.utils.TimeUtil;

import java.util.ArrayList;

public class GeoFenceSettingItemsFactory {

    /**
     * Sections and items reach SettingItem as ordinals, so reordering either enum changes the
     * integers that every consumer of these rows sees.
     */
    public enum FenceSettingSection {SECTION_NONE,PERIOD,ALERT_TYPE};
    public enum FenceSettingItem {TAG_NONE,FENCE_NAME,FENCE_REPORT,ALERT_TYPE_EXITING,ALERT_TYPE_EXTERING,
    REPORT_PERIOD_START,REPORT_PERIOD_END};
    /**
     * Read once at class initialisation, so the MobileTrackerClient instance must exist before
     * this factory is first used.
     */
    private static Resources res = MobileTrackerClient.getInstance().getResources();

    public static final ArrayList<SettingItem> getSettingItemList(NewGeoFenceRange newFence) {
        ArrayList<SettingItem> items = new ArrayList<SettingItem>();
        items.add(new SettingItem(FenceSettingSection.SECTION_NONE.ordinal(), FenceSettingItem.TAG_NONE.ordinal(),
                res.getString(R.string.str_range_name), false));
        items.add(new SettingItem(FenceSettingSection.SECTION_NONE.ordinal(), FenceSettingItem.FENCE_NAME.ordinal(),
                    newFence.getName(), "", false, false));

        items.add(new SettingItem(FenceSettingSection.SECTION_NONE.ordinal(), FenceSettingItem.TAG_NONE.ordinal(),
                res.getString(R.string.str_geofence_alert_type), false));
        // Each alert row carries a string flag: bit 0x1 gives "1" for the exiting row and bit 0x2
        // gives "2" for the entering row, otherwise "0". For alertType 3 the rows read "1" and
        // "2"; for alertType 2 they read "0" and "2".
        int type = 0;
        if((newFence.alertType & 0x1) != 0) {
            type = 1;
        }
        items.add(new SettingItem(FenceSettingSection.ALERT_TYPE.ordinal(), FenceSettingItem.ALERT_TYPE_EXITING.ordinal(),
                res.getString(R.string.str_geofence_outside),
                String.valueOf(type),
                false, false));
        type = 0;
        if((newFence.alertType & 0x2) != 0) {
            type = 2;
        }
        items.add(new SettingItem(FenceSettingSection.ALERT_TYPE.ordinal(), FenceSettingItem.ALERT_TYPE_EXTERING.ordinal(),
                res.getString(R.string.str_geofence_inside),
                String.valueOf(type),
                false, false));
        items.add(new SettingItem(FenceSettingSection.SECTION_NONE.ordinal(), FenceSettingItem.TAG_NONE.ordinal(),
                MobileTrackerClient.getInstance().getString(R.string.str_report), false));
        int reportTag = FenceSettingItem.FENCE_REPORT.ordinal();
        boolean isEnable = newFence.activePeriod.isEnabled;
        int hiddenType = FenceSettingItem.REPORT_PERIOD_START.ordinal();
        String moreType = res.getString(R.string.str_period);
        boolean isReportPeriod = false;
        // There are three report states. Disabled shows the always-off label, enabled with on 0
        // and off 24 shows always-on, and any other enabled window shows the period label and
        // marks the period rows for display. The row's value is "true" or "false" from isEnabled.
        if(!isEnable){
            items.add(new SettingItem(FenceSettingSection.SECTION_NONE.ordinal(), reportTag,
                    res.getString(R.string.str_alwaysoff),
                    String.valueOf(isEnable)
                    , false,false));
        } else if(newFence.activePeriod.on == 0 && newFence.activePeriod.off == 24){
            items.add(new SettingItem(FenceSettingSection.SECTION_NONE.ordinal(), reportTag,
                    MobileTrackerClient.getInstance().getString(R.string.str_alwayson),
                    String.valueOf(isEnable)
                    , false,false));
        }else{
            items.add(new SettingItem(FenceSettingSection.SECTION_NONE.ordinal(), reportTag,
                    moreType,String.valueOf(isEnable)
                    , false,false));
            isReportPeriod = true;
        }

        int on = newFence.activePeriod.on;
        int off = newFence.activePeriod.off;

        SettingItem periodTitle =new SettingItem(FenceSettingSection.PERIOD.ordinal(),FenceSettingItem.TAG_NONE.ordinal(),
                MobileTrackerClient.getInstance().getString(R.string.str_period),true);
        items.add(periodTitle);

        // The post-increment tags this row REPORT_PERIOD_START (ordinal 5) and leaves hiddenType
        // at 6, REPORT_PERIOD_END, for the next row. This holds only while END directly follows
        // START in the enum.
        SettingItem startTimeItem =new SettingItem(FenceSettingSection.PERIOD.ordinal(), hiddenType++,
                res.getString(R.string.str_starttime),
                TimeUtil.getTimeFormat(on),
                false, true);
        items.add(startTimeItem);

        SettingItem endTimeItem =new SettingItem(FenceSettingSection.PERIOD.ordinal(), hiddenType,
                res.getString(R.string.str_endtime),
                TimeUtil.getTimeFormat(off),
                false, true);
        items.add(endTimeItem);

        // Only a custom window, such as on 8 and off 18, reaches this; always-on and always-off
        // leave the three period rows as constructed.
        if(isReportPeriod){
            periodTitle.setHidden(false);
            startTimeItem.setHidden(false);
            endTimeItem.setHidden(false);
        }
        return items;
    }


}
