/*
 * Shows the signed-in user's shopping cart, lets the user change quantities or delete rows, and
 * starts checkout. onCreateView and onResume call postcarlist, whose response reaches the UI
 * through handler message codes: 22 loads the rows, 221 shows an empty cart and 100 reports a
 * network error. Case 22 builds a new adapter, then numpricezon computes totals and carCallback
 * wires the per-row plus and minus buttons. numpricezon also rebuilds the comma-joined carid and
 * numlist strings, which postnumxiugai sends when the fragment pauses. A minus tap at quantity 1
 * opens a confirmation popup, and confirming it posts a delete through postqxshopcar.
 */
package com.example.administrator.chunhui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.administrator.chunhui.R;
import com.example.administrator.chunhui.activity.DdquerenActivity;
import com.example.administrator.chunhui.adapters.NoshujuAdapter;
import com.example.administrator.chunhui.adapters.ShopcarlistAdapter;
import com.example.administrator.chunhui.beans.Shoplis;
import com.example.administrator.chunhui.beans.ShoplisBean;
import com.example.administrator.chunhui.myutil.AppUtil;
import com.example.administrator.chunhui.myutil.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class index_third_Fragment extends Fragment {

    private View view;
    private ListView listgouwuche;
    private TextView tvpricezon1;
    private TextView tvjiesuan;
    private TextView tvnumcar;
    private ShopcarlistAdapter shopcarlistAdapter;
    /**
     * Stays null until the first non-empty load and is replaced by a new list on each load; case
     * 221 empties it, and checkout treats null or empty as no goods.
     */
    private List<ShoplisBean> shoplisBeanList;
    //上下文商品
    private List<Shoplis> shoplis = new ArrayList<>();
    /**
     * Read only for the boolean "Islogin" flag, which decides whether a user ID is taken from
     * sploginresult.
     */
    private SharedPreferences sp;
    private SharedPreferences sploginresult;
    private String userID="";
    /**
     * Raw JSON array text stored by the network callback and parsed later in handler case 22.
     */
    private String carlistresult="";
    /**
     * Needs shopcarlistAdapter to exist, so it runs only from handler case 22 after the adapter is
     * built; the callback receives a row position and that row's minus and plus image views, and
     * attaches click listeners to them.
     */
    public void carCallback(){
        shopcarlistAdapter.setOnClickshopcar(new ShopcarlistAdapter.OnClickshopcar() {
            @Override
            public void shopcarClick(final int position, ImageView del, ImageView add) {
                del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Quantity never drops below 1 locally; at 1 the delete popup opens
                        // instead, and numpricezon still runs at once, before the user answers the
                        // popup.
                        if(Integer.parseInt(shoplisBeanList.get(position).getNum())==1){
                            //删除购物车
                            showpopupwindowshop(position);
                        }else{
                            // Quantities are kept as strings, so they are parsed, changed and
                            // written back, e.g. "3" becomes "2".
                            shoplisBeanList.get(position).setNum(""+(Integer.parseInt(shoplisBeanList.get(position).getNum())-1));
                            shopcarlistAdapter.notifyDataSetChanged();
                        }
                        //重新计算
                        //和最小为一吧
                        numpricezon();
                    }
                });
                add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Plus stops once the quantity reaches proInventory. Both numbers are
                        // parsed from strings, so a non-numeric value throws here.
                        if(Integer.parseInt(shoplisBeanList.get(position).getNum())>=Integer.parseInt(shoplisBeanList.get(position).getProInventory())){
                            ToastUtils.showMessage(getActivity(),"亲爱的库存不足,正在备货中");
                        }else{
                            // With num "2" and proInventory "5" the quantity becomes "3"; once it
                            // reaches "5", further taps only show the out-of-stock toast.
                            shoplisBeanList.get(position).setNum(""+(Integer.parseInt(shoplisBeanList.get(position).getNum())+1));
                            shopcarlistAdapter.notifyDataSetChanged();
                        }

                        //和最大为库存吧
                        //重新计算
                        numpricezon();
                    }
                });
            }
        });
    }
    /**
     * Sums price times quantity and the total item count over every row, and joins cart IDs and
     * quantities in row order. Example: rows (price "12.5", num "2", cart "a") and (price "3", num
     * "1", cart "b") give price 28.0, number 3, carid "a,b" and numlist "2,1".
     */
    public void numpricezon(){
        int number =0;
        double price = 0;
        // Reset first so each call rebuilds both strings from the current rows rather than
        // appending to old values.
        carid="";
        numlist="";
        for(int i=0;i<shoplisBeanList.size();i++){
            double pricesimple =Double.parseDouble(shoplisBeanList.get(i).getProPric());
            int numbersimple = Integer.parseInt(shoplisBeanList.get(i).getNum());
            price+=pricesimple*numbersimple;
            number+=numbersimple;
            // The first row starts the string without a leading comma; later rows are prefixed
            // with one.
            if(i==0){
                carid= shoplisBeanList.get(i).getCartID();
                numlist=shoplisBeanList.get(i).getNum();
            }else{
                carid+=","+shoplisBeanList.get(i).getCartID();
                numlist+=","+shoplisBeanList.get(i).getNum();
            }
        }
        // The double is appended with Java's default formatting, so a total of 28 shows as "¥
        // 28.0".
        tvpricezon1.setText("¥ "+price);
        Log.i("==","==numberzon="+number);
        // Badge rule: hidden at 0, "99+" from 100 upward, otherwise the exact count.
        if(number==0){
            tvnumcar.setVisibility(View.GONE);
        }else if(number>=100){
            tvnumcar.setVisibility(View.VISIBLE);
            tvnumcar.setText("99+");
        }else{
            tvnumcar.setVisibility(View.VISIBLE);
            tvnumcar.setText(String.valueOf(number));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public index_third_Fragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_third_first, container, false);
        initView(view);

        sp = getActivity().getSharedPreferences("Islogin",Context.MODE_PRIVATE);
        sploginresult= getActivity().getSharedPreferences("loginresult",Context.MODE_PRIVATE);
        // The user ID is read from the stored login JSON's "mark" field only when the login flag
        // is true; otherwise userID stays empty and is still sent.
        if(sp.getBoolean("Islogin",false)){
            userID=JSONObject.parseObject(sploginresult.getString("login","{a,a}")).getString("mark");
        }
        // onResume also calls postcarlist, so on first display the cart is requested from both
        // places.
        postcarlist();

        return view;
    }

    private void initView(View views) {
        listgouwuche = (ListView) views.findViewById(R.id.listgouwuche);
        tvpricezon1 = (TextView) views.findViewById(R.id.tvpricezon1);
        tvjiesuan = (TextView) views.findViewById(R.id.tvjiesuan);
        tvnumcar = (TextView) views.findViewById(R.id.tvnumcar);

        tvjiesuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared on every tap so repeated checkouts do not carry rows from an earlier
                // tap.
                if(shoplis!=null){
                    shoplis.clear();
                }
                if(shoplisBeanList==null||shoplisBeanList.size()==0){
                    ToastUtils.showMessage(getActivity(),"暂无商品");

                }else{
                    // Copies each cart row into a Shoplis, mapping proFunction to content and num
                    // to number, together with product, cart and help IDs.
                    for(int i=0;i<shoplisBeanList.size();i++){
                        String proName = shoplisBeanList.get(i).getProName();
                        String proFunction =shoplisBeanList.get(i).getProFunction();
                        String proImg = shoplisBeanList.get(i).getProImg();
                        String proPric =shoplisBeanList.get(i).getProPric();
                        String num =shoplisBeanList.get(i).getNum();

                        String proID = shoplisBeanList.get(i).getProID();
                        String carID = shoplisBeanList.get(i).getCartID();
                        String proHelpID = shoplisBeanList.get(i).getProHelpID();

                        Shoplis sho  = new Shoplis();
                        sho.setName(proName);
                        sho.setContent(proFunction);
                        sho.setImgs(proImg);
                        sho.setNumber(num);
                        sho.setPrice(proPric);
                        sho.setProID(proID);
                        sho.setCarID(carID);
                        sho.setProHelpID(proHelpID);
                        shoplis.add(sho);
                    }
                    Intent intents = new Intent(getActivity(),DdquerenActivity.class);
                    Bundle bundlev = new Bundle();
                    // The list travels to DdquerenActivity under the key "list"; its Shoplis
                    // elements have to be serializable as well when the bundle is written.
                    bundlev.putSerializable("list",(Serializable)shoplis);
                    intents.putExtras(bundlev);
                    startActivity(intents);
                }

                }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
            // Reloads the cart on every resume, so rows change after returning from checkout.
            postcarlist();

    }

    //userid总账号id
    private void postcarlist(){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Posts action "ch22" with the user ID to AppUtil.MyURL.
        params.put("Nos","ch22");
        params.put("UserID",userID);

        Log.i("==","==购物车列表params=="+params);
        client.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.i("=购物车列表=","==购物车列表ss=="+s);
                JSONObject jsonObject = JSONObject.parseObject(s);
                String states = jsonObject.getString("State");

                // Only State "1" is handled; any other state leaves the list and totals as they
                // were. "Data" is re-parsed from its string form to reach "list".
                if(states.equals("1")){
                    JSONObject date= JSONObject.parseObject(jsonObject.getString("Data").toString());
                    // An empty "list" array sends 221; otherwise the raw array text is kept for
                    // the handler and 22 is sent.
                    if(JSONArray.parseArray(date.getString("list").toString()).size()==0){
                        //无购物车
                        handler.sendEmptyMessage(221);
                    }else{
                        //加载
                        carlistresult=date.getString("list").toString();
                        handler.sendEmptyMessage(22);
                    }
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
     * Comma-separated cart IDs and matching quantities, rebuilt by numpricezon and cleared by
     * handler case 221.
     */
    String carid ="";
    String numlist="";
    /**
     * Posts action "ch23" with the current carid and numlist. The reply is ignored except that a
     * failure shows the network toast, so plus and minus changes reach the server only through
     * this call in onPause.
     */
    private void postnumxiugai(){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params =new RequestParams();
        params.put("Nos","ch23");
        params.put("CartIDs",carid);
        params.put("Nums",numlist);
        client.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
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
     * Message codes: 22 loads rows, 221 shows the empty state, 100 shows the network toast. Each
     * load makes a new adapter, which is why carCallback is wired again every time.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 22:
                    shoplisBeanList = JSONArray.parseArray(carlistresult,ShoplisBean.class);
                    shopcarlistAdapter = new ShopcarlistAdapter(getActivity(),shoplisBeanList);
                    listgouwuche.setAdapter(shopcarlistAdapter);
                    numpricezon();
                    carCallback();
                    break;
                case 100:
                    ToastUtils.showMessage(getActivity(),"请检查您的网络....");
                    break;
                case 221:
                    // Shows a single placeholder row through NoshujuAdapter, zeroes the total and
                    // badge, and clears the IDs and rows so pause sends empty strings and checkout
                    // shows the empty toast.
                    List<String > list = new ArrayList<>();
                    list.add("购物车竟然是空的,再忙,也要记得买点什么犒赏自己~");
                    NoshujuAdapter noshujuAdapter = new NoshujuAdapter(getActivity(),list);
                    listgouwuche.setAdapter(noshujuAdapter);
                    tvnumcar.setVisibility(View.GONE);
                    tvpricezon1.setText("¥0.0 ");
                    carid="";
                    numlist="";
                    if(shoplisBeanList!=null){
                        shoplisBeanList.clear();
                    }
                    break;
            }
        }
    };

    /**
     * Full-screen confirmation popup for deleting the row at position.
     */
    public void showpopupwindowshop(final int position) {
        //删除确认弹窗
        View views = LayoutInflater.from(getActivity()).inflate(R.layout.pop_delete,null);
        View popRoot = views.findViewById(R.id.popRoot);
        TextView tvno= (TextView) views.findViewById(R.id.tvno);
        TextView tvsubmit=(TextView) views.findViewById(R.id.tvsubmit);

        final PopupWindow popupWindow = new PopupWindow(views,LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
        //不设置下面4足就无法捕捉点击事件
        // 设置touchable：Touchable areas are used to detect when the user has clicked on them
        popupWindow.setTouchable(true);
        // 设置PopupWindow可获得焦点
        popupWindow.setFocusable(true);
        // 设置popupwindow的背景，如果要setOutsideTouchable(true);则必须设置背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置点击窗口外边窗口消失
        popupWindow.setOutsideTouchable(true);

        // Centered over the screen; the outside-touch setup above lets taps outside the content
        // close it.
        popupWindow.showAtLocation(views, Gravity.CENTER,0,0);
        popupWindow.update();

        // Tapping the backdrop or the cancel text closes the popup without deleting.
        popRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        tvno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        tvsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除
                String ids = shoplisBeanList.get(position).getCartID();
                postqxshopcar(ids,position);
                popupWindow.dismiss();
            }
        });

    }
    private void postqxshopcar(String ids,final int position){
        AsyncHttpClient client =new AsyncHttpClient();
        // Timeout in milliseconds, so the delete request gives up after ten seconds.
        client.setTimeout(10000);
        RequestParams params = new RequestParams();

        // Posts action "ch14" with the cart ID under "ids" and "TB_Cart" under "td".
        params.put("Nos","ch14");
        params.put("ids",ids);
        params.put("td","TB_Cart");

        Log.i("==","==删除购物车paramsd=="+params);

        client.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.i("==","==删除购物车==="+s);
                JSONObject jsonObject = JSONObject.parseObject(s);
                String statelist = jsonObject.getString("State");
                // The row is dropped locally and the totals recomputed only when the server
                // returns State "1"; otherwise the server's Message is shown.
                if(statelist.equals("1")){
                    // Removing the row locally avoids a reload. numpricezon then rebuilds carid
                    // and numlist, so the deleted ID is not sent in the next pause update.
                    shoplisBeanList.remove(position);
                    shopcarlistAdapter.notifyDataSetChanged();
                    numpricezon();
                    ToastUtils.showMessage(getActivity(),"删除成功");
                }else{
                    ToastUtils.showMessage(getActivity(),jsonObject.getString("Message"));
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
    @Override
    public void onPause() {
        super.onPause();
        // Pushes the local quantities every time the fragment pauses, even when the cart is empty
        // and both strings are empty.
        postnumxiugai();
    }

}
