/*
 * Builds the pawn figure: its constructor fills move and capture masks for both colours, draws a
 * white and a dark bitmap of the piece at the given pixel size, then fills the first-move path
 * masks, all in fields inherited from PawnsiFigureBasic. White masks are built for rows 0 to
 * scene_element-2 and black ones for rows 1 to scene_element-1. The extra first-move square
 * appears only on row 0 for white and on the last row for black. Masks come from
 * PawnsRC.set_out_of_rc or PawnsPacker.a2i.
 */
package com.ssm.pawns.object.figure;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.ssm.pawns.packer.PawnsPacker;
import com.ssm.pawns.pawns.PawnsFigureTool;
import com.ssm.pawns.scene.PawnsRC;
import com.ssm.pawns.scene.PawnsScene;

public class PawnsiFigure_1 extends PawnsiFigureBasic implements PawnsFigureBasicInterface {

    public PawnsiFigure_1(String sFigure, int width_px, int height_px) {
        // The order matters: super allocates the mask tables before _build_way_fight writes into
        // them, and the bitmaps must exist before _build_figure draws on them.
        super(PawnsFigureTool.FIGURE_1, sFigure);

        _build_way_fight(); 	// mask_way, mask_fight

        bmp_white = Bitmap.createBitmap(width_px, height_px, Bitmap.Config.ARGB_8888);
        bmp_black = Bitmap.createBitmap(width_px, height_px, Bitmap.Config.ARGB_8888);

        _build_figure(bmp_white, Color.rgb(255,255,255), width_px, height_px);
        _build_figure(bmp_black, Color.rgb(40,41,40), width_px, height_px);

        _build_path(); // mask path for first move
    }

    /**
     * For each square it passes the current mask plus a target row and column to
     * PawnsRC.set_out_of_rc and stores the returned value, so later calls on the same entry build
     * on earlier ones. The target row uses the literal 8: for white it is 8-row-1 (row 0 gives 7),
     * for black 8-row+1 (row 7 gives 2).
     */
    public void _build_way_fight() {

        // The loop stops at scene_element-2, so the white entries for the last row stay 0.
        for(int row=0; row<PawnsScene.scene_element -1; row++) {
            for(int col=1; col<=PawnsScene.scene_element; col++) {
                // WHITE

                // Mask Way
                mask_way_white[row][col] =
                        PawnsRC.set_out_of_rc(
                                mask_way_white[row][col],
                                8-row-1,
                                col);

                // dla pionkow na pierwszym rzedzie dostepne sa 2 pola !
                if(row == 0 && PawnsScene.scene_element > 4) { // dla 4 niepotrzebne bo i tak zostana 2 pola
                    // Row 0 adds a second target into the same mask, one step further (8-row-2,
                    // which is 6 for row 0).
                    mask_way_white[row][col] =
                            PawnsRC.set_out_of_rc(
                                    mask_way_white[row][col],
                                    8 - row - 2,
                                    col);
                }

                // Mask Fight
                if(col==1) {
                    // Edge columns get a single diagonal target: column 1 gets only col+1 and the
                    // last column only col-1, so no target column falls outside 1..scene_element.
                    mask_fight_white[row][col] =
                            PawnsRC.set_out_of_rc(
                                    mask_fight_white[row][col],
                                    8-row-1,
                                    col+1);
                }
                else if(col== PawnsScene.scene_element) {
                    mask_fight_white[row][col] =
                            PawnsRC.set_out_of_rc(
                                    mask_fight_white[row][col],
                                    8-row-1,
                                    col-1);
                }
                else {
                    // For inner columns the first call's result feeds the second, so one mask
                    // holds both diagonals.
                    mask_fight_white[row][col] =
                            PawnsRC.set_out_of_rc(
                                    mask_fight_white[row][col],
                                    8-row-1,
                                    col-1);
                    mask_fight_white[row][col] =
                            PawnsRC.set_out_of_rc(
                                    mask_fight_white[row][col],
                                    8-row-1,
                                    col+1);
                }
            }
        }

        // Black runs from the last row down to 1, so row 0 keeps 0 in every black table.
        for(int row= PawnsScene.scene_element -1; row>0; row--) {
            for(int col=1; col<=PawnsScene.scene_element; col++) {
                // BLACK

                // Mask Way
                mask_way_black[row][col] =
                        PawnsRC.set_out_of_rc(
                                mask_way_black[row][col],
                                8-row+1,
                                col);

                if(row == PawnsScene.scene_element -1 && PawnsScene.scene_element > 4) { // dla 4 niepotrzebne bo i tak zostana 2 pola
                    // This mirrors the white first-move case: on row scene_element-1 the extra
                    // target row is 8-row+2, for example 3 when scene_element is 8.
                    mask_way_black[row][col] =
                            PawnsRC.set_out_of_rc(
                                    mask_way_black[row][col],
                                    8 - row + 2,
                                    col);
                }

                // Mask Fight
                if(col==1) {
                    mask_fight_black[row][col] =
                            PawnsRC.set_out_of_rc(
                                    mask_fight_black[row][col],
                                    8-row+1,
                                    col+1);
                }
                else if(col== PawnsScene.scene_element) {
                    mask_fight_black[row][col] =
                            PawnsRC.set_out_of_rc(
                                    mask_fight_black[row][col],
                                    8-row+1,
                                    col-1);

                }
                else {
                    mask_fight_black[row][col] =
                            PawnsRC.set_out_of_rc(
                                    mask_fight_black[row][col],
                                    8-row+1,
                                    col-1);
                    mask_fight_black[row][col] =
                            PawnsRC.set_out_of_rc(
                                    mask_fight_black[row][col],
                                    8-row+1,
                                    col+1);
                }

            }
        }
    }

