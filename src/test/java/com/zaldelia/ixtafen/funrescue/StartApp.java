package com.zaldelia.ixtafen.funrescue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import localserver.FeedbackServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): launches the app from the manifest (its application, then the
 * launcher activity) and plays a script of game calls the way Unity's CallStatic makes them.
 * Not a test of the suite (the name does not end in Test); run it with
 * {@code mvn -B -q test -Dtest=StartApp -Dscript=<file>}.
 *
 * <p>Script lines: {@code method args...} calls UnityBridge's public static method;
 * {@code some.pkg.Class.method args...} calls a public static method (or a Kotlin object's) of
 * that class. Arguments are words or "quoted text"; a Context/Activity parameter gets the running
 * activity. {@code tap <id name>} clicks the view of that id in the dialog or screen on top.
 * Lines starting with # are comments. After each line the game's messages, toasts, started
 * screens and the dialog or screen on top are printed and target/screens/NN-name.png is saved.
 * A line may call the app's classes and stubs/ only, never a class that lives among the tests.
 */
@RunWith(StartApp.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-mdpi")
public class StartApp {
    private static final String BRIDGE = "com.zaldelia.ixtafen.funrescue.util.UnityBridge";
    /** Stand-ins that record each call the app hands them in a static CALLS list. */
    private static final String[] RECORDERS = {"com.google.firebase.analytics.FirebaseAnalytics",
            "com.umeng.analytics.MobclickAgent", "com.fineboost.sdk.dataacqu.YFDataAgent",
            "com.adjust.sdk.Adjust", "com.google.firebase.crashlytics.FirebaseCrashlytics"};
    private final int[] recorded = new int[RECORDERS.length];

    private final Application app = RuntimeEnvironment.getApplication();
    private final File screens = new File("target/screens");
    private Activity activity;
    private int sentSeen;
    private int toastsSeen;
    private int step;

    /** Robolectric's runner that, as Android does, creates the manifest's content providers before the application. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
            Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
            environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
            super.beforeTest(sandbox, method, bootstrappedMethod);
        }
    }

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script", "src/test/resources/start/example.script");
        screens.mkdirs();
        // the feedback screens reach a local stand-in of their servers, not the code's hosts
        FeedbackServer feedback = new FeedbackServer("", new File("src/test/resources/start/feedback.json"));
        System.setProperty("feedback.cdn.url", feedback.url());
        System.setProperty("feedback.api.url", feedback.url());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(app.getPackageName(), launcher.activityInfo.name);
        System.out.println("== start: " + app.getClass().getName() + " -> " + launcher.activityInfo.name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup();
        activity = controller.get();
        report("start");
        for (String line : Files.readAllLines(new File(script).toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("== " + line);
            List<String> words = split(line);
            try {
                if (words.get(0).equals("tap")) {
                    tap(words.get(1));
                } else {
                    Object result = call(words.get(0), words.subList(1, words.size()));
                    if (result != NO_RESULT) {
                        System.out.println("   returned: " + result);
                    }
                }
            } catch (Throwable t) {
                Throwable cause = t instanceof InvocationTargetException ? t.getCause() : t;
                System.out.println("   threw: " + cause);
            }
            String name = words.get(0);
            report(name.substring(name.lastIndexOf('.') + 1));
        }
        feedback.stop();
    }

    private static final Object NO_RESULT = new Object();

    private Object call(String target, List<String> args) throws Exception {
        int dot = target.lastIndexOf('.');
        Class<?> type = Class.forName(dot < 0 ? BRIDGE : target.substring(0, dot));
        if (!home(type).equals(home(Class.forName(BRIDGE)))) {
            throw new IllegalArgumentException(type.getName() + " is not the app's: a start line calls the app's classes and stubs/ only");
        }
        String name = target.substring(dot + 1);
        for (Method method : type.getMethods()) {
            Object[] values = method.getName().equals(name) ? convert(method, args) : null;
            if (values != null) {
                Object target0 = Modifier.isStatic(method.getModifiers()) ? null : type.getField("INSTANCE").get(null);
                Object result = method.invoke(target0, values);
                return method.getReturnType() == void.class ? NO_RESULT : result;
            }
        }
        throw new NoSuchMethodException(target + " taking " + args.size() + " script arguments");
    }

    /** The folder or jar that a class's file comes from (the app's and stubs/ compile to target/classes). */
    private static String home(Class<?> type) {
        String file = type.getName().replace('.', '/') + ".class";
        URL url = StartApp.class.getClassLoader().getResource(file);
        return url == null ? "" : url.toString().substring(0, url.toString().length() - file.length());
    }

    /** The call's arguments from the script's words, or null when the method does not fit them. */
    private Object[] convert(Method method, List<String> args) {
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            if (Context.class.isAssignableFrom(t)) {
                if (!t.isInstance(activity) && !t.isInstance(app)) {
                    return null;
                }
                values[i] = t.isInstance(activity) ? activity : app;
            } else if (method.isVarArgs() && i == types.length - 1) {
                List<String> rest = args.subList(Math.min(next, args.size()), args.size());
                Object array = Array.newInstance(t.getComponentType(), rest.size());
                for (int j = 0; j < rest.size(); j++) {
                    Array.set(array, j, value(t.getComponentType(), rest.get(j)));
                }
                values[i] = array;
                next = args.size();
            } else {
                if (next >= args.size()) {
                    return null;
                }
                try {
                    values[i] = value(t, args.get(next++));
                } catch (IllegalArgumentException e) {
                    return null;
                }
            }
        }
        return next == args.size() ? values : null;
    }

    private static Object value(Class<?> t, String word) {
        if (t == int.class || t == Integer.class) return Integer.parseInt(word);
        if (t == long.class || t == Long.class) return Long.parseLong(word);
        if (t == float.class || t == Float.class) return Float.parseFloat(word);
        if (t == double.class || t == Double.class) return Double.parseDouble(word);
        if (t == boolean.class || t == Boolean.class) return Boolean.parseBoolean(word);
        if (t == String.class || t == Object.class || t == CharSequence.class) return word;
        throw new IllegalArgumentException(t.getName());
    }

    private void tap(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(idName, "id", "android");
        }
        Dialog dialog = dialogOnTop();
        View view = dialog != null ? dialog.findViewById(id) : null;
        if (view == null) {
            view = top().findViewById(id);
        }
        System.out.println("   tap " + idName + ": " + (view != null && view.performClick() ? "clicked" : "no such view"));
    }

    private Activity shown;

    private Activity top() {
        return shown != null ? shown : activity;
    }

    /** Runs what the line posted, prints what came back and saves the screen. */
    private void report(String name) throws Exception {
        idle();
        synchronized (UnityPlayer.SENT) {
            for (; sentSeen < UnityPlayer.SENT.size(); sentSeen++) {
                System.out.println("   to game: " + UnityPlayer.SENT.get(sentSeen));
            }
        }
        for (int i = 0; i < RECORDERS.length; i++) {
            List<?> calls = (List<?>) Class.forName(RECORDERS[i]).getField("CALLS").get(null);
            for (; recorded[i] < calls.size(); recorded[i]++) {
                System.out.println("   " + RECORDERS[i].substring(RECORDERS[i].lastIndexOf('.') + 1)
                        + ": " + calls.get(recorded[i]));
            }
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        // a screen that a line opened stays on top for the taps that follow it
        if (shown != null && (shown.isFinishing() || !name.equals("tap"))) {
            shown.finish();
            shown = null;
        }
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("   started: " + started.toUri(0));
            ResolveInfo target = app.getPackageManager().resolveActivity(started, 0);
            if (target != null && target.activityInfo.packageName.equals(app.getPackageName())) {
                shown = Robolectric.buildActivity(Class.forName(target.activityInfo.name)
                        .asSubclass(Activity.class), started).setup().get();
                idle();
            }
        }
        Dialog dialog = dialogOnTop();
        boolean dialogShown = dialog != null;
        System.out.println("   on top: " + (dialogShown ? "dialog " + dialog.getClass().getName() + " over " : "")
                + top().getClass().getName() + (top().isFinishing() ? " (finishing)" : ""));
        File png = new File(screens, String.format("%02d-%s.png", step++, name));
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen(dialogShown ? dialog : null).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screen: " + png.getPath());
    }

    /** The latest dialog while it shows over the screen on top (a screen opened over its activity hides it). */
    private Dialog dialogOnTop() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context owner = dialog != null && dialog.isShowing() ? dialog.getContext() : null;
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        return owner != null && (!(owner instanceof Activity) || owner == top()) ? dialog : null;
    }

    private void idle() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Bitmap screen(Dialog dialog) {
        View decor = top().getWindow().getDecorView();
        int width = Math.max(decor.getWidth(), 1);
        int height = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialog != null) {
            View panel = dialog.getWindow().getDecorView();
            if (panel.getWidth() == 0) {
                panel.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
                panel.layout(0, 0, panel.getMeasuredWidth(), panel.getMeasuredHeight());
            }
            canvas.drawColor(Color.argb(120, 0, 0, 0));
            canvas.save();
            canvas.translate((width - panel.getWidth()) / 2f, (height - panel.getHeight()) / 2f);
            panel.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    /** Words of a line; "quoted text" is one word. */
    private static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder word = null;
        boolean quoted = false;
        for (char c : line.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                if (word == null) word = new StringBuilder();
            } else if (Character.isWhitespace(c) && !quoted) {
                if (word != null) words.add(word.toString());
                word = null;
            } else {
                if (word == null) word = new StringBuilder();
                word.append(c);
            }
        }
        if (word != null) words.add(word.toString());
        return words;
    }
}
