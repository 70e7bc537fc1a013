package com.ssm.pawns.pawns;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.ssm.pawns.object.figure.PawnsiFigureBasic;
import com.ssm.pawns.object.figure.PawnsiFigure_1;
import com.ssm.pawns.scene.PawnsScene;

public class PawnsFigureTool {
	/**
	 * FIGURE_1 indexes figure[]. It is the only valid index, since _init allocates one element.
	 */
	final public static int FIGURE_1 = 0;
	final public static int FIGURE_2 = 1;
	final public static int FIGURE_1_WHITE = 1;
	final public static int FIGURE_1_BLACK = 2;
	final public static int WHITE = 0;
	final public static int BLACK = 1;
	final public static int FIGURE_SELECTED = 0;
	final public static int AREA_OUT_OF_FIGURE = -1;
	final public static int STATE_IDLE = 0;
	final public static int STATE_SELECTED = 1;
	final public static int STATE_DISABLE = 2;

	
	Bitmap bmp_selected;
	float originX;
	float originY;
	int width;
	int height;
	float dw_border;
	PawnsiFigureBasic[] figure;


	/**
	 * Builds all geometry and bitmaps at once. Reuse _init to rebuild them for a new size.
	 */
	public PawnsFigureTool(float Wel, float Hel) {
		_init(Wel, Hel);
	}	// public PawnsFigureTool(float Wel, float Hel)
	
	
	public void _init(float Wel, float Hel) {
		// TODO разобраться, какой должен быть border
		setDw_border(Wel * 0.1f);
		// The cast applies to the difference before the integer division. 384 split over 8 cells
		// gives 48, and the remainder is dropped.
		width = (int)(Wel - 2.0f * getDw_border()) / PawnsScene.scene_element;
		height = width;
		originX = getDw_border();
		// Centres the square board vertically: with Hel = 800 and 384 used, originY = 208.
		originY = (Hel - (height * PawnsScene.scene_element)) / 2.0f;
		
		// Must follow the width and height assignment, because the bitmap is sized from them.
		_build_selected();
		
		figure = new PawnsiFigureBasic[1];
		figure[FIGURE_1] = new PawnsiFigure_1("Figure_1", width, height);
		
	}	// public void _init(float Wel, float Hel)
	
	
	private void _build_selected() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(1.0f);
		
		// On a repeated _init, the old bitmap's memory is released before it is replaced.
		if (bmp_selected != null) {
			bmp_selected.recycle();
			bmp_selected = null;
		}
		
		bmp_selected = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas lcanvas = new Canvas(bmp_selected);
		paint.setColor(Color.rgb(194, 200, 2));
		paint.setAlpha(255);
		lcanvas.drawRect(new RectF(0.0f, 0.0f, width, height), paint);
		
	}	// private void _build_selected()


	public Bitmap getBitmap(int type, boolean is_white) { 
		return is_white ?
			figure[type].getBmpWhite() :
			figure[type].getBmpBlack(); 
	}	// public Bitmap getBitmap(int type, boolean is_white)


	public float getY0() {
		return originY;
	}	// public float getY0()
	
	
	public float getHel() {
		return height;
	}	// public float getHel()
	
	
	public float getWel() {
		return width;
	}	// public float getWel()

	
	public float getDw_border() {
		return dw_border;
	}	// public float getDw_border()
	
	
	public void setDw_border(float dw_border) {
		this.dw_border = dw_border;
	}	// public void setDw_border(float dw_border)
	
	
	public Bitmap getBitmapSelected() {
		return bmp_selected;
	}	// public Bitmap getBitmapSelected()
	
	
	/**
	 * col goes to the mask unchanged. PawnsProcessor always passes the board column plus one.
	 */
	public long getMaskWay(int type, int row, int col, boolean is_white) {

		return is_white ?
			figure[type].getMaskWhiteWay(row, col) :
			figure[type].getMaskBlackWay(row, col);
	}	// public long getMaskWay(int type, int row, int col, boolean is_white)
	
	
	/**
	 * Returns the internal array itself, not a copy.
	 */
	public PawnsiFigureBasic[] getFiguresMasks() {
		return figure;
	}	// public PawnsiFigureBasic[] getFiguresMasks()


	public long getMaskFight(int type, int row, int col, boolean is_white) {

		return is_white ?
			figure[type].getMaskWhiteFight(row, col) :
			figure[type].getMaskBlackFight(row, col);
	}	// public long getMaskFight(int type, int row, int col, boolean is_white)
	
	
}	// public class PawnsFigureTool
