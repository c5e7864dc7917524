package com.oblerel.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The crossing check the polygon editor runs on a drawn ring (closed by a repeat of its first point). */
public class GeoFenceUtilTest {

	@Test
	public void crossingIsFoundOnAnySideOfTheRing() {
		// Sides cross mid-ring, across the closing side, and against the last drawn side.
		assertTrue(GeoFenceUtil.isComplexPolygon(ring(0, 0, 1, 1, 1, 0, 0, 1)));
		assertTrue(GeoFenceUtil.isComplexPolygon(ring(0, 0, 0, 1, 1, 0, 1, 1)));
		assertTrue(GeoFenceUtil.isComplexPolygon(ring(0, 0, 0, 2, 2, 2, 2, 1, -1, 1)));
	}

	@Test
	public void simpleShapesPassConcaveOnesToo() {
		assertFalse(GeoFenceUtil.isComplexPolygon(ring(0, 0, 1, 0, 0, 1)));
		assertFalse(GeoFenceUtil.isComplexPolygon(ring(0, 0, 0, 2, 2, 2, 2, 0)));
		// An arrow head: one vertex points inwards.
		assertFalse(GeoFenceUtil.isComplexPolygon(ring(0, 0, 2, 1, 0, 2, 1, 1)));
	}

	/** Vertices as latitude, longitude pairs, closed by a repeat of the first as the map returns them. */
	private static List<LatLng> ring(double... latLngs) {
		List<LatLng> ring = new ArrayList<LatLng>();
		for (int i = 0; i < latLngs.length; i += 2) {
			ring.add(new LatLng(latLngs[i], latLngs[i + 1]));
		}
		ring.add(ring.get(0));
		return ring;
	}
}
