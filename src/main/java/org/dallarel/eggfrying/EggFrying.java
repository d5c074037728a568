/*
 * A tilt-controlled egg frying game. The start button resets the board and animates the egg button
 * in. Tapping the egg records the start time, shows the first egg image, sets is_begin and starts
 * looping audio. While is_begin is set, each accelerometer event advances the cooking stage every
 * ten seconds, slides the visible egg by the tilt, flips it on a downward jolt and scores a point
 * per flip. Leaving the bounds or a harder jolt resets everything through initFrying, and the
 * place button hands the point total to ScoreActivity.
 */
package org.dallarel.eggfrying;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EggFrying extends Activity implements SensorEventListener {

	private static final int OUT_STR = 5000;
	/**
	 * Starting coordinates that initFrying moves every egg image back to.
	 */
	private static final float initX = 130;
	private static final float initY = 150;
	/**
	 * Static, so the total is shared by all instances; it is zeroed by initFrying and raised by
	 * one on each flip.
	 */
	private static int point;
	private float speed;
	private float x, y, z, lastX, lastY, lastZ;
	private float curX,curY;
	/**
	 * Time of the last sensor sample that was acted on; samples less than 100 ms apart are
	 * skipped.
	 */
	private long lastTime;
	/**
	 * Set when the egg is tapped; the elapsed time since then picks the cooking stage.
	 */
	private long startTime;
	private SensorManager sensorManager;
	private Sensor accelerometerSensor;
	private static final int AXIS_X = 1;
	private static final int AXIS_Y = 2;
	private static final int AXIS_Z = 3;
	
	/**
	 * is_begin gates all sensor handling, and is_reverse is true while the flipped image is shown,
	 * which freezes stage changes.
	 */
	private boolean is_begin;
	private boolean is_reverse;
	
	LinearLayout layout01;
	ImageView frypan;
	ImageView fry_first, fry_second, fry_finish, fry_burn,fry_finishR;
	/**
	 * current_fry is the image for the cooking stage, while real_fry is the image actually moved
	 * and bounds-checked, which is either current_fry or fry_finishR.
	 */
	ImageView current_fry;
	ImageView real_fry;
	ImageButton placeBtn;
	ImageButton eggBtn;
	ImageView frypan_reverse;
	ImageView burnText, dropText;
	TextView score;

	private MediaPlayer mediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE); // 센서매니저
		accelerometerSensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER); // 디폴트 센서값
		
		layout01 = (LinearLayout) findViewById(R.id.layout01);
		score = (TextView) findViewById(R.id.score);
		frypan = (ImageView) findViewById(R.id.frypan);
		fry_finishR = (ImageView)findViewById(R.id.fry_finishR);
		fry_first = (ImageView) findViewById(R.id.fry_first);
		fry_second = (ImageView) findViewById(R.id.fry_second);
		fry_finish = (ImageView) findViewById(R.id.fry_finish);
		fry_burn = (ImageView) findViewById(R.id.fry_burn);
		burnText = (ImageView) findViewById(R.id.endtext);
		dropText = (ImageView) findViewById(R.id.endtext2);
		eggBtn = (ImageButton) findViewById(R.id.eggButton);
	    placeBtn= (ImageButton) findViewById(R.id.placeBtn);
	    frypan_reverse = (ImageView) findViewById(R.id.frypan_reverse);
	    
	
		Button startBtn = (Button) findViewById(R.id.startBtn);
		startBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Resetting first means a restart mid-game also stops the audio and zeroes the
				// score.
				initFrying();
				
				Animation animation = AnimationUtils.loadAnimation(
					            getApplicationContext(), R.anim.flow);
					          animation.setAnimationListener(new MyAnimationListener());
				eggBtn.setVisibility(View.VISIBLE);
				eggBtn.startAnimation(animation);
				
			}
		});
		
		Button stopBtn = (Button) findViewById(R.id.stopBtn);
		stopBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initFrying();
				
			}
		});
		
		eggBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stage switch in onSensorChanged measures from this moment, so each new egg
				// starts at the raw stage.
				startTime=System.currentTimeMillis();
				fry_first.setVisibility(View.VISIBLE);
				eggBtn.setVisibility(View.INVISIBLE);
				is_begin=true;
				try {
					playAudio() ;
				} catch(Exception e) {
					e.printStackTrace() ;
				}
			}
		});
		
		placeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only acts once an egg is cooking. The score goes under "Rkey", the key
				// ScoreActivity reads, before initFrying zeroes it.
				if(is_begin){
					Intent myIntent=new Intent(getApplicationContext(), ScoreActivity.class);	//장소한테 값 넘기기
					Bundle R_data= new Bundle();
					R_data.putInt("Rkey",point);
					myIntent.putExtras(R_data);
					startActivity(myIntent);
					initFrying();
				}
			}
		});

	}
	
	/**
	 * Stops the audio, shows only the plain pan, moves every egg image to initX/initY, clears both
	 * flags, selects fry_first and zeroes the score.
	 */
	public void initFrying(){
		
		killMediaPlayer();
		
		frypan.setVisibility(View.VISIBLE);
		frypan_reverse.setVisibility(View.INVISIBLE);
		eggBtn.setVisibility(View.INVISIBLE);
		fry_first.setVisibility(View.INVISIBLE);
		fry_second.setVisibility(View.INVISIBLE);
		fry_finish.setVisibility(View.INVISIBLE);
		fry_burn.setVisibility(View.INVISIBLE);
		fry_finishR.setVisibility(View.INVISIBLE);
		burnText.setVisibility(View.INVISIBLE);
		dropText.setVisibility(View.INVISIBLE);

		fry_first.setX(initX);
		fry_first.setY(initY);
		fry_second.setX(initX);
		fry_second.setY(initY);
		fry_finish.setX(initX);
		fry_finish.setY(initY);
		fry_burn.setX(initX);
		fry_burn.setY(initY);
		fry_finishR.setX(initX);
		fry_finishR.setY(initY);
		is_begin=false;
		is_reverse=false;
		current_fry = fry_first;
		// Pointing real_fry at the first image keeps the bounds check in onSensorChanged valid
		// from the first event.
		real_fry = current_fry;

		point = 0;
		score.setTextColor(Color.RED);
		score.setText("Point : " + point);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onStart() {
		// 센서를 등록한다.
		super.onStart();
		// getDefaultSensor returns null on devices without an accelerometer, so registration is
		// skipped there.
		if (accelerometerSensor != null) {
			sensorManager.registerListener(this, accelerometerSensor,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	@Override
	public void onStop() {
		// 센서를 해제한다.
		super.onStop();
		if (sensorManager != null)
			sensorManager.unregisterListener(this); // 센서 해제
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		killMediaPlayer();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int i) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// Ignores events until an egg is placed, and again after a burn, drop or reset clears
			// is_begin.
			if
				(current_fry == null || is_begin==false){
				return;
			}
			long currentTime = System.currentTimeMillis();
			long gapOfTime = (currentTime - lastTime);

			int passTime = (int) Math.abs(currentTime - startTime);
			// An egg dragged outside x -100..400 or y -100..350 counts as dropped. initFrying
			// clears is_begin, so later events stop here.
			if (real_fry.getX() < -100 || real_fry.getX() > 400
					|| real_fry.getY() < -100
					|| real_fry.getY() > 350) {

				initFrying();
				dropText.setVisibility(View.VISIBLE);
				return;
			}
			
			// passTime / 10000 picks the stage. For example, 15,000 ms gives 1 and fry_second,
			// 25,000 ms gives 2 and fry_finish, and 30,000 to 39,999 ms gives 3, a burn, which
			// also clears is_begin. Under 10 s no case matches and fry_first stays.
			if(is_reverse==false){	//뒤집지 않었을때
				// 10초마다 다음 익힘 단계로 바꾼다
				switch (passTime / 10000) {
				case 1:
					fry_first.setVisibility(View.INVISIBLE);
					current_fry = fry_second;
					break;
				case 2:
					fry_second.setVisibility(View.INVISIBLE);
					current_fry = fry_finish;
					break;
				case 3:
					is_begin=false;
					current_fry = fry_burn;
					burnText.setVisibility(View.VISIBLE);
					break;
				}
				current_fry.setVisibility(View.VISIBLE);
				real_fry= current_fry;
			}
			
				// Since gapOfTime must exceed 100 here, the division in the speed formula never
				// divides by zero.
				if (real_fry.getVisibility() == View.VISIBLE
					&& gapOfTime > 100) {
					
					lastTime = currentTime;
					x = event.values[SensorManager.DATA_X];
					y = event.values[SensorManager.DATA_Y];
					z = event.values[SensorManager.DATA_Z];
					speed = Math.abs(x + y + lastX - lastY) / gapOfTime * 10000;
					
					curX = real_fry.getX();
					curY = real_fry.getY();
					System.out.println("curX = "+curX+", curY = "+curY);
					// 기울기가 작을 때만 계란을 이동한다.
					if (Math.abs(x) < 10 && Math.abs(y) < 10) {
						// Each tilt unit moves the egg by 3 pixels. For example, x=2 and y=-1 move
						// it 6 left and 3 up. Readings of 10 or more on either axis leave it in
						// place.
						real_fry.setX((real_fry.getX() - x * 3));
						real_fry.setY((real_fry.getY() + y * 3));
					}
	
					// 뒤집기
					if (lastZ > 45 && y < -25 && z < -25) {
	
						// The stronger jolt is tested first and is treated as the pan itself being
						// turned over: the game resets and the reversed pan is shown.
						initFrying();
						frypan.setVisibility(View.INVISIBLE);
						frypan_reverse.setVisibility(View.VISIBLE);

					} else if (lastZ > 20 && y < -12 && z < -12) {	// 계란을 뒤집는 경우
					// Toggles between the stage image and fry_finishR. Each image keeps its own
					// coordinates, and real_fry follows whichever one is shown.
					if(current_fry.getVisibility()==View.VISIBLE){
					is_reverse=true;
					current_fry.setVisibility(View.INVISIBLE);
					fry_finishR.setVisibility(View.VISIBLE);
					real_fry=fry_finishR;
					}
					else{
						is_reverse=false;
						current_fry.setVisibility(View.VISIBLE);
						fry_finishR.setVisibility(View.INVISIBLE);
						real_fry=current_fry;
					}
					// The pre-increment makes the label show the new total after this flip.
					score.setText("Point : " + ++point);
				}
				// Stored for every event that passes the early returns, not just accepted samples,
				// so the flip tests compare against the previous raw reading of z.
				lastX = event.values[SensorManager.DATA_X];
				lastY = event.values[SensorManager.DATA_Y];
				lastZ = event.values[SensorManager.DATA_Z];
			}
		}
	}
	
	  /**
	   * Every callback is empty, so the animation runs without reacting to its own start, end or
	   * repeat.
	   */
	  class MyAnimationListener implements AnimationListener{
		  
		  public void onAnimationStart(Animation anim){
		  }
		  public void onAnimationEnd(Animation anim){
		  }
		  public void onAnimationRepeat(Animation anim) {
			  
		  }
	  }
	
	
	  /**
	   * Releases any earlier player before creating a looping one. The egg click handler catches
	   * anything this throws.
	   */
	  private void playAudio() throws Exception {
			killMediaPlayer();
			
			mediaPlayer = MediaPlayer.create(this, R.raw.jiglejigle) ;
			mediaPlayer.setLooping(true);
			mediaPlayer.start() ;
		}
		
		/**
		 * Shared by initFrying, playAudio and onDestroy, so audio stops on reset, on a new egg and
		 * when the activity ends.
		 */
		private void killMediaPlayer() {
			if(mediaPlayer!=null) {
				try {
					mediaPlayer.release() ;
				} catch(Exception e) {
					e.printStackTrace() ;
				}
			}
		}
}
