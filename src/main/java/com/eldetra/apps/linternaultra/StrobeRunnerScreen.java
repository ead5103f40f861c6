package com.eldetra.apps.linternaultra;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

/**
 * Full-screen light screen; frequency 0 shows a steady color, 1 to 8 blink through strobeTask, 9
 * runs the SOS pattern through sosTask.
 */
public class StrobeRunnerScreen extends Activity{

	RelativeLayout lightsLayout;
	ImageButton offButton;
	
	Intent intent;
	
	WindowManager.LayoutParams windowParams;
	MediaPlayer soundPlayer;
	private int  frequency = 0;
	private int  colorIndex = 0;
	private int  sequenceStep = 0;
	private int  onTime = 0;
	private int  offTime = 0;
	float brightness = 0f;// Brillo de la pantalla
	boolean lightOn = true;
	boolean soundEnabled = false; 
	boolean phaseOn = true;
	
	// Hilos, controladores de los parpadeos
	
	private Handler handler = new Handler();
	/**
	 * Each run flips the color and reschedules itself, alternating the onTime and offTime delays;
	 * it stops only when stopFlashing removes it.
	 */
	private Runnable strobeTask = new Runnable() {
		
		public void run(){
			toggleFlashColor();
			// Timings are recomputed on every tick, so frequency 4 gives 100 ms then 500 ms, a 600
			// ms cycle.
			computeTimings();
			
			if(phaseOn){
				phaseOn = false;
				handler.postDelayed(strobeTask, onTime);
			}else{
				phaseOn =  true;
				handler.postDelayed(strobeTask, offTime);
			}
		}
	};
	// Hilo para el modo SOS
	private Runnable sosTask = new Runnable() {
		
		// sequenceStep walks 0..17 and wraps to 0; steps 0, 2, 4, 12, 14 and 16 use 200 ms, steps
		// 6, 8, 10 and 17 use 700 ms, every other step 300 ms.
		public void run() {
			toggleFlashColor();
			if(sequenceStep==0||sequenceStep==2||sequenceStep==4){
				sequenceStep++;
				handler.postDelayed(sosTask, 200);
			}
			
			else if(sequenceStep==6||sequenceStep==8||sequenceStep==10||sequenceStep==17){
				
				// Step 17 closes the pattern with a 700 ms pause before starting again from step
				// 0.
				if (sequenceStep==17) {
					sequenceStep=0;
				}else{
					sequenceStep++;
				}
				handler.postDelayed(sosTask, 700);
				
			}
			else if(sequenceStep==12||sequenceStep==14||sequenceStep==16){
				sequenceStep++;
				handler.postDelayed(sosTask, 200);
			}
			else{
				sequenceStep++;
				handler.postDelayed(sosTask, 300);
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Link the everything and set the start conditions

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.activity_strobe_screen);
		
		
		intent = getIntent(); 

		
		frequency = intent.getIntExtra("nFrecuencia" ,0);
		colorIndex = intent.getIntExtra("nColorLuz"	,0);
		soundEnabled = intent.getBooleanExtra("sonido", false);
		
		lightsLayout = findViewById(R.id.rlLuces);
		offButton	 = findViewById(R.id.btOff);
	
		// Si el usuario no escogio un nivel de brillo, lo establecemos al maximo
		windowParams =getWindow().getAttributes();
		// brightness is always 0 here since nothing sets it earlier, so the window always runs at
		// full brightness 1.0.
		if (brightness == 0) {
			brightness = 1.0f;
		}
		windowParams.screenBrightness = brightness;
        getWindow().setAttributes(windowParams);

		// Set an onTouch listener for the first layout
        // Animate the shutback button
		lightsLayout.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						animateButton('a');
						// Apply animation actions
						break;
					case MotionEvent.ACTION_UP:
						animateButton('d');
						// Desapply animation actions
						break;
				}
				// Returning true consumes the touch so ACTION_UP is also delivered and the off
				// button can fade out again.
				return true;
			}
		});

		
	}
	
	// Main button animation method, given 'a' will animate it to
	// appear, else to desappear
	private void animateButton(char mode) {
		Animation animacion;
		
		// Layout appears
		if(mode=='a' ){
			animacion = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.anim_aparecer);
			animacion.setAnimationListener(new Animation.AnimationListener() {
				
				public void onAnimationStart(Animation animation) {					
				}
				
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationEnd(Animation animation) {
				offButton.setVisibility( View.VISIBLE);		
				}
			});
			offButton.startAnimation(animacion);
		}
		// Layout desappears
		else{
			animacion = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.anim_desvanecer);
			animacion.setAnimationListener(new Animation.AnimationListener() {
				
				public void onAnimationStart(Animation animation) {					
				}
				
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationEnd(Animation animation) {
				offButton.setVisibility( View.INVISIBLE );	
				}
			});
			offButton.startAnimation(animacion);
		}
	}


	/**
	 * Leaving the screen plays the switch sound if enabled and stops whichever blink task matches
	 * the frequency.
	 */
	protected void onPause() {
		super.onPause();
		
		if(soundEnabled){
			playSoundEffect();
		}
		
		// With frequency 0 only color 8 runs a task, strobeTask.
		if(frequency!=0||colorIndex==8){	
			stopFlashing(frequency);
		}
		
	}

	protected void onResume() {
		
		super.onResume();
		// The off button starts hidden and only appears while the screen is touched.
		animateButton('d');
		
		
		
		if(frequency==0){
			
			// Color index 8 is not a color from setLightColor; it starts strobeTask on a black
			// background, and toggleFlashColor leaves it unchanged for index 8.
			if(colorIndex!=8){
				setLightColor(colorIndex);
			}else{
				lightsLayout.setBackgroundColor(Color.BLACK);
				handler.postDelayed(strobeTask, 300);
			}	
		}else{
			lightsLayout.setBackgroundColor(Color.BLACK);
			// The first blink or SOS step starts 300 ms after the screen shows; frequencies above
			// 9 or below 0 leave the screen black with no task.
			if(frequency>=1&&frequency<=8){
				handler.postDelayed(strobeTask, 300);
			}
			if (frequency==9) {
				handler.postDelayed(sosTask, 300);
			}
		}
		
	}
	
	// Stops the periodic task depending on the frequency set
	private void stopFlashing(int frequency) {
		if (frequency==9) {
			handler.removeCallbacks(sosTask);
		}else{
			handler.removeCallbacks(strobeTask);
		}
	}

	// To match the frequency set and setting the on/off time
	
	private void computeTimings() {
		switch(frequency)
		{
			case 1:
				onTime =  1000;
				offTime = 1000;
			break;
			
			case 2:
				onTime = 700;
				offTime = 700;
			break;				
			
			case 3:
				onTime = 500;
				offTime = 500;
			break;
				
			case 4: 
				onTime = 100;
				offTime = 500;
			break;
				
			case 5: 
				onTime = 100;
				offTime = 350;
			break;		
			
			case 6: 
				onTime = 100;
				offTime = 200;
			break;			
				
			case 7:
				onTime = 100;
				offTime = 150;
			break;
				
			case 8: // Maximun frequency
				onTime = 100;
				offTime = 100;
			break;
			
			// Any frequency outside 1 to 8 falls back to the slowest 1000/1000 ms timing.
			default: // regular frequency
				onTime = 1000;
				offTime = 1000;
				break;
		}	
	}
	// Given a certain arg, sets the layout to a different color
	private void setLightColor(int color) {
		switch(color){
		case 0:
			lightsLayout.setBackgroundColor(Color.WHITE);
			break;
		case 1:
			lightsLayout.setBackgroundColor(Color.RED);
			break;
		case 2:
			// Orange, built from RGB since Color has no constant for it.
			lightsLayout.setBackgroundColor(Color.rgb(255,102, 0 ));	
			break;
		case 3:
			lightsLayout.setBackgroundColor(Color.YELLOW);	
			break;
		case 4:
			lightsLayout.setBackgroundColor(Color.GREEN);		
			break;
		case 5:
			lightsLayout.setBackgroundColor(Color.CYAN);	
			break;
		case 6:
			lightsLayout.setBackgroundColor(Color.BLUE);
			break;
		case 7:
			lightsLayout.setBackgroundColor(Color.MAGENTA);	
			break;
		default:
			lightsLayout.setBackgroundColor(Color.WHITE);
			break;
		} 
		
	}

	// A MediaPlayer implementation in order to play the effect
	// when turning off the app
	
	private void playSoundEffect(){ 
		
		// The player releases itself when the sound finishes, so each pause creates a fresh one.
		soundPlayer = MediaPlayer.create(this, R.raw.apagador);
         soundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
         soundPlayer.start();
	}
	// Toggles a light color or the black, alternately (used by the blinking tasks) 
	public void toggleFlashColor(){
		// lightOn tracks which half of the blink comes next: true shows the color, false shows
		// black.
		if (colorIndex!=8) {
			if(lightOn){
				setLightColor(colorIndex);
				lightOn = false;
			}else{
				lightsLayout.setBackgroundColor(Color.BLACK);
				lightOn = true;
			}
			
		}
	}
	
	// OnClik method, for finishing the actvity
	public void apagarLuces(View v){
		finish();
	}
}
