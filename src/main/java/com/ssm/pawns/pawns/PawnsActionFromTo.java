package com.ssm.pawns.pawns;

/**
 * Holds one chosen action. index_in_list is filled differently by each caller, either a key of
 * map_walks or a position in its key array.
 */
public class PawnsActionFromTo {
	public boolean is_fight;
	public int index_in_list;
	public int row_from;
	public int col_from;
	public int row_to;
	public int col_to;


	public PawnsActionFromTo(boolean is_fight,
			int index_in_list, 
			int row_from, 
			int col_from, 
			int row_to, 
			int col_to) 
	{

		this.is_fight = is_fight;
		this.index_in_list = index_in_list;
		this.row_from = row_from;
		this.col_from = col_from;
		this.row_to = row_to;
		this.col_to = col_to;
	}	// public PawnsActionFromTo(boolean is_fight, int index_in_list, int row_from, int col_from, int row_to, int col_to)


}	// public class PawnsActionFromTo
