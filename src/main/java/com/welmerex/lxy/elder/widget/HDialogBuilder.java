/*
 * Builds its whole view in the constructor, so title, setCustomView and nBtnClickListener can be
 * called on a new instance in any order before show().
 */
package com.welmerex.lxy.elder.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welmerex.lxy.elder.R;

/**
 * Dialog with a title, a custom content view and a negative button. The setters return the
 * builder, so they chain before show(). Without a negative listener the button just dismisses.
 */
public class HDialogBuilder extends Dialog {

    private TextView titleView;
    private FrameLayout contentView;
    private TextView negativeButton;

    public HDialogBuilder(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_hd_builder);
        titleView = findViewById(R.id.hd_dialog_title);
        contentView = findViewById(R.id.hd_dialog_content);
        negativeButton = findViewById(R.id.hd_dialog_negative);
        // The default action; nBtnClickListener replaces it as a whole.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public HDialogBuilder title(String title) {
        titleView.setText(title);
        // Only title() makes the title visible; without that call the layout's own visibility
        // stays.
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public HDialogBuilder setCustomView(View view) {
        // Any earlier custom view is removed; the new one fills the width and takes its own
        // height.
        contentView.removeAllViews();
        contentView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public HDialogBuilder nBtnClickListener(View.OnClickListener listener) {
        // The given listener replaces dismiss(), so it must dismiss the dialog itself if the
        // button should close it.
        negativeButton.setOnClickListener(listener);
        return this;
    }
}
