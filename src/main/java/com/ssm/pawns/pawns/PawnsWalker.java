/*
 * Holds one game piece's state: board row and column, side, figure type, list index, a screen
 * point, and flags for selection and capture. Row and column accessors are synchronized on the
 * instance, because PawnsProcessor's own thread reads them while choosing moves; the other fields
 * have plain accessors.
 */
package com.ssm.pawns.pawns;

import android.graphics.PointF;

public class PawnsWalker {
	int row;
	int col;
	/**
	 * Takes the PawnsFigureTool STATE_ constants, and the constructor starts it at STATE_IDLE.
	 */
	int state;	// 0 - idle, 1 - selected
	boolean is_white;
	/**
	 * PawnsProcessor uses this to index the figure mask array, so it must be a valid index into
	 * that array.
	 */
	short class_type;	// тип фигурки (индекс в массиве масок фигур)
	int index_in_list;
	PointF point;
	/**
	 * Starts false and only setLost changes it, with no way to clear it; PawnsProcessor skips lost
	 * pieces when it lists moves and fights.
	 */
	boolean is_lost;
	
	public PawnsWalker(int class_type, int row, int col, boolean is_white, int index_in_list) {
		setClass_type((short) class_type);
		this.point = new PointF(0.0f, 0.0f);
		this.row = row;
		this.col = col;
		setState(PawnsFigureTool.STATE_IDLE);
		setIndex_in_list(index_in_list);
		setIs_white(is_white);
		is_lost = false;
	}	// public PawnsWalker(int class_type, int row, int col, boolean is_white, int index_in_list)

	
	synchronized public int getRow() {
		return row;
	}

	synchronized public void setRow(int row) {
		this.row = row;
	}

	synchronized public int getCol() {
		return col;
	}

	synchronized public void setCol(int col) {
		this.col = col;
	}

	public int getState() {
		return state;
	}

	public void setState(int status) {
		this.state = status;
	}
	
	public boolean isSelected() {
		return getState() == PawnsFigureTool.STATE_SELECTED;
	}
	
	public void setSelected() {
		setState(PawnsFigureTool.STATE_SELECTED);
	}
	
	public void setIdle() {
		setState(PawnsFigureTool.STATE_IDLE);
	}

	public boolean isIs_white() {
		return is_white;
	}

	public void setIs_white(boolean is_white) {
		this.is_white = is_white;
	}

	public int getIndex_in_list() {
		return index_in_list;
	}

	public void setIndex_in_list(int index_in_list) {
		this.index_in_list = index_in_list;
	}
	
	public void set_row_col(int row, int col) {
		setRow(row);
		setCol(col);	// !!! сами не можем это проверить на валидность...
	}
	
	public void setLost() {
		is_lost = true;
	}
	
	public boolean isLost() {
		return is_lost;
	}

	/**
	 * Returns the stored PointF itself, so any change a caller makes to it changes this piece's
	 * point.
	 */
	public PointF get_pn() {
		return point;
	}

	public short getClass_type() {
		return class_type;
	}

	public void setClass_type(short class_type) {
		this.class_type = class_type;
	}

}
