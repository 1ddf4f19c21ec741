/*
 * Draws the two-player life counter on a SurfaceView from a background thread that loops while the
 * thread field is set, recomputing sizes from screen density and bitmap dimensions before each
 * frame. Each frame tiles a background, draws a faded logo, optional faces chosen by life, both
 * life numbers and, when effects are on, one step of any damage or heal animation. The UI thread
 * changes lives through the synchronized Up/Down methods, which set static effect counters that
 * SCREENdraw, also synchronized, counts down. GAMEOVER steps from 1 to 4 as damage animations
 * replay; 4 draws the overlay.
 */
package jp.net.galnoto.vslifecounter4bdf.app;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class VSLFCView 
	extends SurfaceView 
	implements SurfaceHolder.Callback, Runnable {


	private Bitmap BTMP ;
	/**
	 * Indexed by the life value itself, so lives must stay within 0 to 20.
	 */
	private Bitmap [] NUMLIFE = new Bitmap[21] ;
	private Bitmap [] DMGEF = new Bitmap[9] ;
	private Bitmap [] HEALEF = new Bitmap[10] ;
	private Bitmap LOGO;
	private Bitmap FSTATUS;
	private Matrix MTX;
	private volatile Thread thread;
	private SoundPool SPD; 
	private int UPSE;
	private int DWSE;
	/**
	 * Frames left in each side's damage (DE, 9 frames) or heal (HE, 10 frames) animation; 0 means
	 * none running.
	 */
	public static int DE1 = 0; 
	public static int DE2 = 0; 
  public static int HE1 = 0;
  public static int HE2 = 0; 
  public int BW ;
  public int DCW ;
	public int ScW;
	public int ScH;
	public int EoW;
	public int EoH;
	public int EfctW;
	public int EfctH;
	public int LoW;
	public int LoH;
 	public int FaceW;
	public int FaceH;
	public int FOH;
	public int FOW;
	public int LifeW;
	public int LifeH;
	public int FX1;
	public int FX2;
	public int FY;
	/**
	 * Game-over stage: 0 playing, 1 to 3 while the losing hit animation plays and replays, 4
	 * showing the overlay; SettingSP resets it to 0.
	 */
	public static int GAMEOVER = 0;
	public float Lsc;
	public float Fsc;
	public float Esc;
	
	/**
	 * Drawable ids in the order the bitmap arrays are filled; numbers[i] is the image for life i.
	 */
	public int [] numbers = {
		R.drawable.n00,R.drawable.n01,R.drawable.n02,R.drawable.n03,R.drawable.n04,
		R.drawable.n05,R.drawable.n06,R.drawable.n07,R.drawable.n08,R.drawable.n09,
		R.drawable.n10,R.drawable.n11,R.drawable.n12,R.drawable.n13,R.drawable.n14,
		R.drawable.n15,R.drawable.n16,R.drawable.n17,R.drawable.n18,R.drawable.n19,
		R.drawable.n20
	};
	public int [] de	= {
		R.drawable.b1,R.drawable.b2,R.drawable.b3,R.drawable.b4,
		R.drawable.b5,R.drawable.b6,R.drawable.b7,R.drawable.b8,
		R.drawable.b9
	};
	public int [] he	= {
		R.drawable.e1,R.drawable.e2,R.drawable.e3,R.drawable.e4,R.drawable.e5,
		R.drawable.e6,R.drawable.e7,R.drawable.e8,R.drawable.e9,R.drawable.e10
	};

	/**
	 * Decodes every bitmap and loads both sounds once; the SoundPool allows three overlapping
	 * streams.
	 */
	public VSLFCView(final Context context, AttributeSet attr){
		super(context, attr);
		Resources res = getResources();
		LOGO = BitmapFactory.decodeResource(res,R.drawable.vslfcbdf_gply);
		FSTATUS = BitmapFactory.decodeResource( res , R.drawable.face );
    for(int i=0; i < NUMLIFE.length; i=i+1){
      NUMLIFE[i] = BitmapFactory.decodeResource( res , numbers[i]);
    }
    for(int i=0; i < DMGEF.length; i=i+1){
      DMGEF[i] = BitmapFactory.decodeResource( res , de[i]);
    } 
    for(int i=0; i < HEALEF.length; i=i+1){
      HEALEF[i] = BitmapFactory.decodeResource( res , he[i]);
    } 
		SPD = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		UPSE = SPD.load(getContext(), R.raw.jump1, 2);
	  DWSE = SPD.load(getContext(), R.raw.bomb1, 1);
        //SurfaceHolderを取得する
		SurfaceHolder holder = getHolder();
        //このクラスをコールバックリスナーに指定する
		holder.addCallback(this);
        //サーフェイス(描画面)の大きさを設定する
		holder.setFixedSize(getWidth(),getHeight());
		this.setFocusable(true);
	}

  //Surfaceが生成されたときに呼ばれる
	public void surfaceCreated( SurfaceHolder holder ) {
		// A new thread per surface creation; run loops only while this field is non-null, so
		// clearing it is the stop signal.
		thread = new Thread(this);
			thread.start();
	}

  //Surfaceに変化があったときに呼ばれる
	public void surfaceChanged( SurfaceHolder holder, int format, int w, int h ) {
	}

	//Surfaceが破棄されたときに呼ばれる
	public void surfaceDestroyed( SurfaceHolder holder ) {
		// Clearing the field first makes run's loop condition fail after the current frame; join
		// then blocks the caller until that frame is posted.
		Thread old = thread;
		thread = null;
		// Waits out the frame being drawn, so nothing draws once the surface is gone.
		if(old != null) try { old.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		SPD.release();
	}

	public void run(){
		while(thread!=null){
      this.ScW = this.getWidth();
      this.ScH = this.getHeight();
      // Border width BW grows with density: 25 up to 240 dpi, then 38, 50, 75, and 100 above 600
      // dpi; it sets the face top margin and the game-over outline.
      int dpi = getResources().getDisplayMetrics().densityDpi;
      this.BW = 25;
        if(dpi>240) this.BW = 38;
        if(dpi>320) this.BW = 50;
        if(dpi>480) this.BW = 75;
        if(dpi>600) this.BW = 100;
      this.DCW = this.ScW/2;
			this.FOH = FSTATUS.getHeight();
			// The face sheet is a vertical strip of six square frames, so one frame's side is a
			// sixth of the strip height.
			this.FOW = this.FOH/6;
			// A face fills 65% of the screen height less 50 pixels; e.g. ScH 1050 and FOW 100 give
			// Fsc 6.5, and FOH 600 gives FaceH 650.
			Fsc = (this.ScH-50)*0.65f/this.FOW;
			this.FaceH = (int)(this.FOH*Fsc)/6;
			this.FaceW = this.FaceH;
      this.EoW = DMGEF[0].getWidth();
      this.EoH = DMGEF[0].getHeight();
      // Effects are scaled to the face width so they cover the face they are drawn over.
      this.Esc = this.FaceW/(float)this.EoW;
      this.EfctW = (int)(this.EoW*this.Esc);
      this.EfctH = (int)(this.EoH*this.Esc);
			this.LoW = NUMLIFE[0].getWidth();
			this.LoH = NUMLIFE[0].getHeight();
			// Without faces each number may take 98% of its half of the screen, with faces 80%;
			// e.g. ScW 1000 and a 100-pixel digit give Lsc 4.9 or 4.0.
			if(!TOP.FCMD ){
				Lsc = this.DCW*0.98f/this.LoW;
			}else{
				Lsc = this.DCW*0.8f/this.LoW;
			}
			// Frames are drawn back to back with no sleep, so animation speed follows drawing
			// speed.
			SCREENdraw();
		}
	}
	public synchronized void SCREENdraw(){
		Canvas canvas = getHolder().lockCanvas();
		//BackgroundTile
		Paint paint = new Paint();
		Shader shader = new BitmapShader( 
			BitmapFactory.decodeResource( getResources() , R.drawable.tile ),
			Shader.TileMode.REPEAT, Shader.TileMode.REPEAT
		);
		paint.setShader( shader );
		canvas.drawPaint( paint );
    Paint paint1 = new Paint();
		MTX = new Matrix();		
		final int WW = LOGO.getWidth();
		final int HH = LOGO.getHeight();
		// The logo is scaled to full screen height and centred horizontally at quarter opacity
		// (alpha 64 of 255).
		float bscale = (float)ScH/HH;
		int YY = 0;
		int XX = (int)((float)WW*bscale);
		MTX.postScale(bscale,bscale);
		BTMP = Bitmap.createBitmap( LOGO , 0 , 0 , WW , HH , MTX , true );
		paint1.setAlpha(64);
		canvas.drawBitmap(BTMP, (ScW-XX)/2 ,0f, paint1);	//Center Logo
		MTX = new Matrix();
    if(TOP.FCMD ){
		MTX.postScale(Fsc,Fsc);
    // Row offset in the face strip: FACENO(life) frames down, each FOW pixels tall.
    int DD = FACENO(TOP.LIFE1)*FOW;
		BTMP = Bitmap.createBitmap( FSTATUS , 0 , DD , FOW , FOW , MTX , true );
		// Faces sit BW*1.2 below the top, each centred in its half: FX1 is half the spare width of
		// the left half, FX2 the same point in the right half.
		this.FY = BW+BW/5;
		this.FX1 = this.DCW-FaceW;
		this.FX1 = this.FX1/2;
		canvas.drawBitmap(BTMP, this.FX1 , this.FY, null);	//LeftSide Face
		DD = FACENO(TOP.LIFE2)*FOW;
		BTMP = Bitmap.createBitmap( FSTATUS , 0 , DD , FOW , FOW , MTX , true );
		this.FX2 = this.FX1+this.DCW;
		canvas.drawBitmap(BTMP, this.FX2 , this.FY, null);	//RightSide Face
    }
    MTX = new Matrix();		
    this.LifeW = (int)(this.LoW*this.Lsc);
    // With faces the numbers rest on the bottom edge; without them they are stretched 1.2 times
    // taller and centred vertically.
    if(TOP.FCMD ){
	    MTX.postScale(Lsc,Lsc);        //LifeOnly
			this.LifeH = (int)(this.LoH*this.Lsc);
      YY = this.ScH-this.LifeH-1;
    }else{
      MTX.postScale(Lsc,Lsc*1.2f);        //LifeOnly
			this.LifeH = (int)(this.LoH*this.Lsc*1.2f);
			YY = (this.ScH-this.LifeH)/2;
    }
		BTMP = Bitmap.createBitmap( NUMLIFE[TOP.LIFE1] , 0 , 0 , LoW,LoH , MTX , true );
		// Left number at x 0, right number flush with the right edge.
		XX = 0;
		canvas.drawBitmap(BTMP, XX ,YY, null);	//LeftSide Number
		BTMP = Bitmap.createBitmap( NUMLIFE[TOP.LIFE2] , 0 , 0 , LoW,LoH , MTX , true );
		XX = ScW - this.LifeW;
		canvas.drawBitmap(BTMP, XX , YY, null);	//RightSide Number
    int DD = 0;
		if(TOP.EFMD){
			MTX = new Matrix();		
			MTX.postScale(Esc,Esc);
      // Decrement first, then index 8-DE: a counter set to 9 shows images 0 through 8 over nine
      // frames; heal uses 9-HE, so 10 shows images 0 through 9.
      if(DE1 > 0){
         DE1 = DE1-1;
         DD = 8-DE1;
      		BTMP = Bitmap.createBitmap( DMGEF[DD] , 0 , 0 , EoW, EoH , MTX , true );
      		canvas.drawBitmap(BTMP, FX1 , FY, null);	//LeftSide DamageEf
          // When a losing side's damage animation ends, GAMEOVER advances; at stages 2 and 3 sound
          // and animation restart, so the hit plays three times before stage 4.
          if(GAMEOVER > 0 && DE1 == 0){
              GAMEOVER =GAMEOVER+1;
              if(GAMEOVER < 4 ){
                SoundDown();
                DE1 = 9;
              }
          }
      }
      if(HE1 > 0){
         HE1 = HE1-1;
         DD = 9-HE1;
      		BTMP = Bitmap.createBitmap( HEALEF[DD] , 0 , 0 , EoW, EoH , MTX , true );
      		canvas.drawBitmap(BTMP, FX1 , FY, null);	//LeftSide HealEf
      }
      if(DE2 > 0){
         DE2 = DE2-1;
         DD = 8-DE2;
      		BTMP = Bitmap.createBitmap( DMGEF[DD] , 0 , 0 , EoW, EoH , MTX , true );
      		canvas.drawBitmap(BTMP, FX2 , FY, null);	//RightSide DamageEf
          if(GAMEOVER > 0 && DE2 == 0){
              GAMEOVER =GAMEOVER+1;
              if(GAMEOVER < 4 ){
                SoundDown();
                DE2 = 9;
              }
          }
      }
      if(HE2 > 0){
         HE2 = HE2-1;
         DD = 9-HE2;
      		BTMP = Bitmap.createBitmap( HEALEF[DD] , 0 , 0 , EoW, EoH , MTX , true );
      		canvas.drawBitmap(BTMP, FX2 , FY, null);	//RightSide HealEf
      }


		}else{
			// With effects off there is no animation to count through, so a zero life jumps
			// straight to the overlay stage.
			if((TOP.LIFE1 == 0) || (TOP.LIFE2 == 0)){
        GAMEOVER = 4;
			}
		}
		// Dims the screen with half-transparent black, then draws the title three times in place:
		// wide white stroke, narrower black stroke, yellow fill, giving a two-colour outline at a
		// seventh of the screen width.
		if(GAMEOVER == 4){
			String TX = "GAME OVER";
			bscale = ScW/7f;
			Paint paint2 = new Paint();
			paint2.setColor(Color.BLACK);
			paint2.setAlpha(128);
			canvas.drawRect(0f,0f,ScW,ScH,paint2);
			paint2.setAlpha(255);
      paint2.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
			paint2.setAntiAlias(true); 
			paint2.setTextSize(bscale);   
			float tw = paint2.measureText(TX,0,TX.length());
			XX = (int)(ScW-tw)/2;
			// Title baseline sits 1.5 text sizes down; the hint line goes one more title size
			// below, at half the size.
			YY = (int)(bscale*1.5f);
			paint2.setStrokeWidth(BW);
			paint2.setColor(Color.WHITE);
   		paint2.setStyle(Paint.Style.STROKE);
			canvas.drawText(TX,XX,YY, paint2);
			paint2.setStrokeWidth(BW/2);
			paint2.setColor(Color.BLACK);
   		paint2.setStyle(Paint.Style.STROKE);
			canvas.drawText(TX,XX,YY, paint2);
			paint2.setStrokeWidth(0);
			paint2.setColor(Color.YELLOW);
   		paint2.setStyle(Paint.Style.FILL);
			paint2.setAlpha(255);
			canvas.drawText(TX,XX,YY, paint2);
			paint2.setColor(Color.WHITE);
			paint2.setTextSize(bscale/2);   
      TX = "Push Back key.";
			tw = paint2.measureText(TX,0,TX.length());
			XX = (int)(ScW-tw)/2;
			YY = YY+(int)bscale;
			paint2.setStrokeWidth(BW/2);
			paint2.setColor(Color.BLACK);
   		paint2.setStyle(Paint.Style.STROKE);
			canvas.drawText(TX,XX,YY, paint2);
			paint2.setStrokeWidth(0);
			paint2.setColor(Color.WHITE);
   		paint2.setStyle(Paint.Style.FILL);
			paint2.setAlpha(255);
			canvas.drawText(TX,XX,YY, paint2);
			

		}
		getHolder().unlockCanvasAndPost(canvas);
	}
	/**
	 * Maps life to a face row: 14 and above 0, 9 to 13 gives 1, 6 to 8 gives 2, 4 to 5 gives 3, 1
	 * to 3 gives 4, 0 or less gives 5; later checks overwrite earlier ones, e.g. 5 passes HP<9 and
	 * HP<6 and returns 3.
	 */
	public int FACENO(int HP ){
		int RT = 0;
		if(HP < 14) RT = 1;
		if(HP < 9)  RT = 2;
		if(HP < 6)  RT = 3;
		if(HP < 4)  RT = 4;
		if(HP < 1)  RT = 5; 	//死んでるんじゃねぇ！
		return RT;
	}
	public synchronized void UpLife1(){
		// Lives cap at 20, the last number image, and freeze once any game-over stage starts; HE1
		// = 10 starts the heal animation.
		if((GAMEOVER == 0) && ( TOP.LIFE1 < 20)){
			TOP.LIFE1 = TOP.LIFE1+1;
			SoundUp();
      HE1 = 10;
		}
	}
	public synchronized void DownLife1(){
		if(GAMEOVER == 0){
			// Life never drops below 0; reaching 0 starts game-over stage 1 while the damage
			// animation just set runs.
			if(TOP.LIFE1 > 0) {
        TOP.LIFE1 = TOP.LIFE1-1;
			  SoundDown();
        DE1 = 9;
      }
			if(TOP.LIFE1 == 0) GAMEOVER = 1;
		}
	}
	public synchronized void UpLife2(){
		if((GAMEOVER == 0) && ( TOP.LIFE2 < 20)){
			TOP.LIFE2 = TOP.LIFE2+1;
			SoundUp();
      HE2 = 10;
		}
	}
	public synchronized void DownLife2(){
		if(GAMEOVER == 0){
			if(TOP.LIFE2 > 0) {
        TOP.LIFE2 = TOP.LIFE2-1;
        SoundDown();
        DE2 = 9;
      }
			if(TOP.LIFE2 == 0) GAMEOVER = 1;
		}
	}
	/**
	 * Plays at full volume on both channels, priority 0, no loop, normal rate, only when sound is
	 * enabled in settings.
	 */
	public void SoundUp(){
		if(TOP.SEMD ){
			SPD.play(UPSE, 1 , 1 , 0 , 0 , 1);
		}
	}
	public void SoundDown(){
		if(TOP.SEMD ){
			SPD.play(DWSE, 1 , 1 , 0 , 0 , 1);
		}
	}
}
