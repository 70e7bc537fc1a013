package com.ssm.pawns;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BooleanSupplier;

/**
 * Stands in for the phone, which this machine lacks: it starts the real MainActivity under
 * Robolectric, gives its surface a screen, lets the clock run and plays taps through the game's
 * own controls. It is no test: run it with
 * mvn -q test -Dtest=Device -Dtaps="config size:5 auto_restart ok play over wait:5"
 * Each tap prints a line; the last frame goes to target/screen.png. The tests use it as their phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {

    public static final int WIDTH = 540;
    public static final int HEIGHT = 960;

    /** The phone's screen: the surface's holder draws on one bitmap, one canvas at a time. */
    @Implements(SurfaceView.class)
    public static class Screen extends ShadowSurfaceView {
        static Bitmap bitmap;
        static final ReentrantLock lock = new ReentrantLock();

        final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                lock.lock();
                return new Canvas(bitmap);
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                lock.unlock();
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    public MainActivity activity;
    PopupWindow config;
    View cfg;

    public MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Screen.bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        SurfaceHolder holder = activity.srf.getHolder();
        for (SurfaceHolder.Callback callback : ((Screen.FakeSurfaceHolder) holder).getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
        }
        return activity;
    }

    /** Ends the game's threads apart, so that a game whose executor has died fails its test instead of hanging. */
    public void stop() throws InterruptedException {
        if (activity.srf.isExit()) return;
        Thread exit = new Thread(activity.srf::app_exit);
        exit.start();
        exit.join(5000);
    }

    public Menu menu() {
        return ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
    }

    /** Lets real time pass with the main looper's clock advanced alongside. */
    public void pass(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Lets time pass until the condition holds or the bound in ms runs out; returns the condition. */
    public boolean until(BooleanSupplier condition, long bound) throws InterruptedException {
        for (long t = 0; t < bound && !condition.getAsBoolean(); t += 50) {
            pass(50);
        }
        return condition.getAsBoolean();
    }

    public void tap(String tap) throws Exception {
        String[] words = tap.split(":");
        switch (words[0]) {
            case "play": menu().performIdentifierAction(R.id.action_play, 0); break;
            case "config":
                menu().performIdentifierAction(R.id.action_config, 0);
                config = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                cfg = config.getContentView();
                break;
            case "size": ((SeekBar) cfg.findViewById(R.id._size)).setProgress(Integer.parseInt(words[1]) - 3); break;
            case "auto_restart": ((CheckBox) cfg.findViewById(R.id._auto_restart)).performClick(); break;
            case "ok": cfg.findViewById(R.id._ok).performClick(); break;
            case "cancel": cfg.findViewById(R.id._cancel).performClick(); break;
            case "close": activity.view.findViewById(R.id._gameover).performClick(); break;
            case "wait": pass(Long.parseLong(words[1]) * 1000); break;
            case "over": until(() -> activity.ppw.isShowing(), 120000); break;
            case "back":
                save(); // the process ends with this key
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); break;
            default: throw new IllegalArgumentException("unknown tap " + tap);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the taps given, apart by spaces, printing a line for each. */
    public void taps(String taps) throws Exception {
        for (String tap : taps.trim().split("\\s+")) {
            if (tap.isEmpty()) continue;
            tap(tap);
            System.out.println("device: " + tap + ": item \"" + activity.item.getTitle() + "\""
                    + (activity.item.isEnabled() ? "" : " disabled")
                    + (activity.ppw.isShowing() ? ", game-over popup shown" : "")
                    + (config != null && config.isShowing() ? ", config popup shown" : ""));
        }
    }

    @Test
    public void run() throws Exception {
        start();
        taps(System.getProperty("taps", ""));
        save();
    }

    void save() throws IOException {
        Screen.lock.lock();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            Screen.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            Screen.lock.unlock();
        }
    }
}
