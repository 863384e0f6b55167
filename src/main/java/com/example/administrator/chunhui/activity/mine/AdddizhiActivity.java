/*
 * Provides a form that either adds a new delivery address or edits an existing one, depending on
 * the "isadd" extra. With "noadd", the form is pre-filled from the JSON "data" extra, including
 * the region IDs and the address ID. The user ID comes from the stored login JSON, but only when
 * the login flag is set. Province, city and area are chosen one level at a time. Each tap opens a
 * popup and posts the parent ID with Nos "ch" to AppUtil.MyURL. The returned list goes through
 * handler message 200 into the popup's list, and picking an item sets that level's text and ID and
 * clears the levels below it. Submit validates the form and then posts every field with Nos "ch7";
 * when the reply's State is "1", the screen returns result code 1 and closes.
 */
package com.example.administrator.chunhui.activity.mine;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.administrator.chunhui.R;
import com.example.administrator.chunhui.adapters.ProvinceAdapter;
import com.example.administrator.chunhui.beans.ProvinceBean;
import com.example.administrator.chunhui.myutil.AppActivityManag;
import com.example.administrator.chunhui.myutil.AppUtil;
import com.example.administrator.chunhui.myutil.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 添加地址
 */
public class AdddizhiActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivaddress;
    private TextView tvdizhititle;
    private EditText edlinkname, edphone, edphone2, edmail, edaddress;
    private TextView tvpro, tvcity, tvare, tvsubmit;
    private String edlinknameString = "", edphoneString = "", edphone2String = "", edmailString = "", edaddressString = "";
    /**
     * Region IDs that are sent with the address. adderID is empty for a new address and holds the
     * existing ID in edit mode, so the same request either creates or updates the address.
     */
    private String provinceID = "", cityID = "", areaID = "", adderID = "";
    private String userID = "";
    private SharedPreferences sp, sploginresult;
    /**
     * The picker level of the latest region request: "0" for province, "1" for city and "2" for
     * area.
     */
    private String state = "0";
    private List<ProvinceBean> provinceBeanList;
    private ProvinceAdapter provinceAdapter;
    /**
     * proresult holds the raw JSON text of the most recent region list. onSuccess writes it and
     * handler message 200 reads it.
     */
    private String proresult = "", isadd = "", data = "";
    /**
     * Reassigned every time a popup opens, so handler message 200 always fills the list of the
     * newest popup.
     */
    private ListView listcity;
    private String typeFlag = "", tvprosString, tvcitysString, tvaresString;
    /**
     * Message 100 shows the network-error toast. Message 200 parses proresult into
     * provinceBeanList and binds it to listcity. The item-click handler indexes that same list, so
     * positions match what is displayed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    ToastUtils.showMessage(AdddizhiActivity.this, "请检查您的网络....");
                    break;
                case 200:
                    provinceBeanList = JSONArray.parseArray(proresult, ProvinceBean.class);
                    provinceAdapter = new ProvinceAdapter(AdddizhiActivity.this, provinceBeanList);
                    listcity.setAdapter(provinceAdapter);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adddizhi);
        if(!AppActivityManag.activityList.contains(this)){
            AppActivityManag.addActivity(this);
        }
        initView();
        sp = getSharedPreferences("Islogin", MODE_PRIVATE);
        sploginresult = getSharedPreferences("loginresult", MODE_PRIVATE);
        // If the login flag is not set, userID stays empty and is sent that way.
        if (sp.getBoolean("Islogin", false)) {
            String logresultString = sploginresult.getString("login", "{a,a}");
            JSONObject jsonObject = JSONObject.parseObject(logresultString);
            userID = jsonObject.getString("mark");
        }

        initcontent();
    }

    private void initcontent() {
        Intent intent = getIntent();
        isadd = intent.getStringExtra("isadd");
        // "noadd" means edit mode. Any other value leaves every field blank and every ID empty.
        if (isadd.equals("noadd")) {
            data = intent.getStringExtra("data");
            Log.i("==", "==data=" + data);
            JSONObject jsonObject = JSONObject.parseObject(data);
            String username = jsonObject.getString("UserName");
            String userphone = jsonObject.getString("UserPhone");
            String userphone2 = jsonObject.getString("UserPhone2");
            String usmail = jsonObject.getString("UserMail");
            String pro = jsonObject.getString("ProvinceName");
            String city = jsonObject.getString("CityName");
            String are = jsonObject.getString("AreaName");
            String address = jsonObject.getString("UserAdder");
            // The region IDs are kept from the existing address, so resubmitting without picking a
            // region again keeps the old province, city and area.
            provinceID = jsonObject.getString("ProvinceID");
            cityID = jsonObject.getString("CityID");
            areaID = jsonObject.getString("AreaID");
            adderID = jsonObject.getString("AdderID");

            edlinkname.setText(username);
            edphone.setText(userphone);
            edphone2.setText(userphone2);
            edmail.setText(usmail);
            tvpro.setText(pro);
            tvcity.setText(city);
            tvare.setText(are);
            edaddress.setText(address);
            tvdizhititle.setText("修改地址");

        }
    }

    private void initView() {
        ivaddress = (ImageView) findViewById(R.id.ivaddress);
        tvdizhititle = (TextView) findViewById(R.id.tvdizhititle);
        edlinkname = (EditText) findViewById(R.id.edlinkname);
        edphone = (EditText) findViewById(R.id.edphone);
        edphone2 = (EditText) findViewById(R.id.edphone2);
        edmail = (EditText) findViewById(R.id.edmail);
        tvpro = (TextView) findViewById(R.id.tvpro);
        tvcity = (TextView) findViewById(R.id.tvcity);
        tvare = (TextView) findViewById(R.id.tvare);
        edaddress = (EditText) findViewById(R.id.edaddress);
        tvsubmit = (TextView) findViewById(R.id.tvsubmit);
        ivaddress.setOnClickListener(this);
        tvpro.setOnClickListener(this);
        tvcity.setOnClickListener(this);
        tvare.setOnClickListener(this);
        tvsubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivaddress:
                finish();
                break;
            case R.id.tvsubmit:
                submit();
                break;
            case R.id.tvpro:
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // The popup opens empty straight away; its list is filled later, when the response
                // reaches the handler.
                showpopupwindow(tvpro, 0);
                state = "0";
                // Province lists are requested with parent ID "0".
                postcity(state, "0");
                break;
            case R.id.tvcity:
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                showpopupwindow(tvcity, 1);
                state = "1";
                // Cities are requested under the currently selected provinceID, which is empty if
                // no province has been picked.
                postcity(state, provinceID);
                break;
            case R.id.tvare:
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                showpopupwindow(tvare, 2);
                state = "2";
                // Areas are requested under the currently selected cityID.
                postcity(state, cityID);
                break;

        }
    }

    private void submit() {
        // validate
        edlinknameString = edlinkname.getText().toString().trim();
        edphoneString = edphone.getText().toString().trim();
        edphone2String = edphone2.getText().toString().trim();
        edmailString = edmail.getText().toString().trim();
        edaddressString = edaddress.getText().toString().trim();
        tvprosString = tvpro.getText().toString().trim();
        tvcitysString = tvcity.getText().toString().trim();
        tvaresString = tvare.getText().toString().trim();

        // The checks run in order: contact name, phone (through AppUtil.isTelnum), detailed
        // address, then province text. The second phone, email, city and area are not checked.
        if (TextUtils.isEmpty(edlinknameString)) {
            Toast.makeText(this, "请输入联系人", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!AppUtil.isTelnum(edphoneString)) {
            ToastUtils.showMessage(AdddizhiActivity.this, "手机号不符合规范");
            return;
        }

        if (TextUtils.isEmpty(edaddressString)) {
            Toast.makeText(this, "请输入详细地址", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(tvprosString)) {
            Toast.makeText(this, "请选择省份", Toast.LENGTH_SHORT).show();
            return;
        }
        postadddizhi();
    }

    //添加地址
    private void postadddizhi() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(10000);
        RequestParams params = new RequestParams();
        // Both requests in this screen go to the same AppUtil.MyURL endpoint. This one uses Nos
        // "ch7" and carries the address fields, while the region lists use Nos "ch".
        params.put("Nos", "ch7");
        params.put("AdderID", adderID);
        params.put("UserID", userID);
        params.put("UserName", edlinknameString);
        params.put("UserPhone", edphoneString);
        params.put("UserPhone2", edphone2String);
        params.put("UserMail", edmailString);
        params.put("UserAdder", edaddressString);
        params.put("ProvinceID", provinceID);
        params.put("CityID", cityID);
        params.put("AreaID", areaID);
        Log.i("==", "==添加地址paramsd==" + params);
        asyncHttpClient.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.i("==", "==添加地址===" + content);
                JSONObject jsonObject = JSONObject.parseObject(content);
                // A State other than "1" shows the server's Message and leaves the form open so
                // the user can correct and resubmit.
                if (jsonObject.getString("State").equals("1")) {
                    ToastUtils.showMessage(AdddizhiActivity.this, jsonObject.getString("Message"));
                    // Result code 1 tells the launching activity that the address was saved.
                    setResult(1);
                    finish();
                } else {
                    ToastUtils.showMessage(AdddizhiActivity.this, jsonObject.getString("Message"));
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

    /**
     * Posts a region-list request for the children of the given parent ID. The state argument only
     * decides which toast a failed request shows.
     */
    private void postcity(final String state, String id) {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(10000);
        RequestParams params = new RequestParams();
        params.put("Nos", "ch");
        params.put("AreaID", id);
        Log.i("==", "==地址paramsd==" + params);
        asyncHttpClient.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.i("==", "==地址===" + content);
                // A null body is ignored, so the popup stays empty.
                if (content == null) {
                    return;
                }
                JSONObject jsonObject = JSONObject.parseObject(content);
                if (jsonObject.getString("State").equals("1")) {
                    // The expected reply is a top-level State, a Data object and a "list" array
                    // inside Data. A State other than "1" is ignored without any message.
                    JSONObject jsonObject2 = JSONObject.parseObject(jsonObject.getString("Data").toString());
                    JSONArray jsonArray = JSONArray.parseArray(jsonObject2.getString("list").toString());
                    // When the list is empty, a toast is shown and no adapter is set, so the newly
                    // opened popup shows no items.
                    if (jsonArray.size() == 0) {
                        ToastUtils.showMessage(AdddizhiActivity.this, "暂无收录!");
                        return;
                    } else {
                        // The list text is stored in proresult and handed to the handler, which
                        // parses it and binds the adapter.
                        proresult = jsonObject2.getString("list").toString();
                        handler.sendEmptyMessage(200);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // The failure toast depends on the level: a network message for provinces, and a
                // prompt to choose the level above for cities and areas.
                switch (state) {
                    case "0":
                        handler.sendEmptyMessage(100);
                        break;
                    case "1":
                        ToastUtils.showMessage(AdddizhiActivity.this, "请先选择省");
                        break;
                    case "2":
                        ToastUtils.showMessage(AdddizhiActivity.this, "请先选择市");
                        break;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * flag gives the picker level (0 province, 1 city, 2 area) and decides which IDs a selection
     * sets and clears. tv is the field that shows the chosen name.
     */
    public void showpopupwindow(final TextView tv, final int flag) {
        View popupWindow_view = LayoutInflater.from(this).inflate(R.layout.pop_city, null);
        View popRoot = popupWindow_view.findViewById(R.id.popRoot);
        listcity = (ListView) popupWindow_view.findViewById(R.id.listcity);
        final PopupWindow popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        popupWindow.setTouchable(true);//设置可触摸
        popupWindow.setFocusable(true);
        // A background drawable is set because, on older platform versions, PopupWindow only
        // dismisses on an outside touch when it has one.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());//设置背景透明
        popupWindow.setOutsideTouchable(true);//设置点击外部可消失
        popupWindow.showAtLocation(popupWindow_view, Gravity.BOTTOM, 0, 0);//显示在底部
        popupWindow.update();
        // The popup fills the screen, so tapping its root area is the way to close it without
        // making a choice.
        popRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        listcity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes provinceBeanList, which holds the most recently loaded list.
                tv.setText(provinceBeanList.get(i).getTxtarea());
                switch (flag) {
                    // Picking a province clears the city and area text and IDs. For example, after
                    // switching provinces, cityID is empty, so an area request that follows uses
                    // an empty parent ID.
                    case 0:
                        tvcity.setText("");
                        tvare.setText("");
                        provinceID = provinceBeanList.get(i).getAreaID();
                        cityID = "";
                        areaID = "";
                        break;
                    case 1:
                        // Picking a city clears only the area, because the province is still
                        // valid.
                        tvare.setText("");
                        cityID = provinceBeanList.get(i).getAreaID();
                        areaID = "";
                        break;
                    case 2:
                        // The area is the lowest level, so nothing below it needs to be cleared.
                        areaID = provinceBeanList.get(i).getAreaID();
                        break;
                }
                popupWindow.dismiss();
            }
        });
    }


}
