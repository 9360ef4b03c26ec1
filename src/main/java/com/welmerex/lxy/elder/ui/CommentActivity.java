/*
 * Lets the user rate a finished order: a five-tag grid scores the project from 5 down to 1, a
 * rating bar scores the steward, and the screen also takes a written comment and an anonymous
 * flag. `initData` rebuilds the `Order` from a JSON intent extra and then loads the steward's
 * details for the header; a missing order, a request error or an unsuccessful reply closes the
 * screen. Submitting with a steward rating of 3 or less first asks for confirmation, then
 * `evaluate` validates and posts the review as JSON. On success it broadcasts an order-refresh
 * intent, sets `RESULT_OK` and finishes.
 */
package com.welmerex.lxy.elder.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.inter.ConfirmDialogListener;

import com.bradedor.net.pension.net.model.CommonRoot;
import com.bradedor.net.pension.net.model.HttpResult;
import com.bradedor.net.pension.net.model.Order;
import com.bradedor.net.pension.net.model.StewardBean;
import com.facebook.drawee.view.SimpleDraweeView;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.adapter.CommentAdapter;
import com.welmerex.lxy.elder.common.CustomDialogUtil;
import com.welmerex.lxy.elder.module.CommentTag;
import com.welmerex.lxy.elder.widget.CustomProgressDialog;
import com.welmerex.lxy.elder.widget.MyGridView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The submit button routes through `onClick`; the back button and grid use their own listeners.
 */
public class CommentActivity extends BaseCommonActivity implements View.OnClickListener {

