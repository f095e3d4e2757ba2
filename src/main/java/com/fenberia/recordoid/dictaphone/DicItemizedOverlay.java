/*
 * Keeps map markers in a list and serves them to the ItemizedOverlay base through size and
 * createItem. Each addOverlay appends an item and then calls populate, which makes the base read
 * both methods again.
 */
package com.fenberia.recordoid.dictaphone;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * The markers of DicLocationView, each drawn with the marker drawable given here.
 */
public class DicItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

	public DicItemizedOverlay(Drawable defaultMarker) {
		// boundCenterBottom sets the drawable's bounds so that the bottom centre of the image sits
		// on each item's point.
		super(boundCenterBottom(defaultMarker));
	}

	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}
}
