package com.ssm.pawns.pawns;

import com.ssm.pawns.object.figure.PawnsiFigureBasic;
import com.ssm.pawns.scene.PawnsRC;
import com.ssm.pawns.scene.PawnsScene;
import com.ssm.pawns.surface.MySurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * PawnsProcessor - класс, осуществлющий полнуб обработку 
 * логики игры
 *
 */
public class PawnsProcessor implements Runnable {
	/**
	 * th is both the worker thread and the monitor that run() waits on and the control methods
	 * notify.
	 */
	Thread th;
	/**
	 * Set with each notify under th, and cleared by run() as it wakes, so a notify sent before
	 * run() waits is not lost.
	 */
	boolean is_woken;
	int state;	
	MySurfaceView parent;
	final public static int STATE_PROCESS = 1;
	final public static int STATE_PAUSE = 2;
	final public static int STATE_EXIT = 3;
	final public static int STATE_AUTO_GAME = 4;
	
	final public static int CHESS_OUT_OF_RULES = -1000;
	final public static int CHESS_CAN_MOVE = 1;
	final public static int CHESS_CAN_FIGHT = 2;
	
	final public static int ACTION_MOVE = 1;
	final public static int ACTION_FIGHT = 2;
	
	Map <Short, ArrayList<PawnsRowCol>> map_walks;
	
	boolean is_white_walk;
	
	public PawnsProcessor(MySurfaceView parent) {
		this.parent = parent;
		map_walks = new HashMap<Short, ArrayList<PawnsRowCol>>();
		setState(STATE_PAUSE);
		// The thread starts paused and waits until a control method wakes it.
		th = new Thread(this);
		th.start();
	}	// public PawnsProcessor(MySurfaceView parent)

	
	
