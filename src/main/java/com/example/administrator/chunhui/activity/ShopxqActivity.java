/*
 * Shows one product's details, lets the user collect it, add it to the cart, buy it or share it.
 * onCreate reads the product ids from the intent and starts two requests to AppUtil.MyURL. One is
 * the detail call (ch24), whose page URL and collect state are applied on the main thread through
 * the handler. The other is the spec-list call (ch38), which fills tyepeJsonArray. The cart and
 * buy buttons set flag and open a spec popup. That popup reads tyepeJsonArray, guige_sel, num and
 * xqresultjson, and either posts ch21 or opens an order screen. Sharing goes through the umeng
 * ShareAction, and onActivityResult hands results back to UMShareAPI.
 */
package com.example.administrator.chunhui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.administrator.chunhui.R;
import com.example.administrator.chunhui.beans.Shoplis;
import com.example.administrator.chunhui.myutil.AppUtil;
import com.example.administrator.chunhui.myutil.Loginpopup;
import com.example.administrator.chunhui.myutil.StringUtils;
import com.example.administrator.chunhui.myutil.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Serves as the click listener for the back, collect, cart, buy and share views that initView
 * wires up.
 */
public class ShopxqActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivxqback, ivisshoucang;
    private TextView tvisshoucang;
    private WebView webviewxq;
    private TextView tvtitleshop;
    private LinearLayout llshoucang, llgouwuche, llgoumia, llfenxiao;
    /**
     * Both come from intent extras. When pid is "42", the collect and cart buttons are hidden, and
     * buying goes straight to TijiaoddActivity instead of the spec-based order confirmation.
     */
    private String proid = "", pid = "";
    private int price = 0;
    /**
     * Holds the spec list from the ch38 "list" field. It starts empty, so a popup opened before
     * that response arrives has no tags and leaves guige_sel at -1.
     */
    private JSONArray tyepeJsonArray = new JSONArray();
    private String protype = "";
    /**
     * Stays "0" for a logged-out user. The detail, collect, cart and share-link requests all send
     * whatever value it holds.
     */
    private String userID = "0";
    /**
     * Holds the quantity chosen in the popup. It is reread from tv_num's layout text each time the
     * popup is built, and the minus button keeps it at 1 or more.
     */
    private int num = 1;
    /**
     * Holds the order lines handed to DdquerenActivity. The buy button clears it first, so each
     * purchase sends exactly one line.
     */
    private List<Shoplis> shoplis = new ArrayList<>();
    /**
     * Holds the raw "Data" string from ch24. It is stored on the network callback and parsed later
     * in handler case 24.
     */
    private String xqresult = "0";
    /**
     * Stays null until handler case 24 runs. The buy path checks for null so it does not read
     * detail fields before the ch24 response is applied.
     */
    private JSONObject xqresultjson;
    /**
     * "0" means the product is not collected; any other value is shown as collected.
     */
    private String cardState = "0";
    private SharedPreferences sp;
    private SharedPreferences sploginresult;
    /**
     * Set to 0 by the cart button and 1 by the buy button before the popup opens; tv_submit
     * branches on it.
     */
    private int flag = 0;
    private String url = "";
    private PopupWindow pop;
    private TextView tv_price, tv_num, tv_add, tv_jian, tv_submit;
    /**
     * Holds the index into tyepeJsonArray of the chosen spec, or -1 while none is chosen. The
     * submit handler refuses to continue while it is -1.
     */
    private int guige_sel = -1;
    private TagFlowLayout fl_type;
    private ImageView img_close_pop;
    public ProgressDialog dialog;
    private View viewline;
    private LinearLayout ll_touming;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopxq);
        // Views must be bound before the title, visibility and WebView settings below touch them.
        initView();
        sp = getSharedPreferences("Islogin", Context.MODE_PRIVATE);
        sploginresult = getSharedPreferences("loginresult", MODE_PRIVATE);
        // When the login flag is set, the "mark" field of the stored login JSON replaces the
        // default "0" as the user id sent in later requests.
        if (sp.getBoolean("Islogin", false)) {
            userID = JSONObject.parseObject(sploginresult.getString("login", "{a,a}")).getString("mark");
        }
        Intent intent = getIntent();
        proid = intent.getStringExtra("proid");
        protype = intent.getStringExtra("protype");
        pid = intent.getStringExtra("pid");
        tvtitleshop.setText(protype);
        Log.i("==", "==proid=" + proid);
        Log.i("==", "==pid=" + pid);
        // JavaScript is enabled because the WebView shows the page whose URL comes from the ch24
        // "retUrl" field.
        WebSettings webSettings = webviewxq.getSettings();//得到webview的WebSettings
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setJavaScriptEnabled(true);//使webview支持JavaScript
        webviewxq.setWebChromeClient(new WebChromeClient());
        // Products with pid "42" hide the collect and cart buttons and the separator line, which
        // leaves only buy and share.
        if (pid.equals("42")) {
            viewline.setVisibility(View.GONE);
            llshoucang.setVisibility(View.GONE);
            llgouwuche.setVisibility(View.GONE);
        }
        // The two requests run concurrently and may finish in either order; the popup works with
        // whatever has arrived when it opens.
        postprosub();
        postGG(proid);
    }

    private void initView() {
        ivxqback = (ImageView) findViewById(R.id.ivxqback);
        tvtitleshop = (TextView) findViewById(R.id.tvtitleshop);
        webviewxq = (WebView) findViewById(R.id.webviewxq);
        llshoucang = (LinearLayout) findViewById(R.id.llshoucang);
        llgouwuche = (LinearLayout) findViewById(R.id.llgouwuche);
        llgoumia = (LinearLayout) findViewById(R.id.llgoumia);
        llfenxiao = (LinearLayout) findViewById(R.id.llfenxiao);
        ivisshoucang = (ImageView) findViewById(R.id.ivisshoucang);
        tvisshoucang = (TextView) findViewById(R.id.tvisshoucang);
        viewline = findViewById(R.id.viewline);
        ll_touming = (LinearLayout) findViewById(R.id.ll_touming);

        ivxqback.setOnClickListener(this);
        llshoucang.setOnClickListener(this);
        llgouwuche.setOnClickListener(this);
        llgoumia.setOnClickListener(this);
        llfenxiao.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivxqback:
                finish();
                break;
            case R.id.llshoucang:
                // Collect, cart and buy all check the stored login flag first; when the user is
                // logged out they show the login popup instead.
                if (!sp.getBoolean("Islogin", false)) {
                    Loginpopup.showpopupwindowlog(ShopxqActivity.this);
                } else {
                    postsc();
                }
                break;
            case R.id.llgouwuche:
                if (!sp.getBoolean("Islogin", false)) {
                    Loginpopup.showpopupwindowlog(ShopxqActivity.this);
                } else {
                    flag = 0;
                    showGGpopupwindow(this);
                }
                break;
            case R.id.llgoumia:
                // Clearing happens before the login check, so a line left from an earlier buy is
                // never sent again.
                if (shoplis != null) {
                    shoplis.clear();
                }
                if (!sp.getBoolean("Islogin", false)) {
                    Loginpopup.showpopupwindowlog(ShopxqActivity.this);
                } else {
                    flag = 1;
                    showGGpopupwindow(this);
                }
                break;
            case R.id.llfenxiao:
                // The shared link embeds proid and userID, so a logged-out user shares a link with
                // mark=0. The same URL is also used as the description.
                UMImage thumb = new UMImage(ShopxqActivity.this, R.mipmap.ch_logo);
                UMWeb web = new UMWeb("http://shop.example/product_info.aspx?ID=" + proid + "&mark=" + userID);
                web.setTitle("优选商城");//标题
                web.setThumb(thumb);  //缩略图
                web.setDescription("http://shop.example/product_info.aspx?ID=" + proid + "&mark=" + userID);//描述
                new ShareAction(ShopxqActivity.this).withMedia(web)
                        .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN)
                        .setCallback(umShareListener)
                        .open();
                break;
            default:
                break;
        }
    }

    /**
     * Posts Nos=ch24 with ProID and UserID. When State is "1", it stores Data and sends message 24
     * so the handler parses and applies it. Otherwise it toasts the server Message. A network
     * failure does nothing.
     */
    private void postprosub() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("Nos", "ch24");
        params.put("ProID", proid);
        params.put("UserID", userID);
        Log.i("==", "==商品详情params==" + params);
        asyncHttpClient.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.i("==", "==商品详情ss==" + s);
                JSONObject jsonObject = JSONObject.parseObject(s);
                String state = jsonObject.getString("State");
                String message = jsonObject.getString("Message").toString();
                if (state.equals("1")) {
                    xqresult = jsonObject.getString("Data");
                    // Parsing and view updates are deferred to the Handler, which runs them on the
                    // thread that created it.
                    handler.sendEmptyMessage(24);
                } else {
                    ToastUtils.showMessage(ShopxqActivity.this, message);
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Case 24 applies the product detail: collect icon, collect text and WebView page. Case 100
     * comes from a failed spec request and shows a network toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 24:
                    xqresultjson = JSONObject.parseObject(xqresult);
                    url = xqresultjson.getString("retUrl");
                    cardState = xqresultjson.getString("CardState");
                    // For example, CardState "0" shows the plain collect icon with "收藏商品", while
                    // "1" shows the selected icon with "已收藏".
                    if (cardState.equals("0")) {
                        ivisshoucang.setBackground(getResources().getDrawable(R.mipmap.collect));
                        tvisshoucang.setText("收藏商品");
                    } else {
                        ivisshoucang.setBackground(getResources().getDrawable(R.mipmap.collect_select));
                        tvisshoucang.setText("已收藏");
                    }
                    webviewxq.loadUrl(url);//加载需要显示的网页
                    break;
                case 100:
                    Toast.makeText(ShopxqActivity.this, "请检查您的网络....", Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };

    /**
     * Posts Nos=ch20 to collect the product. On State "1" it switches the icon and text to the
     * collected look, and the server Message is toasted whatever the state.
     */
    private void postsc() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("Nos", "ch20");
        params.put("ProID", proid);
        params.put("UserID", userID);
        Log.i("=添加收藏params=", "==添加收藏params==" + params);
        asyncHttpClient.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.i("=添加收藏=", "==添加收藏ss==" + s);
                JSONObject jsonObject = JSONObject.parseObject(s);
                String state = jsonObject.getString("State");
                String message = jsonObject.getString("Message").toString();
                if (state.equals("1")) {
                    ivisshoucang.setBackground(getResources().getDrawable(R.mipmap.collect_select));
                    tvisshoucang.setText("已收藏");
                }
                ToastUtils.showMessage(ShopxqActivity.this, message);
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Posts Nos=ch21 with the chosen spec's ProHelpID and the quantity as a string. The progress
     * dialog is dismissed on both success and failure, but the popup closes only on success, so
     * after a failure the user can submit again.
     */
    private void postcar(String proHelpID, String num) {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("Nos", "ch21");
        params.put("ProID", proid);
        params.put("UserID", userID);
        params.put("Num", num);
        params.put("ProHelpID", proHelpID);
        Log.i("=添加购物车params=", "==添加购物车params==" + params);
        asyncHttpClient.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                if (dialog != null) {
                    dialog.dismiss();
                }
                Log.i("=添加购物车=", "==添加购物车ss==" + s);
                JSONObject jsonObject = JSONObject.parseObject(s);
                String message = jsonObject.getString("Message").toString();
                // The Message is toasted without checking State, so any server reply, success or
                // not, closes the popup.
                ToastUtils.showMessage(ShopxqActivity.this, message);
                pop.dismiss();
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Posts Nos=ch38 to fetch specs. An empty body returns early. Data is parsed before State is
     * checked, and only State "1" replaces tyepeJsonArray. A network failure sends message 100 for
     * the network toast.
     */
    private void postGG(String ProID) {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("Nos", "ch38");
        params.put("ProID", ProID);
        Log.i("==", "==规格列表params==" + params);
        asyncHttpClient.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler() {
            @SuppressLint("LongLogTag")
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.i("=规格列表=", "==规格列表ss==" + s);
                if (StringUtils.isEmpty(s)) {
                    return;
                }
                JSONObject jsonObject = JSONObject.parseObject(s);
                String state = jsonObject.getString("State");
                JSONObject dataJson = JSONObject.parseObject(jsonObject.getString("Data").toString());
                if (state.equals("1")) {
                    tyepeJsonArray = JSONArray.parseArray(dataJson.getString("list").toString());
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
                handler.sendEmptyMessage(100);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    //    商品规格
    public void showGGpopupwindow(Context mContext) {
        // Builds a new popup on every call and shows ll_touming as an overlay behind it. The
        // dismiss listener at the end hides the overlay again.
        ll_touming.setVisibility(View.VISIBLE);
        //    1、窗口实例
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_specifications, null);
        LinearLayout rootView = (LinearLayout) contentView.findViewById(R.id.popRoot);
        fl_type = (TagFlowLayout) contentView.findViewById(R.id.fl_type);
        tv_price = (TextView) contentView.findViewById(R.id.tv_price);
        img_close_pop = (ImageView) contentView.findViewById(R.id.img_close_pop);
        // Shows the intent's price until the spec setup below replaces it with the first spec's
        // ProMoney.
        tv_price.setText(getIntent().getStringExtra("price"));
        tv_num = (TextView) contentView.findViewById(R.id.tv_num);
        // Quantity is reset from the inflated layout's text, so a number chosen in an earlier
        // popup is not carried over.
        num = Integer.parseInt(tv_num.getText().toString());
        tv_add = (TextView) contentView.findViewById(R.id.tv_add);
        tv_submit = (TextView) contentView.findViewById(R.id.tv_submit);
        tv_jian = (TextView) contentView.findViewById(R.id.tv_jian);
        // 设置按钮的点击事件
        img_close_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                pop.dismiss();
            }
        });
        // In cart mode a spec must be chosen. In buy mode the detail must have loaded and, except
        // for pid "42", a spec must be chosen. Each unmet condition shows the loading toast and
        // returns, so the user can tap again.
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (flag == 0) {
                    if (guige_sel == -1) {
                        ToastUtils.showMessage(ShopxqActivity.this, "正在加载商品规格...");
                        return;
                    }
                    dialog = new ProgressDialog(ShopxqActivity.this);
                    dialog.setMessage("添加中....");
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    postcar(tyepeJsonArray.getJSONObject(guige_sel).getString("ProHelpID"), String.valueOf(num));
                } else {
                    // The detail (ch24) may not have answered yet on a slow network.
                    if (xqresultjson == null) {
                        ToastUtils.showMessage(ShopxqActivity.this, "正在加载商品规格...");
                        return;
                    }
                    // An empty ProName in the detail closes the whole screen rather than opening
                    // an order.
                    if (StringUtils.isEmpty(xqresultjson.getString("ProName"))) {
                        finish();
                        return;
                    }
                    String proname = xqresultjson.getString("ProName");
                    String profunction = xqresultjson.getString("ProFunction");
                    String proimg = xqresultjson.getString("ProImg");
                    String price = xqresultjson.getString("OrdinaryMoney");
                    // These locals shadow the fields, so this proid is the one from the detail
                    // response, not the intent extra.
                    String proid = xqresultjson.getString("ProID");
                    // pid "42" skips the spec checks and passes OrdinaryMoney and the product id,
                    // as "OrderNum", with isddID "2" to TijiaoddActivity.
                    if (pid.equals("42")) {
                        //                跳转到订单
                        Intent intent = new Intent(ShopxqActivity.this, TijiaoddActivity.class);
                        intent.putExtra("price", price);
                        intent.putExtra("OrderNum", proid);
                        intent.putExtra("isddID", "2");
                        startActivity(intent);
                    } else {
                        // A loaded but empty spec list is treated as unbuyable: the user gets a
                        // toast and the activity closes.
                        if (tyepeJsonArray.size() <= 0) {
                            ToastUtils.showMessage(ShopxqActivity.this, "此商品数据有损，无法购买。");
                            finish();
                            return;
                        }
                        if (guige_sel == -1) {
                            ToastUtils.showMessage(ShopxqActivity.this, "正在加载商品规格...");
                            return;
                        }
//              跳转到确认订单
                        Shoplis shopli = new Shoplis();
                        shopli.setName(proname);
                        shopli.setContent(profunction);
                        shopli.setImgs(proimg);
                        shopli.setNumber(String.valueOf(num));
                        shopli.setPrice(tyepeJsonArray.getJSONObject(guige_sel).getString("ProMoney"));
                        shopli.setProID(proid);
                        shopli.setProHelpID(tyepeJsonArray.getJSONObject(guige_sel).getString("ProHelpID"));
                        shopli.setCarID("");
                        shoplis.add(shopli);
                        Intent intent = new Intent(ShopxqActivity.this, DdquerenActivity.class);

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("list", (Serializable) shoplis);
                        intent.putExtras(bundle);
                        pop.dismiss();
                        startActivity(intent);
                    }
                }
            }
        });
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // No upper bound is applied here; the minus button below is the only limit, and it
                // keeps num at 1 or more.
                num++;
                tv_num.setText(String.valueOf(num));
            }
        });
        tv_jian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (num > 1) {
                    num--;
                    tv_num.setText(String.valueOf(num));
                }
            }
        });
        // Tag position i shows spec i's ProName, so a tag's position indexes straight into
        // tyepeJsonArray.
        String[] types = new String[tyepeJsonArray.size()];
        for (int i = 0; i < tyepeJsonArray.size(); i++) {
            types[i] = tyepeJsonArray.getJSONObject(i).getString("ProName");
        }
        LayoutInflater mInflater = LayoutInflater.from(this);
        TagAdapter<String> adapter = new TagAdapter<String>(types) {
            @Override
            public View getView(FlowLayout parent, int position, String o) {
                TextView tv_type = (TextView) mInflater.inflate(R.layout.tv, fl_type, false);
                tv_type.setText(o);
                return tv_type;
            }
        };
        fl_type.setAdapter(adapter);
        // The first tag starts selected. When there is at least one spec, guige_sel becomes 0 and
        // the price shows that spec's ProMoney. For example, with specs priced "10" and "15", the
        // popup opens showing 10.
        adapter.setSelectedList(0);
        if (tyepeJsonArray.size() > 0) {
            fl_type.getChildAt(0).setClickable(true);
            guige_sel = 0;
            tv_price.setText(tyepeJsonArray.getJSONObject(0).getString("ProMoney"));
        }
        fl_type.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Tapping a tag shows that spec's price and records its position in guige_sel.
                // Only that child stays clickable; the others are set unclickable. Continuing the
                // example above, tapping the second tag sets guige_sel to 1 and shows 15.
                tv_price.setText(tyepeJsonArray.getJSONObject(position).getString("ProMoney"));
                for (int i = 0; i < parent.getChildCount(); i++) {
                    if (i == position) {
                        parent.getChildAt(i).setClickable(true);
                        guige_sel = position;
                    } else {
                        parent.getChildAt(i).setClickable(false);
                    }

                }
                return true;
            }
        });
        fl_type.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {

            }
        });

        // 创建PopupWindow实例
        pop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Being focusable and touchable outside, with a background drawable, lets an outside tap
        // or back press dismiss the popup, and each dismissal triggers the listener below.
        pop.setTouchable(true);
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new BitmapDrawable()); // 要为popWindow设置一个背景
        // 设置popWindow的显示和消失动画
        pop.setAnimationStyle(R.style.animationUp);
        // Slides in at the bottom of the window using the animationUp style.
        pop.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        pop.update();
//        回调
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, including the close icon, a cart success, a buy and an
                // outside tap, so the overlay never stays visible after the popup is gone.
                ll_touming.setVisibility(View.GONE);
            }
        });
    }

    //回调监听
    private UMShareListener umShareListener = new UMShareListener() {
        // Only result, error and cancel show a toast; onStart does nothing. An error also logs its
        // throwable's message when there is one.
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            ToastUtils.showMessage(ShopxqActivity.this, " 分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtils.showMessage(ShopxqActivity.this, " 分享失败啦");
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtils.showMessage(ShopxqActivity.this, " 分享取消");
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the share SDK needs the result forwarded to it
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
