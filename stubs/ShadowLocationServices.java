/*
 * Stand-in for Google Play services' fused location provider, which the device has and Robolectric does
 * not: a Robolectric shadow of LocationServices, applied to every run (the start's host included) by
 * src/test/resources/robolectric.properties. Its client answers the one call the app makes,
 * getLastLocation(), with the device's last known fix from Android's own LocationManager (GPS provider),
 * or null where the device has none, as a completed Play services Task; any other call throws.
 */
import android.app.Activity;
import android.location.LocationManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Proxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LocationServices.class)
public class ShadowLocationServices {
    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        LocationManager locationManager = activity.getSystemService(LocationManager.class);
        return (FusedLocationProviderClient) Proxy.newProxyInstance(
                FusedLocationProviderClient.class.getClassLoader(),
                new Class<?>[] {FusedLocationProviderClient.class},
                (proxy, method, args) -> {
                    if (!method.getName().equals("getLastLocation") || args != null) {
                        throw new UnsupportedOperationException(method.getName());
                    }
                    return Tasks.forResult(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
                });
    }
}
