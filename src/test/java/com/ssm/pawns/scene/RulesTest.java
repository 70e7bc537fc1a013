/*
 * Checks the static rules code with no game started: packing grids into longs, setting and moving
 * bits on the side boards, reading walks back, pawn masks on 8x8 and 4x4 boards, and a scene
 * rebuilding the boards. cell, shared with the other tests, gives the bit of a 0-based row and
 * column; reset puts the static size and boards back after each test.
 */
package com.ssm.pawns.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ssm.pawns.Device;
import com.ssm.pawns.object.figure.PawnsiFigure_1;
import com.ssm.pawns.packer.PawnsPacker;
import com.ssm.pawns.pawns.PawnsRowCol;
import com.ssm.pawns.pawns.PawnsWalker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The packing, bit boards, pawn masks and start boards that the game rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {

    @After
    public void reset() {
        // Both are static, so a changed size or board would otherwise carry into the next test.
        PawnsScene.scene_element = 8;
        PawnsRC.init();
    }

    /** A board cell by its 0-based row and column, as the game's masks hold it. */
    public static long cell(int row, int col) {
        // PawnsRC counts rows 1 to 8 from the bottom and columns from 1, so row r, column c is bit
        // 63 - 8r - c: cell(2, 3) is bit 44.
        return PawnsRC.set_out_of_rc(0L, 8 - row, col + 1);
    }

    @Test
    public void packerPacksRowsIntoBytesAndBack() {
        assertEquals(0L, PawnsPacker.a2i(null));
        // A single row of three packs into the low bits: 1 0 1 is binary 101 = 5.
        assertEquals(5L, PawnsPacker.a2i(new int[][] {{1, 0, 1}}));
        int[][] grid = new int[8][8];
        grid[2][3] = 1;
        grid[0][0] = 1;
        assertEquals(cell(2, 3) | cell(0, 0), PawnsPacker.a2i(grid));
        assertEquals(0x8000000000000000L, cell(0, 0));
        short[][] back = PawnsPacker.i2a(cell(2, 3) | cell(0, 0), 8, 8);
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                assertEquals(grid[row][col], back[row][col]);
            }
        }
        // i2a reads the first row from the top bits: the leading 0xa is 1010.
        assertArrayEquals(new short[] {1, 0, 1}, PawnsPacker.i2a(0xa000000000000000L, 3, 3)[0]);
    }

    @Test
    public void bitBoardsSetClearAndMoveOneCellOfOneSide() {
        // Index 0 is a byte's high bit; clearing index 7 of 0x1ff also drops bit 8, leaving 0xfe.
        assertEquals(0x80, PawnsB.set((short) 0, 0));
        assertEquals(0xfe, PawnsB.clear((short) 0x1ff, 7));
        assertEquals(0x8000L, PawnsRC.set(2, 1, true));
        // set returns the side's whole board, so both white bits show: row 1, column 8 is bit 0.
        assertEquals(0x8001L, PawnsRC.set(1, 8, true));
        assertEquals(0x1L, PawnsRC.clear(2, 1, true));
        assertEquals(0x0100000000000000L, PawnsRC.set(8, 8, false));
        // move takes 0-based rows and columns from the top: the bit set(8, 8, false) placed is
        // cell(0, 7), and it goes to cell(1, 7).
        PawnsRC.move(0, 7, 1, 7, false);
        assertEquals(cell(1, 7), PawnsRC.rc_black);
        assertEquals(0x1L, PawnsRC.rc(true));
        assertEquals(cell(1, 7) | 0x1L, PawnsRC.rc());
        assertEquals(0xffffL & ~0x80L, PawnsRC.clear_out_of_rc(0xffffL, 1, 0, 1));
        assertEquals(0x1L, PawnsRC.rc_white);
    }

    @Test
    public void availableWalksReadRowsFromTheTopAndColumnsFromTheLeft() {
        // No bits gives null; walks may come in any order as long as each cell appears once.
        assertNull(PawnsRC.get_available_walks(0L));
        List<PawnsRowCol> walks = PawnsRC.get_available_walks(cell(0, 0) | cell(0, 7) | cell(2, 5) | cell(7, 7));
        int[][] cells = {{0, 0}, {0, 7}, {2, 5}, {7, 7}};
        assertEquals(cells.length, walks.size());
        for (int[] rc : cells) {
            assertEquals(1, walks.stream().filter(w -> w.row == rc[0] && w.col == rc[1]).count());
        }
        PawnsScene.scene_element = 3;
        assertNull(PawnsRC.get_available_walks(cell(3, 0)));
    }

    @Test
    public void pawnMasksOnAnEightByEightBoard() {
        PawnsiFigure_1 pawn = new PawnsiFigure_1("pawn", 8, 8);
        // Masks take a 0-based row and a 1-based column; from white's start row the way holds two
        // squares, from row 3 one, from row 7 none.
        assertEquals(cell(1, 0) | cell(2, 0), pawn.getMaskWhiteWay(0, 1));
        assertEquals(cell(4, 3), pawn.getMaskWhiteWay(3, 4));
        assertEquals(0L, pawn.getMaskWhiteWay(7, 4));
        assertEquals(cell(4, 1), pawn.getMaskWhiteFight(3, 1));
        assertEquals(cell(4, 6), pawn.getMaskWhiteFight(3, 8));
        assertEquals(cell(4, 2) | cell(4, 4), pawn.getMaskWhiteFight(3, 4));
        assertEquals(0L, pawn.getMaskWhiteFight(7, 4));
        assertEquals(cell(6, 7) | cell(5, 7), pawn.getMaskBlackWay(7, 8));
        assertEquals(cell(2, 7), pawn.getMaskBlackWay(3, 8));
        assertEquals(0L, pawn.getMaskBlackWay(0, 4));
        assertEquals(cell(3, 2) | cell(3, 4), pawn.getMaskBlackFight(4, 4));
        assertEquals(cell(3, 1), pawn.getMaskBlackFight(4, 1));
        assertEquals(0L, pawn.getMaskBlackFight(0, 4));
        // The path holds only the far square of a two-square start move, and is empty off the
        // start row.
        assertEquals(cell(2, 2), pawn.getMaskWhitePath(0, 3));
        assertEquals(0L, pawn.getMaskWhitePath(1, 3));
        assertEquals(cell(5, 2), pawn.getMaskBlackPath(7, 3));
        assertEquals(0L, pawn.getMaskBlackPath(6, 3));
    }

    @Test
    public void pawnMasksOnAFourByFourBoardHaveNoSecondSquare() {
        // The size comes from scene_element, not the 8, 8 passed in, so no start move has a second
        // square.
        PawnsScene.scene_element = 4;
        PawnsiFigure_1 pawn = new PawnsiFigure_1("pawn", 8, 8);
        assertEquals(cell(1, 0), pawn.getMaskWhiteWay(0, 1));
        assertEquals(cell(2, 3), pawn.getMaskBlackWay(3, 4));
        assertEquals(cell(1, 2), pawn.getMaskWhiteFight(0, 4));
        assertEquals(0L, pawn.getMaskWhiteWay(3, 1));
        assertEquals(0L, pawn.getMaskWhitePath(0, 1));
        assertEquals(0L, pawn.getMaskBlackPath(3, 1));
    }

    @Test
    public void sceneStartsWithWhiteOnTheTopRowAndBlackOnTheLastRowOfItsSize() {
        PawnsScene.scene_element = 3;
        ArrayList<PawnsWalker> pawns = new ArrayList<>();
        for (int col = 0; col < 3; col++) {
            pawns.add(new PawnsWalker(0, 0, col, true, pawns.size()));
            pawns.add(new PawnsWalker(0, 2, col, false, pawns.size()));
        }
        // This stray bit is gone afterwards, so the scene rebuilds both boards from its walkers
        // alone.
        PawnsRC.set(4, 4, true);
        new PawnsScene(pawns);
        assertEquals(cell(0, 0) | cell(0, 1) | cell(0, 2), PawnsRC.rc_white);
        assertEquals(cell(2, 0) | cell(2, 1) | cell(2, 2), PawnsRC.rc_black);
    }
}
