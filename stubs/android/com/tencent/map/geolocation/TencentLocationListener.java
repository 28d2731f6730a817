/* Stand-in for the com.tencent.map.geolocation library (not served here): receives the result of
 * a TencentLocationManager request on the looper the request named. */
package com.tencent.map.geolocation;

public interface TencentLocationListener {
    /** error 0 means a location is given; otherwise location is null and reason says why. */
    void onLocationChanged(TencentLocation location, int error, String reason);

    /** Provider status changes (the stand-in reports none). */
    void onStatusUpdate(String name, int status, String desc);
}
