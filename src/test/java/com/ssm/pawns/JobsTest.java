package com.ssm.pawns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.ssm.pawns.scene.RulesTest.cell;

import android.graphics.Color;
import android.widget.TextView;

import com.ssm.pawns.object.figure.PawnsiFigureBasic;
import com.ssm.pawns.object.figure.PawnsiFigure_1;
import com.ssm.pawns.pawns.PawnsWalker;
import com.ssm.pawns.scene.PawnsRC;
import com.ssm.pawns.scene.PawnsScene;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** One test a job of ../shared/jobs.md, each through MainActivity's own controls. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JobsTest {
    /**
     * Grey expected at the top chip point (270, 28) and the bottom one (270, 930) on a fresh
     * board; play counts as begun once the top point changes colour.
     */
    static final int CHIP_DSBL = Color.rgb(120, 120, 120);
    final Device phone = new Device();
    MainActivity activity;

    @Before
    public void start() {
        activity = phone.start();
    }

    @After
    public void stop() throws InterruptedException {
        phone.stop();
    }

    @Test
    public void launchDrawsTheStartBoard() {
        // Walkers alternate white and black by index, two per column: index 5 is black, in column
        // 5 / 2 = 2, on row 7.
        List<PawnsWalker> figures = activity.srf.getFigures();
        assertEquals(16, figures.size());
        for (int i = 0; i < figures.size(); i++) {
            PawnsWalker figure = figures.get(i);
            assertEquals(i % 2 == 0, figure.isIs_white());
            assertEquals(i / 2, figure.getCol());
            assertEquals(figure.isIs_white() ? 0 : 7, figure.getRow());
        }
        // Row 0 fills a board's top byte and row 7 its bottom one, so full start rows read as
        // these two values.
        assertEquals(0xff00000000000000L, PawnsRC.rc_white);
        assertEquals(0xffL, PawnsRC.rc_black);
        assertEquals("Game: PLAY", title());
        assertNotNull(phone.menu().findItem(R.id.action_config));
        assertEquals(CHIP_DSBL, Device.Screen.bitmap.getPixel(Device.WIDTH / 2, 28));
        assertEquals(CHIP_DSBL, Device.Screen.bitmap.getPixel(Device.WIDTH / 2, Device.HEIGHT - 30));
    }

    String title() {
        return activity.item.getTitle().toString();
    }

    /** How many pawns of a side stand off their start row. */
    int moved(boolean white) {
        // Black's start row comes from scene_element, so the count still holds after a size
        // change: on a 3x3 board it is row 2.
        int moved = 0;
        for (PawnsWalker figure : activity.srf.getFigures()) {
            if (figure.isIs_white() == white && figure.getRow() != (white ? 0 : PawnsScene.scene_element - 1)) moved++;
        }
        return moved;
    }

    /** The bit board that the walkers of a side stand for. */
    static long board(List<PawnsWalker> figures, boolean white) {
        long board = 0;
        for (PawnsWalker figure : figures) {
            // Lost walkers are left out, as captures remove their bits from the game's boards.
            if (figure.isIs_white() == white && !figure.isLost()) {
                board |= cell(figure.getRow(), figure.getCol());
            }
        }
        return board;
    }

    @Test
    public void playMovesWhiteThenBlackWithCountdown() throws Exception {
        phone.tap("play");
        assertEquals("Game: STOP", title());
        assertTrue(phone.until(() -> Device.Screen.bitmap.getPixel(Device.WIDTH / 2, 28) != CHIP_DSBL, 3000));
        assertTrue(phone.until(() -> moved(true) == 1 && moved(false) == 1, 6000));
        List<PawnsWalker> figures = activity.srf.getFigures();
        for (PawnsWalker figure : figures) {
            // A pawn moves at most two squares, so after one move per side no white is past row 2
            // and no black before row 5.
            int steps = figure.isIs_white() ? figure.getRow() : 7 - figure.getRow();
            assertTrue(steps <= 2);
        }
        assertEquals(board(figures, true), PawnsRC.rc_white);
        assertEquals(board(figures, false), PawnsRC.rc_black);
    }

    @Test
    public void stopEndsPlayAfterTheMoveInHandAndPlayGoesOnWithTheNextSide() throws Exception {
        phone.tap("play");
        // Stop comes only once a move is in hand, and that move is still finished after it.
        assertTrue(phone.until(() -> activity.srf.is_chip_mode(), 3000));
        phone.tap("play");
        assertEquals("Game: PLAY", title());
        phone.pass(3000);
        assertEquals(1, moved(true));
        assertEquals(0, moved(false));
        // Play goes on with black, so the turn is kept across the stop.
        phone.tap("play");
        assertEquals("Game: STOP", title());
        assertTrue(phone.until(() -> moved(false) == 1, 3000));
        assertEquals(1, moved(true));
    }

    @Test
    public void gameOverDisablesPlayAndShowsThePopupUntilClosed() throws Exception {
        // A 3x3 board keeps the game short; the over tap waits up to two minutes for the popup.
        phone.taps("config size:3 ok play over");
        assertTrue(activity.ppw.isShowing());
        assertEquals("Game: PLAY", title());
        assertFalse(activity.item.isEnabled());
        assertFalse(phone.menu().performIdentifierAction(R.id.action_play, 0));
        phone.tap("close");
        assertFalse(activity.ppw.isShowing());
    }

    @Test
    public void configCancelKeepsTheBoardAndOkRebuildsItWithPlayEnabled() throws Exception {
        phone.taps("config size:3 ok");
        assertEquals(6, activity.srf.getFigures().size());
        phone.taps("play over close config size:4");
        // The label follows the seek bar before OK; size:4 sets progress 1, since progress is size
        // minus 3.
        assertEquals("Size: 4x4", ((TextView) phone.cfg.findViewById(R.id._sz)).getText().toString());
        phone.tap("cancel");
        assertFalse(phone.config.isShowing());
        assertEquals(6, activity.srf.getFigures().size());
        // No size tap here: OK still builds 4x4, so the size picked before Cancel is what OK
        // applies.
        phone.taps("config ok");
        assertFalse(phone.config.isShowing());
        assertEquals(4, PawnsScene.scene_element);
        assertEquals(8, activity.srf.getFigures().size());
        assertEquals(0, moved(true) + moved(false));
        assertTrue(activity.item.isEnabled());
        // OK while a move is in hand drops it; Stop and Play then go on with the game
        phone.tap("play");
        assertTrue(phone.until(() -> activity.srf.is_chip_mode(), 3000));
        phone.taps("config ok");
        assertFalse(activity.srf.is_chip_mode());
        phone.taps("wait:2 play play");
        // The dropped move is not made later: exactly one pawn leaves its start row once play
        // resumes.
        assertTrue(phone.until(() -> moved(true) + moved(false) == 1, 4000));
    }

    @Test
    public void autoRestartStartsANewGameThreeSecondsAfterGameOver() throws Exception {
        phone.taps("config size:3 auto_restart ok play over");
        assertTrue(activity.ppw.isShowing());
        // Restart comes at three seconds: at 2.5 s the popup is still up, and by 2.5 + 1.5 = 4 s
        // it is gone.
        phone.pass(2500);
        assertTrue(activity.ppw.isShowing());
        assertTrue(phone.until(() -> !activity.ppw.isShowing(), 1500));
        assertEquals("Game: STOP", title());
        assertTrue(activity.item.isEnabled());
        for (PawnsWalker figure : activity.srf.getFigures()) {
            assertFalse(figure.isLost());
        }
        assertTrue(phone.until(() -> moved(true) == 1, 3000));
    }

    @Test
    public void diagnosticDumpsPrintReadableGrids() {
        // System.out is restored in finally, so a failing print cannot leave later output going to
        // the buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            PawnsiFigureBasic pawn = activity.srf.getFigureTool().getFiguresMasks()[0];
            pawn.print_way_white();
            pawn.print_fight_black();
            pawn.print_way_black();
            pawn.print_fight_white();
            ((PawnsiFigure_1) pawn)._print_way_fight();
            PawnsRC.print(PawnsRC.rc(), "start");
            PawnsRC.print(PawnsRC.rc_black, 3, 4, "#", "black");
            new PawnsScene(activity.srf.getFigures())._print();
        } finally {
            System.setOut(out);
        }
        String dump = buffer.toString(StandardCharsets.UTF_8);
        // An empty cell prints as a space and a bullet sign; rows are letters A to H, columns
        // digits 1 to 8.
        String dot = " \u2219";
        // white way from A1: two squares forward
        assertTrue(dump.contains("Chess mask way WHITE (1)   A1\n------------------\n_| 1 2 3 4 5 6 7 8\n\n"
                + "A: o" + dot.repeat(7) + "\nB: *" + dot.repeat(7) + "\nC: *" + dot.repeat(7)));
        // black fight from H2: G1 and G3
        assertTrue(dump.contains("Chess mask fight BLACK (58)   H2\n"));
        // Masks are numbered row by row from 1: H2 is row 7, column 1, so 7 * 8 + 2 = 58, and H8
        // is 64.
        assertTrue(dump.contains("G: x" + dot + " x" + dot.repeat(5) + "\nH:" + dot + " o"));
        assertTrue(dump.contains("Chess mask way BLACK (64)   H8"));
        assertTrue(dump.contains("Chess mask fight WHITE (1)   A1"));
        assertTrue(dump.contains("INIT Mask way[H8] Black:"));
        // The start print marks white's row A and black's row H with face signs, all eight cells
        // each.
        assertTrue(dump.contains("A: " + "\u263a ".repeat(7) + "\u263a\nB:" + dot.repeat(8)));
        assertTrue(dump.contains("H: " + "\u263b ".repeat(7) + "\u263b"));
        // Row 3, column 4 prints as D5; the given # mark fills black's row H.
        assertTrue(dump.contains("black D5\n"));
        assertTrue(dump.contains("D:" + dot.repeat(4) + " o" + dot.repeat(3)));
        assertTrue(dump.contains("H: # # # # # # # #"));
        // The scene print writes 1 for a white pawn and 2 for a black one.
        assertTrue(dump.contains("A: 1 1 1 1 1 1 1 1\nB:" + dot.repeat(8)));
        assertTrue(dump.contains("H: 2 2 2 2 2 2 2 2"));
        assertNotEquals(-1, dump.indexOf("_| 1 2 3 4 5 6 7 8\n\nA: 1"));
    }
}
