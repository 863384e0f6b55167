/*
 * Order confirmation screen: it takes the cart rows passed in the "list" extra, shows them with
 * their summed price, lets the user choose delivery to a saved address or pickup at a store, takes
 * optional invoice details, and then submits the order. The choice lives in fields: pSWay is "0"
 * for delivery or the chosen store's ClassID for pickup, and adderID holds the delivery address.
 * Each AsyncHttpClient request leaves any JSON it needs in a String field and sends the handler a
 * bare code. The handler then fills a popup list, or on code 300 opens TijiaoddActivity and closes
 * this screen. Each popup must be built before its request is sent, because the handler writes
 * into the popup's ListView.
 */
package com.example.administrator.chunhui.activity;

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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.administrator.chunhui.R;
import com.example.administrator.chunhui.activity.mine.AdddizhiActivity;
import com.example.administrator.chunhui.adapters.Minedizhi_popAdapter;
import com.example.administrator.chunhui.adapters.NoshujuAdapter;
import com.example.administrator.chunhui.adapters.ShoplistAdapter;
import com.example.administrator.chunhui.adapters.ZiTidizhi_popAdapter;
import com.example.administrator.chunhui.beans.MinedizhiBean;
import com.example.administrator.chunhui.beans.Shoplis;
import com.example.administrator.chunhui.beans.ZiTidizhiBean;
import com.example.administrator.chunhui.myutil.AppActivityManag;
import com.example.administrator.chunhui.myutil.AppUtil;
import com.example.administrator.chunhui.myutil.ToastUtils;
import com.example.administrator.chunhui.myutil.XiadanActivityManag;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the click listener for the back, delivery, pickup, invoice and submit views
 * bound in initView.
 */
