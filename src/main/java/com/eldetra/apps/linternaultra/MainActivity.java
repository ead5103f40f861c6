package com.eldetra.apps.linternaultra;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends Activity
{

	//Java ImageButtons
	ImageButton powerButton;		// Botón para encender y apagar el Led
	ImageButton menuButton;			// Botón para acceder al menú principal
	ImageButton soundButton;		// Botón para on/off el sonido en los eventos
	ImageButton modeButton;			// Botón para cambiar el modo de la linterna (Flash / Screen)
	ImageButton colorScreenButton;	// Botón para cambiar el color en el modo Screen
	
	ImageView frequencyImage;		// Vista para cambiar el icono de la frecuencia seleccionada
	ImageView ledColorImage;		// Vista para cambiar la imagen del color seleccionado al modo Screen
	static ImageView indicatorImage; // Vista para cambiar la imagen del indicador on/off
	
	//XML Layouts
	RelativeLayout backgroundLayout;// layout principal que funciona como background
	
	//Vibrator
	Vibrator vibrator;
	
	//Galleries
	Gallery frequencyGallery;		// La ruleta selector de frecuencias (Gallery)
	
	//MediaPlayer
	private MediaPlayer switchSound;
	private MediaPlayer selectSound;
	
	//REST VARIABLES
	public boolean isOn = false;				// Variable que indica si la linterna está encendida (en modo auto o manual) o apagada
	public boolean hasFlash = true;				// Variable que indica si la camara del usuario tiene flash o no
	private static FlashBlinkTask strobeTask;	// Objeto AsyncTask para parpadear el led
	public boolean taskRestarting = false;
	boolean soundOn  = true;			// Variable para indicar que se activa el sonido en los botones
	boolean keepScreenOn = false;		// Preferencia "cbEApagado"; mantiene la pantalla activa mediante el wake lock
	boolean vibrationOn = true;			// Variable para indicar que la vibración está activada al apagar o encender
	boolean autoOn = false;
	boolean firstFrequencySelection = true;
	boolean firstStart = true;
	
	private boolean flashMode = true;	// Variable que indica el modo actual de la aplicación.
	int frequencyIndex = 0;			// Variable que indica frecuencia de parpadeo. (0 - Steady hasta 9 - SOS)
	int colorIndex = 0;				// Variable que indica el color de iluminación en el layout (Modo Screen)


	private int onDuration = 0;			// Variable auxiliar para definir el tiempo que estará el led encendido en cada parpadeo
	private int offDuration = 0;		// Variable auxiliar para definir el tiempo que estará el led apagado en cada parpadeo
	private PowerManager.WakeLock wakeLock;
	private boolean askPermission = true;
	private boolean permissionNeedsToast = true;
	
	
	//Código de permiso para la cámara
    private final int cameraPermissionRequest = 123;
    
    		//Array de iconos para el selector de frecuencias (gallery)
    		final Integer[] frequencyIcons = new Integer[]
    		{R.drawable.selector_frecuencia_0, R.drawable.selector_frecuencia_x1,
    		R.drawable.selector_frecuencia_x2, R.drawable.selector_frecuencia_x1, 
    		R.drawable.selector_frecuencia_x2, R.drawable.selector_frecuencia_x1, 
    		R.drawable.selector_frecuencia_x2, R.drawable.selector_frecuencia_x1, 
    		R.drawable.selector_frecuencia_x2, R.drawable.selector_frecuencia_x1
    		}; 
    		
			long[] vibrationPattern = {0,70,300};

    //Método para cambiar las imágenes al estado ON o OFF del cambiador de modo
    private void setFlashMode(boolean mode)
    {
    	if(mode) //Modo Flash
    	{
    		modeButton.setImageResource(R.drawable.custom_bt_modoscreen_off);
    		colorScreenButton.setImageResource(R.drawable.custom_bt_colorscreen_off);
    		ledColorImage.setImageResource(R.drawable.led_color_off);
    		flashMode = true;
    	}
    	else //Modo Screen
    	{
    		modeButton.setImageResource(R.drawable.custom_bt_modoscreen_on);
    		colorScreenButton.setImageResource(R.drawable.custom_bt_colorscreen_on);
    		updateColorLed();
    		flashMode = false;
    	}   	
    }
    
    private void checkFlashSupport()
    {
		//Comprobamos si la camara del usuario tiene flash o no
    	hasFlash = getApplicationContext().getPackageManager()
    			.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    	
    	if(hasFlash)
    	{
    		flashMode = true;
    	}
    	else
    	{
    		//Si no se dispone de flash pasamos al modo Screen y avisamos al usuario
    		disableFlashMode();
    		AppActions.notifyNoFlash(this);
    	}
    }
    
    private void updateIndicator()
    {
		if(isOn)
		{
			indicatorImage.setImageResource(R.drawable.indicador_on);
		}
		else
		{
			indicatorImage.setImageResource(R.drawable.indicador_off);
		}
    }
    
    private void startStrobe()
    {
		//Si estamos en modo flash
		if(flashMode)
		{
			// Without an open camera the flash cannot be driven; on API 23 and later a toast
			// explains that the permission is missing, unless it was granted during this session.
			if(TorchController.isReleased())
			{
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && hasFlash && permissionNeedsToast)
				{
					Toast.makeText(this, R.string.toastMsgPermiso, Toast.LENGTH_SHORT).show();
				}
				return;
			}
			//Comprobamos si está apagado
			if(!isOn )
			{
				//Creamos la tarea que controla el flash
				strobeTask = new FlashBlinkTask();
				//Si no se ha definido un patrón se enciende la luz.
				//Si se ha definido un patrón se cargan los parámetros en FlashBlinkTask.
				if(frequencyIndex != 0)
				{
					// Set so that the listener does not restart the task again on the next
					// selection; it is cleared only when steady is chosen.
					taskRestarting = true;
					strobeTask.mode =  frequencyIndex;
					strobeTask.onDelay = onDuration;
					strobeTask.offDelay = offDuration;
				}
				// With frequencyIndex 0 the task runs with its default fields.
				strobeTask.execute();
				isOn = true;
				
				updateIndicator();
				
				//Comprobamos si el sonido está activado para reproducirlo
				if(soundOn)
				{
					// Same sound plays for switching on and off.
					playSwitchSound();
				}
				if(vibrationOn )
				{
					vibrator.vibrate(vibrationPattern, -1);
				}
			}
		}
		//Si estamos en modo Screen lanzamos la actividad que ilumina la pantalla
		else
		{	
			//Definir intent para lanzar la actividad del modo Screen
			Intent screenModeIntent = new Intent(this, StrobeRunnerScreen.class);
			//Pasar como parámetros frecuencia, sonido y color
			screenModeIntent.putExtra("nFrecuencia",frequencyIndex);
			screenModeIntent.putExtra("sonido", soundOn);
			screenModeIntent.putExtra("nColorLuz", colorIndex);
			indicatorImage.setImageResource(R.drawable.indicador_on);
			
			// Request code 441 is not checked; any result simply resets the indicator in
			// onActivityResult.
			startActivityForResult(screenModeIntent, 441);
			
			if(soundOn) //Si sonido está activo reproducir el sonido de encendido
			{
				playSwitchSound();
			}
			if(vibrationOn) //Si vibración está activa vibrar
			{
				vibrator.vibrate(vibrationPattern, -1);
			}
		}
    }
    private void stopStrobe()
    {
		// Applies only to flash mode; screen mode is turned off by leaving its activity.
		if(isOn && !TorchController.isReleased() )
		{
			//Código para apagar la linterna (solo a modo flash)
			strobeTask.cancel(true);
			// A steady light stays on after the task is cancelled and needs an explicit turnOff;
			// blinking patterns are not switched off here.
			if(frequencyIndex == 0)
			{
				TorchController.turnOff();
			}
			
			if(soundOn) //Si sonido está activo reproducir el sonido de apagado
			{
				playSwitchSound();
			}
			
			if(vibrationOn ) //Si vibración está activa vibrar
			{
				vibrator.vibrate(vibrationPattern, -1);
			}
			
			isOn = false;
			
			updateIndicator();
		}
    }
    
    private void updateColorLed(){
    	switch(colorIndex)
    	{
    		case 0:
    			ledColorImage.setImageResource(R.drawable.led_color_blanco);
    			colorIndex = 0;
    			break;
    		case 1: 
    			ledColorImage.setImageResource(R.drawable.led_color_rojo);
    			colorIndex = 1;
    			break;
    		case 2:
    			ledColorImage.setImageResource(R.drawable.led_color_naranja);
    			colorIndex = 2;
    			break;
    		case 3:
    			ledColorImage.setImageResource(R.drawable.led_color_amarillo);
    			colorIndex = 3;
    			break;
    		case 4:
    			ledColorImage.setImageResource(R.drawable.led_color_verde);
    			colorIndex = 4;
    			break;
    		case 5:
    			ledColorImage.setImageResource(R.drawable.led_color_cyan);
    			colorIndex = 5;
    			break;
    		case 6:
    			ledColorImage.setImageResource(R.drawable.led_color_azul);
    			colorIndex = 6;
    			break;
    		case 7:
    			ledColorImage.setImageResource(R.drawable.led_color_magenta);
    			colorIndex = 7;
    			break;
    		// Out-of-range saved values show the yellow image but reset the index to 0, so image
    		// and index differ until the next change.
    		default:
    			//Por defecto se muestra la imagen amarilla y se vuelve al índice 0
    			ledColorImage.setImageResource(R.drawable.led_color_amarillo);
    			colorIndex = 0;
    			break;
    		}
    }
    //Funcion para reproducir el sonido
    
	private void playSwitchSound()
	{
		// A new player is created per play and releases itself when done; the field keeps only the
		// latest one.
		switchSound = MediaPlayer.create(this, R.raw.apagador);
		switchSound.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		switchSound.start();
	}
	
	private void playSelectSound()
	{
		selectSound = MediaPlayer.create(this, R.raw.selector);
		selectSound.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		selectSound.start();
	}
	
	private void updateSoundIcon()
	{
		//Código para cambiar la imagen del botón según el valor de la variable
		if(soundOn)//Estado activado -> cambiar la imagen por la activada
		{
			soundButton.setImageResource(R.drawable.custom_bt_sonido_on);
		}
		else //Estado desactivado -> Quitamos la imagen de seleccionado
		{
			soundButton.setImageResource(R.drawable.custom_bt_sonido_off);
		} 
	}
	
	private void disableFlashMode()
	{
		modeButton.setEnabled(false);
		setFlashMode(false);
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	private void requestCameraPermission()
	{
		if(checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
		{
			if(shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))
			{
				showPermissionRationale();
			}
			else
			{
				requestPermissions(new String[]{Manifest.permission.CAMERA}, cameraPermissionRequest);
			}
		}
		else
		{
			TorchController.openCamera();
		}
	}
	
	private void showPermissionRationale()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setMessage(R.string.msgDialogoPermiso);
		
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@TargetApi(Build.VERSION_CODES.M)
			@Override
			public void onClick(DialogInterface dialog, int which) {
				requestPermissions(new String[]{Manifest.permission.CAMERA}, cameraPermissionRequest);
				dialog.dismiss();
			}
		});
		
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				disableFlashMode();
				dialog.dismiss();
			}
		});
		
		builder.setCancelable(false);
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	
	//Método llamado cuando se presiona el botón para cambiar el color de la luz
	public void cambiarColorLuz(View colorButtonView)
	{
		if(!flashMode)//Si estamos en modo Screen
		{
			// Cycles through the eight colours 0 to 7 and wraps back to 0.
			if(colorIndex >= 7)
	    	{
				colorIndex = 0;	
	    	}
			else
			{
				colorIndex = colorIndex + 1;
			}
			updateColorLed(); //Guarda y cambia la imagen del led acorde con el número del color. 
		}
	}
	
	//Método llamado cuando se presiona el botón para cambiar el modo de la luz
	public void cambiarModoLuz(View modeButtonView)
	{
		if(flashMode)//Si está en modo Flash lo ponemos en modo Screen
    	{	
    		setFlashMode(false);
    	}
    	else
    	{
    		setFlashMode(true);
    	}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		indicatorImage.setImageResource(R.drawable.indicador_off);
	}
	@Override
	public void onBackPressed() {
		// Back does not call super here, so the activity closes only if RateAppDialog does it.
		RateAppDialog.checkAndShowRate(this);
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
		
		
		//Botones, galería y vistas
		powerButton = findViewById(R.id.ibInterruptor);
		menuButton = findViewById(R.id.ibMenu);
		soundButton = findViewById(R.id.ibSonido);
		modeButton = findViewById(R.id.ibModo);
		colorScreenButton = findViewById(R.id.ibColorPantalla);
		
		frequencyImage = findViewById(R.id.ivFrecuencia);
		ledColorImage = findViewById(R.id.ivLedColor);
		indicatorImage = findViewById(R.id.ivIndicador);
		
		backgroundLayout = findViewById(R.id.rlFondo);
		
		//Anuncio
		AdView mAdView = findViewById(R.id.adView);
    	AdRequest adRequest = new AdRequest.Builder().build();
    	mAdView.loadAd(adRequest);

		
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		
		//Asociamos la galería y le asignamos su adaptador
		frequencyGallery = findViewById(R.id.gvSelectorFrecuencias);

		frequencyGallery.setSpacing(0);
		frequencyGallery.setAdapter(new GalleryAdapter(this, frequencyIcons, 1000));
	  
        // Used only when the "cbEApagado" preference is set, keeping the screen on while the
        // activity is visible.
        wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Linterna Ultra");
		
	    //Un listener para saber cuando se ha clicado en un elemento de la galería
	    frequencyGallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {
	    	@Override
	    	public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
	    	{
	    	}
	    });
	    //Listener para saber cuando se cambia el elemento (la galería está en movimiento y se ha parado)
	    
	    frequencyGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
	    {

	    	@Override
	    	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
	    	{
	    		//Índice de frecuencia según la posición en la galería
	    		frequencyIndex = pos % 10;
	    				    		
	    		//Si la frecuencia cambia y está encendida la linterna
	    		boolean restartTask = frequencyIndex != 0 && isOn && !taskRestarting;
	    		if(restartTask)
    			{
    				//Bandera taskRestarting para evitar tareas duplicadas
    				taskRestarting = true;
    				
    				//Cancelamos la tarea anterior si no se ha cancelado ya
    				if(!strobeTask.isCancelled())
					{
    					strobeTask.cancel(true);
					}

    				//Creamos una nueva tarea; se ejecuta cuando el switch le ha pasado sus parámetros
    				strobeTask = new FlashBlinkTask();
    			}
	    		
    			//Comprueba que ejecutar según frecuencia
    			switch(frequencyIndex)
    			{
    				case 0: //Steady
    					//Comprobamos que esté encendida y que se ha reiniciado la tarea
    					if(isOn && taskRestarting) 
    					{
    						//Cancelamos si no está cancelada ya
    						if(!strobeTask.isCancelled())
    						{
    							strobeTask.cancel(true);
    						}
    						
    						//La volvemos a crear y ejecutar
    						strobeTask = new FlashBlinkTask();
    						strobeTask.execute();
    					}
    					
						//Bandera taskRestarting a false para reiniciar task de nuevo
    					taskRestarting = false;
    					
    					//imagen del indicador de frecuencias
    					frequencyImage.setImageResource(R.drawable.frecuencia_0);
						break;
					case 1: //1seg ON 1seg OFF
						//Parámetros de encendido y apagado
						onDuration = 1000;
		    			offDuration = 1000;
		    			
		    			//Si la tarea sigue activa le pasamos los nuevos parámetros
		    			if( strobeTask!=null && !strobeTask.isCancelled())
		    			{
		    				//Parámetros para modificar la frecuencia de apagado y encendido
		    				strobeTask.mode =  frequencyIndex;
		    				strobeTask.onDelay = onDuration; 
		    				strobeTask.offDelay = offDuration;
		    			}
		    			
		    			//imagen del indicador de frecuencias
		    			frequencyImage.setImageResource(R.drawable.frecuencia_1);
						break;
					case 2: //0.7seg ON 0.7seg OFF
						//Parámetros de encendido y apagado
						onDuration = 700;
		    			offDuration = 700;
		    			
		    			//Si la tarea sigue activa le pasamos los nuevos parámetros
		    			if( strobeTask!=null && !strobeTask.isCancelled())
		    			{
		    				//Parámetros para modificar la frecuencia de apagado y encendido
		    				strobeTask.mode =  frequencyIndex;
		    				strobeTask.onDelay = onDuration; 
		    				strobeTask.offDelay = offDuration;
		    			}
		    			
		    			//imagen del indicador de frecuencias
		    			frequencyImage.setImageResource(R.drawable.frecuencia_2);
						break;
					case 3: //0.5seg ON 0.5seg OFF
						//Parámetros de encendido y apagado
						onDuration = 500;
		    			offDuration = 500;
		    			
		    			//Si la tarea sigue activa le pasamos los nuevos parámetros
		    			if( strobeTask!=null && !strobeTask.isCancelled())
		    			{
		    				//Parámetros para modificar la frecuencia de apagado y encendido
		    				strobeTask.mode =  frequencyIndex;
		    				strobeTask.onDelay = onDuration; 
		    				strobeTask.offDelay = offDuration;
		    			}
		    			
		    			//imagen del indicador de frecuencias
		    			frequencyImage.setImageResource(R.drawable.frecuencia_3);
						break;
					case 4: //0.1seg ON 0.5seg OFF
						//Parámetros de encendido y apagado
						onDuration = 100;
		    			offDuration = 500;
		    			
		    			//Si la tarea sigue activa le pasamos los nuevos parámetros
		    			if( strobeTask!=null && !strobeTask.isCancelled())
		    			{
		    				//Parámetros para modificar la frecuencia de apagado y encendido
		    				strobeTask.mode =  frequencyIndex;
		    				strobeTask.onDelay = onDuration; 
		    				strobeTask.offDelay = offDuration;
		    			}
		    			
		    			//imagen del indicador de frecuencias
		    			frequencyImage.setImageResource(R.drawable.frecuencia_4);
						break;
					case 5: //0.1seg ON 0.35seg OFF
						//Parámetros de encendido y apagado
						onDuration = 100;
		    			offDuration = 350;
		    			
		    			//Si la tarea sigue activa le pasamos los nuevos parámetros
		    			if( strobeTask!=null && !strobeTask.isCancelled())
		    			{
		    				//Parámetros para modificar la frecuencia de apagado y encendido
		    				strobeTask.mode =  frequencyIndex;
		    				strobeTask.onDelay = onDuration; 
		    				strobeTask.offDelay = offDuration;
		    			}
		    			
		    			//imagen del indicador de frecuencias
		    			frequencyImage.setImageResource(R.drawable.frecuencia_5);
						break;
					case 6: //0.1seg ON 0.2seg OFF
						//Parámetros de encendido y apagado
						onDuration = 100;
		    			offDuration = 200;
		    			
		    			//Si la tarea sigue activa le pasamos los nuevos parámetros
		    			if( strobeTask!=null && !strobeTask.isCancelled())
		    			{
		    				//Parámetros para modificar la frecuencia de apagado y encendido
		    				strobeTask.mode =  frequencyIndex;
		    				strobeTask.onDelay = onDuration; 
		    				strobeTask.offDelay = offDuration;
		    			}
		    			
		    			//imagen del indicador de frecuencias
		    			frequencyImage.setImageResource(R.drawable.frecuencia_6);
						break;
					case 7: //0.1seg ON 0.1seg OFF
						//Parámetros de encendido y apagado
						onDuration = 100;
		    			offDuration = 100;
		    			
		    			//Si la tarea sigue activa le pasamos los nuevos parámetros
		    			if( strobeTask!=null && !strobeTask.isCancelled())
		    			{
		    				//Parámetros para modificar la frecuencia de apagado y encendido
		    				strobeTask.mode =  frequencyIndex;
		    				strobeTask.onDelay = onDuration; 
		    				strobeTask.offDelay = offDuration;
		    			}
		    			
		    			//imagen del indicador de frecuencias
		    			frequencyImage.setImageResource(R.drawable.frecuencia_7);
						break;
					case 8: //0.08seg ON 0.08seg OFF
						//Parámetros de encendido y apagado
						onDuration = 80;
		    			offDuration = 80;
		    			
		    			//Si la tarea sigue activa le pasamos los nuevos parámetros
		    			if( strobeTask!=null && !strobeTask.isCancelled())
		    			{
		    				//Parámetros para modificar la frecuencia de apagado y encendido
		    				strobeTask.mode =  frequencyIndex;
		    				strobeTask.onDelay = onDuration; 
		    				strobeTask.offDelay = offDuration;
		    			}
		    			
		    			//imagen del indicador de frecuencias
		    			frequencyImage.setImageResource(R.drawable.frecuencia_8);
						break;
					case 9: //SOS
		    			//Si la tarea sigue activa solo se le indica el modo
		    			if( strobeTask!=null && !strobeTask.isCancelled())
		    			{
		    				// SOS sets only the mode; onDuration and offDuration keep the values
		    				// of the previously selected pattern.
		    				strobeTask.mode =  frequencyIndex;
		    			}
		    			
		    			//imagen del indicador de frecuencias
		    			frequencyImage.setImageResource(R.drawable.frecuencia_sos);
						break;
					default:
						break;
				}
    			if(restartTask)
    			{
    				strobeTask.execute();
    			}
    			
    			// The centering setSelection in onCreate fires a selection on index 0; no click
    			// sound plays until a non-steady pattern has been chosen once.
    			if(firstFrequencySelection && frequencyIndex != 0)
    			{
    				firstFrequencySelection = false;
    			}
    			if(soundOn && !firstFrequencySelection)
				{
					playSelectSound();
				}
	    	}

	    	@Override
	    	public void onNothingSelected(AdapterView<?> parent)
	    	{
	    		
	    	}
	    });
	    //Centramos primera imagen en la galería
	    frequencyGallery.setSelection(frequencyGallery.getCount()/2);
	    
	    //Listener para cuando se presiona el botón del interruptor
	    powerButton.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v)
			{
				if(isOn)
				{
					stopStrobe();
				}
				//En caso contrario
				else
				{
					startStrobe();
				}
			}
		});
	    // Runs after the views are found, because disableFlashMode touches modeButton and the
	    // colour images.
	    checkFlashSupport();
    } 
	
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			preferencias(null);
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
    @Override
	protected void onPause() {
		super.onPause();
    	// Switches the flash off and stops the preview while paused; the camera itself is released
    	// in onStop.
    	stopStrobe();
    	if(!TorchController.isReleased())
    	{
    		TorchController.stopPreview();	
    	}
	}
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case cameraPermissionRequest: {
                // Si la petición de permisos se ha cancelado, el array estará vacío
                if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                	disableFlashMode();
                	askPermission = false;
                	permissionNeedsToast = true;
                } else {
                	permissionNeedsToast = false;
                    // permiso concedido, continúa con el flash
                	TorchController.openCamera();
                	setFlashMode(true);
                	askPermission = false;
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


	@Override
	protected void onResume() {
		

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		soundOn = prefs.getBoolean("cbSonido", true);
		keepScreenOn = prefs.getBoolean("cbEApagado", true);
		vibrationOn = prefs.getBoolean("cbVibracion", true);
		
		colorIndex = prefs.getInt("nColorLuz", 0);		
		
		//Solo si tenemos flash podemos recuperar los datos del modo
		if(hasFlash)
		{
			
			// The saved mode is read only before the permission answer; afterwards flashMode keeps
			// what the permission result set.
			if(askPermission)
			{
				//Si no se ha respondido a la petición de permisos lee la variable modoFlash de las SharedPreferences
				flashMode = prefs.getBoolean("cbModoFlash", flashMode);
				//Y la cargamos y seteamos
				setFlashMode(flashMode);
			}
			
			if(flashMode)
			{
				autoOn = prefs.getBoolean("cbAutoOn", true);
			}
			else
			{
				updateColorLed();
			}
			
		}
		else
		{
			updateColorLed();
		}
		
		//Encendido automático solo en el primer arranque
		if(autoOn && flashMode && firstStart)
		{
			startStrobe();
		}
		firstStart = false;

		updateSoundIcon();
		
		if(keepScreenOn)
		{
			if(!wakeLock.isHeld())
			{
				wakeLock.acquire();
			}
		}
		else
		{
			if(wakeLock.isHeld())
			{
				wakeLock.release();
			}
		}
		
		super.onResume();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
    	if(! hasFlash )
    	{
    		disableFlashMode();	
    	}
    	else
    	{
    		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
    		{
    			// The permission is asked only on the first start; later starts open the camera
    			// directly, even if it was denied.
    			if(firstStart)
    			{
    				requestCameraPermission();
    			}
    			else
    			{
    				TorchController.openCamera();
    			}
    		}
    		else
    		{
    			TorchController.openCamera();	
    		}
    	}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		if(wakeLock.isHeld())
		{
			wakeLock.release();
		}
		
		//Almacenamos los valores de nuestras variables
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		Editor prefsEditor = preferences.edit();
		
		//Guardamos
		prefsEditor.putBoolean("cbSonido", soundOn);
		prefsEditor.putBoolean("cbVibracion", vibrationOn);
		
		prefsEditor.putInt("nColorLuz", colorIndex);
		
		if(hasFlash)
		{
			prefsEditor.putBoolean("cbModoFlash", flashMode);
		}	
		
		// Written synchronously so that the values are stored before the activity may be killed.
		prefsEditor.commit();
		
		// Releasing the camera in onStop lets other apps use it; onStart opens it again.
		if(!TorchController.isReleased())
		{
			TorchController.release();
		}
	}

	public void preferencias(View view)
    {   //Lanza la actividad para mostrar los actuales ajustes
    	Intent prefActivityIntent = new Intent(this, PrefActivity.class);
    	prefActivityIntent.putExtra("modoFlash", flashMode);
    	startActivity(prefActivityIntent);
    }
    
	public void sonido(View sonidoButtonView)
	{
		if(soundOn)
		{
			soundOn = false;
		}
		else
		{
			soundOn = true;
		}
		updateSoundIcon();
	}
}
