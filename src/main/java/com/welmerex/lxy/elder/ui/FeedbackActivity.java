/*
 * Collects free-text feedback of up to 200 characters, shows how many remain, and posts it as a
 * JSON body with a single "content" field. A text watcher keeps the counter current and removes
 * input beyond the limit. The soft keyboard opens 300 ms after the view is set up, on a one-shot
 * `Timer`. Submitting requires non-empty trimmed text; a reply with code 1 shows a success toast
 * and closes the screen, while any other code shows a failure toast.
 */
package com.welmerex.lxy.elder.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.taldeno.core.activity.BaseCommonActivity;

import com.bradedor.net.pension.net.model.BaseRoot;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.widget.CustomProgressDialog;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FeedbackActivity extends BaseCommonActivity implements
        View.OnClickListener {
    private CustomProgressDialog dialog;
    private EditText input;
    private TextView wordRemains;
    private MyApplication mApp;

    /**
     * 监听文本框输入字数
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        // `temp` keeps the sequence passed to `beforeTextChanged`, and `afterTextChanged` tests
        // its length against the limit.
        private CharSequence temp;
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            // With 150 characters the counter reads "50/200". Beyond 200 it is left unchanged.
            if (s.length() <= 200) {
                wordRemains.setText(200 - s.length() + "/200");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = input.getSelectionStart();
            editEnd = input.getSelectionEnd();

            // Over the limit, it removes from one before the selection start up to the selection
            // end, which is the character just typed when nothing is selected. It then writes the
            // text back and restores the cursor.
            if (temp.length() > 200) {
                Toast.makeText(FeedbackActivity.this, "你输入的字数已经超过了限制！",
                        Toast.LENGTH_SHORT).show();
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                input.setText(s);
                input.setSelection(tempSelection);
            }
        }
    };

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_feedback);
        mApp = (MyApplication) mApplication;
    }

    @Override
    protected void initView() {
        input = findViewById(R.id.et_comment);
        wordRemains = findViewById(R.id.word_remain);
        input.addTextChangedListener(mTextWatcher);
        // Focus goes to the input so the delayed `showSoftInput` call opens the keyboard for this
        // field.
        input.setFocusable(true);
        input.requestFocus();
        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        // The keyboard is requested after a 300 ms delay rather than immediately after
        // requestFocus in initView. The one-shot timer then ends its thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Runs on the timer's background thread, not the UI thread.
                InputMethodManager inputManager = (InputMethodManager) input
                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(input, 0);
                timer.cancel();

            }

        }, 300);
    }

    @Override
    protected void initData() {
        // Its message is set only when submit is pressed.
        dialog = new CustomProgressDialog(this, R.style.dialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                // Trimmed so that input made only of spaces counts as empty and is rejected.
                String feedBack = input.getText().toString().trim();
                if (TextUtils.isEmpty(feedBack)) {
                    showToast("说点什么吧");
                    return;
                }
                dialog.setResId(R.string.text_comment_commiting);
                dialog.show();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject();
                    // The request body is just {"content": feedback}.
                    jsonObject.put("content", feedBack);
                } catch (Exception e) {
                }
                //also declare the media type
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                // Callbacks run on the main thread, so they can dismiss the dialog, show toasts
                // and finish the activity.
                mApp.getOkHttpApi().getCommonService().feedBack(body)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<BaseRoot>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }

                            }

                            @Override
                            public void onNext(BaseRoot result) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                // A null reply only dismisses the dialog and leaves the screen
                                // open with the text kept.
                                if (result != null) {
                                    if (result.getCode() == 1) {
                                        showToast(R.string.text_commit_success);
                                        finish();
                                    } else {
                                        showToast(R.string.text_commit_failed);
                                    }
                                }
                            }
                        });
                break;
        }
    }
}
