package com.dalteto.transport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalteto.transport.backend.BackendServer;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.module.ui.common.LoginActivity;
import com.dalteto.transport.module.ui.common.MainActivity;
import com.dalteto.transport.module.ui.common.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part for tests and the start: runs the backend replacement, points the app at it,
 * builds the activities and services the app starts, and waits for answers that arrive on other threads.
 */
public final class AppDriver {

    public static BackendServer backend;

    private AppDriver() {
    }

    public static BackendServer startBackend() {
        backend = BackendServer.start(0);
        String api = "http://127.0.0.1:" + backend.port() + "/";
        app().getSharedPreferences("setting", 0).edit().putString("new_api", api).putString("gps_api", api).commit();
        return backend;
    }

    public static void stopBackend() {
        if (backend != null) {
            backend.stop();
            backend = null;
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until done holds, for at most 15 s. */
    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /** Builds the next activity the app started, as Android would, or returns null. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T nextActivity() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        return (T) Robolectric.buildActivity(classOf(intent, Activity.class), intent).setup().get();
    }

    /** Takes the next started activity, which must be of the given class. */
    public static <T extends Activity> T nextActivity(Class<T> type) {
        Activity activity = nextActivity();
        if (!type.isInstance(activity)) {
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + activity);
        }
        return type.cast(activity);
    }

    /** Creates and starts every service the app has asked for since the last call. */
    public static void startServices() {
        ShadowApplication shadow = shadowOf(app());
        Intent intent;
        while ((intent = shadow.getNextStartedService()) != null) {
            if (intent.getComponent() != null) {
                Robolectric.buildService(classOf(intent, Service.class), intent).create().startCommand(0, 1);
            }
        }
    }

    private static <T> Class<? extends T> classOf(Intent intent, Class<T> base) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(base);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The launcher's way in: Splash, then Login with its site list loaded. */
    public static LoginActivity openLogin() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        idleFor(1500);
        LoginActivity login = nextActivity(LoginActivity.class);
        startServices();
        waitFor("the site list", () -> !TextUtils.isEmpty(Setting.getDomain()));
        return login;
    }

    /** Types the account and password, taps login and returns the home screen. */
    public static MainActivity login(LoginActivity login, String alias, String password) {
        ((EditText) login.findViewById(R.id.et_key_account)).setText(alias);
        ((EditText) login.findViewById(R.id.et_key_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitFor("the home screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
        MainActivity main = nextActivity(MainActivity.class);
        startServices();
        return main;
    }

    public static MainActivity login(String alias, String password) {
        return login(openLogin(), alias, password);
    }

    /** The texts a person sees on the view tree, one per line. */
    public static String visibleTexts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (TextUtils.isEmpty(text)) {
                text = ((TextView) view).getHint();
            }
            if (!TextUtils.isEmpty(text)) {
                out.append(text.toString().trim()).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    public static void savePng(View root, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
