// Stand-in for the device's main message loop: what the app's Looper.loop() calls run under Robolectric.
package com.taldedex.stubs.host;

import static java.lang.invoke.MethodType.methodType;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.time.Duration;

import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.Function;

/**
 * Redirects Looper.loop(). On the main thread it runs the main looper's messages, letting time
 * pass, until a handler throws; the throw reaches the caller as on a device. Elsewhere it is the
 * real loop. Robolectric re-creates this class in the sandbox through its no-arg constructor.
 */
public class LoopPump extends Interceptor {

    private static final Duration STEP = Duration.ofMillis(2);

    public LoopPump() {
        super(new MethodRef("android.os.Looper", "loop"));
    }

    public static void loop() {
        Looper main = Looper.getMainLooper();
        if (main.getThread() != Thread.currentThread()) {
            Looper.loop();
            return;
        }
        ShadowLooper looper = shadowOf(main);
        while (true) {
            looper.idle();
            try {
                Thread.sleep(STEP.toMillis());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            looper.idleFor(STEP);
        }
    }

    @Override
    public Function<Object, Object> handle(MethodSignature methodSignature) {
        return (theClass, value, params) -> {
            loop();
            return null;
        };
    }

    @Override
    public MethodHandle getMethodHandle(String methodName, MethodType type)
            throws NoSuchMethodException, IllegalAccessException {
        return MethodHandles.lookup().findStatic(LoopPump.class, "loop", methodType(void.class));
    }
}
