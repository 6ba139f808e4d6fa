package com.beltelio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import java.lang.reflect.Method;

import com.beltelio.chat.rooster.XmppConnect;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with the Apache HTTP client the app ships: android-all holds a few old
 * org.apache.http classes, so that package comes from the app's classpath, as on a device with the
 * legacy library. Each test is a run of the app's process: the content providers of the manifest
 * start with it, as on a device, and its services and connections end with it.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // org.apache.http is loaded from the app's classpath, not android-all's partial copy, so
        // every class of that client comes from one library.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                .build();
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        // Each test then starts the manifest's providers and stops services and the XMPP
        // connection at its end.
        return AppProcess.class;
    }

    /** Starts the manifest's content providers, which Robolectric leaves unstarted, and ends the process. */
    public static class AppProcess extends DefaultTestLifecycle {
        @Override
        public void beforeTest(Method method) {
            super.beforeTest(method);
            Application app = RuntimeEnvironment.getApplication();
            // as installed on a device: the internet allowed (a normal permission), and no Google
            // Play services whose advertising id the Facebook SDK could bind
            shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET);
            // Binding to the advertising-id action fails, as on a device without Play services.
            shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
            try {
                // Without GET_PROVIDERS the providers array is null and the loop fails.
                for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                        PackageManager.GET_PROVIDERS).providers) {
                    Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class),
                            provider.authority);
                }
            } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
                // A provider named in the manifest that the classpath lacks fails test setup
                // instead of being skipped.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void afterTest(Method method) {
            // The XMPP connection is a static singleton; left open, it and the services would
            // carry into the next test.
            Device.stopServices();
            XmppConnect.getInstance().disconnect();
            super.afterTest(method);
        }
    }
}
