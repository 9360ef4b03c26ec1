/*
 * Lets the signed-in user edit a profile form and save it to the server. initData fills the form
 * from the application's cached UserBean. The sex radio group, the date picker and the avatar
 * upload keep the fields sex, birthdayStr and avatar current while the user edits. A picked image
 * comes back through onActivityResult and is uploaded, and the returned address becomes the
 * avatar. On save the text fields are checked and written into that same UserBean, which is posted
 * as JSON; on a success code the cached profile is replaced and the activity finishes with
 * RESULT_OK.
 */
package com.welmerex.lxy.elder.ui.user;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.util.JsonUtil;
import cn.taldeno.core.util.RegexUtil;
import cn.taldeno.core.util.TimeUtil;

import com.bradedor.net.pension.net.model.BaseRoot;
import com.bradedor.net.pension.net.model.UserBean;
import com.bradedor.net.pension.net.model.UserSettingRoot;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.cropper.PicturePickerUtils;
import com.welmerex.lxy.elder.widget.CustomProgressDialog;
import com.welmerex.lxy.elder.widget.MyDatePickerDialog;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Edits the signed-in user's name, nickname, ID number, sex, birthday and avatar. The result is
 * sent as JSON, and on success the cached profile is replaced.
 */
public class UserProfileActivity extends BaseCommonActivity implements View.OnClickListener {

    private static final String TAG = "UserProfileActivity";

    private LinearLayout layout_user_avatar;

    private RelativeLayout layout_user_birthday;

    private EditText user_name;
    private EditText nick_name;
    private EditText IDEdit;
    private TextView save;

    /**
     * The cached profile object itself, taken in initData; the save step writes the edited values
     * into it and serialises it, so it has to be non-null by the time save is tapped.
     */
    private UserBean userBean;

    private CustomProgressDialog dialog;

    private SimpleDraweeView headView;

    public static final String KEY_AVATAR = "passport_avatar";

    private static final String KEY_GENDER = "passport_sex";

    /**
     * Birthday in yyyy-MM-dd form, or empty until one is stored or picked; it is never shown in a
     * view, only kept here and sent on save.
     */
    private String birthdayStr = "";

    private static final String KEY_BIRTHDAY = "passport_birthday";

    private RadioGroup radiogroup_sex;
    // 1 = male, 2 = female
    private int sex = 1;
    private RadioButton maleBtn;
    private RadioButton femaleBtn;

    /**
     * Values last read from the form; the save step reads all three again from the text boxes
     * before checking them.
     */
    private String userName;
    private String nickName;
    private String ID;
    private String address;

    /**
     * Avatar address from the stored profile or from the latest successful upload; save sends it
     * as it stands, so it is null when neither has supplied one.
     */
    private String avatar;

