/*
 * The fragment shows the signed-in user's phone number and round avatar, both read from a JSON
 * login record kept in SharedPreferences. Each tapped row opens an order, profile, address,
 * membership, review, wallet, message, favourites or password screen, or logs out by clearing both
 * preference files. Tapping the avatar opens a picker for one cropped, compressed image, and
 * onActivityResult passes the pick to getfabufile for upload. A successful upload stores the
 * returned URL in sImg and sends 200 to the handler, which redraws the avatar and calls getziliao.
 * A successful profile fetch stores the body in zlresult and sends 300, which rewrites the login
 * record with the response's Data.
 */
package com.example.administrator.chunhui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.administrator.chunhui.R;
import com.example.administrator.chunhui.activity.MainActivity;
import com.example.administrator.chunhui.activity.mine.Mine_cityActivity;
import com.example.administrator.chunhui.activity.mine.Mine_ddActivity;
import com.example.administrator.chunhui.activity.mine.Mine_hyActivity;
import com.example.administrator.chunhui.activity.mine.Mine_mmActivity;
import com.example.administrator.chunhui.activity.mine.Mine_newsActivity;
import com.example.administrator.chunhui.activity.mine.Mine_plActivity;
import com.example.administrator.chunhui.activity.mine.Mine_scActivity;
import com.example.administrator.chunhui.activity.mine.Mine_walletActivity;
import com.example.administrator.chunhui.activity.mine.Mine_zlActivity;
import com.example.administrator.chunhui.myutil.AppUtil;
import com.example.administrator.chunhui.myutil.ImageUtils;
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
import java.util.List;

public class index_five_Fragment extends Fragment implements View.OnClickListener {

    private View view;
    private LinearLayout llminedindan,lldaifukuang,lldaifahuo,llyifhuo,llyiwancheng;
    private LinearLayout llziliao,lldizhi,llhuiyuan,llpinjia,llcaquan,llshoucan,llxiaoxi,llpassword,lltuichu;
    private ImageView ivimagetitle;
    private TextView tvphone;
    /**
     * sp holds the boolean "Islogin" flag, and sploginresult holds the login record as a JSON
     * string under "login"; logout clears both files.
     */
    private SharedPreferences sp,sploginresult;
    private JSONObject jsonObjectlog;
    private Activity activitys;
    /**
     * The avatar URL is read from the login record's UserImg and replaced by the Url from an
     * upload reply, which handler case 200 then draws.
     */
    private String sImg = "";
    /**
     * The raw profile response is written by getziliao's success callback and parsed only by
     * handler case 300.
     */
    private String zlresult = "";
    /**
     * userID comes from the login record's "mark" field and is sent as UserID in both the upload
     * and the profile request. Both fields stay "" when the user is not logged in.
     */
    private String userID = "",phone="";

    //相册选择图片集合
    private List<LocalMedia> selectList = new ArrayList<>();

