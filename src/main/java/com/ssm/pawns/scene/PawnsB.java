/*
 * Holds byte-wide bit masks indexed 0 to 7 from the high bit down, so set ORs one indexed bit into
 * a short and clear ANDs it with that index's mask.
 */
package com.ssm.pawns.scene;

public class PawnsB
{
	public static final int[] _set =
	  {
	      0x80,
	      0x40,
	      0x20,
	      0x10,
	      0x08,
	      0x04,
	      0x02,
	      0x01
	  };

	public static final int[] _clear =
	  {
	      0x7f,
	      0xbf,
	      0xdf,
	      0xef,
	      0xf7,
	      0xfb,
	      0xfd,
	      0xfe
	  };
	
	public static short set( short s_n, int pos )
	{
		return (short)( s_n | _set[ pos ] );
	}

	public static short clear( short s_n, int pos )
	{
		return (short)( s_n & _clear[ pos ] );
	}
}