    /**
     * The application object cast once in initView; it supplies both the network services and the
     * cached profile.
     */
    private MyApplication myApplication;

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_profile);
    }

    @Override
    protected void initView() {
        myApplication = (MyApplication) mApplication;
        layout_user_avatar = findViewById(R.id.layout_user_avatar);
        layout_user_birthday = findViewById(R.id.layout_user_birthday);
        radiogroup_sex = findViewById(R.id.radiogroup_sex);
        maleBtn = findViewById(R.id.radio_male);
        femaleBtn = findViewById(R.id.radio_female);
        user_name = findViewById(R.id.user_name);
        nick_name = findViewById(R.id.nick_name);
        IDEdit = findViewById(R.id.customer_ID);

        save = findViewById(R.id.save);

        headView = findViewById(R.id.head_image);

        layout_user_avatar.setOnClickListener(this);
        layout_user_birthday.setOnClickListener(this);
        save.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        // Keeps sex in step with the radio selection; an id other than the two buttons leaves sex
        // unchanged.
        radiogroup_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Log.v(TAG, "Suggestion onCheckedChanged() id:" + checkedId);
                if (checkedId == R.id.radio_male) {
                    sex = 1;
                } else if (checkedId == R.id.radio_female) {
                    sex = 2;
                }
            }
        });
    }

    @Override
    protected void initData() {
        // One dialog serves both the save request and the image upload; each sets its own message
        // with setResId before showing it.
        dialog = new CustomProgressDialog(this, R.style.dialog);
        userBean = ((MyApplication) mApplication).userProfile.getUserInfo();
        // With no cached profile nothing is filled in and every field keeps its default.
        if (null != userBean) {
            if (!TextUtils.isEmpty(userBean.getUserName())) {
                userName = userBean.getUserName();
                user_name.setText(userName);
            }
            if (!TextUtils.isEmpty(userBean.getNickName())) {
                nickName = userBean.getNickName();
                nick_name.setText(nickName);
            }
            if (!TextUtils.isEmpty(userBean.getIdNumber())) {
                ID = userBean.getIdNumber();
                IDEdit.setText(ID);
            }
            // Only the values 1 and 2 check a button; any other stored value leaves sex at its
            // default of 1 and checks no button here.
            if (userBean.getUserSex() == 1) {
                sex = 1;
                maleBtn.setChecked(true);
            } else if (userBean.getUserSex() == 2) {
                sex = 2;
                femaleBtn.setChecked(true);
            }
            if (!TextUtils.isEmpty(userBean.getBirthday())) {
                birthdayStr = userBean.getBirthday();
            }
            if (!TextUtils.isEmpty(userBean.getUserAvatar())) {
                this.avatar = userBean.getUserAvatar();
                Uri imageUri = Uri.parse(avatar);
                headView.setImageURI(imageUri);
                // The controller names the old one so Fresco can reuse it, and tap-to-retry lets a
                // failed load be retried by tapping the image.
                DraweeController imageController = Fresco.newDraweeControllerBuilder()
                        .setUri(imageUri)
                        .setTapToRetryEnabled(true)
                        .setOldController(headView.getController())
                        .build();
                headView.setController(imageController);
            } else {
                // Without a stored avatar the view shows a bundled drawable, addressed by a res
                // URI whose path is the drawable's resource id.
                headView.setImageURI(new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.avatar_default_not_logged_in)).build());
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.layout_user_avatar:
                PicturePickerUtils.showPickerDialog(this);
                break;
            case R.id.layout_user_birthday:
                // Until a date has been picked or stored, birthdayStr is empty. When parsing gives
                // null, the picker opens at the defaults below. The month is zero-based as in
                // Calendar, so 5 means June and the start date is 1960-06-15.
                Date date = TimeUtil.parseDate(birthdayStr, "yyyy-MM-dd");
                int year = 1960;
                int month = 5;
                int day = 15;
                if (null != date) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    year = calendar.get(Calendar.YEAR);
                    month = calendar.get(Calendar.MONTH);
                    day = calendar.get(Calendar.DAY_OF_MONTH);
                }
                MyDatePickerDialog.showPickerDialog(this)
                        .setDate(year, month, day)
                        .setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                                  int dayOfMonth) {
                                // The picker's month is zero-based, so one is added before
                                // padding, and values below 9 become 01 to 09. Example: year 1985,
                                // monthOfYear 5 and dayOfMonth 3 give "1985-06-03".
                                String monthStr = "";
                                if (monthOfYear < 9) {
                                    monthStr = "0" + (monthOfYear + 1);
                                } else {
                                    monthStr = String.valueOf(monthOfYear + 1);
                                }
                                String dayStr = "";
                                if (dayOfMonth < 10) {
                                    dayStr = "0" + dayOfMonth;
                                } else {
                                    dayStr = String.valueOf(dayOfMonth);
                                }
                                // Only the field changes here; the new birthday is sent when save
                                // is tapped.
                                birthdayStr = year + "-" + monthStr + "-"
                                        + dayStr;
                            }
                        });
                break;
            case R.id.save:
                // The message is set first, but the dialog is shown only after every check below
                // passes.
                dialog.setResId(R.string.text_user_profile_upload);
                userName = user_name.getText().toString().trim();
                ID = IDEdit.getText().toString().trim();
                nickName = nick_name.getText().toString().trim();

                if (TextUtils.isEmpty(userName)) {
                    showToast("请填写姓名");
                    return;
                }
                // RegexUtil checks the ID only when it is non-empty and differs from the stored
                // number, so an empty field or the unchanged stored number is accepted as it is.
                if (!TextUtils.isEmpty(ID) && !ID.equals(userBean.getIdNumber()) && !RegexUtil.isIDNumber(ID)) {
                    showToast(R.string.text_validate_ID);
                    return;
                }
                if (sex == 0) {
                    showToast("请设置性别");
                    return;
                }

                // These setters change the cached UserBean in place before the request is sent, so
                // the edited values stay in that object whatever the server answers.
                userBean.setUserName(userName);
                userBean.setUserAvatar(avatar);
                // An empty nickname keeps the stored one, while an empty ID is written as empty.
                if (!TextUtils.isEmpty(nickName)) {
                    userBean.setNickName(nickName);
                }
                userBean.setUserSex(sex);
                userBean.setIdNumber(ID);
                userBean.setBirthday(birthdayStr);

                String userInfo = JsonUtil.toJsonString(userBean);
                dialog.show();
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), userInfo);
                // The request runs on the io scheduler and its callbacks arrive on the main
                // thread, so they can show toasts and finish the activity.
                myApplication.getOkHttpApi().getUserSettingService().modifyUserInfo(body)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<UserSettingRoot>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // onCompleted is empty, so the dialog is dismissed here and in
                                // onNext.
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                UserProfileActivity.this.showToast(R.string.text_user_profile_upload_failed);
                            }

                            @Override
                            public void onNext(UserSettingRoot result) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                if (result != null) {
                                    // Code 1 is the only success case: the server's returned
                                    // UserBean replaces the cached profile and the activity
                                    // finishes with RESULT_OK. Any other code shows the server's
                                    // message, or the generic failure text when that message is
                                    // empty.
                                    if (result.getCode() == 1) {
                                        try {
                                            myApplication.userProfile.setUserBean(result.getData());
                                            UserProfileActivity.this.showToast(R.string.text_user_profile_upload_success);
                                            UserProfileActivity.this.setResult(RESULT_OK);
                                            UserProfileActivity.this.finish();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            UserProfileActivity.this.showToast(R.string.text_user_profile_upload_failed);
                                        }
                                    } else {
                                        if (!TextUtils.isEmpty(result.getMsg())) {
                                            UserProfileActivity.this.showToast(result.getMsg());
                                        } else {
                                            UserProfileActivity.this.showToast(R.string.text_user_profile_upload_failed);
                                        }
                                    }
                                } else {
                                    UserProfileActivity.this.showToast(R.string.text_user_profile_upload_failed);
                                }
                            }
                        });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // PicturePickerUtils handles the picker result; when it reports a finished crop, the file
        // path it gives is uploaded.
        super.onActivityResult(requestCode, resultCode, data);
        PicturePickerUtils.processOnActivityResult(this, requestCode, resultCode, data, new PicturePickerUtils.OnCropFinishedListener() {
            @Override
            public void onCropFinished(final String filePath) {
                uploadPic(filePath);
            }
        });
    }

    /**
     * Uploads the image file at filePath as a multipart request and, on success, makes the
     * returned address the current avatar and shows it.
     */
    private void uploadPic(String filePath) {
        dialog.setResId(R.string.text_image_uploading);
        dialog.show();
        File file = new File(filePath);
        Map<String, RequestBody> map = new HashMap<>();
        // The whole file becomes the body of one part; a second plain-text part named serverName
        // carries the value "avatar".
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        RequestBody serverName = RequestBody.create(MediaType.parse("text/plain"), "avatar");
        // The key closes the quoted part name Filedata and adds a filename attribute holding the
        // local path, so a header written as name="key" reads name="Filedata"; filename="path".
        map.put("Filedata\"; filename=\"" + filePath, requestBody);
        map.put("serverName", serverName);
        myApplication.getOkHttpApi().getUploadImageService().uploadImage(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseRoot>() {
                    @Override
                    public void onCompleted() {
                        // The dialog is dismissed on completion or on error, after onNext has
                        // already run for a result.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        showToast(R.string.text_image_upload_failed);
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(BaseRoot baseRoot) {
                        // Success needs code 1 and a non-empty data string, which is used as the
                        // new avatar address. It is shown at once but reaches the profile only
                        // when save is tapped.
                        if (baseRoot != null && baseRoot.getCode() == 1 && !TextUtils.isEmpty(baseRoot.getData())) {
                            avatar = baseRoot.getData();
                            Uri imageUri = Uri.parse(avatar);
                            headView.setImageURI(imageUri);
                            DraweeController imageController = Fresco.newDraweeControllerBuilder()
                                    .setUri(imageUri)
                                    .setTapToRetryEnabled(true)
                                    .setOldController(headView.getController())
                                    .build();
                            headView.setController(imageController);
                            showToast(R.string.text_image_upload_success);
                        } else {
                            showToast(R.string.text_image_upload_failed);
                        }
                    }
                });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first touch of a gesture is checked; moves and releases pass straight through.
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            View v = getCurrentFocus();
            if (shouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        // The event is always passed on, so a touch that hides the keyboard still reaches the view
        // under it.
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * on-screen bounds, both measured in window coordinates.
     */
    private boolean shouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The edges are strict: for a box with left 40 and width 600, a touch at x 40 or x 640
            // counts as outside and hides the keyboard.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }


    /**
     * A null token, as from a view without a window, does nothing; HIDE_NOT_ALWAYS leaves a
     * keyboard that the user opened explicitly on screen.
     */
    private void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
