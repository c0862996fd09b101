package com.teltefen.sultancenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltefen.sultancenter.stubserver.StoreServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as Android would: the stand-in store server in this JVM with the app pointed at it,
 * the manifest's launcher activity created and resumed, the main looper run (clock included) and
 * every activity the app starts followed in turn.
 */
public class AppRun {

    private static StoreServer server;

    public Activity current;
    public final List<Activity> screens = new ArrayList<>();

    public static synchronized StoreServer server() {
        if (server == null) {
            server = StoreServer.start(0);
            System.setProperty("store.base.url", server.baseUrl());
        }
        return server;
    }

    /** Starts the launcher activity of the manifest. */
    public static AppRun launch() throws ClassNotFoundException {
        server();
        // Each test is a fresh app process: the locale singleton must not keep an earlier test's activity.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.teltefen.sultancenter.utilities.custom_lib_model.LocaleManager.class, "instance", null);
        // ...nor the product list's sort/filter state of an earlier test.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.teltefen.sultancenter.utilities.filter.FilterState.class, "INSTANCE", null);
        // A device always has an ANDROID_ID (the app sends it as device_id); Robolectric's is null.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        AppRun run = new AppRun();
        run.open(main.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name));
        return run;
    }

    /**
     * Launches the app and follows it to the home screen; where it asks for a delivery choice,
     * the first click-and-collect store is chosen.
     */
    public static AppRun home() throws Exception {
        AppRun run = launch();
        run.runUntil(() -> run.current instanceof DeliveryActivity || run.homeFragment() != null, Duration.ofSeconds(20));
        if (run.current instanceof DeliveryActivity) {
            run.current.findViewById(R.id.llctc).performClick();
            android.widget.Spinner stores = run.current.findViewById(R.id.spinnerStore);
            run.runUntil(() -> stores.getAdapter() != null && stores.getAdapter().getCount() > 1, Duration.ofSeconds(10));
            stores.setSelection(1);
            run.runUntil(() -> true, Duration.ZERO);
            run.current.findViewById(R.id.llStartShopping).performClick();
        }
        if (!run.runUntil(() -> run.homeFragment() != null && run.homeFragment().isResumed(), Duration.ofSeconds(20))) {
            throw new AssertionError("home not reached: " + run.current + " " + run.visibleTexts() + " toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        return run;
    }

    /** AppRun.home(), then the overflow item (itemId) that opens the sign-in screen, LoginActivity/SignInFragment. */
    public static AppRun signInScreen(int itemId) throws Exception {
        AppRun run = home();
        run.overflow(itemId);
        if (!run.runUntil(() -> run.current instanceof LoginActivity, Duration.ofSeconds(10))) throw new AssertionError("no sign-in screen: " + run.current);
        return run;
    }

    /** On the sign-in screen: types email and password and taps Login. */
    public void submitSignIn(String email, String password) {
        type(this, R.id.edtEmail, email);
        type(this, R.id.edtPassword, password);
        current.findViewById(R.id.btn_Login).performClick();
    }

    // signIn: the sign-in screen from the overflow's "My account", email and password submitted; returns at home signed in (else AssertionError).
    public static AppRun signIn(String email, String password) throws Exception {
        AppRun run = signInScreen(R.id.account);
        run.submitSignIn(email, password);
        com.teltefen.sultancenter.utilities.session.AppPreferences prefs = new com.teltefen.sultancenter.utilities.session.AppPreferences(run.current);
        if (!run.runUntil(() -> prefs.isLoggedIn() && run.current instanceof MainActivity && run.homeFragment() != null && run.homeFragment().isResumed(), Duration.ofSeconds(20))) {
            throw new AssertionError("not signed in at home: " + run.current + " " + run.visibleTexts() + " toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        return run;
    }

    /** On the main screen: opens the overflow menu and taps the item with that id. */
    public void overflow(int itemId) {
        current.findViewById(R.id.overflow).performClick();
        MainActivity.overflowMenu.getMenu().performIdentifierAction(itemId, 0);
    }

    /** The fragment in the main screen's content frame, or null. */
    public androidx.fragment.app.Fragment fragment() {
        if (!(current instanceof MainActivity)) return null;
        return ((MainActivity) current).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public com.teltefen.sultancenter.fragment.home.HomeFragment homeFragment() {
        androidx.fragment.app.Fragment f = fragment();
        return f instanceof com.teltefen.sultancenter.fragment.home.HomeFragment ? (com.teltefen.sultancenter.fragment.home.HomeFragment) f : null;
    }

    private final java.util.Map<Activity, ActivityController<? extends Activity>> controllers = new java.util.HashMap<>();

    @SuppressWarnings("unchecked")
    public Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        current = controller.get();
        controllers.put(current, controller);
        screens.add(current);
        return current;
    }

    /** The fragment as the system re-creates it after rotation or process death: the empty constructor, then its arguments through a parcel. */
    public static androidx.fragment.app.Fragment recreated(androidx.fragment.app.Fragment shown) {
        androidx.fragment.app.Fragment again = shown.getParentFragmentManager().getFragmentFactory().instantiate(shown.getClass().getClassLoader(), shown.getClass().getName());
        android.os.Parcel parcel = android.os.Parcel.obtain();
        parcel.writeBundle(shown.getArguments());
        parcel.setDataPosition(0);
        again.setArguments(parcel.readBundle(shown.getClass().getClassLoader()));
        parcel.recycle();
        return again;
    }

    /** Runs the main looper, the clock moving on by step, for at most the given time, until done. */
    public boolean runUntil(BooleanSupplier done, Duration bound) throws Exception {
        long end = System.currentTimeMillis() + bound.toMillis();
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            followStartedActivity();
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(10);
        }
    }

    /** Opens the activity the app started last, if any (one started over it replaces it, as on a device). */
    public boolean followStartedActivity() throws ClassNotFoundException {
        Intent last = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) last = next;
        }
        if (last == null) return false;
        open(last);
        return true;
    }

    /**
     * After the current screen finished: back to the latest unfinished screen below it, which gets
     * the finished one's result (when it started it for one) and is paused and resumed as on a device.
     */
    public Activity back() {
        Activity done = current;
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity below = screens.get(i);
            if (below == done || below.isFinishing() || below.isDestroyed()) continue;
            shadowOf(below).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            controllers.get(below).pause().resume();
            current = below;
            return below;
        }
        throw new AssertionError("no screen below " + done);
    }

    /** Runs until the latest dialog is showing and holds the view id (not a progress dialog shown meanwhile); returns it. */
    public android.app.Dialog dialogWith(int id) throws Exception {
        if (!runUntil(() -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(id) != null;
        }, Duration.ofSeconds(10))) throw new AssertionError("no dialog holding " + current.getResources().getResourceEntryName(id));
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /**
     * Scrolls a scroll view to its end and lets the tree's scroll listeners know, as the next drawn
     * frame does on a device (Robolectric draws no frames); with content shorter than the screen the
     * banner's auto-slide does the same there.
     */
    public void scrollToEnd(android.view.ViewGroup scroller) throws Exception {
        scroller.scrollTo(0, scroller.getChildAt(0).getHeight());
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(scroller.getViewTreeObserver(), "dispatchOnScrollChanged");
        runUntil(() -> true, Duration.ZERO);
    }

    /** Draws the current screen for about a second of frames, so animations that step on draw (drawer slides) run. */
    public void drawFrames() throws Exception {
        View root = current.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(new Canvas(bitmap));
        }
        runUntil(() -> true, Duration.ZERO);
    }

    /**
     * Pulls a swipe-refresh layout down from the top as a finger would. The layout calls its
     * listener when the spinner's slide animation ends (View.onAnimationEnd), which Robolectric's
     * animation runner never calls, so that last step is done here as the layout would.
     */
    public void pullToRefresh(androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe) throws Exception {
        View spinner = org.robolectric.util.ReflectionHelpers.getField(swipe, "mCircleView");
        runUntil(() -> !swipe.isRefreshing() && spinner.getAnimation() == null, Duration.ofSeconds(5));
        long t = android.os.SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 300, 300, 0));
        for (int y = 320; y <= 1100; y += 40) {
            swipe.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, 300, y, 0));
        }
        swipe.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1200, android.view.MotionEvent.ACTION_UP, 300, 1100, 0));
        if (!swipe.isRefreshing()) throw new AssertionError("the pull did not start a refresh: enabled " + swipe.isEnabled()
                + " canChildScrollUp " + swipe.canChildScrollUp() + " returning " + org.robolectric.util.ReflectionHelpers.getField(swipe, "mReturningToStart")
                + " nested " + org.robolectric.util.ReflectionHelpers.getField(swipe, "mNestedScrollInProgress") + " target " + org.robolectric.util.ReflectionHelpers.getField(swipe, "mTarget"));
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener listener =
                org.robolectric.util.ReflectionHelpers.getField(swipe, "mListener");
        listener.onRefresh();
    }

    /** The first visible view under root showing exactly this text, or null. */
    public static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The current screen's root view. */
    public static View screen(AppRun run) {
        return run.current.getWindow().getDecorView();
    }

    /** The view itself or the nearest parent that takes clicks. */
    public static View clickable(View v) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) if (p.hasOnClickListeners()) return p;
        return v;
    }

    /** Types text into the current screen's field with that id. */
    public static void type(AppRun run, int id, String text) {
        ((android.widget.EditText) run.current.findViewById(id)).setText(text);
    }

    /** The texts of the visible text views of the current screen, in tree order. */
    public List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        collect(current.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** Saves a PNG of the current screen under target/screens/. */
    public File screenshot(String name) throws IOException {
        View root = current.getWindow().getDecorView();
        int width = Math.max(root.getWidth(), 1), height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
