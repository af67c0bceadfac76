package app.common.net.http;

import android.content.Context;
import android.widget.Toast;

/**
 * Small helpers for forms and messages shared by the screens.
 */
public class FormPoster {

	/**
	 * Shows the string resource as a short toast.
	 */
	public static void showToast(Context context, int resId) {
		Toast.makeText(context, context.getString(resId), Toast.LENGTH_SHORT).show();
	}
}
