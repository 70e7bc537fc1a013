/*
 * Build steps each figure class implements: bitmap drawing, first-move path masks, and move and
 * capture masks.
 */
package com.ssm.pawns.object.figure;

import android.graphics.Bitmap;

public interface PawnsFigureBasicInterface {
    public void _build_figure(Bitmap bitmap, int color, int width, int height);
    public void _build_path();
    public void _build_way_fight();

}
