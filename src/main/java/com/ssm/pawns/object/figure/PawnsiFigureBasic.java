/*
 * Base for figure types. It stores a name, a type code, white and black bitmaps and six mask
 * tables (move, capture and first-move path for each colour), each entry a long packed by
 * PawnsPacker. Subclasses fill the bitmaps and tables through the interface's build methods, which
 * do nothing here. The getters return single masks by board row and column. The print methods
 * unpack each mask with PawnsPacker.i2a and write it to standard output as a text board.
 */
package com.ssm.pawns.object.figure;

import android.graphics.Bitmap;

import com.ssm.pawns.packer.PawnsPacker;
import com.ssm.pawns.scene.PawnsScene;

public class PawnsiFigureBasic implements PawnsFigureBasicInterface {
    String sFigure;
    Bitmap bmp_white;
    Bitmap bmp_black;

    short type;


    /**
     * Every table has scene_element rows by scene_element+1 columns. Columns are 1-based, so index
     * 0 is never written by the shown builders or read by _print.
     */
    long[][] mask_way_white;
    long[][] mask_fight_white;
    long[][] mask_way_black;
    long[][] mask_fight_black;
    long[][] mask_path_white; // dla pawns przy pierwszym ruchu 2 pola
    long[][] mask_path_black;

    public PawnsiFigureBasic(int stype, String figure_name) {
        this.sFigure = figure_name;
        this.type = (short) stype;

        mask_way_white = new long[PawnsScene.scene_element][PawnsScene.scene_element+1];
        mask_fight_white = new long[PawnsScene.scene_element][PawnsScene.scene_element+1];

        mask_way_black = new long[PawnsScene.scene_element][PawnsScene.scene_element+1];
        mask_fight_black = new long[PawnsScene.scene_element][PawnsScene.scene_element+1];

        mask_path_white = new long[PawnsScene.scene_element][PawnsScene.scene_element+1];
        mask_path_black = new long[PawnsScene.scene_element][PawnsScene.scene_element+1];
    }

    /**
     * Prints one board per (row, col) entry, labelled with a running count and the square as
     * letter plus column; for example, row 1, col 3 gives B3. Nonzero cells print fight_sign. Zero
     * cells print o on the figure's own square and a dot elsewhere, so the own square only shows
     * when its cell is zero.
     */
    private void _print(long[][] arr, String sTitle, String fight_sign) {
        System.out.println("ssm: Chess: "  + sFigure + ": "
                + sTitle + ":\n----------------------------\n");
        System.out.flush();

        int cnt = 0;

        for(int row=0; row<arr.length; row++) {
            short [][] sarr;
            // Starting at 1 skips the unused column 0.
            for(int col=1; col< arr[0].length; col++) {
                sarr = PawnsPacker.i2a(arr[row][col], PawnsScene.scene_element, PawnsScene.scene_element);
                cnt = cnt + 1;

                String header = "_|";
                String body = "";

                for(int r=0; r< sarr.length; r++) {
                    header = header + " " + (r+1);
                    body = body + "\n" + ((char)('A'+r)) + ":";

                    for(int c=0; c< sarr[0].length; c++) {
                        // The own square is matched with col-1 because table columns are 1-based
                        // while the unpacked grid is 0-based.
                        body = body + " " + ((sarr[r][c]==0) ?
                                        ((row==r && col-1==c) ? "o" : "\u2219") : fight_sign);
                    }
                }
                System.out.println("ssm: Chess: "  + sFigure + ": " +
                        sTitle + " (" + cnt + ")   " +
                        ((char)('A'+row)) + col +
                        "\n------------------\n"   +header +"\n" + body);
                System.out.flush();
            }

        }
    }

    public void print_way_white() {
        _print(mask_way_white, "Chess mask way WHITE", "*");
    }
    public void print_fight_white() {
        _print(mask_fight_white, "Chess mask fight WHITE", "x");
    }

    public void print_way_black() {
        _print(mask_way_black, "Chess mask way BLACK", "*");
    }
    public void print_fight_black() {
        _print(mask_fight_black, "Chess mask fight BLACK", "x");
    }

    public short getType() {
        return type;
    }

    /**
     * row is 0-based and col is 1-based, matching how the tables are filled; the same holds for
     * the other mask getters.
     */
    public long getMaskWhiteWay(int row, int col) {
        return mask_way_white[row][col];
    }
    public long getMaskBlackWay(int row, int col) {
        return mask_way_black[row][col];
    }

    public long getMaskWhiteFight(int row, int col) {
        return mask_fight_white[row][col];
    }
    public long getMaskBlackFight(int row, int col) {
        return mask_fight_black[row][col];
    }

    public long getMaskWhitePath(int row, int col) {
        return mask_path_white[row][col];
    }

    public long getMaskBlackPath(int row, int col) {
        return mask_path_black[row][col];
    }


    public Bitmap getBmpWhite() {
        return bmp_white;
    }
    public Bitmap getBmpBlack() {
        return bmp_black;
    }




    @Override
    public void _build_figure(Bitmap bitmap, int color, int width, int height) {

    }

    @Override
    public void _build_path() {

    }

    @Override
    public void _build_way_fight() {

    }


}
