package com.briretra.coffeewithlovephotoframes;

import android.net.Uri;

/**
 * Values handed between the screens.
 */
public class AppConstants {

	public static int selectedIndex;

	/** Grid position of the frame tapped on the FRAMES tab; EditScreen maps it to a frame. */
	public static int selectedPosition;

	/** The last camera shot taken from the start screen. */
	public static Uri imageUri;

	/** Icons of the four apps that FinalScreenActivity.openApp opens at positions 0 to 3. */
	public static int[] appIcons = { R.drawable.app1, R.drawable.app2,
			R.drawable.app3, R.drawable.app4 };
}
