/*
 * Keeps two shared static 64-bit boards, white and black, where 1-based row r is byte r-1 of the
 * long and 1-based column c is bit _set[c-1] inside that byte. init zeroes both, set, clear and
 * move change them, and rc reads them. get_available_walks turns any board back into 0-based
 * pairs, with row index 0 being the top byte.
 */
package com.ssm.pawns.scene;

import com.ssm.pawns.packer.PawnsPacker;
import com.ssm.pawns.pawns.PawnsRowCol;

import java.util.ArrayList;

public class PawnsRC
{
	public static final int H = 1;
	public static final int G = 2;
	public static final int F = 3;
	public static final int E = 4;
	public static final int D = 5;
	public static final int C = 6;
	public static final int B = 7;
	public static final int A = 8;

	/**
	 * Entry i is all ones except byte i, so OR-ing it with a shifted one-byte clear mask leaves
	 * every other row untouched.
	 */
	private static final long[] mask =
	  {
	      0xffffffffffffff00L,
	      0xffffffffffff00ffL,
	      0xffffffffff00ffffL,
	      0xffffffff00ffffffL,
	      0xffffff00ffffffffL,
	      0xffff00ffffffffffL,
	      0xff00ffffffffffffL,
	      0x00ffffffffffffffL
	  };

	public static long rc_white = 0x0000000000000000L;
	public static long rc_black = 0x0000000000000000L;

	public static String get_chess_point(int row, int col) {
		return (char)( row + 'A' ) + "" + col;
	}

	public static long set(int _row, int _col, boolean isWhite )
	{
		// Example: row 2, column 1 gives 0x80 shifted by 8, i.e. 0x8000, OR-ed into the chosen
		// colour's board, which is returned.
		long rc = ( ((long)PawnsB._set[ _col - 1 ]) << (_row - 1) * 8 );

		if( isWhite )
		{
			rc_white |= rc;
			return rc_white;
		}

		rc_black |= rc;
		return rc_black;
	}

	public static long clear(int _row, int _col, boolean isWhite )
	{
		// Example: row 2, column 1 gives 0x7f00 OR 0xffffffffffff00ff, i.e. 0xffffffffffff7fff,
		// which clears only bit 15 when AND-ed in.
		long rc = ( (long)PawnsB._clear[ _col - 1 ] << (_row - 1 ) * 8 
							| (long)mask[ _row - 1 ] );

		if( isWhite )
		{
			rc_white &= rc;
			return rc_white;
		}

		rc_black &= rc;
		return rc_black;
	}

	/**
	 * Takes 0-based scene coordinates, so row index 0 becomes row 8 (the top byte) and column
	 * index j becomes column j+1.
	 */
	public static void move(int ri, int ci, int rj, int cj, boolean isWhite) {
		PawnsRC.clear( 8 - ri, ci + 1, isWhite);
		PawnsRC.set( 8 - rj, cj + 1, isWhite);
	}

	public static long rc() {
		return rc_white | rc_black;
	}

	public static long rc(boolean isWhite) {
		return ( isWhite ? rc_white : rc_black);
	}

	public static void init() {
		rc_white = 0x0000000000000000L;
		rc_black = 0x0000000000000000L;
	}

	public static void print(long in, String move_side_sign ) {
		short[][] map = PawnsPacker.i2a(in, PawnsScene.scene_element, PawnsScene.scene_element);

		short[][] map_w = PawnsPacker.i2a(
				PawnsRC.rc_white, PawnsScene.scene_element, PawnsScene.scene_element);

		String map_ch = ""; 
		String mark_ = "_|";
		for( int i = 0; i < map.length; i++ )
		{ 
			mark_ += " " + ( i + 1 );
			map_ch += "\n" + (char)('A' + i) + ":";
			// A non-zero cell that has the same value in the white board is drawn with the white
			// glyph, and any other non-zero cell with the black one.
			for( int j = 0; j < map[0].length; j++ )
				map_ch += " " + ( ( map[ i ][ j ] == 0 ) ? '\u2219' : 
					( ( map_w[ i ][ j ] == map[ i ][ j ] ) ? '\u263a' : '\u263b') );
		}

		System.out.println("ssm: Chess: ChessRC: " + move_side_sign + " \n"
				+ "------------------\n"
				+ mark_ + "\n"
				+ map_ch );
		System.out.flush();
	}

	public static void print(long in, int _row, int _col, String intro, String info )
	{
		short[][] map = PawnsPacker.i2a(in, PawnsScene.scene_element, PawnsScene.scene_element);

		String map_ch = ""; 
		String mark_ = "_|";
		for( int i = 0; i < map.length; i++ )
		{ 
			mark_ += " " + ( i + 1 );
			map_ch += "\n" + (char)( i + 'A' ) + ":";
			// The empty cell at the given 0-based position shows as 'o', other empty cells as
			// dots, and occupied cells as intro.
			for( int j = 0; j < map[0].length; j++ )
				map_ch += " " + ( ( map[ i ][ j ] == 0 ) ? 
						( ( _row == i && _col == j ) ? 'o' : '\u2219' ) : intro );
		}
		System.out.println("ssm: Chess: ChessRC: " + info + " " + 
				(char)( _row + 'A' ) + ( _col + 1)
			+ "\n------------------\n"
			+ mark_ + "\n"
			+ map_ch );
		System.out.flush();
	}

	/**
	 * Uses the same layout as set, but on the passed board, leaving the shared boards alone.
	 */
	public static long set_out_of_rc( long board, int _row, int _col )
	{
		board |= ( ((long)PawnsB._set[ _col - 1]) << ((_row-1)*8) );
		return( board );
	}

	public static long clear_out_of_rc( long board, int _row, int _col, int _col1 )
	{
		board &= ( ((long)PawnsB._clear[ _col1 - 1 ]) << ( _row - 1 ) * 8 
								| (long)mask[ _row - 1 ] );
		return( board );
	}
	
	/**
	 * Returns null when no bit is set; bit 0 of each row byte is column index 7. Example: set(1,
	 * 8, ...) gives 0x01, found at row 7, col 0, and added as PawnsRowCol(7, 7).
	 */
	public static ArrayList<PawnsRowCol> get_available_walks( 
			long occupied )
	{ 
		ArrayList<PawnsRowCol> 
			walks = null;
		long 
			available;
		long
			row_mask = 0xff00000000000000L;
		
		for( int row = 0; row < PawnsScene.scene_element; row++ )
		{
			// Brings this row's byte into the low 8 bits, the only ones the column loop tests.
			available = ( occupied & row_mask ) >> ( mask.length - row - 1 ) * 8;

			if( available == 0 )
			{					
				row_mask >>= 8;

				continue;
			}
		
			for( int col = 0; col < 8; col++ )
			{	
				if( (( available & 0x01 )!=0)  )
				{
					if( walks == null )
					{
						walks = new ArrayList<>();
					}
					walks.add( new PawnsRowCol( row, 7 - col ) );
				}
						
				available >>= 1;
				
				if( available == 0 )
				{
					break;
				}
			}

			row_mask >>= 8;
		}
			
		return( walks );
	}
}
