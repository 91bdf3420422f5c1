/*
 * Host stand-in: Android itself is not here, so Robolectric hosts the app. This runner makes it
 * start the app the way Android would (the manifest's providers installed before MyApp.onCreate,
 * a fresh process-wide lifecycle for every run), and its helpers play the system's part of
 * starting the activities the app asks for.
 */
package apphost;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.time.Duration;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class AppRunner extends RobolectricTestRunner {

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        ClassLoader loader = sandbox.getRobolectricClassLoader();
        // A new process has no FileProvider roots cached and a process lifecycle that has seen no
        // activity yet; the sandbox outlives one run, so both are made new here.
        ((Map<?, ?>) field(loader.loadClass("androidx.core.content.FileProvider"), "sCache").get(null)).clear();
        Class<?> owner = loader.loadClass("androidx.lifecycle.ProcessLifecycleOwner");
        Object process = field(owner, "sInstance").get(null);
        field(owner, "mStartedCounter").set(process, 0);
        field(owner, "mResumedCounter").set(process, 0);
        field(owner, "mPauseSent").set(process, true);
        field(owner, "mStopSent").set(process, true);
        Class<?> registry = loader.loadClass("androidx.lifecycle.LifecycleRegistry");
        field(owner, "mRegistry").set(process, registry.getConstructor(loader.loadClass("androidx.lifecycle.LifecycleOwner")).newInstance(process));
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Creates, starts and resumes the activity, as Android does for an intent. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Launches the activity the app asked for last, or returns null when it asked for none. */
    public static Activity next() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /**
     * Runs the main thread, its clock following the real one, until the condition holds or the
     * time is up; returns the condition.
     */
    public static boolean runUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        for (long waited = 0; !condition.getAsBoolean(); waited += 50) {
            if (waited >= millis) {
                return false;
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return true;
    }
}
