// Stand-in for the device's test host: a Robolectric runner whose blocking Looper.loop() calls run as on a device.
package com.taldedex.stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;

import com.taldedex.stubs.phone.PhoneProviders;
import com.taldedex.stubs.service.ServiceStub;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Runs the app's classes instrumented, with its Looper.loop() calls sent to {@link LoopPump} and
 * its tabs run by {@link RealTabs} and long texts divided by {@link PhoneSmsManager}, and points
 * the app at the service stand-in.
 */
public class DeviceRunner extends RobolectricTestRunner {

    /** The JVM's own handler, put back after each test: the app installs its crash handler. */
    static final Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();

    static {
        ServiceStub service = ServiceStub.get();
        System.setProperty("mobile.service.address", service.baseAddress());
        System.setProperty("mobile.service.upload", service.uploadAddress());
        // A resumed activity's window is shown, as on a phone: views hear onWindowVisibilityChanged(VISIBLE).
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
    }

    public DeviceRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Collection<Interceptor> findInterceptors() {
        Collection<Interceptor> interceptors = new ArrayList<>(super.findInterceptors());
        interceptors.add(new LoopPump());
        return interceptors;
    }

    @Override
    protected Class<?>[] getExtraShadows(FrameworkMethod method) {
        Class<?>[] tabs = RealTabs.class.getDeclaredClasses();
        Class<?>[] shadows = Arrays.copyOf(tabs, tabs.length + 1);
        shadows[tabs.length] = PhoneSmsManager.class;
        return shadows;
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return DeviceLifecycle.class;
    }

    /**
     * Before each test: a fresh service, the phone's providers, storage mounted and the phone on
     * Wi-Fi; after it, no app crash handler is left to end the test JVM.
     */
    public static class DeviceLifecycle extends DefaultTestLifecycle {
        @Override
        public void prepareTest(Object test) {
            super.prepareTest(test);
            ServiceStub.get().reset();
            // The phone's clock shows the time of day (Robolectric's starts in 1970).
            SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
            PhoneProviders.install();
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                    NetworkInfo.State.CONNECTED));
        }

        @Override
        public void afterTest(Method method) {
            Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
            super.afterTest(method);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedPackage("com.taldedex.mobile")
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquirePackage("com.taldedex.stubs.service.")
                .build();
    }
}
