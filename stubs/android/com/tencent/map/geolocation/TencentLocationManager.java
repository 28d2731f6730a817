/* Stand-in for the com.tencent.map.geolocation library (not served here): location is a device
 * service and is not rebuilt. A request answers with the platform's last known location
 * (android.location.LocationManager: GPS if allowed, network and passive providers; the newest
 * wins) and, unless the request level is 0, the address parts from android.location.Geocoder
 * (left empty when the geocoder fails). The answer is worked out off the main thread and given
 * to the listener on the looper the request named (the main looper if none), once; a listener
 * removed with removeUpdates before then hears nothing. With no location the listener gets a
 * non-zero error and a reason. Foreground location (a notification kept while locating) and the
 * coordinate type are accepted and ignored: the coordinates are the platform's own. */
package com.tencent.map.geolocation;

import android.app.Notification;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class TencentLocationManager {
    private static final String TAG = "TencentLocationManager";
    /** Error codes given to onLocationChanged. */
    private static final int ERROR_OK = 0;
    private static final int ERROR_NO_LOCATION = 1;
    private static final int ERROR_NO_PERMISSION = 2;
    private static final int ERROR_NO_SERVICE = 4;

    private static TencentLocationManager instance;

    private final Context context;
    private final Set<TencentLocationListener> pending =
            Collections.synchronizedSet(Collections.newSetFromMap(
                    new IdentityHashMap<TencentLocationListener, Boolean>()));
    private int coordinateType;

    private TencentLocationManager(Context context) {
        this.context = context;
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // One per application: a test's fresh application gets its own.
        if (instance == null || instance.context != app) {
            instance = new TencentLocationManager(app);
        }
        return instance;
    }

    /** Accepted and ignored: no foreground service is kept for a single answer. */
    public void enableForegroundLocation(int notificationId, Notification notification) {
    }

    /** Accepted and ignored (see above). */
    public void disableForegroundLocation(boolean removeNotification) {
    }

    /** Accepted and kept; the coordinates are not converted. */
    public void setCoordinateType(int coordinateType) {
        this.coordinateType = coordinateType;
    }

    /**
     * Starts one location answer. Returns 0 when started, non-zero (and never calls back) when
     * the request or the listener is missing.
     */
    public int requestSingleFreshLocation(final TencentLocationRequest request,
                                          final TencentLocationListener listener, Looper looper) {
        if (request == null || listener == null) {
            return 1;
        }
        final Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        pending.add(listener);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Answer answer = locate(request);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pending.remove(listener)) {
                            listener.onLocationChanged(answer.location, answer.error, answer.reason);
                        }
                    }
                });
            }
        }, "TencentLocationManager").start();
        return 0;
    }

    /** Drops the listener's request that has not answered yet. */
    public void removeUpdates(TencentLocationListener listener) {
        if (listener != null) {
            pending.remove(listener);
        }
    }

    private static final class Answer {
        final TencentLocation location;
        final int error;
        final String reason;

        Answer(TencentLocation location, int error, String reason) {
            this.location = location;
            this.error = error;
            this.reason = reason;
        }
    }

    private Answer locate(TencentLocationRequest request) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return new Answer(null, ERROR_NO_SERVICE, "no location service");
        }
        String[] providers = request.isAllowGPS()
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                        LocationManager.PASSIVE_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
        Location best = null;
        boolean denied = false;
        for (String provider : providers) {
            try {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException e) {
                denied = true;
            } catch (IllegalArgumentException e) {
                // provider not present on this device
            }
        }
        if (best == null) {
            return denied
                    ? new Answer(null, ERROR_NO_PERMISSION, "no location permission")
                    : new Answer(null, ERROR_NO_LOCATION, "no last known location");
        }
        Address address = request.getRequestLevel() == 0 ? null
                : geocode(best.getLatitude(), best.getLongitude());
        TencentLocation location;
        if (address == null) {
            location = new TencentLocation(best.getLatitude(), best.getLongitude(),
                    null, null, null, null, null, null, null, null,
                    best.getProvider(), best.getTime());
        } else {
            String city = address.getLocality() != null ? address.getLocality()
                    : address.getSubAdminArea();
            location = new TencentLocation(best.getLatitude(), best.getLongitude(),
                    address.getAdminArea(), city, address.getSubLocality(), null,
                    address.getThoroughfare(), address.getSubThoroughfare(),
                    address.getFeatureName(), addressLine(address),
                    best.getProvider(), best.getTime());
        }
        return new Answer(location, ERROR_OK, "OK");
    }

    private Address geocode(double latitude, double longitude) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> found = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(latitude, longitude, 1);
            return found != null && !found.isEmpty() ? found.get(0) : null;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "geocoder failed", e);
            return null;
        }
    }

    private static String addressLine(Address address) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (address.getAddressLine(i) != null) {
                if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(address.getAddressLine(i));
            }
        }
        return line.toString();
    }
}
