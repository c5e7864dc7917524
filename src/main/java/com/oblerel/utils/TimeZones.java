/*
 * Loads place names with latitude and longitude from the first sheet of a spreadsheet bundled as a
 * raw resource, and keeps them in memory as a list of maps. readTimeZoneFromExcelWorkbook opens
 * the stream through getInputStreamByLanguage, reads every row and hands each complete row to
 * addCountry, which appends one map with the keys Name, Lat and Lng. getTimeZoneData returns that
 * same list, so it is empty until a read has run, and each further read appends the rows again.
 */
package com.oblerel.utils;

import android.content.Context;
import android.widget.Toast;

import com.oblerel.mobiletrackerclient.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

public class TimeZones {

    //全部城市經緯度資料
    private ArrayList<HashMap<String, String>> mTimeZoneList = new ArrayList<>();

    /**
     * Supplies both the resources for the raw file and the context for the error toasts.
     */
    private Context mContext;

    public TimeZones(Context context) {
        mContext = context;
    }

    public void addCountry(String countryName, String Lat, String Lng) {
        HashMap<String, String> item = new HashMap<String, String>();
        item.put("Name", countryName);
        item.put("Lat", Lat);
        item.put("Lng", Lng);

        mTimeZoneList.add(item);
    }


    public InputStream getInputStreamByLanguage() {
        return mContext.getResources().openRawResource(R.raw.timezone);
    }

    /**
     * A row is kept only if every column of the sheet has text in that row; for example, with four
     * columns, a row whose fourth cell is blank is dropped even though only the first three cells
     * are stored.
     */
    public void readTimeZoneFromExcelWorkbook() {
        Context context = mContext;
        InputStream myRawResource = getInputStreamByLanguage();

        if (myRawResource == null) {
            Toast.makeText(context, "XML file not found", Toast.LENGTH_LONG).show();
        } else {
            try {
                WorkbookSettings workbookSettings = new WorkbookSettings();
                // Tells jxl which character set to use when decoding string data in the workbook.
                workbookSettings.setEncoding("Cp1252");
                Workbook myWorkbook = Workbook.getWorkbook(myRawResource, workbookSettings);
                Sheet mySheet = myWorkbook.getSheet(0);
                int NumberOfRows = mySheet.getRows();
                for (int rowNum = 0; rowNum < NumberOfRows; rowNum++) {
                    boolean recordSuccess = true;
                    int NumberOfColumn = mySheet.getColumns();
                    String[] data = new String[NumberOfColumn];
                    for (int colNum = 0; colNum < NumberOfColumn; colNum++) {
                        data[colNum] =
                                mySheet.getCell(colNum, rowNum).getContents();
                        if (data[colNum].length() == 0)
                            recordSuccess = false;
                    }
                    if (recordSuccess) {
                        //將國家時區資料加入Array
                        addCountry(data[0], data[1], data[2]);
                    }
                }
                myWorkbook.close();
            } catch (BiffException e) {
                Toast.makeText(context, "Error Reading xml file: "
                        + "BiffException", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            } catch (IOException e) {
                Toast.makeText(context, "Error Reading xml file: " + "IOException",
                        Toast.LENGTH_LONG).show();
                e.printStackTrace();
            } finally {
                try {
                    myRawResource.close();
                } catch (IOException e) {
                }
            }
        }

    }

    public ArrayList<HashMap<String, String>> getTimeZoneData() {
        return this.mTimeZoneList;
    }
}
