/*
 * Shows a preference screen built from one of two XML resources, picked by the boolean "modoFlash"
 * extra in the launch intent. Clicks on four preference keys are handed to AppActions helpers, and
 * then every click still gets the default handling.
 */
package com.eldetra.apps.linternaultra;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

@SuppressWarnings("deprecation")

public class PrefActivity extends PreferenceActivity
{
	Intent launchIntent;
	private boolean flashMode = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		launchIntent = getIntent();
		// When the extra is absent the value is false, so the preferencias_flash_off screen is
		// loaded.
		flashMode = launchIntent.getBooleanExtra("modoFlash", false);
		if(flashMode)
		{
			addPreferencesFromResource(R.xml.preferencias);
		}
		else
		{
			addPreferencesFromResource(R.xml.preferencias_flash_off);
			
		}
		
	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
	{
		
		// Keys other than the four listed do nothing here and go straight to the superclass call
		// below.
		switch (preference.getKey()) {
        case "calificar":  AppActions.rateApp(this);
            break; 
        case "compartir":  AppActions.shareApp(this);
            break;
        case "masApps":  AppActions.showMoreApps(this);
            break;
        case "acerca":  AppActions.showAbout(this);
            break;
    }
		
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
}
