// Stand-in for the maps module of Google Play services (com.google.android.gms.maps.internal.CreatorImpl,
// which a phone's Play services app hands to play-services-maps at run time; no registry serves it).
// play-services-maps itself is the real, served library: its SupportMapFragment, GoogleMap, Marker,
// CameraUpdateFactory and BitmapDescriptorFactory talk to this module through their delegate
// interfaces. Here the map is a plain list of its markers, one line each ("marker N: LAT, LON");
// tapping a line is a tap on that marker. install() puts the module where play-services-maps keeps
// the module it has loaded, as Play services does on a phone once its availability check passes.
package com.google.android.gms.maps.internal;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzx;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class CreatorImpl {
    private CreatorImpl() {}

    /** The map shown last: its view and its markers (for a tap on a marker). */
    private static LinearLayout mapView;
    private static final List<Object> markers = new ArrayList<>();
    private static zzat markerClickListener;

    /** Makes the module the one play-services-maps uses. */
    public static void install() {
        try {
            Field loaded = zzca.class.getDeclaredField("zzc");
            loaded.setAccessible(true);
            if (loaded.get(null) == null) {
                loaded.set(null, delegate(zzf.class, (name, args) -> {
                    if (name.equals("zze")) {
                        return delegate(ICameraUpdateFactoryDelegate.class, (n, a) -> ObjectWrapper.wrap(a));
                    }
                    if (name.equals("zzj")) {
                        return delegate(com.google.android.gms.internal.maps.zzi.class, (n, a) -> ObjectWrapper.wrap(a));
                    }
                    if (name.equals("zzf")) {
                        return fragment();
                    }
                    return null;
                }));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps marker `index` (from 0) of the map shown last; false when there is no such marker. */
    public static boolean tapMarker(int index) {
        if (index >= markers.size() || markerClickListener == null) {
            return false;
        }
        try {
            markerClickListener.zzb((zzx) markers.get(index));
        } catch (android.os.RemoteException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    private static IMapFragmentDelegate fragment() {
        Object[] map = new Object[1];
        map[0] = map();
        return delegate(IMapFragmentDelegate.class, (name, args) -> {
            switch (name) {
                case "onCreateView": {
                    LayoutInflater inflater = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                    mapView = new LinearLayout(inflater.getContext());
                    mapView.setOrientation(LinearLayout.VERTICAL);
                    markers.clear();
                    return ObjectWrapper.wrap(mapView);
                }
                case "getMap":
                    return map[0];
                case "isReady":
                    return true;
                case "getMapAsync": {
                    zzar callback = (zzar) args[0];
                    new Handler(Looper.getMainLooper()).post(() -> {
                        try {
                            callback.zzb((IGoogleMapDelegate) map[0]);
                        } catch (android.os.RemoteException e) {
                            throw new IllegalStateException(e);
                        }
                    });
                    return null;
                }
                default:
                    return null;
            }
        });
    }

    private static IGoogleMapDelegate map() {
        return delegate(IGoogleMapDelegate.class, (name, args) -> {
            switch (name) {
                case "addMarker":
                    return marker((MarkerOptions) args[0]);
                case "clear":
                    markers.clear();
                    if (mapView != null) {
                        mapView.removeAllViews();
                    }
                    return null;
                case "setOnMarkerClickListener":
                    markerClickListener = (zzat) args[0];
                    return null;
                // Any other map call, such as moving the camera or setting the map type, does
                // nothing and answers the type's empty value; on a real map it takes effect.
                default:
                    return null;
            }
        });
    }

    private static zzx marker(MarkerOptions options) {
        LatLng position = options.getPosition();
        zzx[] self = new zzx[1];
        self[0] = delegate(zzx.class, (name, args) -> {
            if (name.equals("zzi")) {
                return position;
            }
            if (name.equals("zzg")) {
                return System.identityHashCode(self[0]);
            }
            if (name.equals("zzC")) {
                return self[0] == args[0];
            }
            // Any other marker call, such as remove, a new position or a title, does nothing here;
            // a real marker changes on the map.
            return null;
        });
        markers.add(self[0]);
        if (mapView != null) {
            int index = markers.size() - 1;
            TextView line = new TextView(mapView.getContext());
            line.setText(String.format(Locale.US, "marker %d: %.3f, %.3f", index, position.latitude, position.longitude));
            line.setOnClickListener(v -> tapMarker(index));
            mapView.addView(line);
        }
        return self[0];
    }

    private interface Call {
        Object on(String name, Object[] args);
    }

    /** A delegate of the given interface: the call's answer, or the type's empty value. */
    @SuppressWarnings("unchecked")
    private static <T> T delegate(Class<T> type, Call call) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            Object[] a = args == null ? new Object[0] : args;
            switch (method.getName()) {
                case "hashCode":
                    if (a.length == 0) {
                        return System.identityHashCode(proxy);
                    }
                    break;
                case "equals":
                    if (a.length == 1) {
                        return proxy == a[0];
                    }
                    break;
                case "toString":
                    if (a.length == 0) {
                        return type.getSimpleName();
                    }
                    break;
                case "asBinder":
                    return null;
                default:
                    break;
            }
            Object answer = call.on(method.getName(), a);
            return answer != null ? answer : empty(method);
        });
    }

    private static Object empty(Method method) {
        Class<?> r = method.getReturnType();
        if (r == boolean.class) {
            return false;
        }
        if (r == int.class) {
            return 0;
        }
        if (r == float.class) {
            return 0f;
        }
        if (r == double.class) {
            return 0d;
        }
        if (r == long.class) {
            return 0L;
        }
        return null;
    }
}
