package com.ssm.pawns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Color;

import com.ssm.pawns.pawns.PawnsWalker;
import com.ssm.pawns.scene.PawnsRC;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** One test a job of ../shared/jobs.md, each through MainActivity's own controls. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JobsTest {
    final Device phone = new Device();
    MainActivity activity;

    @Before
    public void start() {
        activity = phone.start();
    }

    @After
    public void stop() {
        if (!activity.srf.isExit()) activity.srf.app_exit();
    }

    @Test
    public void launchDrawsTheStartBoard() {
        List<PawnsWalker> figures = activity.srf.getFigures();
        assertEquals(16, figures.size());
        for (int i = 0; i < figures.size(); i++) {
            PawnsWalker figure = figures.get(i);
            assertEquals(i % 2 == 0, figure.isIs_white());
            assertEquals(i / 2, figure.getCol());
            assertEquals(figure.isIs_white() ? 0 : 7, figure.getRow());
        }
        assertEquals(0xff00000000000000L, PawnsRC.rc_white);
        assertEquals(0xffL, PawnsRC.rc_black);
        assertEquals("Game: PLAY", activity.item.getTitle().toString());
        assertNotNull(phone.menu().findItem(R.id.action_config));
        int chipDsbl = Color.rgb(120, 120, 120);
        assertEquals(chipDsbl, Device.Screen.bitmap.getPixel(Device.WIDTH / 2, 28));
        assertEquals(chipDsbl, Device.Screen.bitmap.getPixel(Device.WIDTH / 2, Device.HEIGHT - 30));
    }
}
