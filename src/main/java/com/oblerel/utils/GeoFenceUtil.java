/*
 * Planar geometry helpers for geofence polygons given as LatLng lists, treating latitude and
 * longitude as plain x/y values. They rotate a polygon about a point, take its bounding-box
 * corners and vertex mean, round coordinates, and test convexity and self-intersection. Several
 * methods ignore or remove the list's last point, and three of them change the caller's list in
 * place.
 */
package com.oblerel.utils;

import com.google.android.gms.maps.model.LatLng;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class GeoFenceUtil {

	private static final String TAG = "GeoFenceUtil";
	/**
	 * Rotates each point about centerPt by angle degrees, overwriting the list and returning it
	 * cast to ArrayList. Example: center (0,0), point (1,0), angle 90 gives r=1, theta=0,
	 * newtheta=π/2, so the point moves to about (0,1).
	 */
	public static ArrayList<LatLng> rotateThePolygone(int angle,LatLng centerPt,List<LatLng> PolygonPtList)
	{
		double newx=0,newy=0,r;
		double theta,newtheta;
		//convert to radians
		double radianAngle= angle * (Math.PI / 180);
		//rotate each point 
		for(int i=0;i<PolygonPtList.size();i++)
		{
			//get radius and current theta with respect to center point
			r=Math.sqrt(Math.pow(PolygonPtList.get(i).latitude-centerPt.latitude, 2)+Math.pow(PolygonPtList.get(i).longitude-centerPt.longitude, 2));
			theta= Math.atan2(PolygonPtList.get(i).longitude-centerPt.longitude, PolygonPtList.get(i).latitude-centerPt.latitude);
			newtheta=radianAngle+theta;
			//find new position
			newx= centerPt.latitude+(r*Math.cos(newtheta));
			newy= centerPt.longitude+(r*Math.sin(newtheta));
			PolygonPtList.set(i, new LatLng(newx, newy));
		}
		return  (ArrayList<LatLng>) PolygonPtList;
	}
	/**
	 * Northwest corner: highest latitude with lowest longitude; the last point is skipped, and one
	 * or no points throws NoSuchElementException.
	 */
	public static LatLng getLUptFromPolygon(List<LatLng> polygonPts){
		ArrayList<Double> polygonPtLats = new ArrayList<Double>();
		ArrayList<Double> polygonPtLngs = new ArrayList<Double>();
		for(int i=0;i<(polygonPts.size()-1);i++){
			polygonPtLats.add(polygonPts.get(i).latitude);
			polygonPtLngs.add(polygonPts.get(i).longitude);
		}
		return new LatLng(Collections.max(polygonPtLats),Collections.min(polygonPtLngs));
	}
	/**
	 * Southeast corner: lowest latitude with highest longitude, over the same points.
	 */
	public static LatLng getRDptFromPolygon(List<LatLng> polygonPts){
		ArrayList<Double> polygonPtLats = new ArrayList<Double>();
		ArrayList<Double> polygonPtLngs = new ArrayList<Double>();
		for(int i=0;i<(polygonPts.size()-1);i++){
			polygonPtLats.add(polygonPts.get(i).latitude);
			polygonPtLngs.add(polygonPts.get(i).longitude);
		}
		Double lat = Collections.min(polygonPtLats);
		Double lng = Collections.max(polygonPtLngs);
		return new LatLng(lat, lng);
	}
	/**
	 * Plain mean of all vertices, last included; an empty list gives NaN from 0.0/0.
	 */
	public static LatLng getPolygonCenter(List<LatLng> polygonPts){
		double[] centroid = { 0.0, 0.0 };
		for (int i = 0; i < polygonPts.size(); i++) {
			centroid[0] += polygonPts.get(i).latitude;
			centroid[1] += polygonPts.get(i).longitude;
		}
		int totalPoints = polygonPts.size();
		centroid[0] = centroid[0]/totalPoints;
		centroid[1] = centroid[1]/totalPoints;
		return  new LatLng(centroid[0], centroid[1]);
	}
	
	/**
	 * Rounds half-even to at most six fraction digits, so 25.0339639 becomes 25.033964.
	 */
	public static Double reduceLatLngDigit(double latLng) {
		// fixed locale so the formatted text can be parsed back by Double.valueOf
		NumberFormat nf = NumberFormat.getInstance(Locale.US);
		nf.setMaximumFractionDigits(6);
		return Double.valueOf(nf.format(latLng));
	}
	
	//Check convex
	public static boolean isConvex(List<LatLng> polygonPtList)
    {
      if (polygonPtList.size() < 3)
          return true;
      // Removes the caller's final point; the loop then closes the ring by wrapping indices modulo
      // n.
      polygonPtList.remove(polygonPtList.size()-1);
      boolean sign = false;
      int n = polygonPtList.size();

      for (int i = 0; i < n; i++)
      {
          double dx1 = polygonPtList.get((i + 2)%n).longitude - polygonPtList.get((i + 1)%n).longitude;
          double dy1 = polygonPtList.get((i + 2)%n).latitude - polygonPtList.get((i + 1)%n).latitude;
          double dx2 = polygonPtList.get(i).longitude - polygonPtList.get((i + 1)%n).longitude;
          double dy2 = polygonPtList.get(i).latitude - polygonPtList.get((i + 1)%n).latitude;
          // Z component of the cross product at vertex i+1; every vertex must share the first
          // sign, and zero counts as non-positive.
          double zcrossproduct = dx1*dy2 - dy1*dx2;

          if (i == 0)
              sign = zcrossproduct > 0;
          else if (sign != (zcrossproduct > 0))
              return false;
      }

      return true;
    }
	
	public static final String markExistGeofence(String num) {

		// Appends one star only when missing: "3" becomes "3*" and "3*" stays; an empty string
		// throws.
		if (!num.substring(num.length() - 1).equalsIgnoreCase("*"))
		{
			num = new StringBuffer().append(num).append("*").toString();
		}
		return num;
	}
	
	private static final boolean isIntersect(double[] x, double[] y, int i1, int i2)
    {
      // Edge k joins vertex k-1 to vertex k, with edge 0 wrapping from the last vertex.
      int s1 = (i1 > 0) ? (i1 - 1) : (x.length - 1);
      int s2 = (i2 > 0) ? (i2 - 1) : (x.length - 1);
      return (isCounterClockWise(x[s1], y[s1], x[i1], y[i1], x[s2], y[s2]) != isCounterClockWise(x[s1], y[s1], x[i1], y[i1], x[i2], y[i2])) &&
          (isCounterClockWise(x[s2], y[s2], x[i2], y[i2], x[s1], y[s1]) != isCounterClockWise(x[s2], y[s2], x[i2], y[i2], x[i1], y[i1]));
    }

    private static final boolean isCounterClockWise(double p1x, double p1y, double p2x, double p2y, double p3x, double p3y)
    {
        double dx1 = p2x - p1x;
        double dy1 = p2y - p1y;
        double dx2 = p3x - p2x;
        double dy2 = p3y - p2y;

        // True when p1-p2-p3 turns left, with x east and y north, that is, when the cross product
        // is positive.
        return dy1 * dx2 < dy2 * dx1;
    }
	//Check complex
    public static boolean isComplexPolygon(List<LatLng> polygonPtList) {
    	polygonPtList.remove(polygonPtList.size()-1);
        int length = polygonPtList.size();
        double[] x= new double[length];
        double[] y=new double[length];
        for (int idx=0; idx< polygonPtList.size();idx++){
        	x[idx] = polygonPtList.get(idx).longitude;
        	y[idx] = polygonPtList.get(idx).latitude;
        }
        
        // Edges are compared only when at least two apart, skipping neighbours that share a
        // vertex. This loop excludes the last edge, which touches edge 0. With four vertices it
        // checks edges 0 and 2 here and edges 1 and 3 below.
        for (int i = 0; i < polygonPtList.size() - 2; i++)
        {
          for (int j = i + 2; j < polygonPtList.size() - 1; j++)
          {
        	   if (isIntersect(x, y, i, j))
        	 			return true;
        		}
        	}
        
        for (int i = 1; i < polygonPtList.size()-1; i++)
        {
          for (int j = i + 2; j < x.length; j++)
          {
        	  if (isIntersect(x, y, i, j))
            		return true;
        	}
        	}
             return false;
    }
}
