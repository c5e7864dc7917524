/*
 * Loads a country list from a bundled Excel workbook chosen by the device locale and keeps it in
 * two forms: name/code maps for list display and a code-to-name lookup. Callers construct it with
 * a Context and must call readCountryCodesFromExcelWorkbook before getCountryData or
 * getCountrybyCode, which otherwise give an empty list or null. Each read appends again, so
 * reading twice duplicates every list entry.
 */
package com.oblerel.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.oblerel.mobiletrackerclient.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

public class CountryCodes {

	private ArrayList<HashMap<String, String>> mCountryCodeList = new ArrayList<HashMap<String, String>>();
	/**
	 * If two rows share a code, the later name overwrites the earlier one here while the list
	 * keeps both.
	 */
	private HashMap<String, String> mCountryByCode = new HashMap<String, String>();
	private Context mContext = null;

	
	public CountryCodes(Context context) { 
		mContext = context;
	}

	public void addCountry(String countryName,String ISO_code,String countryCode) {
	   HashMap<String, String> item = new HashMap<String, String>();
	   item.put("item", countryName);
	   item.put("content", countryCode);
	   mCountryCodeList.add(item);
	   mCountryByCode.put(countryCode, countryName);
	}

	public String getLocaleLanguage(){
		Locale l = Locale.getDefault();
		// Produces language and region joined by a dash, for example "en-US". With no region it
		// ends in a dash, as in "zh-".
		String result = String.format("%s-%s",  l.getLanguage(), l.getCountry());
		Log.d("CountryCodes", result);
		return result;
	}
	
	public InputStream getInputStreamByLanguage(){
		InputStream myRawResource = null;
		Context context = mContext;
		
		// The -1 limit keeps the trailing empty field, so "zh-" still splits into two parts and
		// index 1 exists.
		String lanCountry[] = getLocaleLanguage().split("-", -1);
		// Only Chinese looks at the country. CN picks the simplified-Chinese sheet, and TW, any
		// other region or none picks cht. Every other language falls back to English.
		if(lanCountry[0].compareTo("en") == 0)
			myRawResource = context.getResources().openRawResource(R.raw.countrycode_en);
		else if(lanCountry[0].compareTo("zh") == 0){
			if(lanCountry[1].compareTo("TW") == 0)
				myRawResource = context.getResources().openRawResource(R.raw.countrycode_cht);
			else if(lanCountry[1].compareTo("CN") == 0)
				myRawResource = context.getResources().openRawResource(R.raw.countrycode_chs);
			else
				myRawResource = context.getResources().openRawResource(R.raw.countrycode_cht);
		}
		else
			myRawResource = context.getResources().openRawResource(R.raw.countrycode_en);
		
		return myRawResource;
	}
	
	
	public void readCountryCodesFromExcelWorkbook() { 
	   Context context = mContext;

	   InputStream myRawResource = getInputStreamByLanguage();

	   if (myRawResource == null) 
	      Toast.makeText(context, "XML file not found", Toast.LENGTH_LONG).show();
	   else { 
	      try { 
	         WorkbookSettings ws = new WorkbookSettings();
	         // Sets the character encoding jxl uses for the workbook's strings.
	         ws.setEncoding("Cp1252");
	         Workbook wb = Workbook.getWorkbook(myRawResource, ws);
	         Sheet sheet = wb.getSheet(0); // read only the first worksheet in the workbook; 
	         int row,col;
	         int rows = sheet.getRows();
	         // Row 0 is skipped as a header. Each later row is added only when every column is
	         // non-empty, with columns 0, 1 and 2 passed as name, ISO code and code.
	         for (row=1; row<rows; row++) {
	            int columns = sheet.getColumns();
	            String cells[] = new String[columns];
	            boolean nonEmpty = true;
	            for (col=0; col<columns; col++) {  
	               cells[col] = sheet.getCell(col, row).getContents(); 
	               if (cells[col].length() == 0) nonEmpty = false;
	            }

	            if (nonEmpty)  // only if all columns had text...
	               addCountry(cells[0],cells[1],cells[2]);
	         }
	         wb.close();
	      } catch (BiffException e) {
	         Toast.makeText(context, "Error Reading xml file: BiffException", Toast.LENGTH_LONG).show();
	         e.printStackTrace();
	      } catch (IOException ex) { 
	         Toast.makeText(context, "Error Reading xml file: IOException", Toast.LENGTH_LONG).show();
	         ex.printStackTrace(); 
	      } finally {
	         try {
	            // The stream is closed on every path, including parse failures. A close error is
	            // ignored.
	            myRawResource.close();
	         } catch (IOException e) {
	         }
	      }
	   } 
	}

	public ArrayList<HashMap<String, String>> getCountryData() { 
	   return mCountryCodeList; 
	}

	public String getCountrybyCode(String code){
		return mCountryByCode.get(code);
	}

}
