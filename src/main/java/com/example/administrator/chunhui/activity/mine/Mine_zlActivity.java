/*
 * Lets a signed-in user edit their profile. It fills the form from the login JSON cached in the
 * "loginresult" preferences, can upload a newly picked head picture, then posts the edited fields
 * and refreshes that cache. Submitting runs as a chain. With a picked image, getfabufile uploads
 * it, and its success posts message 200, which calls submit to read the fields and
 * postxiugaiziliao to send them; without an image, submit runs directly. After a successful
 * update, getziliao fetches the profile again, keeps the reply in zlresult and posts 300, whose
 * handler writes the Data part back to preferences and closes the screen. The fields sImg, sex,
 * userID and selectList carry state between these steps.
 */
package com.example.administrator.chunhui.activity.mine;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.TimePickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.administrator.chunhui.R;
import com.example.administrator.chunhui.myutil.AppActivityManag;
import com.example.administrator.chunhui.myutil.AppUtil;
import com.example.administrator.chunhui.myutil.ImageUtils;
import com.example.administrator.chunhui.myutil.TimeUtil;
import com.example.administrator.chunhui.myutil.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 修改资料
 *
 */
public class Mine_zlActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivziliao_back;//返回
    private EditText ednick;//昵称
    private EditText edname;//姓名
    private RadioButton radionan,radionv;//性别
    private RadioGroup radiogroup;
    private EditText eddianhua;//电话
    private EditText edemail;//邮箱
    private EditText edyoubian;//邮编
    private TextView tv_birthday;//生日
    private TextView tvsubmitzl;//提交
    /**
     * Holds the text read from tv_birthday when submit runs, so whatever string the view shows is
     * what gets sent as UserYear.
     */
    private String birthday="";//生日
    private RelativeLayout rl_headpic;//获取照片
    private ImageView img_headpic;
    /**
     * Set from the upload reply's "Url"; postxiugaiziliao trims it to start at "UpLoadFile/"
     * before sending it as UserImg.
     */
    private String sImg="";
    /**
     * Taken from the "mark" member of the cached login JSON in onCreate and sent as UserID with
     * every request.
     */
    private String userID="";
    private SharedPreferences sp;
    private JSONObject jsonObjectlog;
    private SharedPreferences sploginresult;
    /**
     * The full reply of getziliao; it is assigned before message 300 is posted because the handler
     * parses it from here.
     */
    private String zlresult="";
    /**
     * Kept in step with the radio group by the listener set in initView.
     */
    private String sex="1";//0:女 1：男
    /**
     * These five are snapshots taken in submit, so the request carries the trimmed text as it was
     * at that moment.
     */
    private String ednickString="";
    private String ednameString="";
    private String eddianhuaString="";
    private String edemailString="";
    private String edyoubianString="";


    /**
     * Network callbacks report through message codes: 100 shows the network toast, 200 means the
     * image upload returned a URL, and 300 means the refreshed profile is in zlresult.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    ToastUtils.showMessage(Mine_zlActivity.this,"请检查您的网络....");
                    break;
                case 200://结果
                    submit();
                    break;
                case 300:
                    // Only the Data member is cached, replacing the login JSON that onCreate and
                    // initcontent read, so the next screen to open sees the edited profile.
                    JSONObject jsonObject = JSONObject.parseObject(zlresult);
                    SharedPreferences.Editor editor = sploginresult.edit();
                    editor.putString("login",jsonObject.getString("Data").toString());
                    editor.commit();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // Uses the window token of the decor view, which exists even when no field has
                    // focus, to close the keyboard before the screen finishes.
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    finish();

                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_zl);
        // The contains check keeps this instance registered only once in the shared activity list.
        if (!AppActivityManag.activityList.contains(this)) {
            AppActivityManag.addActivity(this);
        }
        sp = getSharedPreferences("Islogin", MODE_PRIVATE);
        sploginresult = getSharedPreferences("loginresult",MODE_PRIVATE);
        // jsonObjectlog and userID are set only when the "Islogin" flag is true. initcontent reads
        // jsonObjectlog, so this screen needs a stored login.
        if (sp.getBoolean("Islogin",false)){
            String islogin = sploginresult.getString("login","{a,a}");
            jsonObjectlog = JSONObject.parseObject(islogin);
            userID =jsonObjectlog.getString("mark");
            Log.i("==","==login="+islogin);
        }
        initView();
        initcontent();
    }

    private void initView(){
        ivziliao_back = (ImageView) findViewById(R.id.ivziliao_back);//返回
        ednick = (EditText) findViewById(R.id.ednick);//昵称
        edname = (EditText) findViewById(R.id.edname);//姓名
        radionan = (RadioButton) findViewById(R.id.radionan);//性别
        radionv = (RadioButton) findViewById(R.id.radionv);//性别
        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);//性别
        eddianhua = (EditText) findViewById(R.id.eddianhua);//电话
        edemail = (EditText) findViewById(R.id.edemail);//邮箱
        edyoubian = (EditText) findViewById(R.id.edyoubian);//邮编
        tvsubmitzl = (TextView) findViewById(R.id.tvsubmitzl);//提交
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);//生日
        rl_headpic = (RelativeLayout) findViewById(R.id.rl_headpic);//获取照片
        img_headpic = (ImageView) findViewById(R.id.img_headpic);
        // Maps the checked button to the code sent as UserSex: radionan gives "1" and any other id
        // gives "0".
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radionan){
                    sex = "1";
                }else {
                    sex = "0";
                }
            }
        });

        // All four views share onClick, which dispatches by view id.
        ivziliao_back.setOnClickListener(this);
        tvsubmitzl.setOnClickListener(this);
        tv_birthday.setOnClickListener(this);
        rl_headpic.setOnClickListener(this);
    }
    private void initcontent(){
        // The local sex shadows the field of the same name and holds only the stored value.
        String nick = jsonObjectlog.getString("UserNickName");
        String name = jsonObjectlog.getString("UserName");
        String sex = jsonObjectlog.getString("UserSex");
        String phone = jsonObjectlog.getString("UserPhone");
        String email = jsonObjectlog.getString("UserEmail");
        String zipcode = jsonObjectlog.getString("UserZipCode");
        String userYear = jsonObjectlog.getString("UserYear");
        String userimg = jsonObjectlog.getString("UserImg");
        Glide.with(this).load(userimg).apply(new RequestOptions().placeholder(R.mipmap.noimage)).into(img_headpic);
        // A stored "1" checks radionan and anything else checks radionv. initView registered the
        // group listener first, so this check also sets the sex field, and an untouched form sends
        // the stored sex back.
        if (sex.equals("1")){
            radionan.setChecked(true);
        }else {
            radionv.setChecked(true);
        }
        ednick.setText(nick);
        edname.setText(name);
        eddianhua.setText(phone);
        edemail.setText(email);
        edyoubian.setText(zipcode);
        tv_birthday.setText(userYear);

    }
//提交
    private void submit (){
        // The text fields are trimmed. The birthday is read as shown, because only the picker or
        // the cache fills it.
        ednickString = ednick.getText().toString().trim();
        ednameString =edname.getText().toString().trim();
        eddianhuaString =eddianhua.getText().toString().trim();
        edemailString =edemail.getText().toString().trim();
        edyoubianString =edyoubian.getText().toString().trim();
        birthday = tv_birthday.getText().toString();
        postxiugaiziliao();

    }
    @Override
    public void onClick(View view) {
        Calendar startDate;
        Calendar endDate;
        switch (view.getId()) {
            case R.id.ivziliao_back:
                finish();
                break;
            case R.id.rl_headpic://获取照片
                showxiangce();
                break;
            case R.id.tv_birthday://出生日期
                Date date = new Date();
                startDate = Calendar.getInstance();
                endDate = Calendar.getInstance();
                // The picker runs from 1 January 1950 to now, because endDate is left at the
                // current moment. The type flags show year, month and day and hide hour, minute
                // and second.
                startDate.set(1950, Calendar.JANUARY, 1);
                TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        // The chosen date is written back into tv_birthday as text, and submit
                        // later sends that text.
                        tv_birthday.setText(TimeUtil.getDateToYMDString(date.getTime()));
                    }
                }).setRangDate( startDate, endDate).setType(new boolean[]{true,true,true,false,false,false}).build();
                // The picker opens on today's date.
                pvTime.setDate(Calendar.getInstance());
                pvTime.show();
                break;
            case R.id.tvsubmitzl://提交
                // With a picked image, the upload runs first and submit follows through message
                // 200 once the server returns the URL. Otherwise the profile is sent with the
                // current sImg.
                if (selectList.size()>0){
                    getfabufile(selectList);
                }else {
                    submit();
                }

                break;
        }
    }
    //上传文件
    private void getfabufile(List<LocalMedia> selectList) {
        // Returns without a request when the list is empty.
        if (selectList.size()==0) {
            return;
        }
        // Only the first item's type decides which branch builds the form.
        int pictureType = selectList.get(0).getPictureType();
        int mediaType = PictureMimeType.pictureToVideo(pictureType);
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // For mediaType 2, the original file goes as "file" together with a thumbnail. The bitmap
        // is inserted into MediaStore, and the DATA column of the returned URI is queried to get a
        // file path for "file1".
        if (mediaType == 2) {
            Bitmap bitmap = ImageUtils.getVideoThumbnail(selectList.get(0).getPath());
            File file = new File(selectList.get(0).getPath());
            File file1;
            ContentResolver contentResolver = this.getContentResolver();
            Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(contentResolver, bitmap, null, null));
            // 查询uri对应的路径
            String filePath = null;
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                filePath = cursor.getString(columnIndex);
            }
            cursor.close();
            file1 = new File(filePath);
            try {
                params.put("file",file);
                params.put("file1", file1);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // Each item's compressed file goes under a numbered key, so two items give "file0" and
            // "file1". The selector allows a single pick, so usually only "file0" is sent.
            for (int i = 0; i<selectList.size(); i++) {
                File file = new File(selectList.get(i).getCompressPath());
                Log.i("==", "==getCompressPath==" + selectList.get(i).getCompressPath());
                try {
                    params.put("file" + i, file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        // "Nos" names the operation on the shared endpoint AppUtil.MyURL; the three requests in
        // this screen send "ch32", "ch4" and "ch3".
        params.put("Nos", "ch32");
        params.put("UserID",userID);
        Log.i("==", "==发布图片params1==" + params);
        client.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.i("==", "==发布发布图片ss==" + s);
                JSONObject jsonObject = JSONObject.parseObject(s);
                String state = jsonObject.getString("State");
                // On State "1", Data is parsed as an object, its "list" as an array, and the first
                // entry's "Url" becomes sImg. With any other State nothing is posted, so the form
                // stays open.
                if (state.equals("1")){
                    String jsonObjectString = jsonObject.getString("Data").toString();
                    JSONObject jsonObject1 = JSONObject.parseObject(jsonObjectString);
                    String array = jsonObject1.getString("list");
                    JSONArray jsonArray = JSONArray.parseArray(array);
                    Object o = jsonArray.get(0);
                    JSONObject jsonObject2 = JSONObject.parseObject(o.toString());
                    sImg =   jsonObject2.getString("Url");
                    Log.i("==", "==sImg==" +  sImg);
                    // The handler then calls submit, which reads the fields and sends them with
                    // sImg already set.
                    handler.sendEmptyMessage(200);
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
                Log.i("==", "==onFailure==" + s);
                // Any failed request posts 100, so every network failure in this screen shows the
                // same toast.
                handler.sendEmptyMessage(100);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                Log.i("==", "==onFinish==");
            }
        });
    }
    private void postxiugaiziliao() {
        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is 10 s.
        client.setTimeout(10000);// 设置请求超时时间
        // 设置请求参数
        RequestParams params = new RequestParams();
        params.put("Nos", "ch4");//接口
        params.put("UserID",userID);
        // Cuts everything before "UpLoadFile/", so "abc/UpLoadFile/x.jpg" becomes
        // "UpLoadFile/x.jpg". A value without that marker is sent unchanged. Because sImg is
        // overwritten, a later call finds the marker at index 0 and keeps the value as it is.
        if (sImg.indexOf("UpLoadFile/")!=-1){
            sImg = sImg.substring(sImg.indexOf("UpLoadFile/"),sImg.length());
        }
        params.put("UserImg", sImg);
        params.put("UserNickName", ednickString);
        params.put("UserName", ednameString);
        params.put("UserSex", sex);
        params.put("UserYear", birthday);
        // The phone text is sent twice, as UserPhone and as UserContact.
        params.put("UserPhone", eddianhuaString);
        params.put("UserContact", eddianhuaString);
        params.put("UserEmail", edemailString);
        params.put("UserZipCode",edyoubianString);

        Log.i("==", "==基本资料修改params==" + params);
        client.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler() {// 发送请求
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.i("==", "==基本资料修改ss==" + s);
                JSONObject jsonObject = JSONObject.parseObject(s);
                String state = jsonObject.getString("State");
                // Only State "1" starts the profile reload. The server's Message is shown as a
                // toast whatever the State.
                if (state.equals("1")) {
                    getziliao(userID);
                }
                ToastUtils.showMessage(Mine_zlActivity.this,jsonObject.getString("Message"));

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
    /**
     * 拿用户资料
     */
    private void getziliao(String userid){
        AsyncHttpClient client = new AsyncHttpClient();
        // This uses the same 10 s timeout as the profile update.
        client.setTimeout(10000);// 设置请求超时时间
        // 设置请求参数
        RequestParams params = new RequestParams();
        // Asks for the profile of the given user so the cached login JSON can be replaced with the
        // server's current copy.
        params.put("Nos", "ch3");//接口
        params.put("UserID", userid);
        Log.i("==", "==params==" + params);
        client.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler() {// 发送请求
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.i("==", "==拿用户资料修改ss==" + s);
                JSONObject jsonObject = JSONObject.parseObject(s);
                String state = jsonObject.getString("State");
                // zlresult must hold the reply before 300 is posted, since the handler parses it
                // from the field and not from the message.
                if (state.equals("1")) {
                    zlresult = s;
                    handler.sendEmptyMessage(300);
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
    //获取照片
    private void showxiangce(){
        // Opens the gallery for exactly one image, with a camera button, a 1:1 crop and
        // compression of images of 100 KB and above. The result comes back to onActivityResult
        // under request code 11.
        PictureSelector.create(Mine_zlActivity.this)
                .openGallery(PictureMimeType.ofImage())//.ofImage() 开启图片模式   .ofVideo() 开启视频模式  .ofAudio() 开启音频模式
                .theme(R.style.picture_default_style)//主题风格
                .maxSelectNum(1)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .imageSpanCount(4)// 每行显示个数 int
                .selectionMode(2)// 多选 or 单选
                .previewImage(true)// 是否可预览图片 true or false
                .previewVideo(false)// 是否可预览视频 true or false
                .enablePreviewAudio(false) // 是否可播放音频 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .enableCrop(true)// 是否裁剪 true or false
                .compress(true)// 是否压缩 true or false
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .glideOverride(160,160)// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .withAspectRatio(1, 1)// int 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .hideBottomControls(false)// 是否显示uCrop工具栏，默认不显示 true or false
                .isGif(false)// 是否显示gif图片 true or false
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽 true or false
                .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false   true or false
                .showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false    true or false
                .openClickSound(false)// 是否开启点击声音 true or false
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .recordVideoSecond(10)// 录制视频秒数 默认60s int
                .forResult(11);//结果回调onActivityResult code
        // The log line runs at once, before the user picks anything, because forResult only starts
        // the selector.
        Log.i("==", "==forResul1111t=");
    }
    /**
     * Starts empty, so submit skips the upload until a picture is picked. Each gallery result
     * replaces the list as a whole.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another request code leaves the earlier selection and preview as
        // they were.
        if (resultCode == RESULT_OK && requestCode == 11) {
            Log.i("==", "==mmmmmmmmCHOOSE_REQUEST=");
            selectList = PictureSelector.obtainMultipleResult(data);
            for (LocalMedia media : selectList) {
                Log.i("图片mmmm-----》", "===" + media.getCompressPath());
            }
            Log.i("==", "==selectListmmmm=" + selectList.size());
            // The preview loads the cropped path, while the upload in getfabufile sends the
            // compressed path of the same item.
            Glide.with(this).load(selectList.get(0).getCutPath()).apply(new RequestOptions().placeholder(R.mipmap.noimage)).into(img_headpic);
        }
    }

}