public class DdquerenActivity extends AppCompatActivity implements View.OnClickListener{
    private TextView tvnamephone,tvaddress,tvshangmen,tvziti,tvisfapiao,tvpricezon1,tvpricezon,tvjiesuan;
    private ImageView ivddqueren_back;
    private LinearLayout llfapiao,llitemtype,lladdress;
    private EditText edliuyan;
    private PopupWindow pop;
    private PopupWindow pop1;
    private ListView listdizhi,listzitidizhi;
    private ListView listshop;
    /**
     * Cart rows from the starting Intent; read once in onCreate to build the totals and the ID
     * strings.
     */
    private List<Shoplis> shoplis;
    private List<MinedizhiBean> minedizhiBeanList;
    private List<ZiTidizhiBean> zitiBeanList;
    private Minedizhi_popAdapter minedizhiAdapter;
    private ZiTidizhi_popAdapter ziTidizhi_popAdapter;
    /**
     * Holds the invoice fields returned by InvoiceActivity and the comma-joined product, quantity,
     * cart and ProHelpID lists built in onCreate. Each joined list starts with a comma until
     * postddsubmit strips it.
     */
    private String edgsnameString="",ednumberString="",edlianxidizhiString="",edphoneString="", edyinghangString="", edyinghanghaoString="",proID="",cartID="",num="",color="";
    /**
     * The handler's messages carry only a code, so dizhiresult passes the raw JSON list from
     * either address request to the handler, and ddresult does the same for the created order.
     */
    private String userID="", dizhiresult="", ddresult="", zitinames="";
    private SharedPreferences sp,sploginresult;
    /**
     * doublezon is the running order total, and doubles is the amount of the row last added.
     */
    private double doublezon=0,doubles=0;
    /**
     * pSWay starts as "1" and becomes "0" when a delivery address is picked, or the store's
     * ClassID when a store is picked. billType stays "0" until onActivityResult sets "1" or "2".
     */
    private String pSWay="1",adderID="",billType="0", edliuyanString="";
    /**
     * Created with the activity on the main thread, so its messages run there and may touch views.
     * Codes: 100 network failure, 201/200 no or some saved addresses, 202/199 no or some stores,
     * 300 order created.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 100:
                    ToastUtils.showMessage(DdquerenActivity.this,"请检查您的网络....");
                    break;
                case 201:
                    List<String> list1 = new ArrayList<String>();
                    list1.add("亲爱的您还没有创建地址");
                    NoshujuAdapter noshujuAdapter1 = new NoshujuAdapter(DdquerenActivity.this, list1);
                    listdizhi.setAdapter(noshujuAdapter1);
                    break;
                case 200://地址

                    // dizhiresult was set just before code 200 was sent, and listdizhi exists
                    // because showpopupwindow ran before postdizhi.
                    minedizhiBeanList = JSONArray.parseArray(dizhiresult,MinedizhiBean.class);
                    minedizhiAdapter = new Minedizhi_popAdapter(DdquerenActivity.this,minedizhiBeanList);
                    listdizhi.setAdapter(minedizhiAdapter);

                    break;
                case 202:
                    List<String> list = new ArrayList<String>();
                    list.add("暂无门店地址");
                    NoshujuAdapter noshujuAdapter = new NoshujuAdapter(DdquerenActivity.this, list);
                    listzitidizhi.setAdapter(noshujuAdapter);
                    break;
                case 199:
                    // Reads the same dizhiresult field, this time as the store list written by
                    // postMDdizhi.
                    zitiBeanList = JSONArray.parseArray(dizhiresult,ZiTidizhiBean.class);
                    ziTidizhi_popAdapter = new ZiTidizhi_popAdapter(DdquerenActivity.this,zitiBeanList);
                    listzitidizhi.setAdapter(ziTidizhi_popAdapter);
                    break;
                case 300:
                    // ddresult is the order's Data object; its keys give the order number, the
                    // contact and the delivery address.
                    JSONObject jsonObject = JSONObject.parseObject(ddresult);
                    String money = jsonObject.getString("Money");
                    String userAdder = jsonObject.getString("UserAdder");
                    String provinceName = jsonObject.getString("ProvinceName");
                    String cityName = jsonObject.getString("CityName");
                    String areaName = jsonObject.getString("AreaName");
                    String userPhone = jsonObject.getString("UserPhone");
                    String userName = jsonObject.getString("UserName");
                    String orderID = jsonObject.getString("OrderID");
                    Intent intent = new Intent(DdquerenActivity.this,TijiaoddActivity.class);
                    intent.putExtra("OrderNum",orderID);
                    intent.putExtra("name",userName);
                    intent.putExtra("phone",userPhone);
                    // For delivery the price is the server's Money and the address is joined from
                    // its parts. For pickup the price is the local doublezon and the address is
                    // the chosen store's name.
                    if (pSWay.equals("0")){//地址
                        intent.putExtra("price",money);
                        intent.putExtra("address",provinceName+"  "+cityName+"  "+areaName+"  "+userAdder);

                    }else {
                        intent.putExtra("price",String.valueOf(doublezon));
                        intent.putExtra("address",zitinames);
                    }
                    intent.putExtra("isddID","1");
                    startActivity(intent);
                    // Finishing right after the start removes this screen from the back stack once
                    // the order exists.
                    finish();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ddqueren);
        // The contains checks add this instance to each of the two shared activity lists only
        // once.
        if (!AppActivityManag.activityList.contains(this)) {
            AppActivityManag.addActivity(this);
        }
        if (!XiadanActivityManag.activityList.contains(this)) {
            XiadanActivityManag.addActivity(this);
        }
        // Views must be bound before the list adapter and the totals below are set.
        initView();


        sp=getSharedPreferences("Islogin",MODE_PRIVATE);
        sploginresult=getSharedPreferences("loginresult",MODE_PRIVATE);
        // When the login flag is false, userID stays "" and is posted as an empty value.
        if(sp.getBoolean("Islogin",false)){
            String loginresult=sploginresult.getString("login","{a,a}");
            JSONObject jsonObject = JSONObject.parseObject(loginresult);
            // The user ID is the "mark" field of the saved login JSON.
            userID=jsonObject.getString("mark");
        }

        // The code needs this extra to be present; a missing list fails at size() below.
        shoplis = (List<Shoplis>) getIntent().getSerializableExtra("list");
        ShoplistAdapter shoplistAdapter = new ShoplistAdapter(this,shoplis);
        listshop.setAdapter(shoplistAdapter);
        // Each row adds price × quantity to doublezon and appends its IDs after a comma. For
        // example, rows ("12.5", "2") and ("3", "1") give 25.0 + 3.0 = 28.0, and ProIDs 5 and 7
        // give ",5,7". A non-numeric price or quantity throws NumberFormatException here.
        for (int i = 0; i < shoplis.size(); i++){
            double price = Double.parseDouble(shoplis.get(i).getPrice());
            int number = Integer.parseInt(shoplis.get(i).getNumber());
            String getProID = shoplis.get(i).getProID();
            String getNumber = shoplis.get(i).getNumber();
            String getCarID = shoplis.get(i).getCarID();
            String getProHelpID = shoplis.get(i).getProHelpID();

            doubles=price*number;
            doublezon=doublezon+doubles;
            proID=proID+ "," + getProID;
            num=num + "," +getNumber;
            cartID=cartID+ "," + getCarID;
            color=color+ "," + getProHelpID;
        }
        // Both total labels show the raw double, e.g. "¥ 28.0".
        tvpricezon.setText("¥ "+doublezon);
        tvpricezon1.setText("¥ "+doublezon);
        // Called after setAdapter, because fixListViewHeight returns early when there is no
        // adapter.
        fixListViewHeight(listshop);
    }

    //控制ListView的高度
    public static void fixListViewHeight(ListView listView) {
        // 如果没有设置数据适配器，则ListView没有子项，返回。
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // Sizes the ListView so that every row shows at once. Each row view is built and measured
        // with unspecified specs (0), the heights are summed, and dividers between rows are added.
        // For example, 3 rows of 100 px with 2 px dividers give 300 + 2 × 2 = 304 px.
        int totalHeight = 0;
        for (int index = 0, len = listAdapter.getCount(); index < len; index++) {
            // Builds a fresh view for each row with no recycling, so the cost grows with the row
            // count.
            View listViewItem = listAdapter.getView(index, null, listView);
            // 计算子项View 的宽高
            listViewItem.measure(0, 0);
            // 计算所有子项的高度和
            totalHeight += listViewItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Math.max keeps the divider term at 0 for an empty adapter, so the height is 0 rather
        // than minus one divider.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
        // listView.getDividerHeight()获取子项间分隔符的高度
        // params.height设置ListView完全显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * Binds the screen's views and routes clicks from five of them to onClick.
     */
    private void initView() {
        ivddqueren_back = (ImageView) findViewById(R.id.ivddqueren_back);
        tvnamephone = (TextView) findViewById(R.id.tvnamephone);
        tvaddress = (TextView) findViewById(R.id.tvaddress);
        listshop = (ListView) findViewById(R.id.listshop);
        llitemtype = (LinearLayout) findViewById(R.id.llitemtype);
        tvshangmen = (TextView) findViewById(R.id.tvshangmen);
        tvziti = (TextView) findViewById(R.id.tvziti);
        edliuyan = (EditText) findViewById(R.id.edliuyan);
        tvisfapiao = (TextView) findViewById(R.id.tvisfapiao);
        llfapiao = (LinearLayout) findViewById(R.id.llfapiao);
        lladdress = (LinearLayout) findViewById(R.id.lladdress);
        tvpricezon = (TextView) findViewById(R.id.tvpricezon);
        tvpricezon1 = (TextView) findViewById(R.id.tvpricezon1);
        tvjiesuan = (TextView) findViewById(R.id.tvjiesuan);



        ivddqueren_back.setOnClickListener(this);
        tvshangmen.setOnClickListener(this);
        tvziti.setOnClickListener(this);
        llfapiao.setOnClickListener(this);
        tvjiesuan.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivddqueren_back://返回
                finish();
                break;
            // The popup is shown first because the request's reply fills listdizhi, which
            // showpopupwindow assigns.
            case R.id.tvshangmen://上门
                showpopupwindow();
                postdizhi();
                break;
            // Same order for pickup: listzitidizhi must exist before the reply to postMDdizhi
            // arrives.
            case R.id.tvziti://自提
                showpopupwindowziti();
                postMDdizhi();
                break;
            case R.id.llfapiao://发票
                // The current invoice values go out with request code 100 and come back through
                // onActivityResult.
                Intent intent = new Intent(DdquerenActivity.this,InvoiceActivity.class);
                intent.putExtra("fptype",tvisfapiao.getText().toString());
                intent.putExtra("edgsnameString",edgsnameString);
                intent.putExtra("ednumberString",ednumberString);
                intent.putExtra("edlianxidizhiString",edlianxidizhiString);
                intent.putExtra("edphoneString",edphoneString);
                intent.putExtra("edyinghangString",edyinghangString);
                intent.putExtra("edyinghanghaoString",edyinghanghaoString);
                startActivityForResult(intent,100);
                break;
            case R.id.tvjiesuan:

                // The note is read at the moment of the tap, so all edits up to then are sent.
                edliuyanString=edliuyan.getText().toString();

                // Blocks only delivery without an address and an empty pSWay. The starting "1" and
                // any store ClassID other than "0" go on to postddsubmit.
                if (pSWay.equals("0")){//地址
                    if (adderID.equals("")){
                        ToastUtils.showMessage(DdquerenActivity.this,"请选择地址");
                        return;
                    }
                }else if (pSWay.equals("")){
                    ToastUtils.showMessage(DdquerenActivity.this,"请选择自提地址");
                    return;
                }
                postddsubmit();
                break;
        }

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 100 is handled. Result 300 brings the company invoice fields and sets
        // billType "2". Result 200 brings only the label and sets billType "1"; company fields
        // from an earlier 300 result stay in place and are still posted. Other result codes change
        // nothing and never read data.
        switch (requestCode) {
            case 100:
                switch (resultCode) {
                    case 300:
                        tvisfapiao.setText(data.getStringExtra("text"));
                        edgsnameString = data.getStringExtra("edgsnameString");
                        ednumberString = data.getStringExtra("ednumberString");
                        edlianxidizhiString = data.getStringExtra("edlianxidizhiString");
                        edphoneString = data.getStringExtra("edphoneString");
                        edyinghangString = data.getStringExtra("edyinghangString");
                        edyinghanghaoString = data.getStringExtra("edyinghanghaoString");
                        billType = "2";
                        break;
                    case 200:
                        String text = data.getStringExtra("text");
                        tvisfapiao.setText(text);
                        billType = "1";
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    //门店地址
    private void postMDdizhi(){
        // Loads the store list (Nos "ch37", with no user ID). On State "1", an empty list sends
        // 202; otherwise the raw list JSON goes to dizhiresult and 199 is sent. Any other State
        // sends nothing, so the new popup stays empty.
        AsyncHttpClient client=new AsyncHttpClient();
        // The timeout is 10 s. A slower reply ends in onFailure and the network-error toast.
        client.setTimeout(10000);
        RequestParams params=new RequestParams();
        params.put("Nos","ch37");
        Log.i("==", "==地址paramsd==" + params);
        client.post(AppUtil.MyURL,params,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.i("==", "==地址===" + content);
                JSONObject jsonObject = JSONObject.parseObject(content);
                String state = jsonObject.getString("State");
                if (state.equals("1")){//成功
                    // Data arrives as a JSON string holding an object whose "list" is the array
                    // checked here.
                    JSONObject jsonObject1 = JSONObject.parseObject(jsonObject.getString("Data").toString());
                    JSONArray jsonArray = JSONArray.parseArray(jsonObject1.getString("list").toString());
                    if (jsonArray.size()==0){
                        handler.sendEmptyMessage(202);
                    }else {
                        dizhiresult = jsonObject1.getString("list");
                        handler.sendEmptyMessage(199);
                    }

                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                handler.sendEmptyMessage(100);
            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }

    //地址
    private void postdizhi(){
        // Loads the user's saved addresses (Nos "ch5" with UserID) and reports the same way as
        // postMDdizhi, with 201 for none and 200 for some. Both requests write dizhiresult, which
        // the handler reads when it takes the message.
        AsyncHttpClient client=new AsyncHttpClient();
        client.setTimeout(10000);
        RequestParams params=new RequestParams();
        params.put("Nos","ch5");
        params.put("UserID",userID);
        Log.i("==", "==地址paramsd==" + params);
        client.post(AppUtil.MyURL,params,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.i("==", "==地址===" + content);
                JSONObject jsonObject = JSONObject.parseObject(content);
                String state = jsonObject.getString("State");
                if (state.equals("1")){//成功
                    JSONObject jsonObject1 = JSONObject.parseObject(jsonObject.getString("Data").toString());
                    JSONArray jsonArray = JSONArray.parseArray(jsonObject1.getString("list").toString());
                    if (jsonArray.size()==0){
                        handler.sendEmptyMessage(201);
                    }else {
                        dizhiresult = jsonObject1.getString("list");
                        handler.sendEmptyMessage(200);
                    }

                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                handler.sendEmptyMessage(100);
            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }

    //结算
    private void postddsubmit(){
        // Posts the order (Nos "ch25") with the payment way fixed at "1", together with the
        // delivery choice, the invoice fields, the note and the joined item lists.
        AsyncHttpClient client=new AsyncHttpClient();
        client.setTimeout(10000);
        RequestParams params=new RequestParams();
        params.put("Nos","ch25");
        params.put("UserID",userID);
        params.put("PayWay","1");
        params.put("PSWay",pSWay);
        params.put("AdderID",adderID);
        params.put("BillType",billType);
        params.put("EinNum",ednumberString);
        params.put("Company",edgsnameString);
        params.put("Adder",edlianxidizhiString);
        params.put("Phone",edphoneString);
        params.put("Bank",edyinghangString);
        params.put("BankNum",edyinghanghaoString);
        params.put("OContent",edliuyanString);
        // 去掉拼接时留下的首个逗号
        if (proID.startsWith(",")) {
            // The field itself is trimmed, so a later submit finds no leading comma and sends the
            // same "5,7".
            proID=proID.substring(1,proID.length());
        }
        params.put("ProID",proID);
        if (num.startsWith(",")) {
            num=num.substring(1,num.length());
        }
        params.put("Num",num);
        if (cartID.startsWith(",")) {
            cartID=cartID.substring(1,cartID.length());
        }
        params.put("CartID",cartID);
        if (color.startsWith(",")) {
            color=color.substring(1,color.length());
        }
        params.put("Color",color);
        Log.i("==", "==订单提交paramsd==" + params);
        client.post(AppUtil.MyURL,params,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.i("==", "==订单提交===" + content);
                JSONObject jsonObject = JSONObject.parseObject(content);
                String state = jsonObject.getString("State");
                String message = jsonObject.getString("Message");
                // Only State "1" moves on, through code 300. The toast shows either the fixed
                // success text or the server's Message.
                if (state.equals("1")){//成功
                    ddresult = jsonObject.getString("Data");
                    handler.sendEmptyMessage(300);

                }
                ToastUtils.showMessage(DdquerenActivity.this,state.equals("1")?"订单提交成功,请支付":message);

            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // A failed request, including a 10 s timeout, shows the network toast and leaves
                // every field as it was, so the user can submit again.
                handler.sendEmptyMessage(100);
            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }



    /**
     * Builds a new full-screen popup for saved addresses on every call and points listdizhi at its
     * list, which the next handler code 200 or 201 fills.
     */
    public void showpopupwindow() {
        View vPopWindow1=LayoutInflater.from(this).inflate(R.layout.pop_shangmen,null);
        View popRoot = vPopWindow1.findViewById(R.id.popRoot);
        TextView tvaddresspop= (TextView) vPopWindow1.findViewById(R.id.tvaddresspop);
        ImageView ivclose = (ImageView) vPopWindow1.findViewById(R.id.ivclose);
        listdizhi= (ListView) vPopWindow1.findViewById(R.id.listdizhi);
        tvaddresspop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DdquerenActivity.this, AdddizhiActivity.class);
                intent.putExtra("isadd", "add");
                // Opens the add-address screen and closes the popup. A new address appears only
                // after the popup is opened again, which reloads the list.
                intent.putExtra("data", "");
                startActivity(intent);
                pop.dismiss();
            }
        });
        pop = new PopupWindow(vPopWindow1, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        pop.setTouchable(true);
        pop.setFocusable(true);
        // A background drawable lets outside touches and the back key dismiss the popup on older
        // Android versions.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.showAtLocation(vPopWindow1, Gravity.CENTER, 0, 0);
        pop.update();
        // 设置按钮监听
        //退出
        ivclose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
            }
        });

        listdizhi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Null until code 200 has parsed a list, for example while the list shows only the
                // no-address row.
                if (minedizhiBeanList == null) {
                    return;
                }
                String        UserName = minedizhiBeanList.get(i).getUserName();
                String    UserPhone = minedizhiBeanList.get(i).getUserPhone();
                String      ProvinceName = minedizhiBeanList.get(i).getProvinceName();
                String      CityName = minedizhiBeanList.get(i).getCityName();
                String      AreaName = minedizhiBeanList.get(i).getAreaName();
                String     UserAdder = minedizhiBeanList.get(i).getUserAdder();
                // Choosing an address switches to delivery: adderID is kept for submit, pSWay
                // becomes "0", and the delivery button is highlighted.
                adderID = minedizhiBeanList.get(i).getAdderID();
                tvnamephone.setText("收货人: "+UserName+"        "+UserPhone);
                tvnamephone.setVisibility(View.VISIBLE);
                tvaddress.setText("收货地址: "+ProvinceName+CityName+AreaName+UserAdder);


                lladdress.setVisibility(View.VISIBLE);
                tvshangmen.setBackground(getResources().getDrawable(R.drawable.bgkuanggree));
                tvziti.setBackground(getResources().getDrawable(R.drawable.bgkuang));
                pSWay="0";
                pop.dismiss();
            }
        });
    }
    /**
     * Uses the same popup setup for stores. listzitidizhi is replaced on every call and filled by
     * handler code 199 or 202.
     */
    public void showpopupwindowziti() {//自提
        View vPopWindow1=LayoutInflater.from(this).inflate(R.layout.pop_ziti,null);
        View popRoot = vPopWindow1.findViewById(R.id.popRoot);
        ImageView ivclose = (ImageView) vPopWindow1.findViewById(R.id.ivclose);
        listzitidizhi= (ListView) vPopWindow1.findViewById(R.id.listzitidizhi);
        pop1 = new PopupWindow(vPopWindow1, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        pop1.setTouchable(true);
        pop1.setFocusable(true);
        pop1.setBackgroundDrawable(new BitmapDrawable());
        pop1.setOutsideTouchable(true);
        pop1.showAtLocation(vPopWindow1, Gravity.CENTER, 0, 0);
        pop1.update();
        // 设置按钮监听
        //退出
        ivclose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop1.dismiss();
            }
        });

        listzitidizhi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Null until code 199 has parsed a store list, for example while only the no-store
                // row is shown.
                if (zitiBeanList == null) {
                    return;
                }
                zitinames = zitiBeanList.get(i).getClassName();
                // Pickup clears adderID, so a store order posts no address, and hides the name and
                // phone line.
                adderID="";

                tvnamephone.setVisibility(View.GONE);
                tvaddress.setText(zitinames);

                lladdress.setVisibility(View.VISIBLE);
                tvshangmen.setBackground(getResources().getDrawable(R.drawable.bgkuang));
                tvziti.setBackground(getResources().getDrawable(R.drawable.bgkuanggree));

                // pSWay takes the store's ClassID, which the server receives as PSWay; the submit
                // check rejects it when it is empty.
                pSWay=zitiBeanList.get(i).getClassID();
                pop1.dismiss();
            }
        });
    }

}
