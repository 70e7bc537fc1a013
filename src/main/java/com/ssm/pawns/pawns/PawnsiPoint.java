package com.ssm.pawns.pawns;

/**
 * PawnsiPoint - структура, хранящая данные об игровом объекте по установленной на его месте фигурке
 * на игровом поле
 *
 */
public class PawnsiPoint {
	public int index_in_list;	// индекс фигурки в исходном списке
	public int type;	// тип шашки, необходим для проверки на бой и путь по маскам
	public short row;
	public short col;
	public boolean is_selected;
	public boolean is_white;
	public int action;	// содержит код действия
	public int fight_index_in_list;	// какую пешку надо убрать при бое
	public int fight_row;	// дублирует информацию об элементе для изъятия
	public int fight_col;
	
	public void selected() {
		is_selected = true;
	}	// public void selected()
	
	
	public void unselected() {
		is_selected = false;
	}	// public void unselected()
	
	
	/**
	 * Leaves every field at the Java default. Call init() to set the -1 "none" markers.
	 */
	public PawnsiPoint() {
		
	}	// public PawnsiPoint()
	
	
	public PawnsiPoint(
			int type, 
			int row, 
			int col, 
			int index_in_list,
			boolean is_white
	) {
		set(type, row, col, index_in_list, is_white);
		// set() marks the point selected. This call makes a freshly constructed point start
		// unselected.
		unselected();
	}	// PawnsiPoint(int type, int row, int col, int index_in_list, boolean is_white)

	
	public void set(int type, int row, int col, int index_in_list, boolean is_white) {
		this.type = type;
		// row and col are narrowed to short and hold board indices. The processor adds one to the
		// column before mask lookups.
		this.row = (short) row;
		this.col = (short) col;
		this.index_in_list = index_in_list;
		this.is_white = is_white;
		selected();
	}	// public void set(int type, int row, int col, int index_in_list, boolean is_white)
	
	
	/**
	 * Resets to the "nothing selected" state, with -1 in every index, type and action field.
	 */
	public void init() {
		index_in_list = -1;
		fight_row = -1;
		fight_col = -1;
		fight_index_in_list = -1;
		type = -1;
		is_white = false;
		action = -1;	// действие не задано
		unselected();
	}	// public void init()
	
}	// public class PawnsiPoint
