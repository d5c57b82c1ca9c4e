/*
 * Only the launch flags CLEAR_TOP and CLEAR_TASK are honoured here. Launch modes, other flags and
 * separate tasks play no part, unlike Android's activity manager.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;
import keystore.AndroidKeyStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ThreadPoolExecutor;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The host's part, as a device and its network would give it: installs the key store stand-in,
 * starts the backend stand-in once at the SERVER_URL of the app's settings, makes the JVM's
 * HttpsURLConnection trust that server's certificate, and runs the app's activities and services
 * as the system would. Run alone (the README's start command) it starts the app from its launcher,
 * prints the screen it settles on and saves a picture of it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    private static BackendServer backend;

    /** The last intent the app handed to another app, such as an email chooser. */
    public static Intent leftApp;

    public static synchronized BackendServer setUp() throws Exception {
        AndroidKeyStoreProvider.install();
        if (backend == null) {
            Properties settings = new Properties();
            try (FileInputStream in = new FileInputStream("src/main/assets/pnc_prd.properties")) {
                settings.load(in);
            }
            BackendServer server = new BackendServer(new File("stubs/backend/catalogue.json"));
            server.start(new URL(settings.getProperty("SERVER_URL")).getPort());
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            trusted.load(null, null);
            trusted.setCertificateEntry("backend", server.certificate());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trusted);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, tmf.getTrustManagers(), null);
            // Replacing the default factory makes HttpsURLConnection trust only the backend's
            // certificate, not the usual public certificate authorities.
            HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
            backend = server;
        }
        return backend;
    }

    /** The app's task: its activities, the top one last, each with the one that started it. */
    private static final Deque<Screen> task = new ArrayDeque<>();

    private static class Screen {
        ActivityController<? extends Activity> controller;
        Activity caller;
        int requestCode = -1;
    }

    /** Starts the app from the manifest's launcher intent and returns the screen it settles on. */
    public static Activity launch() throws Exception {
        setUp();
        task.clear();
        services.clear();
        reportServices();
        Application app = RuntimeEnvironment.getApplication();
        return settle(start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
    }

    /**
     * Starts the activity an intent names on top of the task, as the system does: the one below
     * is paused and stopped, and a cleared task or the screens above a cleared-to one are closed.
     */
    public static Activity start(Intent intent) throws Exception {
        Screen screen = new Screen();
        screen.caller = task.isEmpty() ? null : task.peekLast().controller.get();
        if (screen.caller != null) {
            ShadowActivity.IntentForResult forResult = shadowOf(screen.caller).peekNextStartedActivityForResult();
            if (forResult != null && forResult.intent == intent) {
                screen.requestCode = shadowOf(screen.caller).getNextStartedActivityForResult().requestCode;
            }
        }
        String name = intent.getComponent().getClassName();
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                && task.stream().anyMatch(s -> s.controller.get().getClass().getName().equals(name));
        while (!task.isEmpty() && ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 || clearTop)) {
            Screen closed = task.removeLast();
            clearTop = !closed.controller.get().getClass().getName().equals(name);
            close(closed);
        }
        if (!task.isEmpty()) {
            // The screen below is paused and stopped before the new one is created, whereas
            // Android stops it only after the new activity has resumed.
            task.peekLast().controller.pause().stop();
        }
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        screen.controller = Robolectric.buildActivity(type, intent).setup();
        task.addLast(screen);
        return screen.controller.get();
    }

    /** The app's running services, by class name, as ActivityManager reports them too. */
    private static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();

    private static void runService(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> service = services.get(name);
        if (service == null) {
            service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            services.put(name, service);
        }
        // The start id is the count of running services, not a number that grows with each start
        // as Android gives, so two starts of one service can get the same id.
        service.withIntent(intent).startCommand(0, services.size());
        reportServices();
    }

    private static void stopService(String name) {
        ServiceController<? extends Service> service = services.remove(name);
        if (service != null) {
            // Stopping destroys the service at once, even where Android would keep it running for
            // clients still bound to it.
            service.destroy();
            reportServices();
        }
    }

    private static void reportServices() {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : services.keySet()) {
            // Only the component is filled in; the other RunningServiceInfo fields keep their
            // defaults, unlike the system's report.
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(RuntimeEnvironment.getApplication(), name);
            running.add(info);
        }
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    private static void close(Screen screen) {
        if (!screen.controller.get().isDestroyed()) {
            screen.controller.pause().stop().destroy();
        }
    }

    /**
     * Lets the screens settle: runs the main looper, its clock going on with the time that passes,
     * until no background task is left, opening each of the app's activities that is started on
     * the way and closing each that finishes, which returns its result to its caller and brings
     * the one below back, and starting and stopping its services; returns the screen shown then.
     */
    public static Activity settle(Activity shown) throws Exception {
        ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long deadline = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 5 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            ShadowApplication system = shadowOf(RuntimeEnvironment.getApplication());
            Intent service = system.getNextStartedService();
            Intent stopped = service == null ? system.getNextStoppedService() : null;
            String stoppedItself = services.entrySet().stream().filter(e -> shadowOf(e.getValue().get()).isStoppedBySelf())
                    .map(Map.Entry::getKey).findFirst().orElse(null);
            Intent next = service == null && stopped == null && stoppedItself == null ? system.getNextStartedActivity() : null;
            if (service != null) {
                runService(service);
                quiet = 0;
            } else if (stopped != null || stoppedItself != null) {
                stopService(stopped != null ? stopped.getComponent().getClassName() : stoppedItself);
                quiet = 0;
            } else if (next != null && next.getComponent() == null) {
                leftApp = next;
            } else if (next != null) {
                shown = start(next);
                quiet = 0;
            } else if (task.stream().anyMatch(screen -> screen.controller.get().isFinishing())) {
                Screen finished = task.stream().filter(screen -> screen.controller.get().isFinishing()).findFirst().get();
                boolean wasShown = finished == task.peekLast();
                task.remove(finished);
                close(finished);
                if (finished.requestCode >= 0) {
                    shadowOf(finished.caller).callOnActivityResult(finished.requestCode,
                            shadowOf(finished.controller.get()).getResultCode(), shadowOf(finished.controller.get()).getResultIntent());
                }
                if (wasShown && !task.isEmpty()) {
                    shown = task.peekLast().controller.restart().resume().get();
                }
                quiet = 0;
            } else if (background.getActiveCount() > 0 || !background.getQueue().isEmpty()) {
                quiet = 0;
            } else {
                quiet++;
            }
            Thread.sleep(20);
        }
        return shown;
    }

    /** The texts a person sees on the screen, in layout order. */
    public static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    @Test
    public void start() throws Exception {
        Activity shown = launch();
        View screen = shown.getWindow().getDecorView();
        System.out.println("Screen shown: " + shown.getClass().getSimpleName() + "\n" + texts(screen));
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture saved as target/screen.png");
    }
}
