package cn.taldeno.core.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ViewHelper {

	/**
	 * A two-button dialog: the positive button runs the listener, the negative one only closes it.
	 */
	public static void showConfirmDialog(Context context, String title, String message,
			int positiveRes, int negativeRes, DialogInterface.OnClickListener positiveListener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(positiveRes, positiveListener)
				.setNegativeButton(negativeRes, null).show();
	}
}
