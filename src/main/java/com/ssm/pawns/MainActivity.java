/*
 * Hosts the game screen. It hands itself to the surface view, keeps a game-over popup and the
 * action bar's play item, and turns menu, back-key and game-state events into calls on the surface
 * view. game_play_action(false) shows the popup and schedules srf.auto_restart_if(), and
 * game_menu_init re-enables the play item. The play item reference exists only after
 * onCreateOptionsMenu has run.
 */
package com.ssm.pawns;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ssm.pawns.surface.MySurfaceView;

public class MainActivity extends AppCompatActivity {

    MainActivity itsme = this;

    MySurfaceView srf;

    LinearLayout view;
    PopupWindow ppw;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        srf = (MySurfaceView) findViewById(R.id.mySurfaceView1);
        srf.setParent(itsme);

        // The game-over layout is inflated without a parent because it becomes the popup's content
        // rather than part of the screen.
        view = (LinearLayout) LinearLayout.inflate(this, R.layout.gover, null);
        ImageButton btn = (ImageButton) view.findViewById(R.id._gameover);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ppw is assigned a few lines below, which works because the listener only runs on
                // a click, after onCreate has finished.
                ppw.dismiss();
            }
        });		
        
        // Creating the PopupWindow
        ppw = new PopupWindow();
        ppw.setFocusable(true);
        ppw.setContentView(view);

        ppw.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back key shuts the whole application down
            try {
                // The finally block makes the process exit even if app_exit throws.
                srf.app_exit();
            }finally {
                System.out.println("ssm: Chess: App exit");
                System.out.flush();

                System.exit(0);
            }
        }
        // Other keys are reported as unhandled without calling the superclass.
        return false;
    }

    MenuItem item;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The play entry is kept so game_play_action and game_menu_init can retitle and enable it;
        // it is null until this method runs.
        item = menu.findItem(R.id.action_play);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();


        if (id == R.id.action_config) {
            srf.show_cfg();

            return true;
        }
        else if(id == R.id.action_play) {
            game_play_action(true);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Forwards the play state to the surface view, then posts the menu and popup changes to the UI
     * thread, so it may be called from other threads. The title follows srf.is_play_auto_run().
     * With play false the item is disabled, the game-over popup is shown, and 3000 ms later
     * srf.auto_restart_if() is called.
     */
    public void game_play_action(final boolean play) {
        srf.game_play_action(play);
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.item.setTitle(  srf.is_play_auto_run() ?
                        "Game: STOP" :
                        "Game: PLAY");
                MainActivity.this.item.setEnabled(play);

                if (!play) {

                    System.out.println("ssm: Chess: MainActivity: GAME OVER successfully");
                    System.out.flush();

                    ppw.showAtLocation(view, Gravity.CENTER, 0, 0);
                    srf.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            srf.auto_restart_if();
                        }
                    }, 3000);

                }
            }
        });
    }

    public void game_menu_init() {
        // The null check is needed because the options menu may not have been created yet.
        if(item!= null) {
            item.setEnabled(true);
        }
    }

    public void ppw_close() {
        ppw.dismiss();
    }
}
