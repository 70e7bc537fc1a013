/*
 * Draws and animates a board game on a SurfaceView and drives play between the UI thread and one
 * worker thread. PawnsProcessor sends WALK or FIGHT requests through send_msg. The handler decodes
 * them on the UI thread, checks them with try_accept_action and, when one is accepted, arms the
 * worker. The worker shows about one second of turn-indicator animation (EX_CHIP) and slides the
 * walker to its target square in ten steps (EX_MOVE). It then commits the result to the walker
 * list, the lost lists and PawnsRC before returning to EX_IDLE, where it schedules the processor's
 * next move while auto-play is on. _init, run from surfaceChanged or the settings popup, builds
 * the board, walkers and bitmaps that every draw needs.
 */
package com.ssm.pawns.surface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ssm.pawns.MainActivity;
import com.ssm.pawns.R;
import com.ssm.pawns.pawns.PawnsFigureTool;
import com.ssm.pawns.pawns.PawnsProcessor;
import com.ssm.pawns.pawns.PawnsWalker;
import com.ssm.pawns.pawns.PawnsiPoint;
import com.ssm.pawns.scene.PawnsRC;
import com.ssm.pawns.scene.PawnsScene;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Of the surface callbacks only surfaceChanged does work; it records the size and rebuilds the
 * whole game.
 */
