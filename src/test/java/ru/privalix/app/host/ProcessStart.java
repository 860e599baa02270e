package ru.privalix.app.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The phone's process start (registered in robolectric.properties): as Android does when it starts
 * an app's process, the content providers the manifest declares are installed before the
 * Application's onCreate, so a library's initialization provider (the Facebook SDK's) has run when
 * the app uses the library. Robolectric alone installs none of them.
 */
@Implements(Instrumentation.class)
public class ProcessStart extends ShadowInstrumentation {
    @Implementation
    protected void callApplicationOnCreate(Application app) throws Exception {
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
        // A manifest without providers gives null, so it is read as an empty list.
        for (ProviderInfo info : providers == null ? new ProviderInfo[0] : providers) {
            // Each provider needs a public no-argument constructor.
            ContentProvider provider = (ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance();
            ContentProviderController.of(provider).create(info);
        }
        // Direct call to the real Instrumentation method. Calling through the shadow would land
        // here again.
        reflector(InstrumentationReflector.class, realObject).callApplicationOnCreate(app);
    }

    @ForType(Instrumentation.class)
    interface InstrumentationReflector {
        @Direct
        void callApplicationOnCreate(Application app);
    }
}
