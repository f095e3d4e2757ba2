/* Stand-in for Google's Maps add-on (com.google.android.maps), which no registry serves: only the
 * members that DicLocationView and DicItemizedOverlay use. It draws no map. */
package com.google.android.maps;

public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mMapView.mCenter = point;
	}

	public int setZoom(int zoomLevel) {
		mMapView.mZoomLevel = zoomLevel;
		return zoomLevel;
	}
}