public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Wall-clock time in ms at which the chip phase ends; ex_chip_init sets it to now plus 1000.
	 */
	long t_last;
	int height;
	int width;
	PawnsFigureTool figureTool;

	/**
	 * Prerendered background with panel, grid and labels; draw() blits it first on each frame.
	 */
	Bitmap table;
	/**
	 * Cell rectangles indexed [row][col]; their left/top corners are where walkers are drawn and
	 * where moves aim.
	 */
	RectF[][] chess_area;
	RectF r_panno;
	Paint paint;
	/**
	 * Source square of the action in progress, plus its action type and, for fights, the attacked
	 * walker's square and index.
	 */
	PawnsiPoint chess_selected;
	PawnsProcessor chessProcessor;
	PawnsScene chessScene;

	Handler handler;
	/**
	 * Per-step offset added to the moving walker, one tenth of the distance to its target.
	 */
	PointF pn_dxy;
	/**
	 * List position equals each walker's index_in_list, since _buld_walker passes figure.size()
	 * when adding; lost walkers stay in the list.
	 */
	ArrayList<PawnsWalker> figure;
	/**
	 * Indexes into figure of captured walkers, drawn in capture order below the panel (white) or
	 * above it (black).
	 */
	ArrayList<Short> figure_lost_white;
	ArrayList<Short> figure_lost_black;
	MainActivity parent;


	//cfg popup view
	LinearLayout view;
	TextView size;
	SeekBar seek_size;
	CheckBox auto_restart;
	ImageButton cancel, ok;
	PopupWindow ppw;

	/**
	 * Worker thread whose object is also the wait/notify monitor; the thread sets this field to
	 * null when its loop ends, and app_exit polls for that.
	 */
	Thread th_action_executer;
	//!-1 - selected figure
	int selected_index_in_list;
	int row_dest;
	int col_dest;

	boolean is_play_auto_run;
	Bitmap [][]wb_bmp;
	PointF []pn_user_android;

	/**
	 * Worker state, read and written only through the synchronized accessors.
	 */
	int ex_state;
	public static final int EX_IDLE = 1;
	public static final int EX_MOVE = 2;
	public static final int EX_CHIP = 3;

	/**
	 * Index 0..3 into chip_bmp; setChip_frame caps it at the last index.
	 */
	int chip_frame;
	boolean is_chip_mode;
	Bitmap []chip_bmp;

	static class MySurfaceViewHandler extends Handler {
		WeakReference<MySurfaceView> surface;

		public MySurfaceViewHandler(MySurfaceView view) {
			surface = new WeakReference<MySurfaceView>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The view is held weakly so queued messages do not keep it reachable; once it is
			// collected, messages are dropped.
			MySurfaceView view = surface.get();
			if(view != null){
				view.walk_action(msg);
			}
		}
	};

	/**
	 * Number of position increments per move; the commit happens on the tick after the tenth.
	 */
	final int ex_steps = 10;
	int ex_cur_step;
	boolean isExit;

	/**
	 * Outer-instance reference used inside the worker's anonymous Runnable.
	 */
	MySurfaceView itsme=this;
	/**
	 * Values of Message.what, packed by send_msg and dispatched by walk_action.
	 */
	public static final int WALK = 1;
	public static final int FIGHT =2;

	public MySurfaceView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor only the superclass is set up.
		if(!this.isInEditMode()){
			SurfaceHolder holder = getHolder();
			holder.addCallback(this);
			handler = new MySurfaceViewHandler(this);

			pn_dxy=new PointF();
			figure = new ArrayList<PawnsWalker>();
			figure_lost_white = new ArrayList<Short> ();
			figure_lost_black = new ArrayList<Short> ();
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStrokeWidth(0);
			chess_selected = new PawnsiPoint();

			//build cfg popup
			view = (LinearLayout)LinearLayout.inflate(context, R.layout.cfg, null);
			seek_size = (SeekBar)view.findViewById(R.id._size);
			seek_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar seekBar) {}
				public void onStartTrackingTouch(SeekBar seekBar) {}
				// Board side is progress plus 3, so progress 5 shows Size: 8x8, and _init applies
				// the same offset. size is assigned below, but it is read only when the bar
				// changes.
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					size.setText("Size: "+(progress+3)+"x"+(progress+3));
				}
			});
			size = (TextView)view.findViewById(R.id._sz);
			auto_restart = (CheckBox)view.findViewById(R.id._auto_restart);

			cancel = (ImageButton) view.findViewById(R.id._cancel);
			cancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					ppw.dismiss();
				}
			});
			ok = (ImageButton) view.findViewById(R.id._ok);
			// Applying rebuilds the whole game at the size chosen on the seek bar.
			ok.setOnClickListener(new OnClickListener() {	
				public void onClick(View v) {
					ppw.dismiss();
					_init();
				}
			});
			// Focusable so the popup takes input; it spans the full width and wraps its height.
			ppw = new PopupWindow();
			ppw.setFocusable(true);
			ppw.setContentView(view);
			ppw.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			// The worker starts before any surface exists; it idles until notified, and its posted
			// next_way does nothing while auto-play is off, which is its initial value.
			action_scene_executer();
		}
	}

	/**
	 * Linear search for a walker still in play on the square. Lost walkers keep their last square,
	 * so skipping them lets the capturer be found where it landed. Returns null if no live walker
	 * is there.
	 */
	private PawnsWalker _figure (int row, int col){
		for(int i=0; i<figure.size(); i++){
			if(figure.get(i).getRow() == row && figure.get(i).getCol() == col && !figure.get(i).isLost()){
				return figure.get(i);
			}
		}
		return null;
	}


	private void _action_accepted_move(int v, PawnsiPoint select, PawnsiPoint to){
		// CHESS_CAN_MOVE accepts the move and CHESS_OUT_OF_RULES rejects it, which clears the
		// selection. Any other code leaves the selection unchanged.
		switch(v){
			// Stores the target and a per-step delta: a walker at x 100 aiming at left 300 gets dx
			// 20 per step.
			case PawnsProcessor.CHESS_CAN_MOVE:
				chess_selected.action=PawnsProcessor.ACTION_MOVE;
				chess_selected.fight_row = -1;
				chess_selected.fight_col = -1;
				chess_selected.fight_index_in_list = -1;
				setSelected_index_in_list(select.index_in_list);
				setRow_dest(to.row);
				setCol_dest(to.col);
				PointF pn = figure.get(select.index_in_list).get_pn();
				pn_dxy.x = (chess_area[to.row][to.col].left - pn.x)/ex_steps;
				pn_dxy.y = (chess_area[to.row][to.col].top - pn.y)/ex_steps;
				System.out.println("ssm: Chess: MySurfaceView: _action_accepted_move(): dest xy: {"+chess_area[to.row][to.col].left+", "+ chess_area[to.row][to.col].top+"} select: ["+PawnsProcessor.get_chess_point(select.row, select.col)+"] figure("+select.index_in_list+")");
				System.out.flush();
				// The slide itself starts only after the chip phase; ex_chip calls ex_move when
				// that phase expires.
				ex_chip_init();
			break;
			case PawnsProcessor.CHESS_OUT_OF_RULES:
				System.out.println("ssm: Chess: MySurfaceView: Can't move: Chess out of rules");
				System.out.flush();
				_action_finally();
			break;
			default:
		
		}
	}

	/**
	 * Same flow as _action_accepted_move, but the target is the attacked walker's square. Its row,
	 * col and list index are kept in chess_selected so the worker can mark it lost when the slide
	 * ends.
	 */
	private void _action_accepted_fight(int v, PawnsiPoint select, PawnsWalker fight){
		switch(v){
			case PawnsProcessor.CHESS_CAN_FIGHT:
				chess_selected.action=PawnsProcessor.ACTION_FIGHT;
				chess_selected.fight_row = fight.getRow();
				chess_selected.fight_col = fight.getCol();
				chess_selected.fight_index_in_list = fight.getIndex_in_list();
				setRow_dest(fight.getRow());
				setCol_dest(fight.getCol());	
				setSelected_index_in_list(select.index_in_list);
				PointF pn = figure.get(select.index_in_list).get_pn();
				pn_dxy.x = (chess_area[fight.getRow()][fight.getCol()].left - pn.x)/ex_steps;
				pn_dxy.y = (chess_area[fight.getRow()][fight.getCol()].top - pn.y)/ex_steps;
				System.out.println("ssm: Chess: MySurfaceView: _action_accepted_fight(): chess_selected: ["+PawnsProcessor.get_chess_point(select.row, select.col)+"] figure("+select.index_in_list+")");
				System.out.flush();
				ex_chip_init();
			break;
			case PawnsProcessor.CHESS_OUT_OF_RULES:
				System.out.println("ssm: Chess: MySurfaceView: Can't fight: Chess out of rules");
				System.out.flush();
				_action_finally();
			break;
			default:
		}
	}


	/**
	 * Ends an action by returning the selected walker to idle and clearing chess_selected and the
	 * selected index. Runs after a commit, after a rejected action and from _init. The lookup
	 * needs index_in_list to be -1 or a valid figure index.
	 */
	private void _action_finally(){
		if(chess_selected != null){
			if(chess_selected.index_in_list != -1){
				PawnsWalker wlk = figure.get(chess_selected.index_in_list);
				if(wlk != null){
					wlk.setIdle();
				}
			}
			chess_selected.init();
		}
		setSelected_index_in_list(-1);
	}

	/**
	 * Target point for the given square; the remaining constructor values are -1 and false.
	 */
	private PawnsiPoint _area(int row, int col) {
		PawnsiPoint ret = new PawnsiPoint(-1, row, col, -1, false);
		return ret;
	}

	/**
	 * Composes one frame: background, walkers, then the two indicators. If lockCanvas gives null,
	 * drawBitmap throws and the exception is printed, and unlock is skipped since nothing was
	 * locked.
	 */
	public void draw() {
		Canvas c=null;
		try{
			c=getHolder().lockCanvas();
			c.drawBitmap(table, 0, 0,null);
			_draw_figures(c);
			_draw_user_android(c);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c != null) getHolder().unlockCanvasAndPost(c);
		}
	}

	/**
	 * Enters the chip phase for one second and wakes the worker from its idle wait; the monitor is
	 * held so the notify pairs with the worker's wait.
	 */
	private void ex_chip_init(){
		synchronized (th_action_executer) {
			setIs_chip_mode(true);
			setEx_state(EX_CHIP);
			t_last = System.currentTimeMillis() + 1000;
			th_action_executer.notify();
		}
	}

	/**
	 * Called by the worker on each tick in EX_CHIP. It picks the frame from the time left, so 600
	 * ms left gives frame 2 and 100 ms gives frame 0. It hands over to the move once the time runs
	 * out.
	 */
	private void ex_chip(){
		long cur = System.currentTimeMillis();
		if(t_last <= cur){
			setIs_chip_mode(false);
			ex_move();
		}else{
			long delta = t_last - cur;
				if(delta >= 750){
					setChip_frame(3);
				}else if(delta >=500){
				setChip_frame(2);
				}else if(delta >=250){
					setChip_frame(1);
				}else{
					setChip_frame(0);
				}
			draw();	
		}
	}

	/**
	 * The side to move is shown at pn_user_android[0] for white and at [1] otherwise, using the
	 * current chip frame. The other side, and both sides outside chip mode, show wb_bmp[0][0].
	 */
	private void _draw_user_android_anim(Canvas c){
		if(is_chip_mode()){
			if(chessProcessor.is_white_walk()){
				//walk
				c.drawBitmap(chip_bmp[getChip_frame()], pn_user_android[0].x, pn_user_android[0].y, paint);
				//timeout
				c.drawBitmap(wb_bmp[0][0], pn_user_android[1].x, pn_user_android[1].y, paint);
			}else if(!chessProcessor.is_white_walk()){
				//walk
				c.drawBitmap(chip_bmp[getChip_frame()], pn_user_android[1].x, pn_user_android[1].y, paint);
				//timeout
				c.drawBitmap(wb_bmp[0][0], pn_user_android[0].x, pn_user_android[0].y, paint);
			}
		}else{
			//timeout
			c.drawBitmap(wb_bmp[0][0], pn_user_android[0].x, pn_user_android[0].y, paint);
			//timeout
			c.drawBitmap(wb_bmp[0][0], pn_user_android[1].x, pn_user_android[1].y, paint);
		}
	}

	private void _draw_user_android(Canvas c){
		//animation
		_draw_user_android_anim(c);
	}

	/**
	 * Live walkers are drawn at their current pixel positions, with a semi-transparent selection
	 * image under a selected one. Lost walkers come from the two index lists and are laid out left
	 * to right from the board's left border, one selection-bitmap width apart.
	 */
	private void _draw_figures(Canvas c){
		//draw figures
		PointF pn;
		for(int i=0; i<figure.size(); i++){
			if(!figure.get(i).isLost()){
				pn = figure.get(i).get_pn();
				if(figure.get(i).isSelected()){			
					paint.setAlpha(150);
					c.drawBitmap(figureTool.getBitmapSelected(), pn.x, pn.y, paint);
					paint.setAlpha(255);
				}
				c.drawBitmap(figureTool.getBitmap(figure.get(i).getClass_type(), figure.get(i).isIs_white()), pn.x, pn.y, null);
			}
		}
		// Black captures go in a row just above the panel.
		float bw = r_panno.top-figureTool.getBitmapSelected().getHeight()*1.f;
		//black lost figures
		float dw = figureTool.getDw_border();
		for(int i=0; i<figure_lost_black.size(); i++){
			c.drawBitmap(figureTool.getBitmap(figure.get(figure_lost_black.get(i).shortValue()).getClass_type(), figure.get(figure_lost_black.get(i).shortValue()).isIs_white()), dw, bw, null);
			dw+=figureTool.getBitmapSelected().getWidth();
		}

		// White captures go just below the panel, offset by 5% of the selection image height.
		bw = r_panno.bottom+figureTool.getBitmapSelected().getHeight()*0.05f;
		//white lost figures
		dw = figureTool.getDw_border();
		for(int i=0; i<figure_lost_white.size(); i++){
			c.drawBitmap(figureTool.getBitmap(figure.get(figure_lost_white.get(i).shortValue()).getClass_type(), figure.get(figure_lost_white.get(i).shortValue()).isIs_white()), dw, bw, null);
			dw+=figureTool.getBitmapSelected().getWidth();
		}
	}

	/**
	 * Two indicator spots centred horizontally: [0] near the top edge and [1] near the bottom,
	 * each a tenth of the icon height from its edge. Needs wb_bmp, width and height set.
	 */
	private void _build_pn_ua(){
		float y = wb_bmp[0][0].getHeight()*0.1f;
		pn_user_android = new PointF[2];
		pn_user_android[0]=new PointF((width-wb_bmp[0][0].getWidth())*.5f, y);
		pn_user_android[1]=new PointF(pn_user_android[0].x, (height-wb_bmp[0][0].getHeight()*1.1f));
	}

	/**
	 * Rebuilds the background bitmap and chess_area for the current size and scene_element.
	 * figureTool supplies the cell size and board origin for that size, so it is created or
	 * reinitialised before any cell is placed.
	 */
	private void _buld_table(){
		chess_area = new RectF[PawnsScene.scene_element][PawnsScene.scene_element];
		if(table != null){
			table.recycle();
			table = null;
		}
		table = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(table);
		float size_eds = width*0.035f;


		c.drawARGB(255, 50, 51, 50);


		if(figureTool == null){
			figureTool = new PawnsFigureTool(width, height);
		}else{
			figureTool._init(width, height);
		}
		int cnt = 0;
		float xy= figureTool.getY0();
		float mid_w = figureTool.getWel()/2.f;
		float mid_h = figureTool.getHel()/2.f;

		size_eds = width*0.035f;
		paint.setTextSize(size_eds);

		float t = size_eds*0.4f;
		//panel margin
		float panno_eds = size_eds*1.3f;

		paint.setColor(Color.rgb(217, 202, 164));
		paint.setAlpha(190);
		// The panel frames the grid, with margins derived from 3.5% of the width that leave room
		// for the labels above and below.
		r_panno = new RectF(1.f*panno_eds, figureTool.getY0()-panno_eds*1.3f, width-panno_eds*1.1f, figureTool.getY0()+figureTool.getHel()*PawnsScene.scene_element+panno_eds*1.2f);
		c.drawRect(r_panno, paint);
		for(int i=0; i<PawnsScene.scene_element; i++){
			float start_dw = figureTool.getDw_border();
			//draw each line
			for(int k=0; k<PawnsScene.scene_element; k++){
				//border
				if(i==0){
					paint.setColor(Color.rgb(40, 41, 40));
					paint.setAlpha(255);
					// Digits from '1' label the columns above and below; letters from 'A' label
					// the rows on both sides.
					char ch = (char) ('1'+k);
					paint.setTextAlign(Paint.Align.CENTER);
					paint.setTypeface(Typeface.DEFAULT_BOLD);
					c.drawText(""+ch, start_dw+mid_w, figureTool.getY0()-t, paint);
					c.drawText(""+ch, start_dw+mid_w, figureTool.getY0()+figureTool.getHel()*PawnsScene.scene_element+size_eds*1.1f, paint);
				}

				//lines
				cnt++;
				// cnt gives the colour parity, and for an even side it is bumped once more at each
				// row start so rows alternate. With side 4, row 0 gets cnt 2..5 (dark, light,
				// dark, light) and row 1 gets 7..10 (light first). With side 3, rows alternate
				// without the bump.
				if(k==0){
					if(PawnsScene.scene_element%2 == 0){
						cnt++;
					}
				}
				if((cnt&1) == 1){
					paint.setColor(Color.rgb(255, 255, 255));						
				}else{
					paint.setColor(Color.rgb(40, 41, 40));			
				}
				paint.setAlpha(120);
				RectF rf = new RectF(start_dw, xy, start_dw+figureTool.getWel(), xy+figureTool.getHel());
				c.drawRect(rf, paint);
				chess_area[i][k] = new RectF(start_dw, xy, start_dw+figureTool.getWel(), xy+figureTool.getHel());
				start_dw+=figureTool.getWel();
			}	
			paint.setAlpha(255);
			paint.setColor(Color.rgb(40, 41, 40));
			paint.setTextAlign(Paint.Align.CENTER);
			char ch = (char) ('A'+i);
			c.drawText(""+ch, figureTool.getDw_border()-t*1.9f, xy+mid_h+0.5f*size_eds, paint);
			paint.setTextAlign(Paint.Align.CENTER);
			c.drawText(""+ch, width-figureTool.getDw_border()+t*1.9f, xy+mid_h+0.5f*size_eds, paint);
			xy+=figureTool.getHel();
		}

		float ff_xy = r_panno.top;
		float ff_dw = r_panno.left;
		
		paint.setAlpha(120);
		paint.setColor(Color.rgb(88, 86, 72));
		// Shades the strip from the top of the surface down to the panel's top edge.
		c.drawRect(new RectF(ff_dw, 0, r_panno.right, ff_xy+0), paint);

	}

	/**
	 * Places one walker of each colour per column: white on row 0 and the other on the last row.
	 * Needs chess_area from _buld_table, so it must run after it.
	 */
	private void _buld_walker(){
		figure.clear();
		figure_lost_white.clear();
		figure_lost_black.clear();
		for(int i=0; i<PawnsScene.scene_element; i++){
			figure.add(new PawnsWalker(PawnsFigureTool.FIGURE_1, 0, i, true, figure.size()));
			figure.add(new PawnsWalker(PawnsFigureTool.FIGURE_1, PawnsScene.scene_element-1, i, false, figure.size()));	
			figure.get(figure.size()-2).get_pn().x =  chess_area[0][i].left;
			figure.get(figure.size()-2).get_pn().y =  chess_area[0][i].top;
			figure.get(figure.size()-1).get_pn().x =  chess_area[PawnsScene.scene_element-1][i].left;
			figure.get(figure.size()-1).get_pn().y =  chess_area[PawnsScene.scene_element-1][i].top;
		}
		System.out.println("ssm: Chess: MySurfaceView: _buld_walker(): "+figure.size()+" figures items");
		System.out.flush();
	}

	/**
	 * Hands the fresh walker list to the scene, creating the scene once and reinitialising it on
	 * later calls.
	 */
	private void _build_scene(){
		if(chessScene == null){
			chessScene = new PawnsScene(figure);
		}else{
			chessScene._init(figure);
		}
	}

	/**
	 * Full reset: reads the size, rebuilds board, walkers and scene, pauses an existing processor,
	 * clears the selection, loads bitmaps, places the indicators and draws. Called on every
	 * surface change, by the popup's OK button and by auto_restart_if.
	 */
	private void _init(){	
		PawnsScene.scene_element = seek_size.getProgress()+3;	
		parent.game_menu_init();
		// A move in hand is dropped: the walkers it moves are rebuilt below.
		setEx_state(EX_IDLE);
		setIs_chip_mode(false);

		_buld_table();
		_buld_walker();
		_build_scene();	

		if(chessProcessor == null){
			chessProcessor = new PawnsProcessor(this);
		}else{
			chessProcessor.pause();
		}
		_action_finally();

		// Bitmaps load only on the first call and are kept through later calls, so they keep the
		// size set by the first surface width.
		if(wb_bmp == null){

			// Example: width 1080 gives w 108, so a 200 px wide image is scaled by 0.54 to 108 px;
			// the other images are scaled to its final size.
			int w = width/10;
			Bitmap bmp = BitmapFactory.decodeResource(parent.getResources(), R.drawable.chip_dsbl);
			//shrink to at most 1/10 of surface width
			if(bmp.getWidth()>w){
				float factor = (w*1.f)/bmp.getWidth();
				bmp = Bitmap.createScaledBitmap(bmp, (int)(bmp.getWidth()*factor), (int)(bmp.getHeight()*factor), true);
			}
			wb_bmp = new Bitmap[1][2];
			wb_bmp[0][0] = bmp;
			wb_bmp[0][1] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(parent.getResources(), R.drawable.chip_off), bmp.getWidth(), bmp.getHeight(), true);

			chip_bmp = new Bitmap[4];
			chip_bmp[0] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(parent.getResources(), R.drawable.chip_rz), bmp.getWidth(), bmp.getHeight(), true);
			chip_bmp[1] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(parent.getResources(), R.drawable.chip_bl), bmp.getWidth(), bmp.getHeight(), true);
			chip_bmp[2] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(parent.getResources(), R.drawable.chip_bbl), bmp.getWidth(), bmp.getHeight(), true);
			chip_bmp[3] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(parent.getResources(), R.drawable.chip_gr), bmp.getWidth(), bmp.getHeight(), true);
		}
		
		setChip_frame(0);
		_build_pn_ua();

		draw();
	}

	/**
	 * Takes each new surface size and rebuilds the game for it, dropping any game in progress.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		width = w;
		height = h;
		_init();
	}

	public void surfaceCreated(SurfaceHolder holder) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * Shows the settings popup centred; a call while it is already showing does nothing.
	 */
	public void show_cfg() {
		if(!ppw.isShowing()){
			ppw.showAtLocation(view, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Shutdown order: set the exit flag, wake the worker, stop the processor, then wait in 10 ms
	 * slices until the processor reports is_null and until the worker has cleared
	 * th_action_executer. The calling thread blocks until both have ended.
	 */
	public void app_exit() {
		setExit(true);
		ex_wakeup();
		chessProcessor.exit();
		while(!chessProcessor.is_null()){
			synchronized (chessProcessor) {
				try {
					chessProcessor.wait(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		while(th_action_executer != null){
			synchronized (chessProcessor) {
				try {
					chessProcessor.wait(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public synchronized boolean isExit() {
		return isExit;
	}

	public synchronized void setExit(boolean _isExit) {
		this.isExit = _isExit;
	}

	/**
	 * Creates and starts the single worker. Each pass first waits (idle until notified, otherwise
	 * 20 ms) and then advances the current state, so EX_MOVE and EX_CHIP advance about once per 20
	 * ms.
	 */
	private void action_scene_executer(){
		th_action_executer = new Thread(new Runnable() {

			public void run() {
				System.out.println("ssm: Chess: MySurfaceView: th_action_executer: running");
				System.out.flush();
				setEx_state(EX_IDLE);
				for(;!isExit();){
					if(getEx_state() == EX_IDLE){
						// The next_way post is queued while this monitor is held, and wait() then
						// releases it. ex_chip_init, ex_move and ex_wakeup lock the same monitor
						// before notify(); app_exit sets the exit flag before ex_wakeup, and the
						// flag is read here under the monitor, so its wake-up is not lost.
						synchronized (th_action_executer) {
							
							itsme.postDelayed(new Runnable() {
								
								public void run() {
									System.out.println("ssm: Chess: MySurfaceView: th_action_executer: next_way: now");
									System.out.flush();
									if(is_play_auto_run()){
										chessProcessor.next_way();
									}
								}
							}, 10);
							System.out.println("ssm: Chess: MySurfaceView: th_action_executer: in idle");
							System.out.flush();
							
							
								try {
									// Sleeps with no timeout in EX_IDLE, unless app_exit has
									// already asked it to leave. Only a notify from
									// ex_chip_init, ex_move or ex_wakeup wakes it.
									if(!isExit()){
										th_action_executer.wait();
									}
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

								
						}
						System.out.println("ssm: Chess: MySurfaceView: th_action_executer: wakeup");
						System.out.flush();
					}else{
						synchronized (th_action_executer) {
							try {
								th_action_executer.wait(20);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}

					if(!isExit()){
						if(getEx_state() == EX_MOVE){
							// Ticks 1..10 add pn_dxy and end exactly on the target; tick 11
							// commits.
							ex_cur_step++;
							if(ex_cur_step>ex_steps){
								ex_cur_step = 0;

								// State returns to idle first, so the next pass schedules the next
								// move.
								setEx_state(EX_IDLE);
								PawnsWalker selected = figure.get(getSelected_index_in_list());
								PawnsWalker fight;
								System.out.println("ssm: Chess: MySurfaceView: th_action_executer: figure ["+PawnsProcessor.get_chess_point(selected.getRow(), selected.getCol())+"] on dest complete");
								System.out.flush();
		
								
								// A fight marks the target lost and clears both squares in
								// PawnsRC. It then sets the capturer's colour on the target
								// square, passing rows as 8 minus row and columns plus 1. The
								// captured index joins the lost list of its own colour.
								if(chess_selected.action == PawnsProcessor.ACTION_FIGHT){	//Dest == Fight
									fight = figure.get(chess_selected.fight_index_in_list);
									fight.setLost();
									PawnsRC.clear(8-fight.getRow(), fight.getCol()+1, fight.isIs_white());	
								   //rc of selected
									PawnsRC.clear(8-chess_selected.row, chess_selected.col+1, chess_selected.is_white);	
									//add rc to destination	
									PawnsRC.set(8-fight.getRow(), fight.getCol()+1, selected.isIs_white());

									if(fight.isIs_white()){
										figure_lost_white.add((short) fight.getIndex_in_list());
									}else{
										figure_lost_black.add((short) fight.getIndex_in_list());
									}
								}else if(chess_selected.action == PawnsProcessor.ACTION_MOVE){//WALK
									// A walk moves the PawnsRC entry from the walker's current
									// square, not yet updated here, to the target.
									PawnsRC.move(figure.get(chess_selected.index_in_list).getRow(), figure.get(chess_selected.index_in_list).getCol(), getRow_dest(), getCol_dest(), figure.get(chess_selected.index_in_list).isIs_white());
								}
								//destination point=========================
								selected.set_row_col(getRow_dest(), getCol_dest());
								//=========================destination point
								_action_finally();
							}else{
								PointF pn = figure.get(getSelected_index_in_list()).get_pn();
								pn.x += pn_dxy.x;
								pn.y += pn_dxy.y;
							}
							draw();
						}else
						if(getEx_state() == (EX_CHIP)){
							ex_chip();
						}
					}else{
						System.out.println("ssm: Chess: MySurfaceView: th_action_executer: signal Exit App");
						System.out.flush();
						break;
					}
				}
				System.out.println("ssm: Chess: MySurfaceView: th_action_executer: finished successfull");
				System.out.flush();
				// Cleared last; app_exit's second wait loop ends on this.
				th_action_executer = null;
			}
		});
		th_action_executer.start();
	}

	private synchronized int getEx_state() {
		return ex_state;
	}

	private synchronized void setEx_state(int _ex_state) {
		this.ex_state = _ex_state;
	}

	/**
	 * Wakes the worker from its idle wait without changing state; app_exit uses it after setting
	 * the exit flag.
	 */
	private void ex_wakeup(){
		synchronized (th_action_executer) {
			th_action_executer.notify();
		}
	}

	/**
	 * Starts the slide at step 0 and wakes the worker; it is reached from ex_chip on the worker
	 * itself once the chip phase ends.
	 */
	private void ex_move(){
		synchronized (th_action_executer) {
			ex_cur_step = 0;
			setEx_state(EX_MOVE);
			th_action_executer.notify();
		}
	}

	public synchronized int getSelected_index_in_list() {
		return selected_index_in_list;
	}

	public synchronized void setSelected_index_in_list(int _selected_index_in_list) {
		this.selected_index_in_list = _selected_index_in_list;
	}

	public synchronized int getRow_dest() {
		return row_dest;
	}

	public synchronized void setRow_dest(int _row_dest) {
		this.row_dest = _row_dest;
	}

	public synchronized int getCol_dest() {
		return col_dest;
	}

	public synchronized void setCol_dest(int _col_dest) {
		this.col_dest = _col_dest;
	}

	public synchronized boolean is_play_auto_run() {
		return is_play_auto_run;
	}

	public synchronized void setIs_play_auto_run(boolean _is_auto_play_auto_run) {
		this.is_play_auto_run = _is_auto_play_auto_run;
	}

	/**
	 * A true toggle flips auto-play. A false one forces auto-play off, calls
	 * setIs_white_walk(false) and returns the worker to idle. The processor then plays or pauses
	 * to match.
	 */
	public void game_play_action(boolean toggle) {		
		if(toggle){
			setIs_play_auto_run(!is_play_auto_run());
		}else{
			setIs_play_auto_run(false);
			chessProcessor.setIs_white_walk(false);
			setEx_state(EX_IDLE);
		}
		if(is_play_auto_run()){
			chessProcessor.play_auto();
		}else{
			chessProcessor.pause();
		}
	}

	/**
	 * Stops play through the activity, whatever the draw flag says.
	 */
	public void game_over(boolean draw) {
		parent.game_play_action(false);
	}


	/**
	 * Handles a WALK by loading the walker on the source square into chess_selected and passing
	 * the processor's verdict to _action_accepted_move. With no live walker on the source square,
	 * play is stopped and false is returned.
	 */
	private boolean _one_way(int sr, int sc, int dr, int dc) {
		PawnsWalker select = _figure(sr, sc);
		PawnsiPoint to = _area(dr, dc);
		if(select != null){
			chess_selected.set(select.getClass_type(), select.getRow(), select.getCol(), select.getIndex_in_list(), select.isIs_white());
			chess_selected.action = PawnsProcessor.ACTION_MOVE;
			to.action = PawnsProcessor.ACTION_MOVE;
			_action_accepted_move(chessProcessor.try_accept_action(chess_selected, to, figureTool, PawnsProcessor.ACTION_MOVE), chess_selected, to);
		}else{
			parent.game_play_action(false);
			return false;
		}
		return true;
	}

	/**
	 * Like _one_way, but for a FIGHT: the attacked walker's type goes into the target point, and
	 * the walker itself goes to _action_accepted_fight.
	 */
	private boolean _one_fight(int sr, int sc, int dr, int dc) {
		PawnsWalker select = _figure(sr, sc);
		PawnsWalker fight = _figure(dr, dc);
		PawnsiPoint to = _area(dr, dc);
		if(select != null){
			chess_selected.set(select.getClass_type(), select.getRow(), select.getCol(), select.getIndex_in_list(), select.isIs_white());
			to.type = fight.getClass_type();
			_action_accepted_fight(chessProcessor.try_accept_action(chess_selected, to, figureTool, PawnsProcessor.ACTION_FIGHT), chess_selected, fight);

		}else{
			parent.game_play_action(false);
			return false;
		}
		return true;
	}

	/**
	 * Runs on the UI thread via the handler. Each square is packed as row times 16 plus column, so
	 * arg1 0x25 decodes to row 2, column 5. Other what values are ignored.
	 */
	public void walk_action(Message msg) {
		int sc = 0x0f & msg.arg1;
		int sr = msg.arg1>>4;
		int dc = 0x0f & msg.arg2;
		int dr = msg.arg2>>4;
		switch(msg.what){
			case WALK:
				System.out.println("ssm: Chess: MySurfaceView: walk_action(): message: WALK: "+PawnsProcessor.get_way(sr, sc, dr, dc));
				System.out.flush();
				_one_way(sr, sc, dr, dc);
		    break;
			case FIGHT:
				System.out.println("ssm: Chess: MySurfaceView: walk_action(): message: FIGHT: "+PawnsProcessor.get_way(sr, sc, dr, dc));
				System.out.flush();
				_one_fight(sr, sc, dr, dc);
			break;
		}
	}
	
	/**
	 * Packs the source and target squares into arg1 and arg2, row in the high bits and column in
	 * the low four, and queues the message for walk_action. A column above 15 would spill into the
	 * row bits.
	 */
	public void send_msg(int what_part_of_action, int r_src, int c_src, int r_dest, int c_dest){
		Message msg = new Message();
		msg.what=what_part_of_action;
		msg.arg1=0;
		msg.arg1=r_src;
		msg.arg1<<=4;
		msg.arg1|=c_src;
		msg.arg2=0;
		msg.arg2=r_dest;
		msg.arg2<<=4;
		msg.arg2|=c_dest;
		handler.sendMessage(msg);
	}

	public PawnsFigureTool getFigureTool() {
		return figureTool;
	}
	
	/**
	 * Returns the live list itself, so changes made through it show on the board.
	 */
	public ArrayList<PawnsWalker> getFigures(){
		return figure;
	}

	public void setParent(MainActivity parent) {
		this.parent = parent;
	}

	public synchronized int getChip_frame() {
		return chip_frame;
	}

	public synchronized void setChip_frame(int f) {
		// Caps the frame at the last chip image; needs chip_bmp, so it works only after the first
		// _init.
		if(f>=chip_bmp.length){
			f=chip_bmp.length-1;
		}
		this.chip_frame = f;
	}

	public synchronized boolean is_chip_mode() {
		return is_chip_mode;
	}

	public synchronized void setIs_chip_mode(boolean _is_chip_mode) {
		this.is_chip_mode = _is_chip_mode;
	}

	/**
	 * After a game ends, starts a fresh one with play on if the popup's auto-restart box is
	 * checked.
	 */
	public void auto_restart_if() {	
		if(auto_restart.isChecked()){
			parent.ppw_close();
			_init();
			parent.game_play_action(true);
		}
	}
}
