/*
 * Hosts five bottom tabs, each backed by one fragment instance kept for the activity's life, and
 * keeps the tab icons, text colours and visible fragment in step. onCreate reads the login state
 * from shared preferences, records that the app was opened and picks the starting tab from the
 * launch intent. After that, tab clicks and onResume go through switchContent, which hides the
 * current fragment and adds or shows the target. The third and fifth tabs require the login flag;
 * without it a login screen starts, and onResume later shows that tab or falls back to home. When
 * logged in, a token is fetched from the server and used to connect RongIM.
 */
package com.example.administrator.chunhui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.example.administrator.chunhui.R;
import com.example.administrator.chunhui.activity.login.LoginActivity;
import com.example.administrator.chunhui.fragment.index_first_Fragment;
import com.example.administrator.chunhui.fragment.index_five_Fragment;
import com.example.administrator.chunhui.fragment.index_fourth_Fragment;
import com.example.administrator.chunhui.fragment.index_second_Fragment;
import com.example.administrator.chunhui.fragment.index_third_Fragment;
import com.example.administrator.chunhui.myutil.AppActivityManag;
import com.example.administrator.chunhui.myutil.AppUtil;
import com.example.administrator.chunhui.myutil.StringUtils;
import com.example.administrator.chunhui.myutil.ToastUtils;
import com.example.administrator.chunhui.myutil.XiadanActivityManag;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class MainActivity extends AppCompatActivity implements View.OnClickListener{
    private LinearLayout ll_oneTabbtn,ll_secondTabbtn,ll_ThressTabbtn,ll_fourthTabbtn,ll_fiveTabbtn;
    private LinearLayout ll_mainFragment;
    /**
     * The fragment currently shown. switchContent hides it before showing another, so an init
     * method must set it before any switch.
     */
    private Fragment mContent;
    /**
     * Tag of the tab that onResume displays. Before a login it can be set to fragment3 or
     * fragment5 so that tab opens on return.
     */
    private String mContentFragment;//记录当前的fragment
    /**
     * Time of the last back press that showed the exit toast. At 0, the first press always shows
     * it.
     */
    private long mExitTime = 0;
    private ImageView iv_home,iv_xunzhao,iv_xiaoxi,iv_huodon,iv_wode;
    private TextView tv_home,tv_xunzhao,tv_xiaoxi,tv_huodon,tv_wode;

    /**
     * Login flag, opened flag and stored login response, each kept in its own preferences file.
     */
    private SharedPreferences sp,spisopen,sploginresult;
    private JSONObject jsonObjectlog;

    /**
     * Created once with the activity and reused by switchContent, so each tab keeps its state
     * while hidden.
     */
    private index_first_Fragment fragment1=new index_first_Fragment();
    private index_second_Fragment fragment2=new index_second_Fragment();
    private index_third_Fragment fragment3=new index_third_Fragment();
    private index_fourth_Fragment fragment4=new index_fourth_Fragment();
    private index_five_Fragment fragment5=new index_five_Fragment();

    private String result="";
    private String mContentFragmentintent="";
    /**
     * Holds the "proID" extra when launched for the second tab (null if that extra is missing).
     * Otherwise it stays empty.
     */
    private String proID="";
    /**
     * Public so that other classes holding this activity can read proID.
     */
    public String getproID(){
        return proID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (!AppActivityManag.activityList.contains(this)){
            AppActivityManag.addActivity(this);
        }
        initView();
        sp = getSharedPreferences("Islogin",MODE_PRIVATE);
        spisopen = getSharedPreferences("isopen",MODE_PRIVATE);
        sploginresult = getSharedPreferences("loginresult",MODE_PRIVATE);
        // When logged in, the "mark" value of the stored login JSON is sent as the user ID to
        // obtain a RongIM token.
        if (sp.getBoolean("Islogin",false)){
            result=sploginresult.getString("login","{a,a}");
            jsonObjectlog = JSONObject.parseObject(result);
            postToken(jsonObjectlog.getString("mark"));
        }
        // Records that the app has been opened; commit writes synchronously.
        SharedPreferences.Editor editorisopen = spisopen.edit();
        editorisopen.putBoolean("isopen",true);
        editorisopen.commit();
        Intent intent=getIntent();
        mContentFragmentintent=intent.getStringExtra("mContentFragmentintent");
        // Only "fragment1", "fragment2" and "fragment4" are honoured here; with no extra or any other
        // value the home tab opens. switchContent and onResume rely on mContent and mContentFragment
        // having been set by one of these init calls.
        if (mContentFragmentintent!=null){
            if (mContentFragmentintent.equals("fragment4")){
                mContentFragment = mContentFragmentintent;
                init4Fragment();
            }else if (mContentFragmentintent.equals("fragment1")){
                mContentFragment = mContentFragmentintent;
                init1Fragment();
            }else if (mContentFragmentintent.equals("fragment2")){
                mContentFragment = mContentFragmentintent;
                proID=intent.getStringExtra("proID");
                init2Fragment();
            }else {
                init1Fragment();
            }
        }else {
            init1Fragment();
        }

    }

    private void initView() {
        ll_mainFragment= (LinearLayout) findViewById(R.id.ll_mainFragment);
        ll_oneTabbtn= (LinearLayout) findViewById(R.id.ll_oneTabbtn);
        ll_secondTabbtn= (LinearLayout) findViewById(R.id.ll_secondTabbtn);
        ll_ThressTabbtn= (LinearLayout) findViewById(R.id.ll_ThressTabbtn);
        ll_fourthTabbtn= (LinearLayout) findViewById(R.id.ll_fourthTabbtn);
        ll_fiveTabbtn= (LinearLayout) findViewById(R.id.ll_fiveTabbtn);

        iv_home= (ImageView) findViewById(R.id.iv_home);tv_home= (TextView) findViewById(R.id.tv_home);
        iv_xunzhao= (ImageView) findViewById(R.id.iv_xunzhao);tv_xunzhao= (TextView) findViewById(R.id.tv_xunzhao);
        iv_xiaoxi= (ImageView) findViewById(R.id.iv_xiaoxi);tv_xiaoxi= (TextView) findViewById(R.id.tv_xiaoxi);
        iv_huodon= (ImageView) findViewById(R.id.iv_huodon);tv_huodon= (TextView) findViewById(R.id.tv_huodon);
        iv_wode= (ImageView) findViewById(R.id.iv_wode);tv_wode= (TextView) findViewById(R.id.tv_wode);


        ll_oneTabbtn.setOnClickListener(this);
        ll_secondTabbtn.setOnClickListener(this);
        ll_ThressTabbtn.setOnClickListener(this);
        ll_fourthTabbtn.setOnClickListener(this);
        ll_fiveTabbtn.setOnClickListener(this);
    }
    /**
     * Highlights the home tab and adds its fragment on first use. mContent and mContentFragment
     * are set only inside the isAdded check, so a later call changes just the highlight. The add
     * goes on the back stack, but onKeyDown consumes KEYCODE_BACK, so back presses never pop it.
     */
    private void init1Fragment(){
        setSameColor();
        iv_home.setImageResource(R.mipmap.home_select);
        tv_home.setTextColor(getResources().getColor(R.color.gree));
        if (!fragment1.isAdded()){
            FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.ll_mainFragment,fragment1);
            transaction.addToBackStack(null);
            transaction.commit();
            mContent=fragment1;
            mContentFragment="fragment1";
        }
    }
    /**
     * Same pattern as init1Fragment, for the second tab and fragment2.
     */
    private void init2Fragment(){
        setSameColor();
        iv_xunzhao.setImageResource(R.mipmap.commodity_sellect);
        tv_xunzhao.setTextColor(getResources().getColor(R.color.gree));
        if (!fragment2.isAdded()){
            FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.ll_mainFragment,fragment2);
            transaction.addToBackStack(null);
            transaction.commit();
            mContent=fragment2;
            mContentFragment="fragment2";
        }
    }

    /**
     * Same pattern as init1Fragment, adding fragment4.
     */
    private void init4Fragment(){
        setSameColor();
        iv_wode.setImageResource(R.mipmap.member_select);
        tv_wode.setTextColor(getResources().getColor(R.color.gree));
        if (!fragment4.isAdded()){
            FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.ll_mainFragment,fragment4);
            transaction.addToBackStack(null);
            transaction.commit();
            mContent=fragment4;
            mContentFragment="fragment4";
        }
    }

    @Override
    public void onClick(View v) {
        // Clears all five highlights first so that only the clicked tab ends up highlighted.
        setSameColor();
        switch (v.getId()){
            case R.id.ll_oneTabbtn:
                iv_home.setImageResource(R.mipmap.home_select);
                tv_home.setTextColor(getResources().getColor(R.color.gree));
                switchContent(fragment1,"fragment1");
                mContentFragment="fragment1";
                break;
            case R.id.ll_secondTabbtn:
                iv_xunzhao.setImageResource(R.mipmap.commodity_sellect);
                tv_xunzhao.setTextColor(getResources().getColor(R.color.gree));
                switchContent(fragment2,"fragment2");
                mContentFragment="fragment2";
                break;
            case R.id.ll_ThressTabbtn:
                // The third tab needs the login flag. Without it, LoginActivity opens and the
                // visible fragment stays as it is, but mContentFragment becomes fragment3. On
                // return, onResume then shows that tab if the flag is now set, or home if not.
                boolean tk =sp.getBoolean("Islogin",false);
                if (tk){
                    iv_xiaoxi.setImageResource(R.mipmap.shop_select);
                    tv_xiaoxi.setTextColor(getResources().getColor(R.color.gree));
                    switchContent(fragment3,"fragment3");
                    mContentFragment="fragment3";
                }else {
                    startActivity(new Intent(MainActivity.this,LoginActivity.class));
                    mContentFragment="fragment3";
                }

                break;
            case R.id.ll_fourthTabbtn:
                iv_huodon.setImageResource(R.mipmap.menu_jfsc_sel);
                tv_huodon.setTextColor(getResources().getColor(R.color.gree));
                switchContent(fragment4,"fragment4");
                mContentFragment="fragment4";
                break;
            case R.id.ll_fiveTabbtn:
                iv_wode.setImageResource(R.mipmap.member_select);
                tv_wode.setTextColor(getResources().getColor(R.color.gree));
                // The fifth tab is highlighted before the login check. When logged in,
                // switchContent sets the tag itself. Otherwise the same return path as the third
                // tab applies.
                boolean tk5 =sp.getBoolean("Islogin",false);
                if (tk5){
                    switchContent(fragment5,"fragment5");
                }else {
                    startActivity(new Intent(MainActivity.this,LoginActivity.class));
                    mContentFragment="fragment5";
                    Log.i("==","===id====第false个按钮===");
                }

                break;
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        setSameColor();
        // Requests a token again only while no RongIM user ID is held and the login flag is set.
        if (StringUtils.isEmpty(AppUtil.rong_yun_UserId)){
            sploginresult = getSharedPreferences("loginresult",MODE_PRIVATE);
            if (sp.getBoolean("Islogin",false)){
                result=sploginresult.getString("login","{a,a}");
                jsonObjectlog = JSONObject.parseObject(result);
                postToken(jsonObjectlog.getString("mark"));
            }
        }
        // Reapplies the highlight and fragment for mContentFragment. This also runs right after
        // onCreate, when switchContent does nothing because the fragment is already current.
        // fragment3 and fragment5 fall back to home when the user is not logged in.
        switch (mContentFragment) {
            case "fragment1":
                iv_home.setImageResource(R.mipmap.home_select);
                tv_home.setTextColor(getResources().getColor(R.color.gree));
                switchContent(fragment1,"fragment1");
                break;
            case "fragment2":
                iv_xunzhao.setImageResource(R.mipmap.commodity_sellect);
                tv_xunzhao.setTextColor(getResources().getColor(R.color.gree));
                switchContent(fragment2,"fragment2");
                break;
            case "fragment3":
                boolean tk =sp.getBoolean("Islogin",false);
                if (!tk){
                    iv_home.setImageResource(R.mipmap.home_select);
                    tv_home.setTextColor(getResources().getColor(R.color.gree));
                    switchContent(fragment1,"fragment1");
                }else {
                    iv_xiaoxi.setImageResource(R.mipmap.shop_select);
                    tv_xiaoxi.setTextColor(getResources().getColor(R.color.gree));
                    switchContent(fragment3,"fragment3");
                }

                break;
            case "fragment4":
                iv_huodon.setImageResource(R.mipmap.menu_jfsc_sel);
                tv_huodon.setTextColor(getResources().getColor(R.color.gree));
                switchContent(fragment4,"fragment4");
                break;
            case "fragment5":
                boolean Islogin =sp.getBoolean("Islogin",false);
                if (!Islogin){
                    iv_home.setImageResource(R.mipmap.home_select);
                    tv_home.setTextColor(getResources().getColor(R.color.gree));
                    switchContent(fragment1,"fragment1");
                }else {
                    iv_wode.setImageResource(R.mipmap.member_select);
                    tv_wode.setTextColor(getResources().getColor(R.color.gree));
                    switchContent(fragment5,"fragment5");
                }

                break;
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void setSameColor(){
        iv_home.setImageResource(R.mipmap.home_normal);
        iv_xunzhao.setImageResource(R.mipmap.commodity_normal);
        iv_xiaoxi.setImageResource(R.mipmap.shop_normal);
        iv_huodon.setImageResource(R.mipmap.menu_jfsc);
        iv_wode.setImageResource(R.mipmap.member_normal);

        tv_home.setTextColor(getResources().getColor(R.color.blank6));
        tv_xunzhao.setTextColor(getResources().getColor(R.color.blank6));
        tv_xiaoxi.setTextColor(getResources().getColor(R.color.blank6));
        tv_huodon.setTextColor(getResources().getColor(R.color.blank6));
        tv_wode.setTextColor(getResources().getColor(R.color.blank6));
    }

    //主界面切换fragment
    public void switchContent(Fragment to,String tag) {
        // Does nothing when the target is already visible. Otherwise it hides the current fragment
        // and either adds the target on first use or shows it; unlike the init methods, these
        // transactions skip the back stack. For example, with home visible, a first tap on tab 2
        // hides fragment1 and adds fragment2, and a later tap on tab 1 hides fragment2 and shows
        // fragment1.
        if (mContent != to) {
            FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
            if (!to.isAdded()) {    // 先判断是否被add过
                transaction.hide(mContent).add(R.id.ll_mainFragment, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(mContent).show(to).commit(); // 隐藏当前的fragment，显示下一个
            }
            mContent = to;
            mContentFragment=tag;
        }
    }
    //两秒内连按两次返回键退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returning true consumes the key, so the default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            // A press at 10000 ms with mExitTime 0 gives 10000 > 2000, so the toast shows and
            // mExitTime becomes 10000. A press at 11500 gives 1500, which finishes every activity
            // in both managers and this one. A press at 12500 instead would show the toast again
            // and restart the window.
            if (System.currentTimeMillis() - mExitTime > 2000){
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            }else{
                AppActivityManag.finishActivity();
                XiadanActivityManag.finishActivity();
                finish();
            }
            return true ;
        }
        return super.onKeyDown(keyCode,event) ;
    }
    //获取融云token并连接
    private void postToken(String Uid){
        // Posts Nos and the user ID to AppUtil.MyURL. Only a response whose "code" is "200" leads
        // to connect; a network failure only shows a toast.
        AsyncHttpClient client=new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("Nos","ch43");
        params.put("UserID",Uid);
        client.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                JSONObject jsonObject=JSONObject.parseObject(content);
                if (jsonObject.getString("code").equals("200")){
                    String token=jsonObject.getString("token").toString();
                    connect(token);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                ToastUtils.showMessage(getApplicationContext(),"请检查您的网络....");
            }
        });
    }
    /**
     * On success, stores the RongIM user ID in AppUtil.rong_yun_UserId, which stops onResume from
     * requesting tokens. A token error or any other error is only logged and leaves that value
     * unchanged.
     */
    private void connect(String token) {
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
                    @Override
                    public void onTokenIncorrect() {
                        Log.d("LoginActivity", "--onTokenIncorrect");
                    }
                    @Override
                    public void onSuccess(String userid) {
                        Log.d("LoginActivity", "--onSuccess" + userid);
                        AppUtil.rong_yun_UserId=userid;
                    }
                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        Log.d("LoginActivity", "--onError" + errorCode.getMessage());
                    }
                }
        );
    }
}
