package com.cyrifen.pandap2p;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.StandIns;

/**
 * The TV and its remote under Robolectric: starts the app's activities as Android would (the
 * launcher entry, then each activity the app starts), sends remote keys, types, clicks, waits and
 * reads the screen. Used by the start runner (TvRemote) and the tests.
 */
public final class Tv {
    /** The stand-in API and MDM servers, started once per JVM. */
    public static StandIns servers;

    public final Application context = RuntimeEnvironment.getApplication();
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Non-activity intents the app started (installer, system settings). */
    public final List<Intent> systemIntents = new ArrayList<>();
    /** The last activity intent that the app started. */
    public Intent lastStarted;
    private int toastsSeen;

    private static int devices;
    /** This TV's Android id; each Tv is another device for the stand-in MDM server. */
    public final String androidId = "tv-" + ProcessHandle.current().pid() + "-" + (++devices);

    public Tv() {
        // a TV has no touch screen: views take focus from the remote
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        android.provider.Settings.Secure.putString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, androidId);
    }

    public static synchronized StandIns servers() {
        if (servers == null) servers = StandIns.start(StandIns.defaultDataDir());
        return servers;
    }

    /** Starts the activity that the launcher would start. */
    public Tv launch() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return start(intent);
    }

    /** Starts an activity of the app as the system's am start does: a class name (".X" in the app's
     *  package) and its extras, "--es key text" or "--ez key true|false". */
    public Tv am(String... args) {
        Intent intent = new Intent().setClassName(context, args[0].startsWith(".") ? context.getPackageName() + args[0] : args[0]);
        for (int i = 1; i + 2 < args.length; i += 3) {
            if (args[i].equals("--ez")) intent.putExtra(args[i + 1], Boolean.parseBoolean(args[i + 2]));
            else intent.putExtra(args[i + 1], args[i + 2]);
        }
        return start(intent);
    }

    public Tv start(Intent intent) {
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        follow();
        return this;
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Starts the activities the app asked for and closes the finished ones. */
    @SuppressWarnings("unchecked")
    public void follow() {
        shadowOf(Looper.getMainLooper()).idle();
        boolean changed = true;
        while (changed) {
            changed = false;
            Intent next;
            while ((next = shadowOf(context).getNextStartedActivity()) != null) {
                lastStarted = next;
                ComponentName component = next.getComponent();
                if (component == null) {
                    systemIntents.add(next);
                    continue;
                }
                Class<? extends Activity> cls;
                try {
                    cls = (Class<? extends Activity>) Class.forName(component.getClassName());
                } catch (ClassNotFoundException e) {
                    systemIntents.add(next);
                    continue;
                }
                if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    while (!stack.isEmpty()) destroy(stack.size() - 1);
                } else if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                    boolean singleTop = (next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
                    for (int i = stack.size() - 1; i >= 0; i--) {
                        if (stack.get(i).get().getClass() == cls) {
                            while (stack.size() > (singleTop ? i + 1 : i)) destroy(stack.size() - 1);
                            break;
                        }
                    }
                    // with SINGLE_TOP the activity now on top gets the intent instead of a new one
                    ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
                    if (singleTop && top != null && top.get().getClass() == cls) {
                        top.restart().newIntent(next).resume();
                        changed = true;
                        continue;
                    }
                }
                if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
                stack.add(Robolectric.buildActivity(cls, next).setup());
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    boolean top = i == stack.size() - 1;
                    destroy(i);
                    if (top && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
                    changed = true;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Destroys every activity, as when the app's process ends. */
    public void powerOff() {
        while (!stack.isEmpty()) destroy(stack.size() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void destroy(int index) {
        ActivityController<? extends Activity> c = stack.remove(index);
        Activity a = c.get();
        if (!a.isDestroyed()) {
            if (!a.isFinishing()) a.finish();
            c.pause().stop().destroy();
        }
    }

    /** Lets the app run for ms: background threads in real time, the main thread's clock in step. */
    public Tv waitMs(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            follow();
        } while (System.currentTimeMillis() < end);
        return this;
    }

    /** Waits until the condition holds; fails after timeoutMs. */
    public Tv waitFor(String what, BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                List<?> log = app.data.AppLog.getEntries();
                throw new AssertionError("timed out waiting for " + what + "\n" + screen() + "log:\n"
                        + log.subList(Math.max(0, log.size() - 25), log.size()).stream().map(String::valueOf).reduce("", (a, b) -> a + b + "\n"));
            }
            waitMs(50);
        }
        return this;
    }

    public Tv waitForText(String text) {
        return waitFor("\"" + text + "\"", () -> screen().contains(text), 15_000);
    }

    public Tv waitForActivity(Class<? extends Activity> cls) {
        return waitFor(cls.getSimpleName(), () -> current() != null && current().getClass() == cls, 15_000);
    }

    /** The dialog in front, if any. */
    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        android.content.Context c = d.getContext();
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
        return c == current() ? d : null;
    }

    private View root() {
        Dialog d = dialog();
        return d != null ? d.getWindow().getDecorView() : current().getWindow().getDecorView();
    }

    /** Presses and releases a remote key, e.g. "DPAD_DOWN", "BACK", "DPAD_CENTER", "7". */
    public Tv key(String name) {
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
        if (code == KeyEvent.KEYCODE_UNKNOWN) throw new IllegalArgumentException("unknown key " + name);
        Dialog d = dialog();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, code);
        boolean handled = d != null ? d.dispatchKeyEvent(down) : current().dispatchKeyEvent(down);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, code);
        handled |= d != null ? d.dispatchKeyEvent(up) : current().dispatchKeyEvent(up);
        int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        if (!handled && direction != 0) {
            View focused = root().findFocus();
            if (focused == null) {
                root().restoreDefaultFocus();
            } else {
                View next = focused.focusSearch(direction);
                if (next != null) next.requestFocus(direction);
            }
        }
        follow();
        return this;
    }

    /** Holds a key until the system reports a long press. */
    public Tv hold(String name) {
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
        long t = android.os.SystemClock.uptimeMillis();
        current().dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
        // the key stays down for the system's long-press time: a view's long click fires, then the
        // repeat that flags the long press reaches onKeyLongPress
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout()));
        long held = android.os.SystemClock.uptimeMillis();
        current().dispatchKeyEvent(new KeyEvent(t, held, KeyEvent.ACTION_DOWN, code, 1, 0, 0, 0, KeyEvent.FLAG_LONG_PRESS));
        current().dispatchKeyEvent(new KeyEvent(t, held + 100, KeyEvent.ACTION_UP, code, 0, 0, 0, 0, KeyEvent.FLAG_CANCELED_LONG_PRESS));
        follow();
        return this;
    }

    public View view(String idName) {
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        View v = id == 0 ? null : root().findViewById(id);
        if (v == null && dialog() != null) v = current().findViewById(id);
        if (v == null) throw new AssertionError("no view " + idName + "\n" + screen());
        return v;
    }

    public Tv click(String idName) {
        View v = view(idName);
        v.requestFocus();
        v.performClick();
        follow();
        return this;
    }

    /** Clicks the view showing this text (dialog buttons, settings rows, cards). */
    public Tv clickText(String text) {
        View v = find(root(), text);
        if (v == null) throw new AssertionError("no \"" + text + "\" on screen\n" + screen());
        v.requestFocus();
        v.performClick();
        follow();
        return this;
    }

    /** The clickable view that shows this text, itself or around it. */
    private static View find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            View c = v;
            while (!c.isClickable() && c.getParent() instanceof ViewGroup && !(c.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) c = (View) c.getParent();
            return c.isClickable() ? c : null;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Types into a field given by id name, or into the focused field when idName is null. */
    public Tv type(String idName, String text) {
        View v = idName != null ? view(idName) : root().findFocus();
        if (!(v instanceof EditText)) throw new AssertionError("no field to type into\n" + screen());
        v.requestFocus();
        ((EditText) v).setText(text);
        follow();
        return this;
    }

    /** The current activity, the visible texts with their view ids, the focused view and new toasts. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity a = current();
        out.append("== ").append(a == null ? "(no activity)" : a.getClass().getSimpleName()).append(" ==\n");
        if (a == null) return out.toString();
        dump(a.getWindow().getDecorView(), out);
        Dialog d = dialog();
        if (d != null) {
            out.append("-- dialog --\n");
            dump(d.getWindow().getDecorView(), out);
        }
        View focus = root().findFocus();
        out.append("focus: ").append(focus == null ? "-" : name(focus));
        String label = focus instanceof ViewGroup ? firstText((ViewGroup) focus) : null;
        out.append(label == null ? "" : " \"" + label + "\"").append('\n');
        List<String> toasts = toasts();
        for (int i = toastsSeen; i < toasts.size(); i++) out.append("toast: ").append(toasts.get(i)).append('\n');
        return out.toString();
    }

    /** Marks the toasts shown so far as seen. */
    public String print() {
        String s = screen();
        toastsSeen = shadowOf(context).getShownToasts().size();
        return s;
    }

    /** The texts of the toasts shown so far. */
    public List<String> toasts() {
        List<String> texts = new ArrayList<>();
        try {
            Field text = ShadowToast.class.getDeclaredField("text");
            text.setAccessible(true);
            for (android.widget.Toast t : shadowOf(context).getShownToasts()) texts.add(String.valueOf(text.get(shadowOf(t))));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return texts;
    }

    private static String firstText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && child.isShown() && ((TextView) child).length() > 0) return ((TextView) child).getText().toString();
            if (child instanceof ViewGroup) {
                String text = firstText((ViewGroup) child);
                if (text != null) return text;
            }
        }
        return null;
    }

    /** Signs in on the login screen at the stand-in and waits for the channel list. */
    public Tv signedIn(String user, String password) {
        launch().key("DPAD_CENTER").waitForActivity(LoginActivity.class);
        click("btnAdvanced").type("etServer", servers().api.baseUrl()).type("etUsername", user).type("etPassword", password);
        session.Session.get(context).setMdmServer(servers().mdm.baseUrl());
        click("btnLogin").waitForActivity(MainActivity.class);
        return waitFor("channels", () -> !((MainActivity) current()).repository.channelsState.getValue().isEmpty(), 15_000);
    }

    private void dump(View v, StringBuilder out) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text.length() > 0) out.append(name(v)).append(v instanceof EditText ? " [field]" : "").append(": ")
                    .append(text.toString().replace("\n", " / ")).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private String name(View v) {
        if (v.getId() == View.NO_ID) return v.getClass().getSimpleName();
        try {
            return context.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return String.valueOf(v.getId());
        }
    }

    /** Saves a PNG of the screen. */
    public void shot(File file) throws Exception {
        View root = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Forgets the loaded session and repositories, as a new process would, so they are read again. */
    public static void resetSession() {
        try {
            setStatic(session.Session.class, "instance", null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        app.repo.VodRepository.instance = null;
        data.MetaRepository.instance = null;
        app.repo.BannerRepository.instance = null;
        data.GamesRepository.instance = null;
    }

    /** Clears what the program keeps in static fields, so each test starts like a fresh process. */
    public static void resetApp() throws Exception {
        resetSession();
        com.tvbus.engine.TVCore.getInstance().quit();
        app.hybrid.P2pController.core = null;
        app.hybrid.P2pController.ready = false;
        app.hybrid.P2pController.initResult = null;
        app.hybrid.P2pController.pendingAddress = null;
        app.hybrid.P2pController.currentAddress = null;
        app.hybrid.P2pController.stateFlow.setValue(app.hybrid.Idle.INSTANCE);
        app.hybrid.P2pController.statsFlow.setValue(new app.hybrid.P2PStats());
        app.hybrid.P2pController.config = new app.hybrid.EngineConfig("", "", "", "", "");
        app.data.AppUpdater.latestRelease = null;
        app.data.AppUpdater.updateChecked = false;
        app.data.AppUpdater.beforeDownloadCallback = null;
        app.data.AppUpdater.pendingInstallFile = null;
        app.data.AppLog.entries.clear();
        app.home.PosterLoader.blockedHosts.clear();
        // FileProvider keeps the cache folder of its first use; each test has its own
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    private static void setStatic(Class<?> cls, String field, Object value) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
