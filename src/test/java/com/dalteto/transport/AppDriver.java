package com.dalteto.transport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalteto.transport.backend.BackendServer;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.module.ui.common.LoginActivity;
import com.dalteto.transport.module.ui.common.MainActivity;
import com.dalteto.transport.module.ui.common.SplashActivity;
import com.dalteto.transport.widgets.dialog.OneButtonDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part for tests and the start: runs the backend replacement, points the app at it,
 * builds the activities and services the app starts, and waits for answers that arrive on other threads.
 */
public final class AppDriver {

    public static BackendServer backend;

    /** What the host built, so that it can end them as Android would. */
    private static final List<ActivityController<? extends Activity>> sActivities = new ArrayList<>();
    private static final List<ServiceController<? extends Service>> sServices = new ArrayList<>();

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

    /**
     * Runs the main looper's due tasks. A task that reposts itself until an animation's clock moves
     * (ultra-ptr's scroll checker) would keep a plain idle() busy for ever, so after a bounded number of
     * tasks the clock moves one frame, up to a bounded number of frames.
     */
    public static void idle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int frame = 0; frame < 300; frame++) {
            for (int task = 0; task < 500 && !looper.isIdle(); task++) {
                looper.runOneTask();
            }
            if (looper.isIdle()) {
                return;
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        }
    }

    /** Moves the clock on by millis, a frame at a time, running what falls due. */
    public static void idleFor(long millis) {
        for (long done = 0; done < millis; done += 16) {
            idle();
            ShadowSystemClock.advanceBy(Duration.ofMillis(Math.min(16, millis - done)));
        }
        idle();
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
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(classOf(intent, Activity.class), intent);
        sActivities.add(controller);
        return (T) controller.setup().get();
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
                sServices.add(Robolectric.buildService(classOf(intent, Service.class), intent).create().startCommand(0, 1));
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
        MainActivity main = tryLogin(login, alias, password);
        if (main == null) {
            throw new AssertionError("login refused: " + dialogText());
        }
        return main;
    }

    /** Types the account and password, taps login and returns the home screen, or null when a dialog refuses. */
    public static MainActivity tryLogin(LoginActivity login, String alias, String password) {
        ((EditText) login.findViewById(R.id.et_key_account)).setText(alias);
        ((EditText) login.findViewById(R.id.et_key_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitFor("the home screen or a refusal", () -> shadowOf(app()).peekNextStartedActivity() != null
                || ShadowDialog.getLatestDialog() instanceof OneButtonDialog && ShadowDialog.getLatestDialog().isShowing());
        if (shadowOf(app()).peekNextStartedActivity() == null) {
            return null;
        }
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

    /** Whether the whole view is on the screen: shown, and not cut by its parents or the window. */
    public static boolean onScreen(View view) {
        Rect seen = new Rect();
        return view != null && view.isShown() && view.getGlobalVisibleRect(seen) && seen.width() == view.getWidth()
                && seen.height() == view.getHeight() && view.getHeight() > 0;
    }

    /** Fails unless each view shows its text whole, nothing cut off at its end. */
    public static void assertWhole(Activity activity, int... ids) {
        for (int id : ids) {
            TextView cell = activity.findViewById(id);
            if (cell.getLayout().getEllipsisCount(0) != 0) {
                throw new AssertionError(cell.getText() + " cut");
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

    /**
     * The host's part after finish() and stopService(): destroys the built activities that are finishing,
     * then the services the app asked to stop (all when everything is true).
     */
    public static void endFinished(boolean everything) {
        for (ActivityController<? extends Activity> c : new ArrayList<>(sActivities)) {
            if (everything || c.get().isFinishing()) {
                sActivities.remove(c);
                c.pause().stop().destroy();
            }
        }
        ShadowApplication shadow = shadowOf(app());
        Intent intent;
        while ((intent = shadow.getNextStoppedService()) != null) {
            for (ServiceController<? extends Service> c : new ArrayList<>(sServices)) {
                if (c.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                    sServices.remove(c);
                    c.destroy();
                }
            }
        }
        if (everything) {
            for (ServiceController<? extends Service> c : sServices) {
                c.destroy();
            }
            sServices.clear();
        }
    }

    /** Cuts short the sleep of the app's background threads of that name (a timer skip for real threads). */
    public static void wake(String threadName) {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : e.getValue()) {
                if (e.getKey().getName().equals(threadName) && frame.getMethodName().startsWith("sleep")
                        && frame.getClassName().equals(Thread.class.getName())) {
                    e.getKey().interrupt();
                    break;
                }
            }
        }
    }

    /** Holds a QR code of the text before the camera that the view opened (its mCamera): one NV21 preview frame. */
    public static void showQrCode(View cameraView, String text) {
        try {
            java.lang.reflect.Field field = null;
            for (Class<?> c = cameraView.getClass(); field == null; c = c.getSuperclass()) {
                try {
                    field = c.getDeclaredField("mCamera");
                } catch (NoSuchFieldException e) {
                    field = null;
                }
            }
            field.setAccessible(true);
            android.hardware.Camera camera = (android.hardware.Camera) field.get(cameraView);
            android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
            java.util.Map<com.google.zxing.EncodeHintType, Object> hints = new java.util.HashMap<>();
            hints.put(com.google.zxing.EncodeHintType.CHARACTER_SET, "utf-8");
            int side = Math.min(size.width, size.height);
            com.google.zxing.common.BitMatrix qr = new com.google.zxing.qrcode.QRCodeWriter()
                    .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, side, side, hints);
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            java.util.Arrays.fill(frame, (byte) 128);
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < size.width; x++) {
                    frame[y * size.width + x] = (byte) (x < side && qr.get(x, y) ? 0 : 255);
                }
            }
            shadowOf(camera).invokePreviewCallback(frame);
        } catch (ReflectiveOperationException | com.google.zxing.WriterException e) {
            throw new AssertionError(e);
        }
    }

    /** What the backend replacement answers on a route now: a GET, or a form POST when form is given. */
    public static String backendText(String route, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port() + "/" + route)
                    .openConnection();
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                return in.hasNext() ? in.next() : "";
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    public static JsonObject backendGet(String route) {
        return JsonParser.parseString(backendText(route, null)).getAsJsonObject();
    }

    public static JsonObject backendPost(String route, String form) {
        return JsonParser.parseString(backendText(route, form)).getAsJsonObject();
    }

    /**
     * A finger drawn across the view from one point to another in the given number of moves, 10 ms apart,
     * as the view receives it.
     */
    public static void drag(View view, float fromX, float fromY, float toX, float toY, int moves) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= moves; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / moves, fromY + (toY - fromY) * i / moves, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + (moves + 1) * 10, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** A finger drawn up the view from near its bottom, as to reach a list's end, and a second to settle. */
    public static void swipeUp(View view) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() - 10;
        drag(view, x, y, x, y - 5 * y / 6, 5);
        idleFor(1000);
    }

    /** Takes the device off the network, as CommonUtils.isNetworkConnected sees it, or puts it back. */
    public static void offline(boolean off) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(off ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Clicks the first shown view under root whose text is the given one. */
    public static void clickText(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        view.performClick();
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the action and returns the status it passed to System.exit, or null if it did not exit. */
    @SuppressWarnings("removal")
    public static Integer exitStatusOf(Runnable action) {
        class Exit extends SecurityException {
            final int status;

            Exit(int status) {
                this.status = status;
            }
        }
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new Exit(status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            action.run();
            return null;
        } catch (Exit e) {
            return e.status;
        } finally {
            System.setSecurityManager(old);
        }
    }

    /** The visible texts of the latest dialog while it shows, else "". */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : visibleTexts(dialog.getWindow().getDecorView());
    }

    /** The device's position fix, as the GPS would report it. */
    public static void deviceFix(double lat, double lon) {
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
    }
}
