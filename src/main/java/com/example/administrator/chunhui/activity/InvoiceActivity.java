/*
 * Lets the user choose between a personal and a company invoice, edit six company fields when
 * needed, and return the choice to the screen that started it as an activity result. onCreate
 * fills the radio buttons and fields from the launch intent's extras. The radio group listener
 * keeps isgeren and the visibility of the two panels in step. The submit button returns result
 * code 200 for a personal invoice; for a company invoice, submit validates the fields first and
 * then returns result code 300 with them. The back icon finishes without setting a result.
 */
package com.example.administrator.chunhui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.chunhui.R;
import com.example.administrator.chunhui.myutil.AppActivityManag;
import com.example.administrator.chunhui.myutil.AppUtil;
import com.example.administrator.chunhui.myutil.XiadanActivityManag;

public class InvoiceActivity extends AppCompatActivity implements View.OnClickListener{


    private RadioGroup radiogroup;
    private RadioButton radiogeren,radiogonsi;
    private ImageView ivfp_back;
    private TextView tvsubmit;

    private EditText edgsname;
    private EditText ednumber;
    private EditText edlianxidizhi;
    private EditText edphone;
    private EditText edyinghang;
    private EditText edyinghanghao;

    private LinearLayout llgonsi,llgeren;
    /**
     * True while the personal option is selected. onClick reads it to decide between returning at
     * once and validating the company fields. onCreate and the radio listener always set it
     * together with the panel visibility.
     */
    private boolean isgeren=true;

