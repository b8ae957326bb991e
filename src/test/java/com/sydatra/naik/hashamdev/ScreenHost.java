package com.sydatra.naik.hashamdev;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.sydatra.naik.hashamdev.stubs.ContentServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the host's part for the screens under test: it opens a screen from the start screen,
 * hands the services the screens start and bind to one instance of each, serves the content
 * stand-in on 127.0.0.1:8765 and runs background tasks in place.
 */
class ScreenHost
{
    static final int DURATION_MS = 180000;

    final Application app = RuntimeEnvironment.getApplication();
    final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();
    ActivityController<? extends Activity> controller;
    ContentServer server;

    ScreenHost() throws IOException, InterruptedException
    {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION_MS, 0));
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        server = new ContentServer(new File("stubs/content"));
        // The port is the one the resource arrays name; wait while another run holds it.
        for (int tries = 0; ; tries++) {
            try {
                server.start(new InetSocketAddress("127.0.0.1", 8765));
                break;
            } catch (BindException e) {
                if (tries == 600) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
        bind(new Intent(app, AudioCacheService.class));
        for (String action : new String[] {"START", "PLAY"}) {
            bind(new Intent("com.sydatra.naik.hashamdev.audio.action." + action, null, app,
                    AudioService.class));
        }
    }

    void close()
    {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        for (Service service : services.values()) {
            service.onDestroy();
        }
        server.stop();
    }

    /** The one instance of a service class, created on first use. */
    @SuppressWarnings("unchecked")
    <T extends Service> T service(Class<T> type)
    {
        Service service = services.get(type);
        if (service == null) {
            service = Robolectric.buildService(type).create().get();
            services.put(type, service);
        }
        return (T) service;
    }

    /** Hands the one instance of the intent's service to the screens that bind with it. */
    private void bind(Intent intent)
    {
        ComponentName name = intent.getComponent();
        try {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name,
                    service(Class.forName(name.getClassName()).asSubclass(Service.class)).onBind(intent));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the screen from the start screen, as a user would, and settles it. */
    Activity open(String screen)
    {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ListView list = start.getListView();
        String label = app.getString(app.getResources().getIdentifier(
                screen.toLowerCase() + "_title", "string", app.getPackageName()));
        for (int i = 0; i < list.getCount(); i++) {
            if (label.equals(list.getItemAtPosition(i))) {
                shadowOf(list).performItemClick(i);
            }
        }
        Intent intent = shadowOf(start).getNextStartedActivity();
        try {
            controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        controller.setup();
        settle();
        return controller.get();
    }

    /** Delivers the services started so far, in order, and idles the main looper, until quiet. */
    void settle()
    {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                return;
            }
            deliver(intent);
        }
    }

    private void deliver(Intent intent)
    {
        // Robolectric lists a bindService call among the started services too.
        if (intent.getAction() == null && intent.getComponent().getClassName().endsWith("AudioCacheService")
                || intent.getAction() != null && intent.getAction().endsWith(".audio.action.START")) {
            return;
        }
        try {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Service.class);
            Service service = service(type);
            if (service instanceof IntentService) {
                Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
            } else {
                service.onStartCommand(intent, 0, 1);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks a view of the screen and settles. */
    void click(int id)
    {
        controller.get().findViewById(id).performClick();
        settle();
    }

    boolean visible(int id)
    {
        View view = controller.get().findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