    /**
     * Network callbacks report here by message code: 100 shows a network toast, 200 shows the new
     * avatar and refreshes the profile, and 300 saves the fresh profile. The Handler binds to the
     * looper of the thread that constructs the fragment.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    Toast.makeText(getActivity(), "请检查您的网络....", Toast.LENGTH_SHORT).show();
                    break;
                case 200:
                    ImageUtils.Imageround(getActivity(),ivimagetitle,sImg);
                    // The profile is refetched after every successful upload, so the stored login
                    // record picks up the new avatar.
                    getziliao(userID);
                    break;
                case 300:
                    JSONObject jsonObject = JSONObject.parseObject(zlresult);
                    SharedPreferences.Editor login = sploginresult.edit();
                    // Data is stored as text under "login", which is the record onCreateView later
                    // reads mark, UserPhone and UserImg from.
                    login.putString("login",jsonObject.getString("Data").toString());
                    // commit writes synchronously, so the record is on disk before the next view
                    // is created.
                    login.commit();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("==","==onCreate==");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //获取fragment的布局
        view = inflater.inflate(R.layout.fragment_five_first,container,false);
        //初始化view控件
        initView(view);

        // The login record is read only when the "Islogin" flag is true. Otherwise userID, phone
        // and sImg keep their "" defaults and the phone text is blank.
        sp = getActivity().getSharedPreferences("Islogin",Context.MODE_PRIVATE);
        sploginresult = getActivity().getSharedPreferences("loginresult",Context.MODE_PRIVATE);
        if (sp.getBoolean("Islogin",false)){
            // The fallback string is parsed only when the flag is set but no "login" value is
            // stored.
            jsonObjectlog = JSONObject.parseObject(sploginresult.getString("login","{a,a}"));
            userID=jsonObjectlog.getString("mark");
            phone=jsonObjectlog.getString("UserPhone");
            sImg=jsonObjectlog.getString("UserImg");
            ImageUtils.Imageround(getActivity(),ivimagetitle,sImg);
        }
        //初始化数据
        initData();
        Log.i("==","==onCreateView==");
        //返回得到的view，进行显示
        return view;
    }

    private void initData() {
        // This must run after the login record is read in onCreateView, because that is where
        // phone gets its value.
        tvphone.setText(phone);
    }


    private void initView(View view) {
        ivimagetitle = (ImageView) view.findViewById(R.id.ivimagetitle);
        tvphone = (TextView) view.findViewById(R.id.tvphone);
        llminedindan = (LinearLayout) view.findViewById(R.id.llminedindan);
        lldaifukuang = (LinearLayout) view.findViewById(R.id.lldaifukuang);
        lldaifahuo = (LinearLayout) view.findViewById(R.id.lldaifahuo);
        llyifhuo = (LinearLayout) view.findViewById(R.id.llyifhuo);
        llyiwancheng = (LinearLayout) view.findViewById(R.id.llyiwancheng);
        llziliao = (LinearLayout) view.findViewById(R.id.llziliao);
        lldizhi = (LinearLayout) view.findViewById(R.id.lldizhi);
        llhuiyuan = (LinearLayout) view.findViewById(R.id.llhuiyuan);
        llpinjia = (LinearLayout) view.findViewById(R.id.llpinjia);
        llcaquan = (LinearLayout) view.findViewById(R.id.llcaquan);
        llxiaoxi = (LinearLayout) view.findViewById(R.id.llxiaoxi);
        llpassword = (LinearLayout) view.findViewById(R.id.llpassword);
        llshoucan = (LinearLayout) view.findViewById(R.id.llshoucan);
        lltuichu = (LinearLayout) view.findViewById(R.id.lltuichu);

        // The avatar goes through the same onClick as the rows, where it opens the picker rather
        // than another screen.
        ivimagetitle.setOnClickListener(this);
        llminedindan.setOnClickListener(this);
        lldaifukuang.setOnClickListener(this);
        lldaifahuo.setOnClickListener(this);
        llyifhuo.setOnClickListener(this);
        llyiwancheng.setOnClickListener(this);
        llziliao.setOnClickListener(this);
        lldizhi.setOnClickListener(this);
        llhuiyuan.setOnClickListener(this);
        llpinjia.setOnClickListener(this);
        llcaquan.setOnClickListener(this);
        llxiaoxi.setOnClickListener(this);
        llpassword.setOnClickListener(this);
        llshoucan.setOnClickListener(this);
        lltuichu.setOnClickListener(this);
    }

    /**
     * 控件被点击的事件
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivimagetitle:
                showxiangce();
                break;
            case R.id.llminedindan:
                Intent intent = new Intent(getActivity(),Mine_ddActivity.class);
                // The all-orders row passes an empty statetype, and the four order-status rows
                // below pass "0" to "3" to the same activity.
                intent.putExtra("statetype","");
                startActivity(intent);
                break;
            case R.id.lldaifukuang:
                Intent intent1 = new Intent(getActivity(),Mine_ddActivity.class);
                intent1.putExtra("statetype","0");
                startActivity(intent1);
                break;
            case R.id.lldaifahuo:
                Intent intent2 = new Intent(getActivity(),Mine_ddActivity.class);
                intent2.putExtra("statetype","1");
                startActivity(intent2);
                break;
            case R.id.llyifhuo:
                Intent intent3 = new Intent(getActivity(),Mine_ddActivity.class);
                intent3.putExtra("statetype","2");
                startActivity(intent3);
                break;
            case R.id.llyiwancheng:
                Intent intent4 = new Intent(getActivity(),Mine_ddActivity.class);
                intent4.putExtra("statetype","3");
                startActivity(intent4);
                break;
            case R.id.llziliao:
                Intent intent5 = new Intent(getActivity(),Mine_zlActivity.class);
                startActivity(intent5);
                break;
            case R.id.lldizhi:
                startActivity(new Intent(getActivity(),Mine_cityActivity.class));
                break;
            case R.id.llhuiyuan:
                startActivity(new Intent(getActivity(),Mine_hyActivity.class));
                break;
            case R.id.llpinjia:
               startActivity(new Intent(getActivity(),Mine_plActivity.class));
                break;
            case R.id.llcaquan:
                startActivity(new Intent(getActivity(),Mine_walletActivity.class));
                break;
            case R.id.llxiaoxi:
                 startActivity(new Intent(getActivity(),Mine_newsActivity.class));
                break;
            case R.id.llshoucan:
                 startActivity(new Intent(getActivity(),Mine_scActivity.class));
                break;
            case R.id.llpassword:
                 startActivity(new Intent(getActivity(),Mine_mmActivity.class));
                break;
            case R.id.lltuichu:
                // Clearing both files makes the next onCreateView treat the user as logged out.
                // MainActivity is then started with "mContentFragmentintent" set to "fragment1".
                SharedPreferences.Editor Islogin = sp.edit();
                SharedPreferences.Editor loginresult = sploginresult.edit();
                Islogin.clear();
                Islogin.commit();
                loginresult.clear();
                loginresult.commit();
                Intent intent6 = new Intent(getActivity(),MainActivity.class);
                intent6.putExtra("mContentFragmentintent","fragment1");
                startActivity(intent6);
                ToastUtils.showMessage(getActivity(), "退出成功");
                 break;
        }
    }

    /**
     * An empty list returns before any request is built. The first item's type picks the branch.
     * Type 2 uploads the file as "file" and a generated thumbnail as "file1". Any other type
     * uploads every compressed path as "file0", "file1" and so on; the single picked image in
     * showxiangce goes up as "file0". Both branches add Nos "ch32" and UserID.
     */
    private void getfabufile(List<LocalMedia> listImg) {
        if(listImg.size() == 0){
            return;
        }

        int pictureToVideo = PictureMimeType.pictureToVideo(listImg.get(0).getPictureType());

        final AsyncHttpClient client_r = new AsyncHttpClient();
        RequestParams params_r = new RequestParams();

        //如果是视频,上传封面和本身
        if(pictureToVideo == 2){
            Bitmap bim = ImageUtils.getVideoThumbnail(listImg.get(0).getPath());
            // The thumbnail bitmap is inserted into MediaStore, which returns a content URI. Its
            // DATA column is then queried for the file path, because File needs a path.
            Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bim, null, null));
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor actualimagecursor = getActivity().getContentResolver().query(uri,proj,null,null,null);

