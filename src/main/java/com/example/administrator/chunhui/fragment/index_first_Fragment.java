/*
 * Builds the shop's home tab: a 16:9 banner, an eight-entry shortcut grid, a presale list and two
 * six-slot product panels. onCreateView finds the views, queues message 18 to build the grid and
 * sends four POST requests to AppUtil.MyURL, told apart by the "Nos" and "Type" parameters. Each
 * success callback with State "1" stores the raw Data.list JSON text in a string field and sends a
 * message code; handleMessage parses that text and fills the matching widgets. Taps lead to
 * product detail, category, search, wallet or purchase screens, and purchase first checks the
 * "Islogin" preference. Pull-to-refresh reloads only the two product panels.
 */
package com.example.administrator.chunhui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.administrator.chunhui.R;
import com.example.administrator.chunhui.activity.ChunHuiJDActivity;
import com.example.administrator.chunhui.activity.DdquerenActivity;
import com.example.administrator.chunhui.activity.MainActivity;
import com.example.administrator.chunhui.activity.ShopTypeActivity;
import com.example.administrator.chunhui.activity.ShopxqActivity;
import com.example.administrator.chunhui.activity.SysearchActivity;
import com.example.administrator.chunhui.activity.TijiaoddActivity;
import com.example.administrator.chunhui.activity.login.LoginActivity;
import com.example.administrator.chunhui.activity.mine.Mine_newsActivity;
import com.example.administrator.chunhui.activity.mine.minewallet.ZijinActivity;
import com.example.administrator.chunhui.adapters.ShouyeMenuAdapter;
import com.example.administrator.chunhui.adapters.ShouyeysAdapter;
import com.example.administrator.chunhui.beans.MainClassificationBean;
import com.example.administrator.chunhui.beans.Shoplis;
import com.example.administrator.chunhui.beans.ShopsylistBean;
import com.example.administrator.chunhui.beans.ShouyetuisonBean;
import com.example.administrator.chunhui.beans.ShouyeysBean;
import com.example.administrator.chunhui.myutil.AppUtil;
import com.example.administrator.chunhui.myutil.ImageUtils;
import com.example.administrator.chunhui.myutil.Loginpopup;
import com.example.administrator.chunhui.myutil.StringUtils;
import com.example.administrator.chunhui.myutil.ToastUtils;
import com.example.administrator.chunhui.myutil.edittextview.IconCenterEditText;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.stx.xhb.xbanner.XBanner;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.CSCustomServiceInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.dkzwm.widget.srl.RefreshingListenerAdapter;
import me.dkzwm.widget.srl.SmoothRefreshLayout;
import me.dkzwm.widget.srl.extra.header.ClassicHeader;

/**
 * Serves as its own click listener for the message icon and the search field, and as the XBanner
 * adapter whose loadBanner draws each banner page.
 */
public class index_first_Fragment extends Fragment implements View.OnClickListener, XBanner.XBannerAdapter {

    private ListView lv_list;
    private ListView listys;
    /**
     * Twelve product slots: ll_djrmshop1 to 6 belong to the panel filled by message 17, and
     * ll_jpyxshop1 to 6 to the panel filled by message 16. Slot n shows item n-1 of its list.
     */
    LinearLayout ll_djrmshop1, ll_djrmshop2, ll_djrmshop3, ll_djrmshop4, ll_djrmshop5, ll_djrmshop6, ll_jpyxshop1, ll_jpyxshop2, ll_jpyxshop3, ll_jpyxshop4, ll_jpyxshop5, ll_jpyxshop6;
    /**
     * ivimagetq is the icon that opens the messages screen. ivimag1 to 6 are the pictures of the
     * message-17 slots, and the "_two" variants are the pictures of the message-16 slots.
     */
    ImageView ivimagetq, ivimag1, ivimag2, ivimag3, ivimag4, ivimag5, ivimag6, ivimag1_two, ivimag2_two, ivimag3_two, ivimag4_two, ivimag5_two, ivimag6_two;
    /**
     * Each slot has three labels: name (title), summary (content) and ordinary price (price). The
     * "_two" set belongs to the second panel, in the same slot order.
     */
    TextView tvtitle1, tvcontent1, tvprice1, tvtitle2, tvcontent2, tvprice2, tvtitle3, tvcontent3, tvprice3, tvtitle4, tvcontent4, tvprice4, tvtitle5, tvcontent5, tvprice5, tvtitle6, tvcontent6, tvprice6,
            tvtitle1_two, tvcontent1_two, tvprice1_two, tvtitle2_two, tvcontent2_two, tvprice2_two, tvtitle3_two, tvcontent3_two, tvprice3_two, tvtitle4_two, tvcontent4_two, tvprice4_two, tvtitle5_two, tvcontent5_two, tvprice5_two, tvtitle6_two, tvcontent6_two, tvprice6_two;

