/*
 * Shows the signed-in user's orders as a paged, pull-to-refresh list that can be filtered by order
 * state and searched by order number, and lets each row pay, cancel, confirm receipt or request a
 * return. Every list load goes through postddlist, which posts the shared fields userID,
 * statetype, orderNum and page. Its callbacks report results to the handler by message code, and
 * the handler replaces the rows for page 1 or appends them for later pages. Each action that
 * changes the filter or search sets page back to 1 before loading, so the handler rebuilds the
 * list instead of appending. Row actions post a state change or a return request, and the handler
 * then updates the row at positions.
 */
package com.example.administrator.chunhui.activity.mine;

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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.administrator.chunhui.R;
import com.example.administrator.chunhui.activity.DdxqActivity;
import com.example.administrator.chunhui.activity.TijiaoddActivity;
import com.example.administrator.chunhui.adapters.DdsetatAdapter;
import com.example.administrator.chunhui.adapters.MineddAdapter;
import com.example.administrator.chunhui.adapters.MineddlistAdapter;
import com.example.administrator.chunhui.beans.MineddBean;
import com.example.administrator.chunhui.myutil.AppActivityManag;
import com.example.administrator.chunhui.myutil.AppUtil;
import com.example.administrator.chunhui.myutil.ToastUtils;
import com.example.administrator.chunhui.myutil.refreshable.NoheadRefreshableView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class Mine_ddActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivddback,ivsearch;
    private TextView tvddtitle, tvdindan, tvzhuantai;
    private EditText edshopname;
    private LinearLayout llsearch;

    private ListView listdd, listzhuaitai;
    private MineddAdapter mineddAdapter;
    private DdsetatAdapter ddsetatAdapter;

    /**
     * Page number sent with the next load, starting at 1. Page 1 means the handler replaces the
     * rows and any higher page means it appends them. A load adds one; refresh, filter, search and
     * resume set it back to 1.
     */
    private int page = 1;
    private int positions = 0;
    /**
     * Rows on screen. It stays null until the first non-empty page-1 load, and from then on the
     * adapter built in message 200 shows this same list.
     */
    private List<MineddBean> mineddBeanList;
    /**
     * ddresult holds the raw JSON array text of the last non-empty page: onSuccess writes it and
     * message 200 parses it. statetype and orderNum are the filter and search sent with every
     * load, and "" means no filter.
     */
    private String ddresult = "", userID = "", statetype = "", orderNum = "";
    /**
     * Created and shown in onCreate before the first load. The request failure callbacks and the
     * list success callback dismiss it, each checking for null first.
     */
    public ProgressDialog dialog;
    private SharedPreferences sp, sploginresult;
    private NoheadRefreshableView lv_pullfresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_dd);

        // The contains check keeps this activity from being added to the shared activity list
        // twice.
        if (!AppActivityManag.activityList.contains(this)) {
            AppActivityManag.addActivity(this);
        }

        initView();

        sp = getSharedPreferences("Islogin", Context.MODE_PRIVATE);
        sploginresult = getSharedPreferences("loginresult", Context.MODE_PRIVATE);
        // userID comes from the "mark" field of the stored login JSON only when the Islogin flag
        // is true. Otherwise it stays "" and is still sent with each load.
        if (sp.getBoolean("Islogin", false)) {
            /*获得登录信息*/
            JSONObject logs = JSONObject.parseObject(sploginresult.getString("login", "{a,a}"));
            userID = logs.getString("mark");
        }

        // The caller passes the state filter. "" opens all orders with the search bar shown. "0"
        // to "3" open one state with the search bar hidden. These four codes match the row
        // positions in the state popup.
        statetype = getIntent().getStringExtra("statetype");
        if (statetype.equals("")) {
            llsearch.setVisibility(View.VISIBLE);
        } else {
            llsearch.setVisibility(View.GONE);
        }

        // Only codes "0" to "3" set a title; any other value keeps the title from the layout.
        switch (statetype) {
            case "0":
                tvddtitle.setText("代付款");
                break;
            case "1":
                tvddtitle.setText("待发货");
                break;
            case "2":
                tvddtitle.setText("已发货");
                break;
            case "3":
                tvddtitle.setText("已完成");
                break;
        }

        // The dialog is only shown here, so only the first load in onCreate blocks the screen;
        // later loads show just the pull or load indicators.
        dialog = new ProgressDialog(this);
        dialog.setMessage("正在加载中...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        postddlist();

        // Pulling down sets page to 1, so a successful response replaces every row instead of
        // appending.
        lv_pullfresh.setOnRefreshListener(new NoheadRefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                postddlist();
            }
        }, 51);
        // The page is advanced before the request. Example: after pages 1 and 2 have loaded, a
        // load asks for page 3 and success appends it; if that request fails, onFailure sets page
        // back to 2.
        lv_pullfresh.setOnLoadListener(new NoheadRefreshableView.OnLoadListener() {
            @Override
            public void onLoad(TextView tvLoading, View vline) {
                page++;
                postddlist();
            }
        });

        edshopname.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the keyboard's send action or an Enter key press. event is null when the
                // keyboard action fires alone, so it is checked before getKeyCode is read.
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                    // The typed text becomes the order-number search, and page 1 makes the result
                    // replace the current rows.
                    orderNum = edshopname.getText().toString();
                    page = 1;
                    postddlist();
                    Log.i("==", "==setOnEditorActionListener=" + orderNum);
                    // Returning true consumes the action; other actions return false and get
                    // default handling.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Binds views and click listeners. onCreate must call it before it reads llsearch, edshopname
     * or lv_pullfresh.
     */
    private void initView() {
        ivddback = (ImageView) findViewById(R.id.ivddback);
        tvddtitle = (TextView) findViewById(R.id.tvddtitle);
        tvdindan = (TextView) findViewById(R.id.tvdindan);
        tvzhuantai = (TextView) findViewById(R.id.tvzhuantai);
        edshopname = (EditText) findViewById(R.id.edshopname);
        ivsearch = (ImageView) findViewById(R.id.ivsearch);
        llsearch = (LinearLayout) findViewById(R.id.llsearch);

        listdd = (ListView) findViewById(R.id.listdd);
        lv_pullfresh = (NoheadRefreshableView) findViewById(R.id.lv_pullfresh);

        ivddback.setOnClickListener(this);
        tvdindan.setOnClickListener(this);
        tvzhuantai.setOnClickListener(this);
        ivsearch.setOnClickListener(this);

        // Opens the order detail for the tapped row's OrderID. Rows only exist after a load has
        // filled mineddBeanList, so the lookup by position matches the adapter's data.
        listdd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String orderID = mineddBeanList.get(position).getOrderID();
                Intent intent = new Intent(Mine_ddActivity.this, DdxqActivity.class);
                intent.putExtra("OrderID", orderID);
                startActivity(intent);
                Log.i("==", "==setOnItemClickListener=");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivddback:
                Mine_ddActivity.this.finish();
                break;
            // The search icon does the same as pressing send in the field: it hides the keyboard,
            // reads the text and loads page 1.
            case R.id.ivsearch:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);

                orderNum = edshopname.getText().toString();
                page = 1;
                postddlist();
                break;
            // Clears both the state filter and the search, so the next load returns orders of
            // every state. The search field text and the filter label are reset to match.
            case R.id.tvdindan:
                InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);

                statetype = "";
                orderNum = "";
                edshopname.setText("");
                tvzhuantai.setText("全部状态");
                page = 1;
                postddlist();
                break;
            // Only opens the state popup; choosing a row there sets statetype and reloads.
            case R.id.tvzhuantai:
                InputMethodManager imm3 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm3.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);

                showpopupwindow(tvzhuantai);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        page = 1;
        postddlist();
    }

    /**
     * Requests one page of orders with the current filter, search and page. Every exit path sends
     * a handler message: 200 with rows in ddresult, 201 when the page is empty, and 100 on
     * failure.
     */
    private void postddlist() {
        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is 10 s; a slower response ends in onFailure and shows the network toast
        // through message 100.
        client.setTimeout(10000);
        RequestParams params = new RequestParams();
        // Nos selects the server operation. pagesize fixes each page at 10 rows, so page n covers
        // rows 10(n-1)+1 to 10n.
        params.put("Nos", "ch26");
        params.put("UserID", userID);
        params.put("State", statetype);
        params.put("OrderNum", orderNum);
        params.put("pageno", page + "");
        params.put("pagesize", "10");
        Log.i("==", "==订单列表paramsd==" + params);
        client.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (dialog != null) {
                    dialog.dismiss();
                }
                Log.i("==", "==订单列表===" + content);
                JSONObject redmap = JSONObject.parseObject(content);
                // Only a response whose State is "1" is acted on. Any other State sends no
                // message, so the list and the pull or load indicators stay as they are.
                if (redmap.getString("State").equals("1")) {
                    JSONObject map = JSONObject.parseObject(redmap.getString("Data").toString());
                    JSONArray list = JSONArray.parseArray(map.getString("list").toString());
                    // An empty page 1 means the filter matches nothing: the old rows are cleared
                    // and a no-orders toast shows. An empty later page only reports that no more
                    // data exists, and page keeps its value. Both cases send 201 to stop the
                    // indicators.
                    if (list.size() == 0) {
                        if (page == 1) {
                            // mineddBeanList is still null before the first non-empty load, and
                            // mineddAdapter is null too, so the clear is skipped.
                            if (mineddBeanList != null) {
                                mineddBeanList.clear();
                                mineddAdapter.notifyDataSetChanged();
                            }
                            ToastUtils.showMessage(Mine_ddActivity.this, "暂无订单");
                        } else {
                            ToastUtils.showMessage(Mine_ddActivity.this, "没有数据了");
                        }
                        handler.sendEmptyMessage(201);
                    } else {
                        // Keeps the raw array text for the handler, which parses it into
                        // MineddBean rows.
                        ddresult = map.getString("list");
                        handler.sendEmptyMessage(200);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The page that failed is asked for again by the next load, and the list takes
                // pulls and loads again.
                if (page > 1) {
                    page--;
                }
                lv_pullfresh.finishRefreshing();
                lv_pullfresh.finishOnloading();
                handler.sendEmptyMessage(100);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Posts an order state change, with ids carrying the order ID. Value "3" is confirm receipt,
     * sent from a state-2 row, and value "4" is cancel, sent from a state-0 row. On success value
     * "3" maps to message 300 and value "4" to 400; any other value sends no message.
     */
    private void postddxgstate(final String value, String ids) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10000);
        RequestParams params = new RequestParams();
        params.put("Nos", "ch28");
        params.put("ids", ids);
        params.put("value", value);
        Log.i("==", "==订单状态修改paramsd==" + params);
        client.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.i("==", "==订单状态修改===" + content);
                JSONObject redmap = JSONObject.parseObject(content);
                if (redmap.getString("State").equals("1")) {
                    JSONObject.parseObject(redmap.getString("Data").toString());

                    // value is final so the callback can choose the message and toast after the
                    // response arrives.
                    switch (value) {
                        case "3":
                            handler.sendEmptyMessage(300);
                            ToastUtils.showMessage(Mine_ddActivity.this, "确认收货成功");
                            break;
                        case "4":
                            handler.sendEmptyMessage(400);
                            ToastUtils.showMessage(Mine_ddActivity.this, "取消付款成功");
                            break;
                    }
                }
            }

            // A failure only shows the network toast; the row keeps its old state.
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if (dialog != null) {
                    dialog.dismiss();
                }
                handler.sendEmptyMessage(100);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Posts a return request for one order, with the reason text the user typed. On success
     * message 29 marks the row at positions with state "5"; on failure message 100 shows the
     * network toast.
     */
    private void posttuihuo(String value, String orderid) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10000);
        RequestParams params = new RequestParams();
        params.put("Nos", "hzx29");
        params.put("OrderID", orderid);
        params.put("Value", value);
        Log.i("==", "==订单退货paramsd==" + params);
        client.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.i("==", "==订单退货===" + content);
                JSONObject redmap = JSONObject.parseObject(content);
                if (redmap.getString("State").equals("1")) {
                    JSONObject.parseObject(redmap.getString("Data").toString());
                    ToastUtils.showMessage(Mine_ddActivity.this, "申请已提交");
                    handler.sendEmptyMessage(29);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if (dialog != null) {
                    dialog.dismiss();
                }
                handler.sendEmptyMessage(100);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Handles every result code posted by the request callbacks and applies it to the list and the
     * pull view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 200: parses ddresult into beans. Page 1 swaps in a new list and adapter
                // and ends the refresh; later pages append to the existing list and end the load.
                case 200:
                    if (page == 1) {
                        if (mineddBeanList != null) {
                            mineddBeanList.clear();
                        }
                        // A new list and a new adapter are built for every page-1 result, so rows
                        // from an earlier filter or search are never kept.
                        mineddBeanList = JSONArray.parseArray(ddresult, MineddBean.class);
                        mineddAdapter = new MineddAdapter(Mine_ddActivity.this, mineddBeanList);
                        listdd.setAdapter(mineddAdapter);
                        mineddAdapter.notifyDataSetChanged();
                        lv_pullfresh.finishRefreshing();
                    } else {
                        mineddBeanList.addAll(JSONArray.parseArray(ddresult, MineddBean.class));
                        mineddAdapter.notifyDataSetChanged();
                        lv_pullfresh.finishOnloading();
                    }
                    // Registered again after each 200. Through this callback the adapter hands
                    // over a row's index i and its views. Each listener captures i and reads
                    // mineddBeanList.get(i) only when tapped, so it sees the row's state at that
                    // moment.
                    mineddAdapter.setOnClickdd(new MineddAdapter.OnClickddddjiedan() {
                        @Override
                        public void ddjiedan(final int i, TextView tvzhuantaidd, TextView tvzhuantaidd2, LinearLayout lllistitem, MineddlistAdapter mineddlistAdapter) {
                            // positions keeps the index of the row whose button was tapped last;
                            // results 300, 400 and 29 rewrite the state of the row at that index.
                            lllistitem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String orderID = mineddBeanList.get(i).getOrderID();

                                    Intent intent = new Intent(Mine_ddActivity.this, DdxqActivity.class);
                                    intent.putExtra("OrderID", orderID);
                                    startActivity(intent);

                                    Log.i("==", "==lllistitem=");
                                }
                            });
                            // The first button acts on the row's state. "0" opens payment with
                            // price, order number and isddID "2". "1" opens the return-reason
                            // popup. "2" confirms receipt. "3" opens the comment screen. Any other
                            // state does nothing.
                            tvzhuantaidd.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    positions = i;
                                    String state = mineddBeanList.get(i).getState();
                                    String price = mineddBeanList.get(i).getTotalAmount();
                                    String ordernum = mineddBeanList.get(i).getOrderNum();
                                    String orderID = mineddBeanList.get(i).getOrderID();
                                    switch (state) {
                                        case "0":
                                            Intent intent = new Intent(Mine_ddActivity.this, TijiaoddActivity.class);
                                            intent.putExtra("price", price);
                                            intent.putExtra("OrderNum", ordernum);
                                            intent.putExtra("isddID", "2");
                                            startActivity(intent);
                                            break;
                                        case "1":
                                            showpopupwindowtuihuo(orderID);
                                            break;
                                        case "2":
                                            // Example: a row in state "2" sends value "3". Success
                                            // posts 300, which sets that row to "3", so its
                                            // buttons then follow the state-"3" cases.
                                            postddxgstate("3", orderID);
                                            break;
                                        case "3":
                                            Intent iin = new Intent(Mine_ddActivity.this, Mine_plActivity.class);
                                            startActivity(iin);
                                            break;
                                    }
                                }
                            });
                            // The second button is handled only for state "0", which cancels the
                            // order, and state "2", which asks for a return reason. Other states
                            // do nothing.
                            tvzhuantaidd2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    positions = i;
                                    String state = mineddBeanList.get(i).getState();
                                    String orderID = mineddBeanList.get(i).getOrderID();
                                    switch (state) {
                                        case "0":
                                            postddxgstate("4", orderID);
                                            break;
                                        case "2":
                                            showpopupwindowtuihuo(orderID);
                                            break;
                                    }
                                }
                            });
                            // The inner list adapter reports its shop-name area, and tapping it
                            // also opens the order detail for row i.
                            mineddlistAdapter.setOnClickname(new MineddlistAdapter.OnClickname() {
                                @Override
                                public void dianname(LinearLayout lldian) {
                                    lldian.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            String orderID = mineddBeanList.get(i).getOrderID();

                                            Intent intent = new Intent(Mine_ddActivity.this, DdxqActivity.class);
                                            intent.putExtra("OrderID", orderID);
                                            startActivity(intent);
                                        }
                                    });
                                }
                            });
                        }
                    });
                    break;
                // Message 201: the page came back empty. noInfor is called, and both the refresh
                // and the load indicators are ended.
                case 201:
                    lv_pullfresh.noInfor();
                    lv_pullfresh.finishRefreshing();
                    lv_pullfresh.finishOnloading();
                    break;
                // Message 100: a request failed, which includes the 10 s timeout.
                case 100:
                    Toast.makeText(Mine_ddActivity.this, "请检查您的网络....", Toast.LENGTH_SHORT).show();
                    break;
                // Message 300 (receipt confirmed): sets the tapped row to state "3" and redraws
                // without a new request.
                case 300:
                    mineddBeanList.get(positions).setState("3");
                    mineddAdapter.setrefreshlist(mineddBeanList);
                    mineddAdapter.notifyDataSetChanged();
                    break;
                // Message 400 (order cancelled): marks the row "4" at once, then reloads page 1 so
                // the list matches the server's current data for the active filter.
                case 400:
                    mineddBeanList.get(positions).setState("4");
                    mineddAdapter.setrefreshlist(mineddBeanList);
                    mineddAdapter.notifyDataSetChanged();

                    page = 1;
                    postddlist();
                    break;
                // Message 29 (return request sent): marks the tapped row with state "5".
                case 29:
                    mineddBeanList.get(positions).setState("5");
                    mineddAdapter.setrefreshlist(mineddBeanList);
                    mineddAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Shows a full-screen popup at the bottom with the four order states. Choosing a state writes
     * its label into tv, sets the filter and reloads page 1. The search text in orderNum is still
     * sent with that load.
     */
    public void showpopupwindow(final TextView tv) {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_city, null);
        View pop_city = view.findViewById(R.id.popRoot);
        listzhuaitai = (ListView) view.findViewById(R.id.listcity);
        final List<String> list = new ArrayList<>();
        list.add("代付款");
        list.add("待发货");
        list.add("已发货");
        list.add("已完成");

        ddsetatAdapter = new DdsetatAdapter(this, list);
        listzhuaitai.setAdapter(ddsetatAdapter);

        final PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置PopupWindow可触摸
        popupWindow.setTouchable(true);
        // 设置PopupWindow可获取焦点
        popupWindow.setFocusable(true);
        // 设置背景   这个必须要，否则点击外部不会消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置点击弹窗外部时，弹窗消失 这点也非常重要
        popupWindow.setOutsideTouchable(true);
        // 设置PopupWindow的显示位置
        popupWindow.showAtLocation(view,
                Gravity.BOTTOM, 0, 0);
        // 刷新PopupWindow的状态
        popupWindow.update();

        // popRoot is the popup's root view, so a tap on its area closes the popup without changing
        // the filter.
        pop_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        listzhuaitai.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // list always holds four labels here, so this check never returns early.
                if (list == null || list.size() == 0) return;

                // The row index becomes the state code. Example: the third row, i = 2, sets
                // statetype "2", the same code onCreate titles as shipped.
                statetype = i + "";
                tv.setText(list.get(i).toString());

                page = 1;
                postddlist();
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Shows a centered popup that asks for a return reason and sends it for orderID. The state
     * buttons for states "1" and "2" open it.
     */
    public void showpopupwindowtuihuo(final String orderID) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_textpopupwindow, null);
        View pop_city = view.findViewById(R.id.popRoot);

        TextView btSubmit = (TextView)view.findViewById(R.id.tvqud);
        TextView tvtitle = (TextView)view.findViewById(R.id.tvpoptitle);
        final EditText edneiron = (EditText)view.findViewById(R.id.edneiron);

        tvtitle.setText("退货原因");

        final PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置PopupWindow可触摸
        popupWindow.setTouchable(true);
        // 设置PopupWindow可获取焦点
        popupWindow.setFocusable(true);
        // 设置背景   这个必须要，否则点击外部不会消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置点击弹窗外部时，弹窗消失 这点也非常重要
        popupWindow.setOutsideTouchable(true);
        // 设置PopupWindow的显示位置
        popupWindow.showAtLocation(view,
                Gravity.CENTER, 0, 0);
        // 刷新PopupWindow的状态
        popupWindow.update();

        pop_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String cncon = edneiron.getText().toString();
                // An empty reason is refused with a toast and the popup stays open. Only a
                // non-empty reason is sent, and then the popup closes at once without waiting for
                // the response.
                if (cncon.equals("")) {
                    ToastUtils.showMessage(Mine_ddActivity.this, "请输入退货原因");
                    return;
                }
                posttuihuo(cncon, orderID);
                popupWindow.dismiss();
            }
        });
    }
}
