/*
 * Settings screen that copies three toggle switches onto TOP's static sound, effect and face
 * flags, which VSLFCView reads while drawing and playing sounds. Both buttons reset each life to
 * 10 and clear the game-over stage; one then finishes back to the counter, the other sends the
 * task to the background.
 */
package jp.net.galnoto.vslifecounter4bdf.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

public class SettingSP extends Activity implements CompoundButton.OnCheckedChangeListener{
	ToggleButton SESW;
	ToggleButton ANSW;
	ToggleButton FCSW;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		SESW = this.findViewById(R.id.SoundSW);
		ANSW = this.findViewById(R.id.AnimeSw);
		FCSW = this.findViewById(R.id.FaceSw);
		// Each switch is set from its flag before its listener is attached, so this initial sync
		// does not fire onCheckedChanged.
		SESW.setChecked(TOP.SEMD);
		SESW.setOnCheckedChangeListener(this);
		ANSW.setChecked(TOP.EFMD);
		ANSW.setOnCheckedChangeListener(this);
		FCSW.setChecked(TOP.FCMD);
		FCSW.setOnCheckedChangeListener(this);
    }
	@Override		
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){		
		if(buttonView.getId() == R.id.SoundSW){
				TOP.SEMD = isChecked;
		}else if(buttonView.getId() == R.id.AnimeSw){
				TOP.EFMD = isChecked;
		}else if(buttonView.getId() == R.id.FaceSw){
				TOP.FCMD = isChecked;
		}
	}
	public void OpenTheFlag(View view){
		TOP.LIFE1 = 10;
		TOP.LIFE2 = 10;
		VSLFCView.GAMEOVER = 0;
		finish();
	}
	public void QuitBtn(View view){
		TOP.LIFE1 = 10;
		TOP.LIFE2 = 10;
		VSLFCView.GAMEOVER = 0;
		moveTaskToBack(true);
	}
}
