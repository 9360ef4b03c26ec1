/*
 * Shows one product's detail page: on view creation it reads projectId from the hosting activity's
 * extras and fetches the product with an RxJava request, and refreshUI then fills the header, a
 * grid of at most six departure groups and two HTML panels. The shared bundle collects projectId,
 * the loaded product and the chosen group, and it is handed to whichever screen comes next, so
 * refreshUI must have run before stepNext for the product to travel along. Buttons toggle the wish
 * state through addWish and deleteWish, open a menu popup, share the product or dial a support
 * number, and most of these actions first send a user with no user id to login. Scrolling switches
 * the title bar between transparent and opaque, and both network subscriptions are cancelled in
 * onDestroyView.
 */
package com.welmerex.lxy.elder.fragment.product;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradedor.net.pension.net.model.CommonRoot;
import com.bradedor.net.pension.net.model.ModuleConfig;
import com.bradedor.net.pension.net.model.ProjectBean;
import com.bradedor.net.pension.net.model.ProjectDetailRoot;
import com.bradedor.net.pension.net.url.Links;
import com.facebook.drawee.view.SimpleDraweeView;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.adapter.TuanQiAdapter;
import com.welmerex.lxy.elder.common.TelUtil;
import com.welmerex.lxy.elder.fragment.TabFragment;
import com.welmerex.lxy.elder.fragment.collection.CollectionFragment;
import com.welmerex.lxy.elder.fragment.message.MessageFragment;
import com.welmerex.lxy.elder.tool.ShareOperation;
import com.welmerex.lxy.elder.ui.AddCustomerActivity;
import com.welmerex.lxy.elder.ui.GroupSelectActivity;
import com.welmerex.lxy.elder.ui.LoginActivity;
import com.welmerex.lxy.elder.ui.MainActivity;
import com.welmerex.lxy.elder.ui.MockActivity;
import com.welmerex.lxy.elder.ui.ObservableScrollView;
import com.welmerex.lxy.elder.ui.ScrollViewListener;
import com.welmerex.lxy.elder.widget.CustomProgressDialog;
import com.welmerex.lxy.elder.widget.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ProductDetailFragment extends TabFragment implements ScrollViewListener{

    private static final String TAG = "ProductDetailFragment";
	/**
	 * When true, each lifecycle callback writes a verbose log entry under TAG.
	 */
	private static final boolean 	DEBUG = true;
	
	
	/**
	 * Menu popup built once in onCreateView and shown below either menu icon; each of its entries
	 * dismisses it before navigating.
	 */
	private PopupWindow mPopupWindow;
	//UI控件
	private RelativeLayout title_layout,title_btn_layout;
	private LinearLayout scrollRootView;
	private ObservableScrollView scrollview;
	private MyGridView  grid_tuanqi;
	private WebView webView,webView1;
	private TextView make_order;
	private ObservableScrollView scrollView;
	private ImageView top_menu,top_menu_1,share_btn,share_btn_1;
	private SimpleDraweeView pro_img;
	private TextView pro_title,pro_desc,pro_price,apoint,min_days,city,favorateBtn, consultBtn;

	private String projectId = "";
	
	/**
	 * Passed to every screen this fragment starts. Keys put on it (groups, group_bean,
	 * product_bean) build up over the fragment's life, so a later launch still carries the earlier
	 * entries.
	 */
	private Bundle bundle=new Bundle();

	/**
	 * Group tapped in the grid. It stays null until a tap, and in that case stepNext opens the
	 * full group list instead of booking.
	 */
	private ProjectBean.Group selectedGroup;

	/**
	 * Holds the full list of groups from the server, while the grid shows at most the first six;
	 * GroupSelectActivity always receives this full list.
	 */
	private ArrayList<ProjectBean.Group> groups=new ArrayList<>();


    private CustomProgressDialog dialog;
	
    /**
     * Set only after a response with code 1, so it is null before that; favorateBtn and
     * popupSharePanel check for this.
     */
    private ProjectBean projectDetail;
    
    private MyApplication mApplication;
    
    private TuanQiAdapter tuanQiAdapter;

    /**
     * Kept so onDestroyView can cancel requests whose callbacks would otherwise touch views that
     * are gone. A second wish request overwrites wishSubscription.
     */
    private Subscription subscription, wishSubscription;
    
	public ProductDetailFragment() {
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (DEBUG) Log.v(TAG, "onCreate(savedInstanceState)");
		super.onCreate(savedInstanceState);
		// Cached because the user profile and module config are read from it on nearly every
		// click.
		mApplication = (MyApplication)getActivity().getApplication();
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(DEBUG)	Log.v(TAG, "onCreateView(inflater, container, savedInstanceState)");
		
		View rootView = inflater.inflate(R.layout.fragment_product_detail, container, false);

		rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().finish();
			}
		});

		rootView.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().finish();
			}
		});
		title_layout =rootView.findViewById(R.id.title_layout);
		// The title bar starts fully transparent, and onScrollChanged makes it opaque once the
		// page scrolls past most of the bar's height.
		title_layout.setAlpha(0);

		scrollRootView = rootView.findViewById(R.id.scroll_root_view);
		title_btn_layout =rootView.findViewById(R.id.title_btn_layout);
		//ScrollView初始化，设置监听器
		scrollview =rootView.findViewById(R.id.scrollview);
		scrollview.setScrollViewListener(this);

		grid_tuanqi = rootView.findViewById(R.id.grid_tuanqi);
		webView=rootView.findViewById(R.id.webview);
		webView1=rootView.findViewById(R.id.webview1);
		make_order=rootView.findViewById(R.id.make_order);
		make_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				stepNext();

			}
		});
		share_btn = rootView.findViewById(R.id.share_btn);

		share_btn_1= rootView.findViewById(R.id.share_btn_1);

		share_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupSharePanel();
			}
		});
		share_btn_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupSharePanel();
			}
		});
		
		grid_tuanqi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				ProjectBean.Group group =(ProjectBean.Group) tuanQiAdapter.getItem(position);
				// Position 5 is the sixth and last visible cell. With more than six groups it acts
				// as an entry to the full list and is never selected; with six or fewer it is an
				// ordinary group. Example: with 9 groups, tapping position 5 opens
				// GroupSelectActivity; with 6 groups, it selects that group and proceeds.
				if(position==5){
					if(groups.size()>6){
						Intent intent=new Intent(getActivity(), GroupSelectActivity.class);
						bundle.putSerializable("groups",groups);
						intent.putExtras(bundle);
						startActivity(intent);
					}else{
						selectedGroup = group;
						tuanQiAdapter.setSelected(position);
						tuanQiAdapter.notifyDataSetChanged();
						stepNext();
					}
				}else {
					selectedGroup = group;
					tuanQiAdapter.setSelected(position);
					tuanQiAdapter.notifyDataSetChanged();
					stepNext();
				}

			}
		});
		View popupView = inflater.inflate(R.layout.pop_product_menu, null);
		// The last argument makes the popup focusable. On older platform versions the popup needs
		// a background drawable before an outside tap will dismiss it, which is why an empty
		// BitmapDrawable is set here.
		mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true); 
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources() , (Bitmap) null));

		popupView.findViewById(R.id.myMessage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				// An empty user id means nobody is signed in, so login opens instead of the
				// message list.
				if(TextUtils.isEmpty(mApplication.userProfile.getUserId())){
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
					return;
				}
				startActivity(MockActivity.genIntent(MessageFragment.class, null));
			}
		});
		popupView.findViewById(R.id.myFavorite).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				if(TextUtils.isEmpty(mApplication.userProfile.getUserId())){
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
					return;
				}
				startActivity(MockActivity.genIntent(CollectionFragment.class, null));
			}
		});

		popupView.findViewById(R.id.frontPage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				//MainActivity
				Intent intent = new Intent(getActivity(), MainActivity.class);
				// Passes "0" under tab_tag_ready_set, then finishes the hosting activity so it is
				// not left behind MainActivity on the back stack.
				intent.putExtra("tab_tag_ready_set","0");
				startActivity(intent);
				getActivity().finish();
			}
		});

		top_menu_1=rootView.findViewById(R.id.top_menu_1);
		top_menu_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.showAsDropDown(v);
			}
		});
		top_menu=rootView.findViewById(R.id.top_menu);
		top_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The horizontal offset is the display width in pixels minus 30, which pushes the
				// popup toward the right relative to the icon.
				int xoff=getActivity().getWindowManager().getDefaultDisplay().getWidth()-30;
				mPopupWindow.showAsDropDown(v,xoff, 4); 
			}
		});
		pro_img=rootView.findViewById(R.id.pro_img);
		pro_title=rootView.findViewById(R.id.pro_title);
		pro_desc=rootView.findViewById(R.id.pro_desc);
		pro_price=rootView.findViewById(R.id.pro_price);
		apoint=rootView.findViewById(R.id.apoint);
		min_days=rootView.findViewById(R.id.min_days);
		city=rootView.findViewById(R.id.city);
		// This replaces the empty Bundle created at construction with the launching activity's
		// extras, when it has any. Later screens therefore get projectId along with anything
		// added here.
		if(getActivity().getIntent().getExtras() != null){
			bundle = getActivity().getIntent().getExtras();
			projectId = bundle.getString("projectId");
		}
		favorateBtn = rootView.findViewById(R.id.favorateBtn);
		favorateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(mApplication.userProfile.getUserId())){
					Intent intent=new Intent(getActivity(), LoginActivity.class);
			    	startActivity(intent);
			    	return;
				}
				// The wish state is unknown until the detail request succeeds, so taps before then
				// do nothing.
				if (projectDetail == null) {
					return;
				}
				// An isWish of 1 means the product is already wished, so a tap removes it; any
				// other value adds it. The icon and the flag change only after the server
				// confirms.
				if(projectDetail.getIsWish() == 1){
					deleteWish();
				}else{
					addWish();
				}
			}
		});
		consultBtn = rootView.findViewById(R.id.consultBtn);
		consultBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ModuleConfig config = mApplication.appProfile.getModuleConfig();
				// Each level of the config may be missing if it has not loaded yet. Without a
				// phone number, a toast is shown instead of dialing.
				if(config!=null&&config.getData()!=null&&!TextUtils.isEmpty(config.getData().getPhoneNum())){
					TelUtil.getCallIntent(config.getData().getPhoneNum(),getActivity(),"1",null);
				}else{
					Toast.makeText(getActivity(), "暂未获取客服电话", Toast.LENGTH_SHORT).show();
				}
			}
		});
		dialog = new CustomProgressDialog(getActivity(),R.style.dialog);
		dialog.setResId(R.string.text_submit_loading);
		// WebView settings are applied before getProjectDetail, because its result loads HTML into
		// both views.
		initWebView();
		getProjectDetail();
		return rootView;
	}

	/**
	 * For a user who is not signed in, login opens first. With a group chosen, AddCustomerActivity
	 * gets the shared bundle holding projectId, product_bean (once refreshUI has run) and
	 * group_bean. With no group chosen, the full group list opens along with a prompt to pick one.
	 */
	private void stepNext() {
		if(TextUtils.isEmpty(mApplication.userProfile.getUserId())){
			Intent intent=new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
			return;
		}
		if (selectedGroup != null) {
			Intent intent=new Intent(getActivity(), AddCustomerActivity.class);
			bundle.putSerializable("group_bean",selectedGroup);
			intent.putExtras(bundle);
			startActivity(intent);

		}else {
			Intent intent = new Intent(getActivity(), GroupSelectActivity.class);
			bundle.putSerializable("groups", groups);
			intent.putExtras(bundle);
			startActivity(intent);
			Toast.makeText(getActivity(), "请选择团期", Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressWarnings("rawtypes")
	public void getProjectDetail() {
		dialog.show();
		Map<String, String> queryMap = new HashMap<>();
		// The server expects the product id under the key guid. projectId is null if the extras
		// lacked that key, and stays "" if there were no extras at all.
		queryMap.put("guid", projectId);

		subscription = mApplication.getOkHttpApi().getService().getProjectById(queryMap)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<ProjectDetailRoot>() {
					@Override
					public void onCompleted() {

					}

					// Errors only close the dialog; the page stays unfilled and no message is
					// shown.
					@Override
					public void onError(Throwable e) {
						dialog.dismiss();
					}

					@Override
					public void onNext(ProjectDetailRoot detailRoot) {
						dialog.dismiss();
						// Only code 1 with a data payload counts as success; any other response
						// leaves projectDetail null and the views untouched.
						if (detailRoot != null && detailRoot.getCode() == 1 && detailRoot.getData() != null) {
							projectDetail = detailRoot.getData();
							refreshUI(detailRoot.getData());
						}
					}
				});
	}
	public void refreshUI(ProjectBean pd) {
		if(pd.getGroups()!=null&&pd.getGroups().size()>0){
			groups.addAll(pd.getGroups());
			// With six or fewer groups the adapter gets the server list itself; with more, it gets
			// a new list holding only the first six.
			if(groups.size()<=6) {
				tuanQiAdapter = new TuanQiAdapter(getActivity(), pd.getGroups());
			}else {
				// This local list hides the field named groups only inside this block.
				List<ProjectBean.Group> groups = new ArrayList<>();
				for (int i=0;i<6;i++){
					groups.add(pd.getGroups().get(i));
				}
				tuanQiAdapter = new TuanQiAdapter(getActivity(), groups);
			}
			// Outside that block, groups means the field again, so the adapter is told the full
			// count. Example: with 9 groups from the server, the adapter holds six items but
			// receives a size of 9.
			tuanQiAdapter.setTuanQiSize(groups.size());
		}

		// This runs even when no groups came back; in that case tuanQiAdapter is still null and
		// the grid gets no adapter.
		grid_tuanqi.setAdapter(tuanQiAdapter);
		if (tuanQiAdapter != null) {
			tuanQiAdapter.notifyDataSetChanged();
		}

		Uri imageUri = Uri.parse(pd.getPicUrl());
		pro_img.setImageURI(imageUri);
		pro_title.setText(pd.getProTitle());
		pro_desc.setText(pd.getProDesc());
		// Concatenating with "" makes the price a String, so setText shows it as text.
		pro_price.setText(""+pd.getStandardPrice());
		city.setText(pd.getCityName());

		String bespeakTime = pd.getCreateTime();

		// The product's creation time is shown as the date from which bookings are accepted.
		apoint.setText("本产品自"+bespeakTime+"日起接受预定");

		min_days.setText(""+pd.getProDays());
		//商品介绍
		webView.getSettings().setDisplayZoomControls(false);
		// With a null base URL, the HTML is loaded with no page address for relative links to
		// resolve against.
		webView. loadDataWithBaseURL(null, pd.getIntroduce(), "text/html", "UTF-8", null);
		//注意事项
		webView1.getSettings().setDisplayZoomControls(false);
		webView1. loadDataWithBaseURL(null, pd.getItem(), "text/html", "UTF-8", null);
		if (1 == pd.getIsWish()) {//已经被收藏
			Drawable drawable=getResources().getDrawable(R.drawable.heartfill);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			favorateBtn.setCompoundDrawables(drawable, null, null, null);
		}else {
			Drawable drawable=getResources().getDrawable(R.drawable.heartvancy);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			favorateBtn.setCompoundDrawables(drawable, null, null, null);
		}
		// Stored on the shared bundle so that screens launched from stepNext or from the grid
		// receive the loaded product.
		bundle.putSerializable("product_bean", pd);
	}

    
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initWebView(){
		webView.setBackgroundColor(getResources().getColor(R.color.white));
		webView. getSettings().setDefaultTextEncodingName("UTF-8");
		webView. getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		webView.getSettings().setJavaScriptEnabled(true);

		webView1.setBackgroundColor(getResources().getColor(R.color.white));
		webView1. getSettings().setDefaultTextEncodingName("UTF-8");
		webView1. getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		webView1.getSettings().setJavaScriptEnabled(true);

		// Returning true means the WebView, not another app, decides what to do with each link.
		// Ordinary links load in this same view, while a link whose hit test is an image is
		// swallowed and nothing loads.
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				WebView.HitTestResult hitTestResult = view.getHitTestResult();
				if (hitTestResult == null || (hitTestResult.getType() != WebView.HitTestResult.IMAGE_TYPE &&
						hitTestResult.getType() !=WebView.HitTestResult.IMAGE_ANCHOR_TYPE &&
						hitTestResult.getType() !=WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) ){
					view.loadUrl(url);
				}

				return true;
			}
		});
		// Always returns false, so the WebView still receives every touch for its own scrolling
		// and link handling.
		webView.setOnTouchListener(new View.OnTouchListener() {
			long upTime;
			long downTime;


			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int left = 0;
				int top = 0;
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						downTime = System.currentTimeMillis();
						left = (int) event.getRawX();
						top = (int) event.getRawY();
						break;
					case MotionEvent.ACTION_UP:
						upTime = System.currentTimeMillis();
						WebView.HitTestResult hitTestResult = ((WebView) v).getHitTestResult();
						if (upTime - downTime < 500 && (left- event.getX()) <5 && (top- event.getY()) <5) {
							WebView.HitTestResult result = ((WebView) v).getHitTestResult();
							if (null == result)
								return false;
							if(result != null&& (result.getType() == WebView.HitTestResult.IMAGE_TYPE ||
									result.getType() == WebView.HitTestResult.IMAGE_ANCHOR_TYPE||
									result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)){
								String url = result.getExtra();
							}
						}
						break;

					default:
						break;
				}
				return false;
			}
		});

	}
	public void addWish(){
		
		dialog.show();
		Map<String,String> queryMap=new HashMap<>();
		// The request uses the same ids and type values as deleteWish; only the service method
		// differs.
		queryMap.put("ids", projectId);
        queryMap.put("type", "4");

		wishSubscription = mApplication.getOkHttpApi().getService()
				.subscribe(queryMap)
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
						if (commonRoot != null && commonRoot.getCode() == 1) {
							Drawable drawable= getResources().getDrawable(R.drawable.heartfill);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							favorateBtn.setCompoundDrawables(drawable, null, null, null);
							// projectDetail is non-null here, because favorateBtn only calls
							// addWish after the detail has loaded.
							projectDetail.setIsWish(1);
						}
					}
				});
	}

	public void deleteWish(){
		
		dialog.show();
		Map<String,String> queryMap=new HashMap<>();
		queryMap.put("ids", projectId);
        queryMap.put("type", "4");

		wishSubscription = mApplication.getOkHttpApi().getService()
				.unsubscribe(queryMap)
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
						if (commonRoot != null && commonRoot.getCode() == 1) {
							Drawable drawable= getResources().getDrawable(R.drawable.heartvancy);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							favorateBtn.setCompoundDrawables(drawable, null, null, null);
							// Resetting the flag to 0 means the next tap on favorateBtn goes to
							// addWish.
							projectDetail.setIsWish(0);
						}
					}
				});
	}


	public void popupSharePanel(){
		// Any field that is unavailable before the detail loads becomes an empty string, so
		// sharing before the load sends an empty title and a link ending in "?id=".
		ShareOperation.shareMessageDirect(getActivity(),getActivity().findViewById(android.R.id.content),
				projectDetail!= null?projectDetail.getProTitle():"",
				projectDetail!= null?projectDetail.getProDesc():"",
				projectDetail!= null?projectDetail.getPicUrl():"",
				Links.HTTP_PROJECT_DETAIL_URL+"?id="+(projectDetail!= null?projectDetail.getGuid():""), mApplication, null);
	}
	
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(DEBUG)	Log.v(TAG, "onActivityResult()");
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if(DEBUG)	Log.v(TAG, "onActivityCreated()");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		if(DEBUG)	Log.v(TAG, "onStart()");
		super.onStart();
	}

	@Override
	public void onNewBundle(Bundle newBundle) {
		if(DEBUG) Log.v(TAG, "onNewBundle()");
		super.onNewBundle(newBundle);
		Intent intent = new Intent();
		intent.putExtras(newBundle);

	}

	@Override
	public void onResume() {
		if(DEBUG) Log.v(TAG, "onResume()");
		super.onResume();

	}
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		if (DEBUG) Log.v(TAG, "onViewStateRestored()");
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (DEBUG) Log.v(TAG, "onSaveInstanceState()");

	}
	@Override
	public void onDestroyView() {
		if (DEBUG) Log.v(TAG, "onDestroyView()");
		super.onDestroyView();
		// Unsubscribing stops onNext from touching the dialog and the views after they have been
		// destroyed.
		if (subscription != null) subscription.unsubscribe();
		if (wishSubscription != null) wishSubscription.unsubscribe();
	}

	@Override
	public void onPause() {

		super.onPause();
	}
	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
	         int oldx, int oldy) {
		
		int t  = scrollView.getScrollY();
	       int alphaheight = title_layout.getHeight(); //标题栏高度
	       // The bar does not fade gradually; it switches at a ratio of 0.7. Example: with a title
	       // height of 100, a scroll of 71 gives 0.71 and the bar becomes opaque, while 70 gives
	       // 0.7 and it stays transparent. A height of 0 before layout gives Infinity for any
	       // positive scroll, so the bar becomes opaque.
	       float alpharatio = (float) Math.abs(t)*1.0f/alphaheight;  //透明比例
	       if (t >= 0) {
	           if (alpharatio>0.7){
	        	   title_layout.setAlpha(1.0f);
	           }else{
	        	   title_layout.setAlpha(0.0f);
	           }
	       }
	}
	
}
