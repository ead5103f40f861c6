package com.eldetra.apps.linternaultra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

/**
 * Actions of the main screen and the settings: the no-flash notice and the store, share and about
 * entries. Texts come from the resources; store links are caught where no store app is installed.
 */
public class AppActions {

	// Tells the user that without a camera flash the light is shown on the screen
	public static void notifyNoFlash(Activity activity) {
		// LENGTH_LONG gives the notice more time to be read, since the light then moves to the
		// screen.
		Toast.makeText(activity, R.string.msgSinFlash, Toast.LENGTH_LONG).show();
	}

	// Opens this app's page in the store
	public static void rateApp(Activity activity) {
		// A market: link opens only where a store app handles it. openStore catches the case where
		// none is installed.
		openStore(activity, "market://details?id=" + activity.getPackageName());
	}

	// Shares a short text with the app's store link
	public static void shareApp(Activity activity) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.msgCompartir)
				+ " market://details?id=" + activity.getPackageName());
		// The chooser lets the user pick the sharing app every time, even if a default is set.
		activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.titulo_compartir)));
	}

	// Opens the store's listing of the maker's apps
	public static void showMoreApps(Activity activity) {
		openStore(activity, "market://search?q=pub:Eldetra");
	}

	// Shows the app's name and the version the package manager reports
	public static void showAbout(Activity activity) {
		// This stays empty if the package is not found, so the dialog then shows the label with no
		// number after it.
		String version = "";
		try {
			version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		new AlertDialog.Builder(activity)
		.setTitle(R.string.app_name)
		.setIcon(activity.getApplicationInfo().icon)
		.setMessage(activity.getString(R.string.msgVersion) + " " + version)
		.setPositiveButton(android.R.string.ok, null)
		.create().show();
	}

	/**
	 * Where no app handles the link, the exception is only logged, and nothing opens or is shown.
	 */
	private static void openStore(Activity activity, String link) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
