package com.beltelio.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

/**
 * The device's last known location, the newest of its providers' fixes. Each fix found is kept in
 * the default prefs "latitude" and "longitude", which the lists fall back on when there is none.
 */
public class GetLatLong {

	Context context;

	public GetLatLong(Context context) {
		this.context = context;
	}

	/** The newest last known fix, or null without location permission or any fix. */
	public Location getLocation() {
		// Either permission is enough. getLastKnownLocation needs one of them and throws
		// SecurityException without.
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return null;
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		// Only enabled providers are asked. One without a fix returns null and is skipped.
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			// The newest fix by time wins, not the most accurate: a coarse fix one second newer
			// beats a fine one.
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		// The prefs are only overwritten with a fix; with none they keep the last one.
		if (best != null) {
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putString("latitude", String.valueOf(best.getLatitude()))
					.putString("longitude", String.valueOf(best.getLongitude())).apply();
		}
		return best;
	}
}