    /**
     * Filled from the launch intent in onCreate: only "否" or "个人" select the personal option, and
     * any other value selects the company option.
     */
    private String fptype="";//发票类型
    private String edgsnameString="";//公司名称
    private String ednumberString="";//统一社会信用代码
    private String edlianxidizhiString="";//联系地址
    private String edphoneString="";//联系电话
    private String edyinghangString="";//开户银行
    private String edyinghanghaoString="";//银行账号


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);

        initView();

        // Registered once with each activity manager so that their finishActivity calls, as in
        // MainActivity's double back press, also close this screen.
        if (!AppActivityManag.activityList.contains(this)){
            AppActivityManag.addActivity(this);
        }
        if (!XiadanActivityManag.activityList.contains(this)){
            XiadanActivityManag.addActivity(this);
        }
        Intent intent  = getIntent();
        fptype=intent.getStringExtra("fptype");
        // The company fields are read under the same keys that submit puts into its result, so the
        // caller can pass back a company invoice returned earlier for editing.
        edgsnameString=intent.getStringExtra("edgsnameString");
        ednumberString=intent.getStringExtra("ednumberString");
        edlianxidizhiString=intent.getStringExtra("edlianxidizhiString");
        edphoneString=intent.getStringExtra("edphoneString");
        edyinghangString=intent.getStringExtra("edyinghangString");
        edyinghanghaoString=intent.getStringExtra("edyinghanghaoString");

        // setChecked also fires the group listener registered in initView, which repeats the same
        // panel change, so initView has to run before this block.
        if (fptype.equals("否")||fptype.equals("个人")){
            radiogeren.setChecked(true);
            isgeren = true;
            llgeren.setVisibility(View.VISIBLE);
            llgonsi.setVisibility(View.GONE);
        }else {
            radiogonsi.setChecked(true);
            llgeren.setVisibility(View.GONE);
            llgonsi.setVisibility(View.VISIBLE);
            isgeren = false;
        }
        edgsname.setText(edgsnameString);
        ednumber.setText(ednumberString);
        edlianxidizhi.setText(edlianxidizhiString);
        edphone.setText(edphoneString);
        edyinghang.setText(edyinghangString);
        edyinghanghao.setText(edyinghanghaoString);
    }
    private void initView() {
        ivfp_back= (ImageView) findViewById(R.id.ivfp_back);
        radiogroup=(RadioGroup) findViewById(R.id.radiogroup);
        radiogeren=(RadioButton) findViewById(R.id.radiogeren);
        radiogonsi=(RadioButton) findViewById(R.id.radiogonsi);
        edgsname= (EditText) findViewById(R.id.edgsname);
        ednumber= (EditText) findViewById(R.id.ednumber);
        edlianxidizhi= (EditText) findViewById(R.id.edlianxidizhi);
        edphone= (EditText) findViewById(R.id.edphone);
        edyinghang= (EditText) findViewById(R.id.edyinghang);
        edyinghanghao= (EditText) findViewById(R.id.edyinghanghao);

        llgonsi= (LinearLayout) findViewById(R.id.llgonsi);
        llgeren= (LinearLayout) findViewById(R.id.llgeren);
        tvsubmit= (TextView) findViewById(R.id.tvsubmit);


        // Only the panel visibility changes. The hidden panel's fields keep their text, so
        // switching back and forth loses nothing the user typed.
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //获取变更后的选中项的ID
                if (checkedId == R.id.radiogeren) {
                    isgeren=true;
                    llgeren.setVisibility(View.VISIBLE);
                    llgonsi.setVisibility(View.GONE);
                }else if (checkedId == R.id.radiogonsi){
                    llgeren.setVisibility(View.GONE);
                    llgonsi.setVisibility(View.VISIBLE);
                    isgeren=false;
                }
            }
        });

        ivfp_back.setOnClickListener(this);
        tvsubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivfp_back:
                finish();
                break;
            case R.id.tvsubmit:
                // A personal invoice needs no details: result 200 carries only "text" = "个人". It
                // goes to the activity that started this one; the class named on the Intent plays
                // no part in routing a result.
                if (isgeren){
                    Intent intent=new Intent(InvoiceActivity.this,DdquerenActivity.class);
                    intent.putExtra("text","个人");
                    setResult(200,intent);
                    finish();
                }else {
                    submit();
                }
                break;
        }
    }

    /**
     * Reads and trims all six fields, then checks them in screen order and stops at the first
     * failure with a toast, so the user fixes one field at a time. For example, an empty company
     * name together with an empty bank name shows only the company name message.
     */
    private void submit() {
        edgsnameString=edgsname.getText().toString().trim();
        ednumberString=ednumber.getText().toString().trim();
        edlianxidizhiString=edlianxidizhi.getText().toString().trim();
        edphoneString=edphone.getText().toString().trim();
        edyinghangString=edyinghang.getText().toString().trim();
        edyinghanghaoString=edyinghanghao.getText().toString().trim();
        if (TextUtils.isEmpty(edgsnameString)){
            Toast.makeText(this, "公司名称不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(ednumberString)){
            Toast.makeText(this, "统一社会信用代码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(edlianxidizhiString)){
            Toast.makeText(this, "联系地址不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Unlike the other fields, the phone is checked with AppUtil.isTelnum rather than for
        // emptiness, so a non-empty number it rejects also stops submission.
        if (!AppUtil.isTelnum(edphoneString)){
            Toast.makeText(this, "联系电话不符合规范", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(edyinghangString)){
            Toast.makeText(this, "开户银行不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(edyinghanghaoString)){
            Toast.makeText(this, "银行账号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Hides the soft keyboard before this activity closes, through the pressed button's window,
        // which exists even when no field has the focus.
        InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tvsubmit.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        // Result 300 carries "text" = "公司" plus the six trimmed values under the same keys that
        // onCreate reads.
        Intent intent=new Intent(InvoiceActivity.this,DdquerenActivity.class);
        intent.putExtra("text","公司");
        intent.putExtra("edgsnameString",edgsnameString);
        intent.putExtra("ednumberString",ednumberString);
        intent.putExtra("edlianxidizhiString",edlianxidizhiString);
        intent.putExtra("edphoneString",edphoneString);
        intent.putExtra("edyinghangString",edyinghangString);
        intent.putExtra("edyinghanghaoString",edyinghanghaoString);
        setResult(300,intent);
        finish();
    }
}
