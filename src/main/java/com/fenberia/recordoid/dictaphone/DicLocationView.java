/*
 * Shows one recording's location as a marker on a map. onCreate reads latitude and longitude from
 * the launching intent's extras and closes the activity if either equals its default value.
 * Otherwise it converts the degrees to the integer microdegrees that GeoPoint takes, adds a single
 * overlay item, and centers and zooms the map on it.
 */
package com.fenberia.recordoid.dictaphone;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;

public class DicLocationView extends MapActivity {
	
	List<Overlay> mMapOverlays;
	Drawable mDrawable;
	DicItemizedOverlay mItemizedOverlay;
	private final String TAG = "DicLocationView";
	
	private MapView mMapView;
	private double mLatitude;
	private double mLongitude;
	
	
	@Override
	protected void onDestroy() {
       	if (DicDebug.WORNING) Log.w(TAG, "@@onDestroy");
		super.onDestroy();

	}
	

	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
    }
	
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        	setContentView(R.layout.location_view);
        	
        	if (DicDebug.WORNING) Log.w(TAG, "@@onCreate");
        
        
        mMapView = (MapView) findViewById(R.id.MapViewId); 
        mMapView.setBuiltInZoomControls(true);
        
        // The defaults mark a missing coordinate
        Intent posIntent = this.getIntent();
        // Reads each value with RecordingList's default as the fallback, so an absent extra gives
        // exactly that default and fails the check below.
        this.mLatitude = posIntent.getDoubleExtra(DicConst.INTENT_ACTION_LOCATION_LATITUDE, RecordingList.LATITUDE_DEFAULT);
        this.mLongitude = posIntent.getDoubleExtra(DicConst.INTENT_ACTION_LOCATION_LONGITUDE, RecordingList.LONGITUDE_DEFAULT);
        
    	if (DicDebug.WORNING) Log.w(TAG, "@@onCreate mLatitude: " + this.mLatitude + " mLongitude: " + this.mLongitude);

        // Either coordinate at its default ends the activity before any overlay is built, so the
        // overlay fields stay null in that case.
        if ((this.mLatitude == RecordingList.LATITUDE_DEFAULT) || (this.mLongitude == RecordingList.LONGITUDE_DEFAULT)) {
        	this.finish();
        	return;
        }
       
        mMapOverlays = mMapView.getOverlays();
        mDrawable = this.getResources().getDrawable(R.drawable.location_mark);
        mItemizedOverlay = new DicItemizedOverlay(mDrawable);
        
        // Scaling by 1E6 and truncating with intValue gives microdegrees, e.g. 12.5 becomes
        // 12500000; any fraction left after scaling is dropped toward zero.
        Double lat = this.mLatitude * 1E6;
        Double lng = this.mLongitude * 1E6;
        GeoPoint point = new GeoPoint(lat.intValue(), lng.intValue());
        OverlayItem overlayitem = new OverlayItem(point, "", "");
        mItemizedOverlay.addOverlay(overlayitem);
        mMapOverlays.add(mItemizedOverlay);
        MapController mc = mMapView.getController();
        mc.setCenter(point);
        mc.setZoom(DicConst.MAP_ZOOM_LEVEL);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
       	if (DicDebug.WORNING) Log.w(TAG, "@@onConfigurationChanged");
    }

    /**
     * MapActivity requires this; returning false reports that no route is drawn on the map.
     */
    protected boolean isRouteDisplayed() {
       	if (DicDebug.WORNING) Log.w(TAG, "@@isRouteDisplayed");
    	
    	return false;
    }
    

}
