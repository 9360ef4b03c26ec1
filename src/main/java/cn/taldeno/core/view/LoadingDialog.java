package cn.taldeno.core.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cn.taldeno.core.R;

/**
 * A small spinner dialog with a line of text; the back key closes it.
 */
public class LoadingDialog extends Dialog {

	private TextView textView;

	public LoadingDialog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.dialog_loading);
		setCanceledOnTouchOutside(false);
		textView = findViewById(R.id.loading_text);
		textView.setText(R.string.core_loading);
	}

	public void setMessage(int resId) {
		textView.setText(resId);
	}
}