    private View view;
    private TextView tvaddarr;
    private IconCenterEditText icet_searchshop;
    /**
     * Rebuilt on every message 300. setData receives this same list and loadBanner indexes it by
     * page position, so the page count and the URL count always match.
     */
    private List<String> imgesUrl;//存放图片url
    private XBanner mBannerNet;
    private SmoothRefreshLayout refreshLayout;
    private TextView tv_pull;


    /**
     * A detached View whose id is set to a tab button's id. Passing it to MainActivity.onClick
     * makes the activity act as if that tab button had been tapped.
     */
    private View onclickView;
    private ShouyeMenuAdapter adapteranniu;
    private View footerview;


    /**
     * Opens the detail screen for row i of the presale list that message 182 loaded. i must be a
     * valid index into shouyeysBeanList. Unlike intentxq, it sends the fixed pid "-1" instead of a
     * category id.
     */
    public void intentysxq(int i) {
        String proID = shouyeysBeanList.get(i).getProID();
        String proName = shouyeysBeanList.get(i).getProName();
        Intent intent = new Intent(getActivity(), ShopxqActivity.class);
        intent.putExtra("proid", proID);
        intent.putExtra("protype", proName);
        intent.putExtra("pid", "-1");
        startActivity(intent);
    }

    /**
     * Opens the detail screen for product child inside group group of shopsylistBeanList. The
     * group's ProTypeID goes out as "pid", and the product's id and name go out as "proid" and
     * "protype".
     */
    public void intentxq(int group, int child) {
        String proTypeID = shopsylistBeanList.get(group).getProTypeID();
        String proID = shopsylistBeanList.get(group).getProlist().get(child).getProID();
        String proName = shopsylistBeanList.get(group).getProlist().get(child).getProName();

        Intent intent = new Intent(getActivity(), ShopxqActivity.class);
        intent.putExtra("proid", proID);
        intent.putExtra("protype", proName);
        intent.putExtra("pid", proTypeID);
        startActivity(intent);
    }

