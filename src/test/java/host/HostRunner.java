package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import stubs.server.StandInServer;

/**
 * Runs the app as its users do, with Robolectric as the Android host: the Application from the manifest, the
 * launcher activity through its MAIN/LAUNCHER intent (or the component given, as `am start -n` does), a TV screen
 * of 960x540, the stand-in server on this machine. It reads remote-control keys from standard input, one a line
 * (up, down, left, right, center, back, menu, 0-9, red, green, yellow, blue, play, next, previous, forward, rewind,
 * "wait N" seconds, "say WORDS" to the speech recognizer, "programs"), and after each prints the activity, the focused view and the visible texts, and writes a
 * PNG of the screen to target/screens/. Start it with ./run.sh [component].
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television", shadows = {ClockedAudioTrack.class, BlankTextureView.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostRunner {

    private static final Map<String, Integer> KEYS = new LinkedHashMap<>();

    static {
        KEYS.put("up", KeyEvent.KEYCODE_DPAD_UP);
        KEYS.put("down", KeyEvent.KEYCODE_DPAD_DOWN);
        KEYS.put("left", KeyEvent.KEYCODE_DPAD_LEFT);
        KEYS.put("right", KeyEvent.KEYCODE_DPAD_RIGHT);
        KEYS.put("center", KeyEvent.KEYCODE_DPAD_CENTER);
        KEYS.put("back", KeyEvent.KEYCODE_BACK);
        KEYS.put("menu", KeyEvent.KEYCODE_MENU);
        KEYS.put("red", KeyEvent.KEYCODE_PROG_RED);
        KEYS.put("green", KeyEvent.KEYCODE_PROG_GREEN);
        KEYS.put("yellow", KeyEvent.KEYCODE_PROG_YELLOW);
        KEYS.put("blue", KeyEvent.KEYCODE_PROG_BLUE);
        KEYS.put("play", KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        KEYS.put("next", KeyEvent.KEYCODE_MEDIA_NEXT);
        KEYS.put("previous", KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        KEYS.put("forward", KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        KEYS.put("rewind", KeyEvent.KEYCODE_MEDIA_REWIND);
        for (int i = 0; i <= 9; i++) KEYS.put(String.valueOf(i), KeyEvent.KEYCODE_0 + i);
    }

    /** Starts the stand-in server, points the app at it, then runs the host in Robolectric. */
    public static void main(String[] args) throws Exception {
        StandInServer server = StandInServer.start(0);
        System.setProperty("api.base.url", server.appBaseUrl());
        System.setProperty("cyrarex.api.root", server.graphBaseUrl());
        if (args.length > 0) System.setProperty("host.component", args[0]);
        if (args.length > 1) System.setProperty("host.data", args[1]);
        System.out.println("stand-in server at " + server.appBaseUrl());
        Result result = JUnitCore.runClasses(HostRunner.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<Activity, Integer> requestCodes = new LinkedHashMap<>();
    private int step;
    private TvProvider tv;
    private final Map<Class<?>, Service> services = new LinkedHashMap<>();
    private int serviceStarts;

    @Test
    public void run() throws Exception {
        // A TV has no touch screen: focus moves with the D-pad.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        TestServer.useTvDevice();
        Application app = RuntimeEnvironment.getApplication();
        String component = System.getProperty("host.component");
        Intent intent = component != null
                ? new Intent().setComponent(new ComponentName(app, component))
                : app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // A data URI after the component opens it as a link does (ACTION_VIEW), e.g. a preview program's intent URI.
        if (System.getProperty("host.data") != null) intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(System.getProperty("host.data")));
        bindMusicService(app);
        tv = TvProvider.install();
        SpeechHost.installWithMicrophone(app);
        // The older screens' MediaPlayer has no decoders here: each of the stand-in's media files plays for 20 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        launch(intent, null, -1);
        show("start");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !stack.isEmpty(); ) {
            line = line.trim().toLowerCase();
            if (line.isEmpty()) continue;
            if (line.startsWith("wait")) {
                String[] parts = line.split("\\s+");
                settle(parts.length > 1 ? (long) (Double.parseDouble(parts[1]) * 1000) : 1000);
            } else if (line.startsWith("say ")) {
                if (!SpeechHost.say(line.substring(4).trim())) System.out.println("no speech recognizer is listening");
                settle(700);
            } else if (line.equals("programs")) {
                for (ContentValues p : tv.programs) System.out.println("  program: " + p.getAsString(TvContract.PreviewPrograms.COLUMN_TITLE)
                        + " -> " + p.getAsString(TvContract.PreviewPrograms.COLUMN_INTENT_URI));
            } else if (KEYS.containsKey(line)) {
                press(KEYS.get(line));
            } else {
                System.out.println("unknown key: " + line + " (keys: " + KEYS.keySet() + ", wait N, say WORDS, programs)");
                continue;
            }
            show(line);
        }
        // The end of the input closes the app as Android does: each activity finishes, then is destroyed.
        while (!stack.isEmpty()) {
            stack.peek().get().finish();
            stack.pop().pause().stop().destroy();
        }
    }

    /** The home screen binds the music service (its mini player, colour keys): Robolectric hands bindService its binder. */
    private void bindMusicService(Application app) {
        try {
            Class<? extends Service> cls = Class.forName("vn.dordevia.tvbox.BackgroundMusicService").asSubclass(Service.class);
            Intent intent = new Intent(app, cls);
            Service service = Robolectric.buildService(cls, intent).create().get();
            services.put(cls, service);
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, cls), service.onBind(intent));
        } catch (ClassNotFoundException notBuiltYet) {
            System.out.println("music service not built yet: the home screen runs without it");
        }
    }

    private void launch(Intent intent, Activity caller, int requestCode) throws Exception {
        Class<?> cls = Class.forName(intent.getComponent().getClassName());
        if (deliverToRunning(cls, intent)) return;
        if (!stack.isEmpty()) stack.peek().pause().stop();
        @SuppressWarnings("unchecked")
        ActivityController<? extends Activity> controller = Robolectric.buildActivity((Class<? extends Activity>) cls, intent);
        stack.push(controller);
        reportTask(stack);
        controller.setup();
        if (caller != null && requestCode >= 0) requestCodes.put(controller.get(), requestCode);
        settle(1500);
    }

    /**
     * The manifest's launch modes, as on Android: a singleTask activity on the stack (or a singleTop one on top) gets
     * the intent through onNewIntent, and the activities above it close.
     */
    private boolean deliverToRunning(Class<?> cls, Intent intent) throws Exception {
        int mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        ActivityController<? extends Activity> running = null;
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get().getClass() == cls && (mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                    || mode == ActivityInfo.LAUNCH_SINGLE_TOP && c == stack.peek())) running = c;
        }
        if (running == null) return false;
        if (running == stack.peek()) {
            running.pause().newIntent(intent).resume();
        } else {
            List<ActivityController<? extends Activity>> above = new ArrayList<>();
            while (stack.peek() != running) above.add(stack.pop());
            reportTask(stack);
            above.get(0).pause();
            running.newIntent(intent).restart().start().resume();
            above.get(0).stop();
            for (ActivityController<? extends Activity> c : above) c.destroy();
        }
        settle(1500);
        return true;
    }

    /** Runs the main looper and lets background work (network, players) answer, then follows started components. */
    private void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            followComponents();
            // The display draws a frame on each tick, which moves the view animations on.
            if (!stack.isEmpty()) frame();
        } while (System.currentTimeMillis() < end);
    }

    private void followComponents() throws Exception {
        if (stack.isEmpty()) return;
        Activity top = stack.peek().get();
        // Robolectric logs each start twice (with its request code and without): take it from both lists.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ShadowActivity.IntentForResult forResult = started != null ? shadowOf(top).getNextStartedActivityForResult() : null;
        if (started != null && started.getComponent() != null) {
            launch(started, top, forResult != null ? forResult.requestCode : -1);
            return;
        }
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service != null && service.getComponent() != null) {
            Class<?> cls = Class.forName(service.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Class<? extends Service> serviceClass = (Class<? extends Service>) cls;
            // One instance a service, as on Android: a second start reaches the running one.
            Service running = services.get(serviceClass);
            if (running == null) services.put(serviceClass, running = Robolectric.buildService(serviceClass, service).create().get());
            running.onStartCommand(service, 0, ++serviceStarts);
        }
        if (top.isFinishing() || top.isDestroyed()) {
            ActivityController<? extends Activity> done = stack.pop();
            Integer requestCode = requestCodes.remove(top);
            reportTask(stack);
            done.pause().stop().destroy();
            if (!stack.isEmpty()) {
                ActivityController<? extends Activity> below = stack.peek();
                if (requestCode != null) {
                    shadowOf(below.get()).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                }
                below.restart().start().resume();
            }
        }
    }

    /**
     * The app's task as Android reports it (getRunningTasks, which the app reads to see whether the home screen
     * runs): its base activity, the bottom one not finishing (the splash finishes as it starts the home screen),
     * and its top one. Tests use it too.
     */
    public static void reportTask(Collection<? extends ActivityController<? extends Activity>> topFirst) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        for (ActivityController<? extends Activity> c : topFirst) {
            if (c.get().isFinishing()) continue;
            task.baseActivity = new ComponentName(app, c.get().getClass());
            if (task.topActivity == null) task.topActivity = task.baseActivity;
            task.numActivities++;
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(task.numActivities == 0 ? List.of() : List.of(task));
    }

    private void press(int keyCode) throws Exception {
        if (KeyEvent.isMediaSessionKey(keyCode) && window() == stack.peek().get().getWindow().getDecorView()) {
            pressMediaKey(stack.peek().get(), keyCode);
        } else {
            pressKey(window(), keyCode);
        }
        settle(700);
    }

    /**
     * A media key goes to the activity in front; one it leaves unhandled goes, as the system sends it, to the app's
     * media button receiver (which hands it to its media session's service).
     */
    private static void pressMediaKey(Activity top, int keyCode) {
        long now = SystemClock.uptimeMillis();
        KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0);
        boolean handled = top.dispatchKeyEvent(down);
        top.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
        shadowOf(Looper.getMainLooper()).idle();
        if (!handled) {
            top.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(top.getPackageName()).putExtra(Intent.EXTRA_KEY_EVENT, down));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Presses and releases a key on a window as the system's input does, through the window's ViewRootImpl, so that
     * the D-pad moves the focus as on a TV. Tests use it too.
     */
    public static void pressKey(View window, int keyCode) throws Exception {
        instantGalleries(window);
        Object root = View.class.getMethod("getViewRootImpl").invoke(window);
        ((ShadowViewRootImpl) Shadow.extract(root)).callWindowFocusChanged(true);
        Method dispatch = root.getClass().getMethod("dispatchInputEvent", InputEvent.class);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            dispatch.invoke(root, new KeyEvent(now, now, action, keyCode, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A Gallery moves its selection by a slide that re-posts itself until its 400 ms have passed, which never
     * happens while the key's work runs at one instant of the host's clock: the host slides Galleries in one step
     * (as with animations off), so the key's work ends at once and the clock stays where it is for everything else.
     */
    private static void instantGalleries(View view) {
        if (view instanceof android.widget.Gallery) ((android.widget.Gallery) view).setAnimationDuration(0);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) instantGalleries(((ViewGroup) view).getChildAt(i));
        }
    }

    /** The decor view of the window in front: a showing dialog, else the top activity. */
    private View window() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
        return stack.peek().get().getWindow().getDecorView();
    }

    private void show(String what) throws Exception {
        step++;
        if (stack.isEmpty()) {
            System.out.println("[" + step + "] " + what + " -> the app has closed");
            return;
        }
        Activity top = stack.peek().get();
        View root = window();
        View focused = root.findFocus();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("[" + step + "] " + what + " -> " + top.getClass().getName()
                + (root != top.getWindow().getDecorView() ? " (dialog)" : ""));
        System.out.println("  focus: " + describe(focused));
        System.out.println("  texts: " + String.join(" | ", texts));
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) System.out.println("  toast: " + toast);
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, String.format("step-%03d.png", step));
        try (FileOutputStream out = new FileOutputStream(png)) {
            frame().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screen: " + png.getPath());
    }

    /** The screen as the display shows it at the host's time: the activity's window, a showing dialog's over it. */
    private Bitmap frame() {
        View screen = stack.peek().get().getWindow().getDecorView();
        View root = window();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The display's black shows where a video surface leaves the window clear.
        canvas.drawColor(Color.BLACK);
        draw(screen, canvas);
        if (root != screen) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.translate(at[0], at[1]);
            draw(root, canvas);
        }
        return bitmap;
    }

    /**
     * View animations take their time from the window's drawing time, which only ViewRootImpl's draw sets (never
     * here, without a surface): set it to the host's clock, as a display frame does, then draw.
     */
    private static void draw(View window, Canvas canvas) {
        Object attachInfo = ReflectionHelpers.getField(window, "mAttachInfo");
        if (attachInfo != null) ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
        window.draw(canvas);
    }

    private static String describe(View view) {
        if (view == null) return "none";
        String id = "";
        try {
            if (view.getId() != View.NO_ID) id = view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException ignored) {
            id = Integer.toHexString(view.getId());
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        return view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }
}