    private MyGridView commentGridView;
    /**
     * Starts at 5, the score of the first tag "非常满意", so submitting without touching the grid
     * sends a project score of 5.
     */
    private int proScore = 5;
    private List<CommentTag> commentList = new ArrayList<>();
    private CommentAdapter commentAdapter;
    private SimpleDraweeView steward_head_view;
    private TextView steward_name;
    private TextView steward_sign;
    private TextView comment_score;
    private TextView order_count;
    private TextView title_question;
    /**
     * Mirrors the `is_nick` checkbox and is sent as "1" for checked or "0" otherwise.
     */
    private boolean anonymous;
    private CheckBox is_nick;
    private CustomProgressDialog dialog;
    private RatingBar ratebar_average_score;
    private RatingBar steward_ratingbar;
    private EditText et_comment;
    private MyApplication mApp;
    /**
     * Intent extra key whose value must be an `Order` serialized as JSON.
     */
    public static final String ORDERBEAN = "order_bean";
    private Order order;
    private static final boolean DEBUG = true;

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_comment);
        mApp = (MyApplication) mApplication;
    }

    @Override
    protected void initView() {
        commentGridView = findViewById(R.id.grid_comment);
        steward_head_view = findViewById(R.id.steward_head_view);
        is_nick = findViewById(R.id.is_nick);
        steward_name = findViewById(R.id.steward_name);
        steward_sign = findViewById(R.id.steward_sign);
        comment_score = findViewById(R.id.comment_score);
        order_count = findViewById(R.id.order_count);
        steward_ratingbar = findViewById(R.id.steward_ratingbar);
        ratebar_average_score = findViewById(R.id.ratebar_average_score);
        et_comment = findViewById(R.id.et_comment);
        title_question = findViewById(R.id.title_question);

        // Tags run from best to worst. The order matters because the click handler derives the
        // score as `5 - position`.
        int size = 5;
        for (int i = 0; i < size; i++) {
            CommentTag commentTag = new CommentTag();
            if (i == 0) {
                commentTag.setTag("非常满意");
            } else if (i == 1) {
                commentTag.setTag("满意");
            } else if (i == 2) {
                commentTag.setTag("一般");
            } else if (i == 3) {
                commentTag.setTag("较差");
            } else if (i == 4) {
                commentTag.setTag("很差");
            }
            commentList.add(commentTag);
        }
        commentAdapter = new CommentAdapter(this, commentList);
        commentGridView.setAdapter(commentAdapter);

        // Measuring with spec 0 (`UNSPECIFIED`) gives the grid's full content height, which is
        // then copied into its layout params.
        commentGridView.measure(0, 0);
        ViewGroup.LayoutParams layoutParams = commentGridView.getLayoutParams();
        layoutParams.height = commentGridView.getMeasuredHeight();
        commentGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 ("非常满意") gives 5, and position 4 ("很差") gives 1.
                proScore = 5 - position;
                // The adapter highlights the chosen tag; `notifyDataSetChanged` redraws the grid
                // so the highlight moves.
                commentAdapter.setSelected(position);
                commentAdapter.notifyDataSetChanged();
            }
        });

        is_nick.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                anonymous = isChecked;
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.submit_btn).setOnClickListener(this);

        // Created here because `initData`, which runs `getStewardDetailInfo`, shows it
        // immediately.
        dialog = new CustomProgressDialog(this, R.style.dialog);
        dialog.setResId(R.string.loadinging);

    }

    @Override
    protected void initData() {
        // The order arrives as a JSON string under ORDERBEAN. Without an order that parses there
        // is nothing to rate, so the screen closes.
        String orderJson = getIntent().getStringExtra(ORDERBEAN);
        // Gson returns null for a null string, so a missing extra reaches the finish branch.
        order = new Gson().fromJson(orderJson, Order.class);
        if (order != null) {
            title_question.setText("您对‘" + order.getProTitle() + "’感觉如何？");
        } else {
            finish();
            return;
        }
        // Placed after the null check because the request reads `order.getStewardId()`.
        getStewardDetailInfo();
    }

    /**
     * Requests the steward's profile by the order's steward id and fills the header views. Both an
     * error and a reply without code 1 and data close the screen, since the rating would then have
     * no steward to show.
     */
    public void getStewardDetailInfo() {
        dialog.show();
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("guid", order.getStewardId());
        mApp.getOkHttpApi().getUserSettingService().stewardDetail(queryMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<StewardBean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        finish();
                    }

                    @Override
                    public void onNext(HttpResult<StewardBean> stewardResult) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (stewardResult != null && stewardResult.getCode() == 1 && stewardResult.getData() != null) {
                            if (stewardResult.getData() != null) {
                                steward_head_view.setImageURI(Uri.parse(stewardResult.getData().getStewardAvatar()));
                                ratebar_average_score.setRating(stewardResult.getData().getStewardAvgScore());
                                // Appends the unit suffixes "分" and "单" to the average score and
                                // the order count.
                                comment_score.setText(stewardResult.getData().getStewardAvgScore() + "分");
                                order_count.setText(stewardResult.getData().getStewardTotalNum() + "单");
                                steward_name.setText(stewardResult.getData().getStewardName());
                                steward_sign.setText(stewardResult.getData().getStewardSign());
                            }
                        } else {
                            showToast("管家信息加载失败");
                            finish();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_btn:
                // `getRating` is a float, so the prompt shows values such as "真的只给2.5分么？". A
                // rating of 4.0 skips the prompt and submits directly.
                if (steward_ratingbar.getRating() <= 3) {
                    CustomDialogUtil.showCustomDialog(this, "真的只给" + steward_ratingbar.getRating() + "分么？", "真的只给" + steward_ratingbar.getRating() + "分么？", "确定", "按错了", new ConfirmDialogListener() {
                        @Override
                        public void onPositive(DialogInterface dialog) {
                            // Only the confirming button submits; "按错了" closes the dialog and
                            // leaves every input as it was.
                            evaluate();
                        }

                        @Override
                        public void onNegative(DialogInterface dialog) {

                        }
                    });
                } else {
                    evaluate();
                }
                break;
        }
    }

    /**
     * Validates in order (comment text, project score, steward rating) and stops at the first
     * failure with a toast. It then builds the JSON body, with every score sent as a string, and
     * posts it.
     */
    public void evaluate() {
        if (TextUtils.isEmpty(et_comment.getText().toString().trim())) {
            showToast("请输入评论");
            return;
        }
        if (proScore == 0) {
            showToast("请对项目行程进行评分");
            return;
        }
        // The int cast truncates, so any steward rating below 1 counts as no rating.
        if ((int) steward_ratingbar.getRating() == 0) {
            showToast("请对管家进行评分");
            return;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("proGuid", order.getProGuid());
            // Uses the order's own guid as the trip id when `tripGuid` is empty.
            jsonObject.put("tripGuid", !TextUtils.isEmpty(order.getTripGuid()) ? order.getTripGuid() : order.getGuid());
            jsonObject.put("stewardGuid", order.getStewardId());
            jsonObject.put("proScore", proScore + "");
            // Truncated like the check above, so a 3.5 rating is sent as "3".
            jsonObject.put("steScore", (int) steward_ratingbar.getRating() + "");
            jsonObject.put("advice", et_comment.getText().toString().trim());
            jsonObject.put("anonymous", anonymous ? "1" : "0");
        } catch (Exception e) {
        }
        dialog.show();
        // Sent as a UTF-8 JSON body.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        mApp.getOkHttpApi().getService().evaluate(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CommonRoot>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNext(CommonRoot commonRoot) {
                        dialog.dismiss();
                        // Only code 1 counts as success. The broadcast uses this action string so
                        // that any registered receiver can reload its order list.
                        if (commonRoot != null && commonRoot.getCode() == 1) {
                            Intent intent = new Intent("com.welmerex__lxy_elder.intent.order_refresh");
                            sendBroadcast(intent);
                            // Tells a caller that started this screen for a result that the review
                            // went through.
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }

                });
    }

    /**
     * These lifecycle overrides only delegate to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