            String img_path;
            if (actualimagecursor.moveToFirst()) {
                int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                img_path = actualimagecursor.getString(actual_image_column_index);
            } else {
                // With no row, img_path stays null, and it is still passed to new File below.
                img_path = null;
            }
            // The cursor is closed before the upload starts, since only the path string is needed.
            actualimagecursor.close();

            File file = new File(listImg.get(0).getPath());
            File file1 = new File(img_path);
            try {
                // A FileNotFoundException is only logged, so that part is missing but the request
                // is still posted.
                params_r.put("file", file);
                params_r.put("file1", file1);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }else{
            for (int i = 0; i < listImg.size(); i++) {
                // The compressed copy is uploaded, which the picker makes because compress(true)
                // is set in showxiangce.
                File file = new File(listImg.get(i).getCompressPath());
                Log.i("==","==getCompressPath=="+listImg.get(i).getCompressPath());
                try {
                    params_r.put("file"+i,file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        params_r.put("Nos","ch32");
        params_r.put("UserID",userID);

        Log.i("==","==发布图片params1=="+params_r);

        client_r.post(AppUtil.MyURL,params_r,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String ss) {
                super.onSuccess(ss);
                Log.i("==","==发布发布图片ss=="+ss);

                JSONObject jsonObject = JSONObject.parseObject(ss);
                // The expected reply is State plus Data.list, and the first list entry's Url
                // becomes the avatar. Any State other than "1" ends silently without a message.
                if (jsonObject.getString("State").equals("1")){
                    JSONObject jsonObject1 = JSONObject.parseObject(jsonObject.getString("Data").toString());
                    JSONArray jsonArray = JSONArray.parseArray(jsonObject1.getString("list"));
                    JSONObject jsonObject3 = JSONObject.parseObject(jsonArray.get(0).toString());
                    sImg = jsonObject3.getString("Url");
                    Log.i("==","==sImg=="+sImg);
                    handler.sendEmptyMessage(200);
                }

            }

            @Override
            public void onFailure(Throwable throwable, String ss) {
                super.onFailure(throwable, ss);
                Log.i("==","==onFailure=="+ss);
                // A failed upload shows the network toast through message 100. The avatar and
                // profile are left as they were.
                handler.sendEmptyMessage(100);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                Log.i("==","==onFinish==");
            }
        });
    }

    /**
     * Fetches the user's profile with a 10 s timeout. Only a State of "1" stores the whole
     * response body for code 300. Failures are silent.
     */
    private void getziliao(String s) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10000);
        RequestParams requestParams = new RequestParams();
        requestParams.put("Nos","ch3");
        requestParams.put("UserID",s);