    /**
     * Direct purchase of one product from shopsylistBeanList. If the user is not logged in, it
     * shows the login popup and stops. Otherwise it goes either to the order-submission screen or
     * to order confirmation, depending on the group's type id.
     */
    public void intentgoumai(int group, int child) {
        //判断用户是否登录
        if (!sp.getBoolean("Islogin", false)) {
            // Logged-out users get a popup rather than a new activity. The early return means
            // nothing below runs, and shoplis is left untouched.
            Loginpopup.showpopupwindowlog(getActivity());
            return;
        } else {
            String proTypeID = shopsylistBeanList.get(group).getProTypeID();
            // shoplis is a reused field. Clearing it means order confirmation receives only this
            // product, not items left over from an earlier purchase. The clear also runs on the
            // type "42" path, which never refills the list.
            if (shoplis != null) {
                shoplis.clear();
            }
            String proName = shopsylistBeanList.get(group).getProlist().get(child).getProName();
            String proFunction = shopsylistBeanList.get(group).getProlist().get(child).getProFunction();
            String proImg = shopsylistBeanList.get(group).getProlist().get(child).getProImg();
            String ordinaryMoney = shopsylistBeanList.get(group).getProlist().get(child).getOrdinaryMoney();
            String proID = shopsylistBeanList.get(group).getProlist().get(child).getProID();


            // Products whose group type id is "42" skip the cart step. The product id goes out as
            // "OrderNum", along with the price and a fixed isddID of "2". Every other type builds
            // a one-item list for DdquerenActivity.
            if (proTypeID.equals("42")) {
                Intent intent = new Intent(getActivity(), TijiaoddActivity.class);
                intent.putExtra("price", ordinaryMoney);
                intent.putExtra("OrderNum", proID);
                intent.putExtra("isddID", "2");
                startActivity(intent);
            } else {
                //直接购买，进入订单确认
                Shoplis shoplis1 = new Shoplis();
                shoplis1.setName(proName);
                shoplis1.setContent(proFunction);
                shoplis1.setImgs(proImg);
                // A direct purchase always has quantity "1" and an empty cart id, because the item
                // does not come from a cart row.
                shoplis1.setNumber("1");
                shoplis1.setPrice(ordinaryMoney);
                shoplis1.setProID(proID);
                shoplis1.setCarID("");
                shoplis.add(shoplis1);

                Intent intent = new Intent(getActivity(), DdquerenActivity.class);
                Bundle bundle = new Bundle();
                // shoplis is an ArrayList, which is Serializable, so the cast lets the Bundle
                // carry the whole list under the key "list".
                bundle.putSerializable("list", (Serializable) shoplis);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife binding runs before initView so that any views it binds are available to the
        // manual lookups and listener setup that follow.
        view = inflater.inflate(R.layout.fragment_first_first, container, false);
        ButterKnife.bind(this, view);
        initView(view);
        splogin = getActivity().getSharedPreferences("loginresult", 100);
        // The "Islogin" boolean in this file decides whether purchase, wallet and grid actions
        // proceed or send the user to log in.
        sp = getActivity().getSharedPreferences("Islogin", Context.MODE_PRIVATE);
        // initViewhand assigns mBannerNet and recyclerView_menu. It must run before the banner is
        // resized on the next lines and before message 18 sets the grid adapter, or those calls
        // would hit null fields.
        initViewhand();
        postbanner();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Height is width × 9 / 16 in integer pixels. For example, a 1080-pixel-wide screen gives
        // 9720 / 16 = 607 after truncation.
        mBannerNet.setLayoutParams(new LinearLayout.LayoutParams(outMetrics.widthPixels, outMetrics.widthPixels * 9 / 16));//轮播图比例16:9

        // Queued, not run inline: the grid adapter is set when the looper next handles message 18,
        // which is after onCreateView returns.
        handler.sendEmptyMessage(18);
        // The three product requests run at the same time. Each writes its own string field and
        // sends its own message code (182, 17 and 16), so the order in which they arrive does not
        // matter.
        postmiaosha();
        postdjrm();
        postjpyx();


        refreshLayout = (SmoothRefreshLayout) view.findViewById(R.id.smoothRefreshLayout);
        // 创建头部
        refreshLayout.setHeaderView(new ClassicHeader<>(getActivity()));
        refreshLayout.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshBegin(boolean isRefresh) {
                // Waits 1500 ms, then closes the refresh header and fetches the two product panels
                // again. The header closes before the new data arrives. The banner and the presale
                // list are not reloaded.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.refreshComplete();
                        postdjrm();
                        postjpyx();
                    }
                }, 1500);
            }
        });

        return view;
    }

    private void initView(View view) {

        tvaddarr = (TextView) view.findViewById(R.id.tvaddarr);

        lv_list = (ListView) view.findViewById(R.id.lv_list);

        icet_searchshop = (IconCenterEditText) view.findViewById(R.id.icet_searchshop);


        // Only the message icon, the location label and the search field get this fragment as
        // their click listener. onClick acts on the icon and the search field and ignores the
        // label's id.
        ivimagetq.setOnClickListener(this);
        tvaddarr.setOnClickListener(this);
        icet_searchshop.setOnClickListener(this);
        // Not focusable, so a tap does not open the keyboard. It is delivered to onClick instead,
        // which opens the search screen.
        icet_searchshop.setFocusable(false);
        // The location label always shows this fixed text. Nothing in this class changes it.
        tvaddarr.setText("上海");
    }

    private void initViewhand() {
        mBannerNet = (XBanner) view.findViewById(R.id.banner);
        recyclerView_menu = (SwipeMenuRecyclerView) view.findViewById(R.id.recyclerView_menu);
        // Four columns. The eight entries built by message 18 therefore form two rows: positions
        // 0–3 on the first row and 4–7 on the second.
        recyclerView_menu.setLayoutManager(new GridLayoutManager(getActivity(), 4));// 布局管理器。
        recyclerView_menu.addItemDecoration(new DefaultItemDecoration(getResources().getColor(R.color.white)));// 添加分割线。


        listys = (ListView) view.findViewById(R.id.listys);


        recyclerView_menu.setSwipeItemClickListener(new SwipeItemClickListener() {
            @Override
            public void onItemClick(View itemView, final int position) {
                // Positions 0–2 carry category ids ("114", "113", "112") and open the category
                // screen with that id. Positions 3–7 carry "" and fall through to the switch, so
                // the switch never sees 0–2.
                if (!StringUtils.isEmpty(shouyegridAdapterList.get(position).getProId())) {
                    Intent intent = new Intent(getActivity(), ShopTypeActivity.class);
                    intent.putExtra("proID", shouyegridAdapterList.get(position).getProId());
                    startActivity(intent);
                } else {
                    switch (position) {
                        // Position 3 switches MainActivity to its fifth tab. The cast assumes this
                        // fragment is hosted by MainActivity.
                        case 3:
                            onclickView = new View(getContext());
                            onclickView.setId(R.id.ll_fiveTabbtn);
                            ((MainActivity) getActivity()).onClick(onclickView);


                            break;
                        case 4:
                            // The wallet screen opens only when logged in. Otherwise this goes
                            // straight to LoginActivity, not to the popup used for purchases.
                            if (sp.getBoolean("Islogin", false)) {
                                startActivity(new Intent(getActivity(), ZijinActivity.class));
                            } else {
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                            }
                            break;
                        case 5:

                            // Position 5 switches MainActivity to its fourth tab, using the same
                            // synthetic-view approach as position 3.
                            onclickView = new View(getContext());
                            onclickView.setId(R.id.ll_fourthTabbtn);
                            ((MainActivity) getActivity()).onClick(onclickView);

                            break;
                        case 6:
                            Intent intent = new Intent(getActivity(), ChunHuiJDActivity.class);
                            startActivity(intent);
                            break;
                        case 7:
                            //在线客服
                            if (StringUtils.isEmpty(AppUtil.rong_yun_UserId)) {
                                ToastUtils.showMessage(getActivity(), "请先登录");
                            } else {
                                // Builds customer-service info carrying the current Rong IM user
                                // id. The chat opens with a fixed service id and the title shown
                                // as its third argument.
                                CSCustomServiceInfo nativeCustomService = new CSCustomServiceInfo.Builder().userId(AppUtil.rong_yun_UserId).build();
                                RongIM.getInstance().startCustomerServiceChat(getActivity(), "YOUR_KEFU_ID", "在线客服", nativeCustomService);
                            }
                            break;
                    }
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivimagetq:
                //跳转到系统消息
                Intent intent = new Intent(getActivity(), Mine_newsActivity.class);
                startActivity(intent);
                break;
            case R.id.icet_searchshop:
                //跳转商品搜索页面
                Intent intent1 = new Intent(getActivity(), SysearchActivity.class);
                startActivity(intent1);
                break;
        }

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    //banner广告页
    private void postbanner() {
        // Sends Nos "ch16". Only a State "1" reply updates the banner. A failure sends no message,
        // so unlike the product requests it shows no network toast and the banner stays as it was.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("Nos", "ch16");
        client.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.i("=获取banner=", "获取banner==" + s);
                JSONObject jsonObject = JSONObject.parseObject(s);
                String State = jsonObject.getString("State");

                if (State.equals("1")) {
                    // Data is read as a string and parsed again into an object. Its "list" member
                    // is kept as raw JSON array text in imgresult for message 300 to parse.
                    JSONObject dataobject = JSONObject.parseObject(jsonObject.getString("Data").toString());
                    imgresult = dataobject.getString("list").toString();
                    handler.sendEmptyMessage(300);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
            }
        });
    }

    //请求商品当季热卖
    private void postdjrm() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Type "3" selects the list shown in the ll_djrmshop slots. Its success code is 17, and a
        // failure sends 100, the network toast.
        params.put("Nos", "ch18");
        params.put("Type", "3");
        client.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.i("=商品当季热卖列表=", "==商品当季热卖列表ss==" + s);
                JSONObject jsonObject = JSONObject.parseObject(s);
                String State = jsonObject.getString("State");
                if (State.equals("1")) {
                    JSONObject dataobject = JSONObject.parseObject(jsonObject.getString("Data").toString());
                    shoplist = dataobject.getString("list").toString();
                    handler.sendEmptyMessage(17);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
                // Each of the three product requests sends 100 on failure, so a network outage can
                // show up to three toasts in a row.
                handler.sendEmptyMessage(100);
            }
        });
    }

    //请求商品精品原箱
    private void postjpyx() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Type "2" selects the list shown in the ll_jpyxshop slots. Its success code is 16.
        params.put("Nos", "ch18");
        params.put("Type", "2");
        client.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.i("=精品原箱热卖=", "==精品原箱热卖==" + s);
                JSONObject jsonObject = JSONObject.parseObject(s);
                String State = jsonObject.getString("State");
                if (State.equals("1")) {
                    JSONObject dataobject = JSONObject.parseObject(jsonObject.getString("Data").toString());
                    jpyxlist = dataobject.getString("list").toString();
                    handler.sendEmptyMessage(16);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
                handler.sendEmptyMessage(100);
            }
        });
    }

    //请求商品预售列表
    private void postmiaosha() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Type "1" selects the presale list shown in listys. Its success code is 182.
        params.put("Nos", "ch18");
        params.put("Type", "1");
        client.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.i("=预售=", "==预售ss==" + s);
                JSONObject jsonObject = JSONObject.parseObject(s);
                String State = jsonObject.getString("State");
                if (State.equals("1")) {
                    JSONObject dataobject = JSONObject.parseObject(jsonObject.getString("Data").toString());
                    ysresult = dataobject.getString("list").toString();
                    handler.sendEmptyMessage(182);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
                handler.sendEmptyMessage(100);
            }
        });
    }

    /**
     * Single dispatch point for all UI updates. The network callbacks only store text and send a
     * code, and each case here parses the matching string field and updates its widgets.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The order of the eight entries fixes the positions the grid click listener
                // relies on: the first three carry category ids, and the switch cases 3–7 mean the
                // last five. Reordering entries means updating that switch.
                case 18://商品分类展示
                    shouyegridAdapterList = new ArrayList<MainClassificationBean>();
                    MainClassificationBean ob1 = new MainClassificationBean("家绿生态", R.mipmap.home_xg, "114");
                    shouyegridAdapterList.add(ob1);
                    MainClassificationBean ob2 = new MainClassificationBean("家绿农礼", R.mipmap.home_gg, "113");
                    shouyegridAdapterList.add(ob2);
                    MainClassificationBean ob3 = new MainClassificationBean("家绿果品", R.mipmap.home_lh, "112");
                    shouyegridAdapterList.add(ob3);
                    MainClassificationBean ob4 = new MainClassificationBean("会员中心", R.mipmap.home_hyzx, "");
                    shouyegridAdapterList.add(ob4);
                    MainClassificationBean ob5 = new MainClassificationBean("分销返现", R.mipmap.home_fx, "");
                    shouyegridAdapterList.add(ob5);
                    MainClassificationBean ob6 = new MainClassificationBean("积分商城", R.mipmap.home_sc, "");
                    shouyegridAdapterList.add(ob6);
                    MainClassificationBean ob7 = new MainClassificationBean("家绿基地", R.mipmap.home_jd, "");
                    shouyegridAdapterList.add(ob7);
                    MainClassificationBean ob8 = new MainClassificationBean("咨询客服", R.mipmap.home_kf, "");
                    shouyegridAdapterList.add(ob8);
                    adapteranniu = new ShouyeMenuAdapter(getActivity(), shouyegridAdapterList);
                    recyclerView_menu.setAdapter(adapteranniu);
                    break;
                case 100:
                    Toast.makeText(getActivity(), "请检查您的网络....", Toast.LENGTH_SHORT).show();
                    break;
                // Each element's string form is added as a banner image URL. initNetBanner then
                // hands the list to XBanner.
                case 300://banner图片列表
                    imgesUrl = new ArrayList<>();
                    JSONArray resultats = JSONArray.parseArray(imgresult);
                    for (int i = 0; i < resultats.size(); i++) {
                        imgesUrl.add(resultats.get(i).toString());
                    }
                    //加载网络图片
                    initNetBanner();
                    break;
                case 17://商品当季热卖

                    list_DJRM = new ArrayList<>();
                    // Each element becomes a ShouyeysBean. The slots read its ProID, ProName, PID,
                    // ProImg, ProSummary and OrdinaryMoney.
                    list_DJRM = JSONArray.parseArray(shoplist, ShouyeysBean.class);


                    // Six fixed slots are filled from the first six items; any further items are
                    // ignored. The size checks nest, so a slot is filled only when the list has at
                    // least that many items. For example, four items fill slots 1 to 4. Every slot
                    // is hidden first, so slots a shorter list no longer fills are not left showing.
                    for (View slot : new View[]{ll_djrmshop1, ll_djrmshop2, ll_djrmshop3, ll_djrmshop4, ll_djrmshop5, ll_djrmshop6}) {
                        slot.setVisibility(View.INVISIBLE);
                    }
                    if (list_DJRM.size() > 0) {
                        ll_djrmshop1.setVisibility(View.VISIBLE);
                        // The listener reads list_DJRM when clicked, not when bound. After a
                        // refresh replaces the list, a tap on slot 1 opens the newest first item.
                        ll_djrmshop1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), ShopxqActivity.class);
                                intent.putExtra("proid", list_DJRM.get(0).getProID());
                                intent.putExtra("protype", list_DJRM.get(0).getProName());
                                intent.putExtra("pid", list_DJRM.get(0).getPID());
                                getActivity().startActivity(intent);
                            }
                        });
                        ImageUtils.Imageloader(getContext(), ivimag1, list_DJRM.get(0).getProImg());
                        tvtitle1.setText(list_DJRM.get(0).getProName());
                        tvcontent1.setText(list_DJRM.get(0).getProSummary());
                        tvprice1.setText(list_DJRM.get(0).getOrdinaryMoney());


                        if (list_DJRM.size() > 1) {
                            ll_djrmshop2.setVisibility(View.VISIBLE);
                            ll_djrmshop2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(), ShopxqActivity.class);
                                    intent.putExtra("proid", list_DJRM.get(1).getProID());
                                    intent.putExtra("protype", list_DJRM.get(1).getProName());
                                    intent.putExtra("pid", list_DJRM.get(1).getPID());
                                    getActivity().startActivity(intent);
                                }
                            });
                            ImageUtils.Imageloader(getContext(), ivimag2, list_DJRM.get(1).getProImg());
                            tvtitle2.setText(list_DJRM.get(1).getProName());
                            tvcontent2.setText(list_DJRM.get(1).getProSummary());
                            tvprice2.setText(list_DJRM.get(1).getOrdinaryMoney());

                            if (list_DJRM.size() > 2) {
                                ll_djrmshop3.setVisibility(View.VISIBLE);
                                ll_djrmshop3.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getActivity(), ShopxqActivity.class);
                                        intent.putExtra("proid", list_DJRM.get(2).getProID());
                                        intent.putExtra("protype", list_DJRM.get(2).getProName());
                                        intent.putExtra("pid", list_DJRM.get(2).getPID());
                                        getActivity().startActivity(intent);
                                    }
                                });
                                ImageUtils.Imageloader(getContext(), ivimag3, list_DJRM.get(2).getProImg());
                                tvtitle3.setText(list_DJRM.get(2).getProName());
                                tvcontent3.setText(list_DJRM.get(2).getProSummary());
                                tvprice3.setText(list_DJRM.get(2).getOrdinaryMoney());

                            }
                            if (list_DJRM.size() > 3) {
                                ll_djrmshop4.setVisibility(View.VISIBLE);
                                ll_djrmshop4.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getActivity(), ShopxqActivity.class);
                                        intent.putExtra("proid", list_DJRM.get(3).getProID());
                                        intent.putExtra("protype", list_DJRM.get(3).getProName());
                                        intent.putExtra("pid", list_DJRM.get(3).getPID());
                                        getActivity().startActivity(intent);
                                    }
                                });
                                ImageUtils.Imageloader(getContext(), ivimag4, list_DJRM.get(3).getProImg());
                                tvtitle4.setText(list_DJRM.get(3).getProName());
                                tvcontent4.setText(list_DJRM.get(3).getProSummary());
                                tvprice4.setText(list_DJRM.get(3).getOrdinaryMoney());


                                if (list_DJRM.size() > 4) {
                                    ll_djrmshop5.setVisibility(View.VISIBLE);
                                    ll_djrmshop5.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(getActivity(), ShopxqActivity.class);
                                            intent.putExtra("proid", list_DJRM.get(4).getProID());
                                            intent.putExtra("protype", list_DJRM.get(4).getProName());
                                            intent.putExtra("pid", list_DJRM.get(4).getPID());
                                            getActivity().startActivity(intent);
                                        }
                                    });
                                    ImageUtils.Imageloader(getContext(), ivimag5, list_DJRM.get(4).getProImg());
                                    tvtitle5.setText(list_DJRM.get(4).getProName());
                                    tvcontent5.setText(list_DJRM.get(4).getProSummary());
                                    tvprice5.setText(list_DJRM.get(4).getOrdinaryMoney());


                                    if (list_DJRM.size() > 5) {
                                        ll_djrmshop6.setVisibility(View.VISIBLE);
                                        ll_djrmshop6.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(getActivity(), ShopxqActivity.class);
                                                intent.putExtra("proid", list_DJRM.get(5).getProID());
                                                intent.putExtra("protype", list_DJRM.get(5).getProName());
                                                intent.putExtra("pid", list_DJRM.get(5).getPID());
                                                getActivity().startActivity(intent);
                                            }
                                        });
                                        ImageUtils.Imageloader(getContext(), ivimag6, list_DJRM.get(5).getProImg());
                                        tvtitle6.setText(list_DJRM.get(5).getProName());
                                        tvcontent6.setText(list_DJRM.get(5).getProSummary());
                                        tvprice6.setText(list_DJRM.get(5).getOrdinaryMoney());

                                    }
                                }
                            }
                        }
                    }
                    break;
                // Fills ll_jpyxshop1 to 6 and the "_two" views with the same slot rule as message
                // 17.
                case 16://商品精品原箱
                    list_JPYX = new ArrayList<>();
                    list_JPYX = JSONArray.parseArray(jpyxlist, ShouyeysBean.class);
                    // Hiding all six slots first matters on pull-to-refresh. A shorter new list
                    // would otherwise leave the extra slots showing old products.
                    for (View slot : new View[]{ll_jpyxshop1, ll_jpyxshop2, ll_jpyxshop3, ll_jpyxshop4, ll_jpyxshop5, ll_jpyxshop6}) {
                        slot.setVisibility(View.INVISIBLE);
                    }
                    if (list_JPYX.size() > 0) {
                        ll_jpyxshop1.setVisibility(View.VISIBLE);
                        // As in message 17, each slot listener reads list_JPYX at click time, so
                        // it always points at the item now in that slot.
                        ll_jpyxshop1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), ShopxqActivity.class);
                                intent.putExtra("proid", list_JPYX.get(0).getProID());
                                intent.putExtra("protype", list_JPYX.get(0).getProName());
                                intent.putExtra("pid", list_JPYX.get(0).getPID());
                                getActivity().startActivity(intent);
                            }
                        });
                        ImageUtils.Imageloader(getContext(), ivimag1_two, list_JPYX.get(0).getProImg());
                        tvtitle1_two.setText(list_JPYX.get(0).getProName());
                        tvcontent1_two.setText(list_JPYX.get(0).getProSummary());
                        tvprice1_two.setText(list_JPYX.get(0).getOrdinaryMoney());
                        if (list_JPYX.size() > 1) {
                            ll_jpyxshop2.setVisibility(View.VISIBLE);
                            ll_jpyxshop2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(), ShopxqActivity.class);
                                    intent.putExtra("proid", list_JPYX.get(1).getProID());
                                    intent.putExtra("protype", list_JPYX.get(1).getProName());
                                    intent.putExtra("pid", list_JPYX.get(1).getPID());
                                    getActivity().startActivity(intent);
                                }
                            });
                            ImageUtils.Imageloader(getContext(), ivimag2_two, list_JPYX.get(1).getProImg());
                            tvtitle2_two.setText(list_JPYX.get(1).getProName());
                            tvcontent2_two.setText(list_JPYX.get(1).getProSummary());
                            tvprice2_two.setText(list_JPYX.get(1).getOrdinaryMoney());

                            if (list_JPYX.size() > 2) {
                                ll_jpyxshop3.setVisibility(View.VISIBLE);
                                ll_jpyxshop3.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getActivity(), ShopxqActivity.class);
                                        intent.putExtra("proid", list_JPYX.get(2).getProID());
                                        intent.putExtra("protype", list_JPYX.get(2).getProName());
                                        intent.putExtra("pid", list_JPYX.get(2).getPID());
                                        getActivity().startActivity(intent);
                                    }
                                });
                                ImageUtils.Imageloader(getContext(), ivimag3_two, list_JPYX.get(2).getProImg());
                                tvtitle3_two.setText(list_JPYX.get(2).getProName());
                                tvcontent3_two.setText(list_JPYX.get(2).getProSummary());
                                tvprice3_two.setText(list_JPYX.get(2).getOrdinaryMoney());

                            }

                            if (list_JPYX.size() > 3) {
                                ll_jpyxshop4.setVisibility(View.VISIBLE);
                                ll_jpyxshop4.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getActivity(), ShopxqActivity.class);
                                        intent.putExtra("proid", list_JPYX.get(3).getProID());
                                        intent.putExtra("protype", list_JPYX.get(3).getProName());
                                        intent.putExtra("pid", list_JPYX.get(3).getPID());
                                        getActivity().startActivity(intent);
                                    }
                                });
                                ImageUtils.Imageloader(getContext(), ivimag4_two, list_JPYX.get(3).getProImg());
                                tvtitle4_two.setText(list_JPYX.get(3).getProName());
                                tvcontent4_two.setText(list_JPYX.get(3).getProSummary());
                                tvprice4_two.setText(list_JPYX.get(3).getOrdinaryMoney());
                                if (list_JPYX.size() > 4) {
                                    ll_jpyxshop5.setVisibility(View.VISIBLE);
                                    ll_jpyxshop5.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(getActivity(), ShopxqActivity.class);
                                            intent.putExtra("proid", list_JPYX.get(4).getProID());
                                            intent.putExtra("protype", list_JPYX.get(4).getProName());
                                            intent.putExtra("pid", list_JPYX.get(4).getPID());
                                            getActivity().startActivity(intent);
                                        }
                                    });
                                    ImageUtils.Imageloader(getContext(), ivimag5_two, list_JPYX.get(4).getProImg());
                                    tvtitle5_two.setText(list_JPYX.get(4).getProName());
                                    tvcontent5_two.setText(list_JPYX.get(4).getProSummary());
                                    tvprice5_two.setText(list_JPYX.get(4).getOrdinaryMoney());

                                    if (list_JPYX.size() > 5) {
                                        ll_jpyxshop6.setVisibility(View.VISIBLE);
                                        ll_jpyxshop6.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(getActivity(), ShopxqActivity.class);
                                                intent.putExtra("proid", list_JPYX.get(5).getProID());
                                                intent.putExtra("protype", list_JPYX.get(5).getProName());
                                                intent.putExtra("pid", list_JPYX.get(5).getPID());
                                                getActivity().startActivity(intent);
                                            }
                                        });
                                        ImageUtils.Imageloader(getContext(), ivimag6_two, list_JPYX.get(5).getProImg());
                                        tvtitle6_two.setText(list_JPYX.get(5).getProName());
                                        tvcontent6_two.setText(list_JPYX.get(5).getProSummary());
                                        tvprice6_two.setText(list_JPYX.get(5).getOrdinaryMoney());
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 182://商品条目
                    // A new adapter is built each time over the freshly parsed list. intentysxq
                    // reads the same shouyeysBeanList by index, so row positions and list indexes
                    // stay aligned.
                    shouyeysBeanList = new ArrayList<>();

                    shouyeysBeanList = JSONArray.parseArray(ysresult, ShouyeysBean.class);

                    shouyeysAdapter = new ShouyeysAdapter(getActivity(), shouyeysBeanList);
                    listys.setAdapter(shouyeysAdapter);
                    // listys lies in a ScrollView, so it is made tall enough for all its rows.
                    DdquerenActivity.fixListViewHeight(listys);

                    break;
            }
        }
    };

    //加载网络图片
    private void initNetBanner() {
        // setData always receives the current imgesUrl, which is the list loadBanner later reads
        // by position.
        mBannerNet.setData(imgesUrl, null);//第一个参数为需要展示的图片集合，第二个为标题的集合，若不需要，传null
        // The item click listener has an empty body, so tapping a banner page does nothing.
        mBannerNet.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, int position) {
            }
        });
        // Registering this fragment as the adapter makes XBanner call loadBanner for each page it
        // needs to draw.
        mBannerNet.setmAdapter(this);
    }

    @Override
    public void loadBanner(XBanner banner, Object model, View view, int position) {
        // Loads the URL at this page's position into the page view with Glide, showing the noimage
        // placeholder until the image arrives. The view is cast to ImageView.
        Glide.with(getActivity()).load(imgesUrl.get(position)).apply(new RequestOptions().placeholder(R.mipmap.noimage)).into((ImageView) view);
    }

    /**
     * The presale rows from message 182. intentysxq looks up the tapped row in this list.
     */
    private List<ShouyeysBean> shouyeysBeanList;
    /**
     * Current lists behind the two six-slot panels. Messages 16 and 17 replace them, and the slot
     * click listeners read them at tap time.
     */
    private List<ShouyeysBean> list_JPYX;
    private List<ShouyeysBean> list_DJRM;
    private ShouyeysAdapter shouyeysAdapter;
    private List<ShouyetuisonBean> shouyetuisonBeanList;
    private List<ShopsylistBean> shopsylistBeanList;
    /**
     * Reused buffer for a direct purchase. intentgoumai clears it and adds a single item before
     * passing it to order confirmation.
     */
    private List<Shoplis> shoplis = new ArrayList<>();

    //banner广告页展示
    private String imgresult = "";

    private PopupWindow pop;
    private String shoptype = "";
    private String ysresult = "";
    private String tuisonresult = "";
    private SharedPreferences splogin;
    /**
     * Read for the "Islogin" flag in the purchase path and in the grid's wallet entry.
     */
    private SharedPreferences sp;
    /**
     * The shortcut grid. initViewhand assigns it and message 18 gives it its adapter.
     */
    private SwipeMenuRecyclerView recyclerView_menu;
    /**
     * The eight grid entries built by message 18. The grid click listener reads each entry's
     * category id by position.
     */
    private List<MainClassificationBean> shouyegridAdapterList;


    private String shoplist = "";
    private String jpyxlist = "";

    private TextView tvlongin, tvnolongin;

}
