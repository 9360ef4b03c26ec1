package com.welmerex.lxy.elder.fragment.article;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.taldeno.core.activity.BaseCommonFragment;
import cn.taldeno.core.adapter.BaseListAdapter;
import cn.taldeno.core.http.exception.HttpApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.task.BaseListAsyncTask;
import cn.taldeno.core.util.RefreshInfo;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshBase;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;

import com.bradedor.net.pension.net.model.ArticleComment;
import com.bradedor.net.pension.net.model.CommonRoot;
import com.bradedor.net.pension.net.model.HttpResult;
import com.facebook.drawee.view.SimpleDraweeView;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.adapter.ArticleCommentAdapter;
import com.welmerex.lxy.elder.ui.LoginActivity;
import com.welmerex.lxy.elder.widget.CustomProgressDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Shows an article header built from the launching activity's extras, a paged list of its
 * comments, and an input that posts either a top-level comment or a reply to one comment.
 */
public class ArticleCommentFragment extends BaseCommonFragment implements View.OnClickListener{
	private static final String TAG = "ArticleCommentFragment";						

	private PullToRefreshListView topic_listview;
	private ArticleCommentAdapter commentAdapter;
	private MyApplication mApp;
	private RefreshInfo refreshInfo = new RefreshInfo();

	private EditText et_comment;
	private Button btn_send;

	private CustomProgressDialog dialog;
	private String articleId = "";
	private String replyParentId ="";
	private Subscription commentSubscription;

	@Override
	protected int preparedCreate(Bundle savedInstanceState) {
		mApp = (MyApplication) mApplication;
		return R.layout.fragment_article_comment;
	}

	@Override
	protected void initView() {
		dialog = new CustomProgressDialog(getActivity(), R.style.dialog);
		dialog.setResId(R.string.text_submit_loading);

		Bundle bundle = getActivity().getIntent().getExtras();
		if(bundle != null) {
			articleId = bundle.getString("articleId");
		}

		SimpleDraweeView articleImg = (SimpleDraweeView) findViewById(R.id.articleImg);
		articleImg.setImageURI(Uri.parse(bundle.getString("articleImg") != null ? bundle.getString("articleImg") : ""));

		((TextView)findViewById(R.id.content)).setText(bundle.getString("articleIntro"));
		((TextView)findViewById(R.id.commentCount)).setText(""+bundle.getString("commentCount"));
		((TextView)findViewById(R.id.author)).setText(bundle.getString("author"));
		SimpleDraweeView userImg = (SimpleDraweeView) findViewById(R.id.avatar);
		userImg.setImageURI(Uri.parse(bundle.getString("avatar") != null ? bundle.getString("avatar") : ""));

		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.layout_author).setOnClickListener(this);

		topic_listview =  (PullToRefreshListView) findViewById(R.id.list_view);

