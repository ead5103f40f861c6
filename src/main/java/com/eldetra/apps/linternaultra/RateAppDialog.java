package com.eldetra.apps.linternaultra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.format.DateUtils;

/**
 * Asks for a store rating after at least 5 launches and 24 hours since the first, only when a
 * network is up; every path ends by finishing the calling Activity, so context must be an
 * Activity.
 */
public class RateAppDialog {

	// Private variables for the message content
	
	private static String appName;
	private static String message;
	
	// These are the string values for the buttons
	private static String positiveLabel; // yes
	private static String negativeLabel; // no thanks
	private static String neutralLabel; // later
	
	// Dialog title

	private static String title = "";


	// method for checking installation and notifies the activity when the conditions are satisfied. 

	
	public static void checkAndShowRate(Context context) {

		final SharedPreferences preferences = context.getSharedPreferences("rate_app", Context.MODE_PRIVATE);

		// Once the user rated or declined, the activity is finished straight away without counting
		// the launch.
		if (preferences.getBoolean("dontshowagain", false)) 
		{ 
			((Activity) context).finish();
			return ; 
		}

		// Get name of app

		appName = context.getResources().getString(R.string.app_name); 

		message = context.getResources().getString(R.string.msgRateDialogo);

		// Title and button texts from the resources
		title = context.getResources().getString(R.string.AppRTitulo);

		positiveLabel = context.getResources().getString(R.string.AppRPositiveB);

		neutralLabel = context.getResources().getString(R.string.AppRNeutralB);

		negativeLabel = context.getResources().getString(R.string.AppRNegativeB);


		// Increment launch counter

		final SharedPreferences.Editor editor = preferences.edit();

		// Every call counts as one launch, stored before any condition is checked.
		long launchCount = preferences.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launchCount);

		// Get date of first launch
		
		Long dateFirstLaunch = preferences.getLong("date_first_launch", 0);

		// The first call stores the current time; 0 marks that no launch date was saved yet.
		if (dateFirstLaunch == 0)
		{
			dateFirstLaunch = System.currentTimeMillis();
			editor.putLong("date_first_launch", dateFirstLaunch);
		}

		editor.commit();

		//If a network connection is available
		if(isNetworkAvailable(context)){
			
			// Check conditions: 5 times run, 24 hours since first
			
			if (launchCount >= 5) 
			{
				if (System.currentTimeMillis() >= dateFirstLaunch + DateUtils.DAY_IN_MILLIS) // 24 hrs
				{
					showRateDialog(context , editor);
				}else{
					((Activity) context).finish();
				} 
			}else{
				((Activity) context).finish();
			}
			// No network, done
		}else{
			((Activity) context).finish();
		}        
	}


	
	// Sets a dialog with the localized title and message and texts of the buttons.

	public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) 
	{

		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message)
		.setTitle(title)
		.setIcon(context.getApplicationInfo().icon)
		.setCancelable(false)
		.setPositiveButton(positiveLabel,
				new DialogInterface.OnClickListener() 
		{		
			// opening the appstore to the specific app page. 
			public void onClick(DialogInterface dialog, int which) 
			{
				// The flag is set before opening the store and cleared again if no store app can
				// handle the market link, so the prompt returns later.
				editor.putBoolean("dontshowagain", true);
				editor.commit();
				try {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.eldetra.apps.linternaultra")));
				} 
				catch (ActivityNotFoundException e) 
				{

					editor.putBoolean("dontshowagain", false);
					editor.commit();
				}
				((Activity) context).finish();
			}
		})

		.setNeutralButton(neutralLabel,
				new DialogInterface.OnClickListener()
		{
			// Close the dialog and launch the listener again in 3 runs.

			public void onClick(DialogInterface dialog, int which) 
			{
				// Setting the counter to 2 means 3 more launches reach the threshold of 5 again.
				editor.putLong("launch_count", 2);
				editor.commit();
				((Activity) context).finish();
			}
		})

		.setNegativeButton(negativeLabel, 

				new DialogInterface.OnClickListener() 
		{
			// dont show the dialog again
			public void onClick(
					DialogInterface dialog,
					int which) 
			{
				if ( editor != null )
				{
					editor.putBoolean("dontshowagain", true); 
					editor.commit(); 
				}
				((Activity) context).finish();
			}
		});

		builder.create().show();

	}

	
	// Comprobar la conexion a internet

	public static boolean isNetworkAvailable(Context context) {
		// Counts as online only with an active network that is both connected and available.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null &&	activeNetwork.isConnected() && activeNetwork.isAvailable();
	}

}
