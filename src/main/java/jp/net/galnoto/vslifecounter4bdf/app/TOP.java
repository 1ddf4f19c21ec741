/*
 * Main counter screen: four buttons raise or lower the two players' lives through the VSLFCView
 * surface, whose drawing thread is stopped on pause and restarted on resume. Lives and display
 * flags are public statics shared with VSLFCView and SettingSP, so they outlive this activity and
 * are read by the drawing thread. The back key clears running effects and opens settings instead
 * of leaving.
 */
package jp.net.galnoto.vslifecounter4bdf.app;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class TOP extends Activity {    
	
	public static boolean FirstStep = true;
	public static boolean SEMD = true;
	public static boolean EFMD = true;
	public static boolean FCMD = true;
	/**
	 * Lives start at 10; VSLFCView keeps each within 0 to 20, the range of its number images.
	 */
	public static int LIFE1  =10;
	public static int LIFE2  =10;
    VSLFCView surface;
	
    // アプリ起動時に呼ばれる
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    //ストリームタイプを指定する
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.actv_top);
        this.surface = this.findViewById(R.id.vsMain);
        this.findViewById(R.id.Up1p).setOnClickListener(this.listener);
        this.findViewById(R.id.Down1p).setOnClickListener(this.listener);
        this.findViewById(R.id.Up2p).setOnClickListener(this.listener);
        this.findViewById(R.id.Down2p).setOnClickListener(this.listener);
    }

	@Override
	public void onPause() {
		super.onPause();
		//休止時に呼ばれる
		surface.surfaceDestroyed(null);
	}

	/**
	 * Starts drawing again when the surface outlived the pause, e.g. under a dialog; otherwise
	 * surfaceCreated starts it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(surface.getHolder().getSurface().isValid()) surface.surfaceCreated(surface.getHolder());
	}
    
    View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
	            case R.id.Up1p:
	                surface.UpLife1();
	                break;
	            case R.id.Down1p:
	                surface.DownLife1();
	                break;
	            case R.id.Up2p:
	                surface.UpLife2();
	                break;
	            case R.id.Down2p:
	                surface.DownLife2();
	                break;
            }
		}
    };
    
	/**
	 * Pending effect counters are zeroed so no half-played animation resumes after returning from
	 * settings; a game-over sequence under way goes straight to its overlay.
	 */
	@Override
	public void onBackPressed() {
    // Locking the view serializes with SCREENdraw and the life methods, which are synchronized on
    // it, so counters never change mid-frame.
    synchronized(surface){
    VSLFCView.HE1 = 0; 
    VSLFCView.HE2 = 0; 
    VSLFCView.DE1 = 0; 
    VSLFCView.DE2 = 0;
    if(VSLFCView.GAMEOVER > 0) VSLFCView.GAMEOVER = 4;
    }
		startActivity(new Intent(this,SettingSP.class));
	}


}