    /**
     * Debug dump of the move masks through PawnsRC.print, labelled like A1 from the 0-based row
     * and 1-based column.
     */
    public void _print_way_fight() {
        long mask;

        for(int row=0; row<PawnsScene.scene_element; row++) {
            for(int col=1; col<=PawnsScene.scene_element; col++) {
                mask = mask_way_white[row][col];
                PawnsRC.print(mask, "INIT Mask way[" + ((char)('A'+row)) + col + "] White:");

                mask = mask_way_black[row][col];
                PawnsRC.print(mask, "INIT Mask way[" + ((char)('A'+row)) + col + "] Black:");
            }
        }

    }


    @Override
    public void _build_figure(Bitmap bitmap, int color, int width_px, int height_px) {
        Paint mpaint;
        mpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mpaint.setStrokeWidth(1);
        Canvas canvas = new Canvas(bitmap);


        mpaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mpaint.setColor(color);
        mpaint.setAlpha(255);

        float px0, py0, pxx, pyy, dx;
        int n;

        px0 = width_px * 1.0f / 2;
        pxx = px0;

        py0 = 0.2f * height_px;
        float px_radius = 0.10f * width_px;

        canvas.drawCircle(px0, py0, px_radius, mpaint);

        RectF rect = new RectF(0.20f*width_px, 0.7f*height_px, 0.80f*width_px, 0.7f*height_px+px_radius*1.5f);
        canvas.drawRect(rect, mpaint);
        pyy = rect.top;

        // n is the pixel gap from the base top to the head centre, so 2n steps of 0.5 px climb
        // that distance.
        n = (int) (rect.top - py0);

        py0 = rect.top;
        // Half-width at the base, where the factor 3 - scene_element/8 is 2 on an 8-square board.
        // For example, height 100 gives rect.top 70 and px0_min = sqrt(70)*2 ≈ 16.7.
        float px0_min = (float) Math.sqrt(pyy) * (3 - PawnsScene.scene_element *1.0f/8);

        // Body of the pawn: horizontal lines narrowing upwards
        for(int i=0; i<n*2; i++){
            // dx shrinks as py0 rises because sqrt(pyy - py0) grows. The first line has dx equal
            // to px0_min. In the example above, the last line sits at py0 20.5, where pyy-py0 =
            // 49.5 and dx ≈ 16.7 - 14.1 = 2.6.
            dx = px0_min - (float) Math.sqrt(pyy - py0) * (3 - PawnsScene.scene_element *1.0f/8);

            canvas.drawLine(pxx - dx, py0, pxx, py0,  mpaint);
            canvas.drawLine(pxx + dx, py0, pxx, py0,  mpaint);

            py0 = py0 - 0.5f;
        }
    }

    /**
     * Only row 0 gets a non-zero mask: one cell at grid row 2 in the pawn's column, packed by
     * PawnsPacker.a2i from a fixed 8x8 grid. Every other entry, and every entry when scene_element
     * is 4 or less, is 0.
     */
    public void _build_path_white() {
        int[][]  sarr = new int[][]{{0, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 0, 0, 0}};

        long mask;

        for(int row=0; row<PawnsScene.scene_element; row++) {
            for(int col=1; col<=PawnsScene.scene_element; col++) {
                mask = 0x0000000000000000L;
                if(PawnsScene.scene_element > 4) { // Dla 4 nie trzeba bo sa 2 pola domyslnie
                    if(row == 0) { // dla pionow  pierwszy ruch daje 2 pola,
                        sarr[2][col - 1] = 1;
                        mask = PawnsPacker.a2i(sarr);
                        // Clearing the cell again keeps the grid empty, so the next column's mask
                        // holds only its own square.
                        sarr[2][col - 1] = 0;
                    }
                }

                mask_path_white[row][col] = mask;

            }
        }
    }

    /**
     * Same as the white version but for the last row, marking grid row scene_element-3, for
     * example row 5 on an 8-square board.
     */
    public void _build_path_black() {
        int[][]  sarr = new int[][]{{0, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 0, 0, 0}};

        long mask;

        for(int row=0; row<PawnsScene.scene_element; row++) {
            for(int col=1; col<=PawnsScene.scene_element; col++) {
                mask = 0x0000000000000000L;
                if(PawnsScene.scene_element > 4) {
                    if (row == PawnsScene.scene_element - 1) {
                        sarr[PawnsScene.scene_element - 3][col - 1] = 1;
                        mask = PawnsPacker.a2i(sarr);
                        sarr[PawnsScene.scene_element - 3][col - 1] = 0;
                    }
                }

                mask_path_black[row][col] = mask;

            }
        }
    }



    /**
     * Rewrites every path entry for rows 0 to scene_element-1 in both colours.
     */
    public void _build_path() {
        _build_path_white();
        _build_path_black();
    }

}
