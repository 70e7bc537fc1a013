package com.ssm.pawns.pawns;

public class PawnsRowCol {

	// индекс строки
	public int row;
	// индекс колонки
	public int col;

	/**
	 * Конструктор.
	 * @param row - индекс строки
	 * @param col - индекс колонки
	 */
	public PawnsRowCol(int row, int col) {
		this.row = row;
		this.col = col;
	}	// public PawnsRowCol(int row, int col)
	
	
	/**
	 * Copies both fields, so later changes to the copy leave the source alone.
	 */
	public PawnsRowCol(PawnsRowCol prc_seek_copy) {
		this(prc_seek_copy.row, prc_seek_copy.col);
	}	// public PawnsRowCol(PawnsRowCol prc_seek_copy)

}
