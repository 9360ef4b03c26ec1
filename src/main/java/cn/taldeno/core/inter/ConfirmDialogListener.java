package cn.taldeno.core.inter;

import android.content.DialogInterface;

/**
 * Answers the two buttons of a confirm dialog.
 */
public interface ConfirmDialogListener {

	void onPositive(DialogInterface dialog);

	void onNegative(DialogInterface dialog);
}