        Log.i("==","==params=="+requestParams);

        client.post(AppUtil.MyURL,requestParams,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.i("==","==拿用户资料修改ss=="+s);
                JSONObject jsonObjectsS = JSONObject.parseObject(s);
                String state = jsonObjectsS.getString("State");
                if (state.equals("1")){
                    // zlresult is set before the message is sent, because case 300 reads it when
                    // the message is handled.
                    zlresult = s;
                    handler.sendEmptyMessage(300);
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("==","==onActivityResultmmmmmmmm=");
        // A cancelled pick returns a result other than RESULT_OK and does nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 11 matches the request code passed to forResult in showxiangce.
                case 11:
                    Log.i("==","==mmmmmmmmCHOOSE_REQUEST=");
                    // Each pick replaces the previous selection, and the whole list is then handed
                    // to the upload.
                    selectList = PictureSelector.obtainMultipleResult(data);
                    for (LocalMedia localMedia : selectList) {
                        Log.i("图片mmmm-----》", "===" + localMedia.getCompressPath());
                    }
                    Log.i("==","==selectListmmmm="+selectList.size());
                    getfabufile(selectList);
                    break;
            }
        }
    }
    private void showxiangce() {
        // The picker is created from the fragment, so its result arrives in this fragment's
        // onActivityResult with code 11. The picker allows exactly one image (min and max 1), can
        // use the camera, crops at 1:1 with free-style adjustment, and compresses the result.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style)
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(2)
                .previewImage(true)
                .previewVideo(false)
                .enablePreviewAudio(false)
                .isCamera(true)
                .isZoomAnim(true)
                .enableCrop(true)
                .compress(true)
                .synOrAsy(true)
                .glideOverride(160, 160)
                .withAspectRatio(1, 1)
                .hideBottomControls(false)
                .isGif(false)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(false)
                .showCropFrame(true)
                .showCropGrid(true)
                .openClickSound(false)
                .minimumCompressSize(100)
                .recordVideoSecond(10)
                .forResult(11);
        Log.i("==","==forResul1111t=");
    }
}