	/**
	 * Each wake-up handles one step. In STATE_AUTO_GAME that is exactly one move, sent to the
	 * surface. A null move ends the game through game_over(false).
	 */
	@Override
	public void run() {
		System.out.println("ssm: Chess: ChessProcessor: running");
		System.out.flush();
		
		while (getState() != STATE_EXIT) {
			
			if (getState() == STATE_PAUSE || getState() == STATE_AUTO_GAME) {
				System.out.println("ssm: Chess: ChessProcessor: PAUSE/AUTO_GAME: idle");
				System.out.flush();
				
				synchronized (th) {
					try {
						while (!is_woken) th.wait();
						is_woken = false;
					} catch (InterruptedException e) {
						// An interrupt is only logged. The loop then re-checks the state as if
						// woken normally.
						e.printStackTrace();
					}
				}

			} else if (getState() == STATE_PROCESS) {
				System.out.println("ssm: Chess: ChessProcessor: PROCESS: idle");
				System.out.flush();
			
				synchronized (th) {
					try {
						while (!is_woken) th.wait();
						is_woken = false;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
			
			System.out.println("ssm: Chess: ChessProcessor: wakeup");
			System.out.flush();

			
			if (getState() == STATE_EXIT) {
				System.out.println("ssm: Chess: ChessProcessor: signal Exit App");
				System.out.flush();
			} else if (getState() == STATE_AUTO_GAME) {
				
					// The side is flipped before analysing. If is_white_walk starts false, the
					// first automatic move is white's.
					setIs_white_walk(is_white_walk() ? false : true);
					
					PawnsActionFromTo aft = analize(is_white_walk());		
					if (aft != null) {
						System.out.println("ssm: Chess: ChessProcessor: send message to Surface: " + (aft.is_fight ? "FIGHT" : "MOVE") + ": " + get_way(aft.row_from, aft.col_from, aft.row_to, aft.col_to));
						System.out.flush();
						parent.send_msg(aft.is_fight ? ACTION_FIGHT : ACTION_MOVE, 
								aft.row_from, 
								aft.col_from,
								aft.row_to,
								aft.col_to
						);
					} else {
						System.out.println("ssm: Chess: ChessProcessor: it is GAME OVER");
						System.out.flush();
						
						parent.game_over(false);
					}
					
			} // if (getState() == STATE_AUTO_GAME)
		}	// while (getState() != STATE_EXIT)
		
		System.out.println("ssm: Chess: ChessProcessor: finished successfull");
		System.out.flush();
		
		// Cleared on exit so that is_null() reports the thread has finished.
		th = null;
		
	}	// public void run()
	

	/**
	 * get_wb_walk() - получить варианты совершить ход
	 * @param figures - getFigures() - список объектов фигур
	 * @param figure_masks - маски фигур
	 * @param is_white_walk - для кого ищем
	 * @return - количество вариантов
	 */
	private int get_wb_walk(ArrayList<PawnsWalker> figures, PawnsiFigureBasic[] figure_masks, boolean is_white_walk) {
		// Fills map_walks, keyed by figure index in figures, with plain moves for one side. It
		// returns the number of figures that can move, not the number of moves.
		long fight;
		long rc;
		long way;
		String s = "";
		
		map_walks.clear();	// удаляеют все события из списка возможных...
		
		// заполняем массив возможных ходов для текущей стороны
		rc = PawnsRC.rc();
		for (int kf = 0; kf < figures.size(); kf++) {
			if (!figures.get(kf).isLost() &&
				is_white_walk == figures.get(kf).isIs_white()) {
				
				way = is_white_walk ? 
					figure_masks[figures.get(kf).getClass_type()].getMaskWhiteWay(figures.get(kf).getRow(), figures.get(kf).getCol() + 1) : 
					figure_masks[figures.get(kf).getClass_type()].getMaskBlackWay(figures.get(kf).getRow(), figures.get(kf).getCol() + 1)
				;
				// A move counts only when its way mask shares no bit with PawnsRC.rc().
				fight = way & rc;
				
				if (PawnsScene.scene_element > 4 && fight != 0) 
				// ход перекрыт - переключаем в маске хода (Way) биты пути следования (Path)
				// и проверяем заново
				{
					way ^= (is_white_walk ? 
								figure_masks[figures.get(kf).getClass_type()].getMaskWhitePath(figures.get(kf).getRow(), figures.get(kf).getCol() + 1) : 
								figure_masks[figures.get(kf).getClass_type()].getMaskBlackPath(figures.get(kf).getRow(), figures.get(kf).getCol() + 1));
					fight = way & rc;

				}
				
				if (way != 0 && fight == 0) {
					s = s + get_chess_point(figures.get(kf).getRow(), figures.get(kf).getCol()) + " ";

					// The key is narrowed to short, so figure indices must fit in a short.
					map_walks.put((short) kf, PawnsRC.get_available_walks(way));
				}
			}
		}	// for (int kf = 0; kf < figures.size(); kf++)
			
		return map_walks.size();
		
	}	// private int get_wb_walk(ArrayList<PawnsWalker> figures, PawnsiFigureBasic[] figure_masks, boolean is_white_walk)

	
	/**
	 * Returns the opponent bits that fall inside the figure's fight mask at (row, col + 1). A
	 * nonzero result means a capture is possible.
	 */
	private long is_fight(long rc, int type, int row, int col, PawnsiFigureBasic[] masks, boolean is_white) {

		return rc & (is_white ? 
				masks[type].getMaskWhiteFight(row, col + 1) : 
				masks[type].getMaskBlackFight(row, col + 1)); 
	}	// private long is_fight(long rc, int type, int row, int col, PawnsiFigureBasic[] masks, boolean is_white)
	
	
	/**
	 * Same shape as get_wb_walk, but the targets are the opponent pieces that can be captured.
	 */
	private int get_wb_fight(ArrayList<PawnsWalker> figures, PawnsiFigureBasic[] figure_masks, boolean is_white_walk) {
		long rc;
		long way;
		long fight;
		String s = "";

		// Cleared first so results from an earlier analysis never mix in.
		map_walks.clear();	// удаляеют все события из списка возможных...
		
		// заполняем массив возможных боёв для текущей стороны
		rc = ((is_white_walk == true) ? PawnsRC.rc_black : PawnsRC.rc_white);

		for (int kf = 0; kf < figures.size(); kf++) {
			if (!figures.get(kf).isLost() &&
				is_white_walk == figures.get(kf).isIs_white()) {
				
				fight = is_fight(rc, figures.get(kf).getClass_type(), figures.get(kf).getRow(), figures.get(kf).getCol(), figure_masks, is_white_walk);
				
				if (fight != 0) {
					s = s + get_chess_point(figures.get(kf).getRow(), figures.get(kf).getCol()) + " ";
	
					map_walks.put((short) kf, PawnsRC.get_available_walks(fight));
				}
			}
		}	// for (int kf = 0; kf < figures.size(); kf++)
		
		return map_walks.size();
		
	}	// private int get_wb_fight(ArrayList<PawnsWalker> figures, PawnsiFigureBasic[] figure_masks, boolean is_white_walk)
	
	
	/**
	 * get_wb_optimal() - убрать из списка ходов те, после которых фигурка 
	 * оказывается в зоне боя с противником, если есть другие варианты
	 * @param figures
	 * @param figure_masks
	 * @param is_white
	 */
	private void get_wb_optimal(ArrayList<PawnsWalker> figures, PawnsiFigureBasic[] figure_masks, boolean is_white) {
		// A destination is in the fight zone when the mover's own fight mask there touches an
		// opponent piece.
		long rc;
		
		if (map_walks.size() > 0) {
			// фигурки противника
			rc = ((is_white == true) ? PawnsRC.rc_black : PawnsRC.rc_white);
			
			ArrayList<PawnsActionFromTo> data = new ArrayList<PawnsActionFromTo>();
			Set<Short> key_walks = map_walks.keySet();
			Short[] short_walks = new Short[key_walks.size()];
			// short_walks is a snapshot of the keys, so keys can be removed from map_walks while
			// looping over it.
			key_walks.toArray(short_walks);
			
			int count_all_fight = 0;
			for (short kw = 0; kw < short_walks.length; kw++) {
				ArrayList<PawnsRowCol> prcs = map_walks.get(short_walks[kw]);
				PawnsWalker pw = figures.get(short_walks[kw]);
				if (prcs != null) {
					for (int i = 0; i < prcs.size(); i++) {
						// count_all_fight counts every candidate destination. data holds only
						// those in the fight zone.
						count_all_fight++;
						if (is_fight(rc, pw.getClass_type(), prcs.get(i).row, prcs.get(i).col, figure_masks, is_white) != 0) {
							// index_in_list here holds kw, the position in short_walks, so the key
							// can be found again below.
							data.add(new PawnsActionFromTo(true, kw, pw.getRow(), pw.getCol(), prcs.get(i).row, prcs.get(i).col));
						}
					}	// for (int i = 0; i < prcs.size(); i++)
				} else {
					// списка ходов нет - убираем ключ
					map_walks.remove(short_walks[kw]);
					
					System.out.println("ssm: Chess: ChessProcessor: get_wb_optimal(): TOP POSITION: " + get_chess_point(pw.getRow(), pw.getCol()) + " - removed from way (current " + map_walks.size() + " items)");
					System.out.flush();
				}
				
			}	// for (short kw = 0; kw < short_walks.length; kw++)
			
			
			// Filtering happens only when at least one destination lies outside the fight zone. If
			// every move is risky, all are kept.
			if (count_all_fight > 0 && count_all_fight > data.size()) {
				// есть ходы вне зоны боя - убираем ходы в зону боя
				
				for (int i = 0; i < data.size(); i++) {
					ArrayList<PawnsRowCol> prcs = map_walks.get(
							short_walks[data.get(i).index_in_list]);
					if (prcs != null) {
						for (int kprcs = 0; kprcs < prcs.size(); kprcs++) {
							if (prcs.get(kprcs).row == data.get(i).row_to &&
								prcs.get(kprcs).col == data.get(i).col_to) {
								// Matches are first marked null and removed in a second pass, so
								// removals do not shift the positions still being compared.
								prcs.set(kprcs, null);
							}
						}

						int kprcs = 0;
						while (kprcs < prcs.size()) {
							if (prcs.get(kprcs) == null) {
								prcs.remove(kprcs);
								continue;
							}
							kprcs++;
						}

					}	// if (prcs != null)
					
					// A figure left with no destinations loses its key, so analize never picks a
					// figure that cannot move.
					if (prcs.size() == 0) {
						map_walks.remove(short_walks[data.get(i).index_in_list]);
					}
					
				}	// for (int i = 0; i < data.size(); i++)
			}	// if (count_all_fight > 0)
		}	// if (map_walks.size() > 0)
				
	}	// private void get_wb_optimal(ArrayList<PawnsWalker> figures, PawnsiFigureBasic[] figure_masks, boolean is_white)
	
	
	/**
	 * analize() - выбирает случайный ход из возможных
	 * (если есть бой - из боёв, иначе - из ходов после get_wb_optimal())
	 * @param is_white_walk - для кого ищем
	 * @return - если null - это конец игры, нет возможных ходов, иначе - хоть какое-то решение
	 */
	private PawnsActionFromTo analize(boolean is_white_walk) {
		// Captures take priority. When any exist, map_walks holds only captures, and the
		// plain-move search is skipped.
		boolean is_fight;
		PawnsActionFromTo result = null;
		PawnsiFigureBasic[] figure_masks = parent.getFigureTool().getFiguresMasks();
		
		if (is_white_walk) {
			is_fight = (get_wb_fight(parent.getFigures(), figure_masks, true) != 0 ? true : false);
			if (!is_fight) {
				get_wb_walk(parent.getFigures(), figure_masks, true);
				get_wb_optimal(parent.getFigures(), figure_masks, true);
			}
			
			if (map_walks.size() > 0) {
				// есть порох в пороховницах...
				
				Set<Short> key_walks = map_walks.keySet();
				Short[] short_walks = new Short[key_walks.size()];
				key_walks.toArray(short_walks);
				// Math.random() is below 1, so the index is 0 to length - 1. _check_on_border
				// guards the edge anyway.
				short new_kw = (short) (Math.random() * short_walks.length);

				new_kw = _check_on_border(new_kw, short_walks.length);
				
				ArrayList<PawnsRowCol> prcs = map_walks.get(short_walks[new_kw]);
				if (prcs != null) {
					short new_i = (short) (Math.random() * prcs.size());
					
					new_i = _check_on_border(new_i, prcs.size());

					// index_in_list here is the figure index, the key itself, not a position in
					// short_walks.
					result = new PawnsActionFromTo(
							is_fight, 
							short_walks[new_kw],
							parent.getFigures().get(short_walks[new_kw]).getRow(),
							parent.getFigures().get(short_walks[new_kw]).getCol(),
							prcs.get(new_i).row,
							prcs.get(new_i).col
					);
				} else {
					System.out.println("ssm: Chess: ChessProcessor: whites: map_walks: data is null: key: " + short_walks[new_kw] + " index: " + new_kw);
					System.out.flush();
				}
			} else {
				System.out.println("ssm: Chess: ChessProcessor: whites map_walks: is empty");
				System.out.flush();
			}
			
		} else {
			is_fight = (get_wb_fight(parent.getFigures(), figure_masks, false) != 0 ? true : false);
			if (!is_fight) {
				get_wb_walk(parent.getFigures(), figure_masks, false);
				get_wb_optimal(parent.getFigures(), figure_masks, false);
			}
			

			if (map_walks.size() > 0) {
				// есть порох в пороховницах...
				Set<Short> key_walks = map_walks.keySet();
				Short[] short_walks = new Short[key_walks.size()];
				key_walks.toArray(short_walks);
				short new_kw = (short) (Math.random() * short_walks.length);
		
				new_kw = _check_on_border(new_kw, short_walks.length);
		
				ArrayList<PawnsRowCol> prcs = map_walks.get(short_walks[new_kw]);
				if (prcs != null) {
					short new_i = (short) (Math.random() * prcs.size());
					
					new_i = _check_on_border(new_i, prcs.size());					
					result = new PawnsActionFromTo(
							is_fight, 
							short_walks[new_kw],
							parent.getFigures().get(short_walks[new_kw]).getRow(),
							parent.getFigures().get(short_walks[new_kw]).getCol(),
							prcs.get(new_i).row,
							prcs.get(new_i).col
					);
				} else {
					System.out.println("ssm: Chess: ChessProcessor: blacks: map_walks: data is null: key: " + short_walks[new_kw] + " index: " + new_kw);
					System.out.flush();
				}
			} else {
				System.out.println("ssm: Chess: ChessProcessor: blacks: map_walks: is empty");
				System.out.flush();
			}
		}
			

		
		return result;
	}	// analize(is_white_walk)
	
	
	/**
	 * The state is set and notify is sent under the monitor run() waits on. notify outside that
	 * block would throw IllegalMonitorStateException.
	 */
	private void _action(int action) {
		synchronized (th) {
			setState(action);
			is_woken = true;
			th.notify();
		}
		
	}	// private void _action(int action)
		
	
	/**
	 * Wakes the loop without changing state. In auto-game this plays one more move.
	 */
	private void _action_wake_up() {
		synchronized (th) {
			is_woken = true;
			th.notify();
		}
		
	}	// private void _action_wake_up()
	
	
	public void exit() {
		System.out.println("ssm: Chess: ChessProcessor: action exit");
		System.out.flush();
		
		_action(STATE_EXIT);
	}	// public void exit()
	
	
	public void pause() {
		// Re-entering the current state is skipped, so it causes no extra wake-up.
		if (getState() != STATE_PAUSE) {
			System.out.println("ssm: Chess: ChessProcessor: pause");
			System.out.flush();
			
			_action(STATE_PAUSE);
		}
	}	// public void pause()
	
	
	public void process() {
		if (getState() != STATE_PROCESS) {
			System.out.println("ssm: Chess: ChessProcessor: process");
			System.out.flush();

			_action(STATE_PROCESS);
		}
	}	// public void process()

	
	/*
	 * play_auto() - запуск режима авто-игры
	 */
	public void play_auto() {
		// Calling this while already in auto-game does nothing. Use next_way to advance a move.
		if (getState() != STATE_AUTO_GAME) {
			System.out.println("ssm: Chess: ChessProcessor: play auto start");
			System.out.flush();

			_action(STATE_AUTO_GAME);
		}
	}	// play_auto()

	
	/**
	 * Locks this object, not th, so reading the state never blocks on the wait monitor.
	 */
	synchronized private int getState() {
		return state;
	}	// synchronized private int getState()

	
	synchronized private void setState(int state) {
		this.state = state;
	}	// synchronized private void setState(int state)

	
	public boolean is_null() {
		return th == null;
	}	// public boolean is_null()
	
	
	/**
	 * Left-pads to 64 characters. The value 5 gives 61 zeros then "101".
	 */
	private String getBin(long y) {
		String s = Long.toBinaryString(y);
		
		int add_zeros = 64 - s.length();
		for (int i = 0; i < add_zeros; i++)
			s = "0" + s;	
		return s;
	}	// private String getBin(long y)

	
	private boolean is_can_move(long way, int row, int col, boolean is_white) {
		// Row becomes 8 - row and column becomes col + 1 for PawnsRC's layout. True when the
		// target bit is set in way XOR rc().
		return ((way ^ PawnsRC.rc()) & PawnsRC.set_out_of_rc(0L, 8 - (row), (col + 1))) != 0 ? true : false;
	}	// private boolean is_can_move(long way, int row, int col, boolean is_white)

	
	private boolean is_can_fight(long way, int row, int col, boolean is_white) {
		// True only when the target is inside the fight mask and occupied by the other side.
		return (way & PawnsRC.rc(!is_white) & PawnsRC.set_out_of_rc(0L, 8 - (row), (col + 1))) != 0 ? true : false;
	}	// private boolean is_can_fight(long way, int row, int col, boolean is_white)

	
	/**
	 * try_accept_action() - 
	 * @param point_selected
	 * @param point
	 * @param tools
	 * @param action - PawnsProcessor.ACTION_MOVE or PawnsProcessor.ACTION_FIGHT
	 * @return - результат действия, можно ли его принять от игрока и тип кода PawnsProcessor.
	 */
	public int try_accept_action(PawnsiPoint point_selected, PawnsiPoint point, PawnsFigureTool tools, int action) {
		
		// This result also covers a null point and an action other than ACTION_MOVE or
		// ACTION_FIGHT.
		int result = CHESS_OUT_OF_RULES;
		int type;
		int row;
		int col;
		long way;
		long fight;
		
		if (point != null && point_selected != null) {
			type = point_selected.type;
			row = point_selected.row;
			// Only the source column is shifted here. is_can_fight and is_can_move shift the
			// target column themselves.
			col = point_selected.col + 1;
	
			way = tools.getMaskWay(type, row, col, point_selected.is_white);
			fight = tools.getMaskFight(type, row, col, point_selected.is_white);
			
			if (action == ACTION_FIGHT) {
				if (is_can_fight(fight, point.row, point.col, point_selected.is_white)) 
					result = CHESS_CAN_FIGHT;
				else
					result = CHESS_OUT_OF_RULES; 
			} else if (action == ACTION_MOVE) {
				if (is_can_move(way, point.row, point.col, point_selected.is_white)) 
					result = CHESS_CAN_MOVE;
				else
					result = CHESS_OUT_OF_RULES; 
			}
		}
		
		return result;
	}	// public int try_accept_action(PawnsiPoint point_selected, PawnsiPoint point, PawnsFigureTool tools, int action)


	synchronized public boolean is_white_walk() {
		return is_white_walk;
	}


	synchronized public void setIs_white_walk(boolean is_white_walk) {
		this.is_white_walk = is_white_walk;
	}
	
	
	/**
	 * next_way() - пошаговое выполнение
	 */
	public void next_way() {
		_action_wake_up();
	}	// public void next_way()

	
	/**
	 * The row becomes a letter and the column a 1-based number: (2, 4) gives "C5".
	 */
	public static String get_chess_point(int row, int col) {
		return "" + (char)(row + 'A') + (col + 1);
	}	// public static String get_chess_point(int row, int col)
	

	public static String get_way(int row_from, int col_from, int row_to, int col_to) {
		return get_chess_point(row_from, col_from) + "->" + get_chess_point(row_to, col_to);
	}	// public static String get_way(int row_from, int col_from, int row_to, int col_to)
	
	
	/**
	 * For size 1 or more the result is clamped to 0 to size - 1. A size of 1 always yields 0.
	 */
	private short _check_on_border(int in_x, int size) {
		
		// если размер списка равен 1, то единственный допустимый индекс - 0
		if (size == 1)
			in_x = 0;
		else if (in_x >= size)
			in_x = size - 1;

		return (short)in_x;
	}	// private short _check_on_border(int in_x, int size)
	
	
}	// class PawnsProcessor implements Runnable
