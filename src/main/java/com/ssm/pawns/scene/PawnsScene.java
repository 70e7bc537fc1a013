/*
 * Builds a grid of figure codes from a list of walkers and refills the shared white and black
 * bitboards in PawnsRC at the same time. Because those boards are static, constructing a scene
 * resets them for all callers. _print writes the grid to standard output.
 */
package com.ssm.pawns.scene;

import com.ssm.pawns.pawns.PawnsFigureTool;
import com.ssm.pawns.pawns.PawnsWalker;

import java.util.ArrayList;

public class PawnsScene
{
  public static int scene_element = 8;
  
  public static final int A = 0;
  public static final int B = 1;
  public static final int C = 2;
  public static final int D = 3;
  public static final int E = 4;
  public static final int F = 5;
  public static final int G = 6;
  public static final int H = 7;
  
  
  short[][] scene;

  public PawnsScene(ArrayList<PawnsWalker> pawns)
  {
    _init( pawns );
  }

  public void _init(ArrayList<PawnsWalker> pawns ) 
  {
    int row=0, col = 0;
    scene = new short[ scene_element ][ scene_element ];
    
    // Zeroes both boards, so the bits set below come only from this pawn list.
    PawnsRC.init();
    
    // min_row is 1 when scene_element is 8.
    for( int i = 0, min_row = ( 8 - scene_element + 1 ); i < pawns.size(); i++ )
    {
      // Peca está no tabuleiro.
      if( pawns.get( i ).getClass_type() == PawnsFigureTool.FIGURE_1 )
      {
        row = pawns.get( i ).getRow();
        col = pawns.get( i ).getCol();

        scene[ row ][ col ] = (short)(pawns.get( i ).isIs_white() ? PawnsFigureTool.FIGURE_1_WHITE : PawnsFigureTool.FIGURE_1_BLACK);
      }

      // Bits are placed by column only, for every walker whatever its class type: white on row 8,
      // black on min_row.
      if( pawns.get( i ).isIs_white() )
      {
        PawnsRC.set( 8, pawns.get( i ).getCol() + 1, true );
      }
      else
      {
        PawnsRC.set( min_row, pawns.get( i ).getCol() + 1, false );
      }
    }
  }
  
  public void _print()
  {
    String
      scene_grid = "", 
      _grid_ = "_|";


    for( int i = 0; i < scene.length; i++ )
    {
      _grid_ += " " + ( i + 1 );
      scene_grid += ( ( i > 0 ) ? "\n" : "" ) + (char)('A' + i ) + ":";

      for( int j = 0; j < scene[ 0 ].length; j++ )
      {
        // Empty cells print as a dot, and others as their numeric code.
        scene_grid += " " + ( ( scene[ i ][ j ] == 0 ) ? ( "\u2219" ) : scene[ i ][ j ] );
      }
    }

    _grid_ += "\n";

    System.out.println("ssm: Chess scene:" + "\n------------------\n" + _grid_ + "\n" + scene_grid  );
    System.out.flush();
  }
}
