package com.ssm.pawns.packer;

public class PawnsPacker {
	
	
	

	/**
	 * Packs the grid 8 bits per row, nonzero cells as 1 bits with the first column highest. Row
	 * {1,0,1} packs to 5. A null grid gives 0.
	 */
	public static long a2i (int[][] field) {
		long persist = 0;
		
		if (field != null) {
			// pack bytes from the rows
			for (int row = 0; row < field.length; row++) {
				long pack = 0;
				for (int col = 0; col < field[row].length; col++) {
					if (col > 0)
						pack <<= 1;
					if (field[row][col] != 0)
						pack |= 1;
				}
				persist = (persist << 8) | pack;
			}
		} else
			persist = 0;
		
		return persist;
	}	// long a2i (int[][] field)
	
	
	/**
	 * Row 0 is read from the top byte and column 0 from bit 0x80, so byte 0x80 sets only
	 * unpack[0][0].
	 */
	public static short[][] i2a(long persist, int rows, int cols) {
		short[][] unpack = new short[rows][cols];
		
		// unpack bytes to the rows
		for (int row = 0; row < unpack.length; row++) {
				short pack = (short)((persist >> (8 - row - 1) * 8) & 0xFF);
				// A zero byte leaves its row at the array's default zeros.
				if (pack > 0)
					for (int col = 0; col < unpack[0].length; col++) {
						if ((pack & 0x80) != 0) 
							unpack[row][col] = 1;
						pack <<= 1;
					}
		}
		
		return unpack;
	}	// short[][] i2a (long persist, int rows, int cols)

}	// public class PawnsPacker
