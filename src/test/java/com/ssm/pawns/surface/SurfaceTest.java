/*
 * Runs the started game and reaches into its surface: the Back key's exit path, a WALK message,
 * the processor's rule checks and its own play, and how play picks captures, safe moves and game
 * over. position rebuilds the board through the popup, then places each side's walkers and board
 * bits by hand, marking the rest lost.
 */
package com.ssm.pawns.surface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.ssm.pawns.scene.RulesTest.cell;

import android.view.KeyEvent;

import com.ssm.pawns.Device;
import com.ssm.pawns.R;
import com.ssm.pawns.pawns.PawnsProcessor;
import com.ssm.pawns.pawns.PawnsWalker;
import com.ssm.pawns.pawns.PawnsiPoint;
import com.ssm.pawns.scene.PawnsRC;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.Permission;
import java.util.List;

/** The Back key, the surface's move messages and the processor's choices, on the running game. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SurfaceTest {
    final Device phone = new Device();
    MySurfaceView srf;

    @Before
    public void start() {
        srf = (MySurfaceView) phone.start().findViewById(R.id.mySurfaceView1);
    }

    @After
    public void stop() throws InterruptedException {
        phone.stop();
    }

    /** Sets up a position at the given size: the pawns of each side on the cells given, the rest lost. */
    void position(int size, int[][] whites, int[][] blacks) throws Exception {
        phone.taps("config size:" + size + " ok");
        PawnsRC.init();
        place(true, whites);
        place(false, blacks);
    }

    void place(boolean white, int[][] cells) {
        int k = 0;
        for (PawnsWalker figure : srf.getFigures()) {
            if (figure.isIs_white() != white) continue;
            if (k < cells.length) {
                figure.set_row_col(cells[k][0], cells[k][1]);
                // Walkers take 0-based rows and columns from the top, boards 1-based rows from the
                // bottom: cell {2, 1} is set as row 6, column 2.
                PawnsRC.set(8 - cells[k][0], cells[k][1] + 1, white);
                k++;
            } else {
                // Only the listed pawns take part in play.
                figure.setLost();
            }
        }
    }

    @Test
    public void backStopsBothThreadsAndEndsTheProcess() throws Exception {
        phone.tap("play");
        assertTrue(phone.until(() -> srf.is_chip_mode(), 3000));
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        // Everything is allowed but exit, which becomes an exception naming the status, so
        // System.exit(0) ends the call, not the test run.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            phone.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            fail("the process goes on");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored before asserting, so a failed check cannot leave the manager or the buffer
            // in place.
            System.setSecurityManager(null);
            System.setOut(out);
        }
        assertTrue(srf.chessProcessor.is_null());
        assertNull(srf.th_action_executer);
        assertTrue(buffer.toString().contains("ssm: Chess: App exit"));
    }

    @Test
    public void sendMsgPacksTheMoveThatWalkActionMakes() throws Exception {
        // Index 13 is black's column-6 pawn on row 7; the message moves it two squares to row 5.
        PawnsWalker black = srf.getFigures().get(13);
        srf.send_msg(MySurfaceView.WALK, 7, 6, 5, 6);
        assertTrue(phone.until(() -> black.getRow() == 5, 3000));
        assertEquals(6, black.getCol());
        // Column 6 is bit 1 of the bottom byte: 0xff less 0x02, plus cell(5, 6).
        assertEquals(0xfdL | cell(5, 6), PawnsRC.rc_black);
    }

    @Test
    public void tryAcceptActionFollowsTheWayAndFightMasks() {
        PawnsProcessor processor = srf.chessProcessor;
        PawnsiPoint white = new PawnsiPoint(0, 0, 3, 6, true);
        // Index 9 is black's column-4 pawn, put on row 1 with its bit, diagonal to the white pawn
        // on row 0, column 3.
        PawnsWalker black = srf.getFigures().get(9);
        black.set_row_col(1, 4);
        PawnsRC.move(7, 4, 1, 4, false);
        int move = PawnsProcessor.ACTION_MOVE;
        int fight = PawnsProcessor.ACTION_FIGHT;
        // Two squares from the start row is a move; three is not.
        assertEquals(PawnsProcessor.CHESS_CAN_MOVE, processor.try_accept_action(white, new PawnsiPoint(0, 2, 3, -1, false), srf.getFigureTool(), move));
        assertEquals(PawnsProcessor.CHESS_OUT_OF_RULES, processor.try_accept_action(white, new PawnsiPoint(0, 3, 3, -1, false), srf.getFigureTool(), move));
        // Moving straight onto the black pawn fails.
        assertEquals(PawnsProcessor.CHESS_OUT_OF_RULES, processor.try_accept_action(new PawnsiPoint(0, 0, 4, 8, true), new PawnsiPoint(0, 1, 4, -1, false), srf.getFigureTool(), move));
        // The same cell can be fought from column 3; fighting onto the empty row 1, column 2
        // fails.
        assertEquals(PawnsProcessor.CHESS_CAN_FIGHT, processor.try_accept_action(white, new PawnsiPoint(0, 1, 4, -1, false), srf.getFigureTool(), fight));
        assertEquals(PawnsProcessor.CHESS_OUT_OF_RULES, processor.try_accept_action(white, new PawnsiPoint(0, 1, 2, -1, false), srf.getFigureTool(), fight));
        assertEquals(PawnsProcessor.CHESS_OUT_OF_RULES, processor.try_accept_action(new PawnsiPoint(0, 7, 3, 7, false), new PawnsiPoint(0, 6, 4, -1, false), srf.getFigureTool(), fight));
        assertEquals(PawnsProcessor.CHESS_OUT_OF_RULES, processor.try_accept_action(white, null, srf.getFigureTool(), move));
    }

    @Test
    public void aProcessorToldToPlayAtOnceMakesItsMove() throws Exception {
        // A second processor on the same surface, told to play at once, makes a white move and
        // clears itself on exit.
        PawnsProcessor processor = new PawnsProcessor(srf);
        processor.play_auto();
        assertTrue(phone.until(processor::is_white_walk, 1000));
        processor.exit();
        assertTrue(phone.until(processor::is_null, 1000));
    }

    @Test
    public void aCaptureComesBeforeAnyMoveAndTakesThePawnOffTheBoard() throws Exception {
        PawnsWalker black = srf.getFigures().get(7);
        // Index 7 is black's column-3 pawn, put on row 1 where white's pawns of columns 2 and 4
        // can take it.
        black.set_row_col(1, 3);
        PawnsRC.move(7, 3, 1, 3, false);
        phone.tap("play");
        assertTrue(phone.until(black::isLost, 3000));
        // Column 3 is bit 4 of the bottom byte: 0xff less 0x10 is 0xef.
        assertEquals(0xefL, PawnsRC.rc_black);
        // Adding both white start cells back gives the full start row plus cell(1, 3), so one of
        // them took the pawn.
        assertEquals(0xff00000000000000L | cell(1, 3), PawnsRC.rc_white | cell(0, 2) | cell(0, 4));
        // No other white bit is on row 1, so the capture was the first move.
        assertEquals(cell(1, 3), PawnsRC.rc_white & 0x00ff000000000000L);
    }

    @Test
    public void aMoveKeepsOutOfTheOtherSidesReachWhereItCan() throws Exception {
        // Walker 0 gets (0, 0), walker 2 gets (0, 3), and walker 1 is black on (2, 1), reaching
        // (1, 0) and (1, 2); only walker 2's step to (1, 3) keeps out of reach.
        position(4, new int[][] {{0, 0}, {0, 3}}, new int[][] {{2, 1}});
        phone.tap("play");
        List<PawnsWalker> figures = srf.getFigures();
        assertTrue(phone.until(() -> figures.get(2).getRow() == 1 || figures.get(0).getRow() == 1, 3000));
        assertEquals(0, figures.get(0).getRow());
        assertEquals(3, figures.get(2).getCol());
    }

    @Test
    public void aSideWithNoMoveEndsTheGame() throws Exception {
        // White's only pawn faces black's on (1, 0) with nothing to take, so white has no move.
        position(3, new int[][] {{0, 0}}, new int[][] {{1, 0}});
        phone.tap("play");
        assertTrue(phone.until(() -> !srf.is_play_auto_run(), 3000));
        phone.pass(100);
        assertFalse(phone.menu().findItem(R.id.action_play).isEnabled());
        assertEquals(0, srf.getFigures().get(0).getRow());
    }
}