		et_comment = (EditText)findViewById(R.id.et_comment);
		btn_send = (Button)findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);

		commentAdapter =  new ArticleCommentAdapter(getActivity());
		topic_listview.setAdapter(commentAdapter);

		topic_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				ArticleComment comment = (ArticleComment) commentAdapter.getItem(position);
				et_comment.setHint("回复"+comment.getUserName());
				et_comment.requestFocus();
				// Tapping a comment turns the next send into a reply: its guid goes out as
				// parentId.
				replyParentId = comment.getGuid();
				showKeyboard();
			}
		});

		topic_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onHeaderRefresh() {
				refreshData();
			}
			@Override
			public void onFooterRefresh() {
				getMoreData();
			}
		});

	}

	@Override
	protected void initData() {
		refreshData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				getActivity().finish();
				break;
			case R.id.layout_author:
				et_comment.setHint("我来说一句……");
				et_comment.requestFocus();
				// An empty parentId sends a top-level comment rather than a reply to whichever
				// comment was tapped before.
				replyParentId = "";
				showKeyboard();
				break;
			case R.id.btn_send:
				// Without a user id the login screen opens instead of posting; the typed text
				// stays in the field.
				if(TextUtils.isEmpty(mApp.userProfile.getUserId())) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				} else {
					commentArticle();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void refreshData(){
		// Header pull sets refresh to true and footer pull sets it to false. Both tasks share this
		// RefreshInfo, which also supplies the page number and size.
		refreshInfo.refresh = true;
		new GetHomeDataTask(thisInstance,topic_listview,refreshInfo, commentAdapter).execute();
	}

	private void getMoreData(){
		refreshInfo.refresh = false;
		new GetHomeDataTask(thisInstance,topic_listview,refreshInfo, commentAdapter).execute();
	}

	class GetHomeDataTask extends BaseListAsyncTask<ArticleComment> {

		private RefreshInfo refreshInfo;

		public GetHomeDataTask(Context context, PullToRefreshListView postListView, RefreshInfo listRefresh,
							   BaseListAdapter adapter) {
			super(context, postListView, listRefresh, adapter);
			this.refreshInfo = listRefresh;
		}

		@Override
		public List<ArticleComment> onDoInBackground() throws NetworkUnavailableException, HttpApiException, HttpParseException {
			HttpResult<List<ArticleComment>> commentRoot;
			try {
				Map<String, String> queryMap = new HashMap<String, String>();
				queryMap.put("pageNum", String.valueOf(refreshInfo.getPage()));
				queryMap.put("pageSize", String.valueOf(refreshInfo.getAvgpage()));
				queryMap.put("articleId", articleId);
				commentRoot = mApp.getOkHttpApi().getArticleComment(queryMap);
			} catch (IOException e) {
				e.printStackTrace();
				throw new NetworkUnavailableException(context.getString(cn.taldeno.core.R.string.core_network_unavailable));
			}

			// Only code 1 counts as success. Any other code, or a missing data list, is raised as
			// a parse error.
			if(commentRoot == null || commentRoot.getCode() != 1 || commentRoot.getData() == null) {
				throw new HttpParseException("数据解析异常");
			}

			// An empty page is returned as null.
			return commentRoot.getData() != null && commentRoot.getData().size() > 0 ?
					commentRoot.getData() : null;
		}
	}

	/**
	 * 提交评论 (带有回调)
	 */
	public void commentArticle() {
		// The emptiness check uses the trimmed text, but the text is sent as typed, including any
		// surrounding whitespace.
		if(TextUtils.isEmpty(et_comment.getText().toString().trim())) {
			showToast("请输入评论内容");
		} else {
			JSONObject jsonObject =null;
			try {
				jsonObject = new JSONObject();
				jsonObject.put("articleId", articleId);
				jsonObject.put("comment", et_comment.getText().toString());
				jsonObject.put("parentId", replyParentId);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
					jsonObject.toString());
			commentSubscription = mApp.getOkHttpApi().getService()
					.commentArticle(requestBody)
					.subscribeOn(Schedulers.io())//在子线程执行
					.observeOn(AndroidSchedulers.mainThread())  //在主线程回调
					.subscribe(new Subscriber<CommonRoot>() {
						@Override
						public void onCompleted() {
						}

						@Override
						public void onError(Throwable e) {
							// Errors only dismiss the dialog; no message is shown.
							if(dialog!=null){
								dialog.dismiss();
							}
						}

						@Override
						public void onNext(CommonRoot user) {
							if(dialog!=null){
								dialog.dismiss();
							}
							if(user!=null){
								// On success the input is cleared, the list reloads through
								// refreshData, and the keyboard is hidden. The reply target in
								// replyParentId is left as it was.
								if(user.getCode()==1){
									et_comment.setText("");
									et_comment.clearFocus();
									refreshData();
									closeKeyboard();
								}else {
									// The server's message is preferred; the fixed text is used
									// only when it is null.
									Toast.makeText(getActivity(), user.getMsg()!=null ? user.getMsg() : "提交失败",Toast.LENGTH_SHORT).show();
								}
							}else {
								Toast.makeText(getActivity(), "提交失败",Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (commentSubscription != null) commentSubscription.unsubscribe();
	}

	private void closeKeyboard() {
		// peekDecorView returns null before the window's decor exists, and then nothing is done.
		View view = getActivity().getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	private void showKeyboard() {
		View view = getActivity().getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// SHOW_IMPLICIT asks for the keyboard without marking it as an explicit user request.
			inputmanger.showSoftInput(et_comment, InputMethodManager.SHOW_IMPLICIT);
		}
	}
}
