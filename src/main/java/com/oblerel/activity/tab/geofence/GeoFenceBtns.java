/*
 * Groups the map screen's image buttons so handlers can show or hide them together. Every field
 * starts null and must be assigned before setAllHidden runs.
 */
package com.oblerel.activity.tab.geofence;

import android.view.View;
import android.widget.ImageButton;

public class GeoFenceBtns {
	public ImageButton btnEdit=null;
	public ImageButton btnDelete=null;
	public ImageButton btnOk=null;
	public ImageButton btnCancel=null;
	public ImageButton btnZoomIn=null;
	public ImageButton btnZoomOut=null;
	public ImageButton btnRangeType=null;
	public ImageButton btnClockWise=null;
	public ImageButton btnCounterClockWise=null;
	
	/**
	 * INVISIBLE keeps each button's layout space, so the other buttons do not shift when some are
	 * shown again.
	 */
	public void setAllHidden(){
		btnEdit.setVisibility(View.INVISIBLE);
		btnDelete.setVisibility(View.INVISIBLE);
		btnOk.setVisibility(View.INVISIBLE);
		btnCancel.setVisibility(View.INVISIBLE);
		btnZoomIn.setVisibility(View.INVISIBLE);
		btnZoomOut.setVisibility(View.INVISIBLE);
		btnRangeType.setVisibility(View.INVISIBLE);
		btnClockWise.setVisibility(View.INVISIBLE);
		btnCounterClockWise.setVisibility(View.INVISIBLE);		
	}

}
