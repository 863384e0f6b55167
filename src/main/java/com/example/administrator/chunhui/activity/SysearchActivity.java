/*
 * Search screen that lists past search terms stored in SharedPreferences and opens
 * SsresultActivity for a new or tapped term, with an empty product ID. iniView reads the stored
 * history, in either format, into list, which backs SysearchAdapter. A new search appends the
 * term, saves the whole list as a JSON array and refreshes the adapter. Delete-all clears the
 * preferences and the list. onCreate makes the window fill the screen.
 */
package com.example.administrator.chunhui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.administrator.chunhui.R;
import com.example.administrator.chunhui.adapters.SysearchAdapter;
import com.example.administrator.chunhui.myutil.AppActivityManag;
import com.example.administrator.chunhui.myutil.StringUtils;
import com.example.administrator.chunhui.myutil.edittextview.BaseActivity;
import com.example.administrator.chunhui.myutil.edittextview.IconCenterEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Search history screen. The history is one string under "searchjlresult", written as a JSON
 * array of the terms; one written from List.toString() by an earlier version is still read.
 */
public class SysearchActivity extends BaseActivity {
    private IconCenterEditText icet_searchsy;
    private ListView listview;
    private SysearchAdapter adapter;
    /**
     * Raw list of history terms; the same object is handed to the adapter and written back to the
     * preferences.
     */
    private List list;
    private SharedPreferences  sysearch;
    private LinearLayout deleteall;

    private TextView tvquxiao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stretches the window to match its parent in both directions.
        Window w = this.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        w.setAttributes(lp);
    }

    @Override
    public void iniView(){
        setContentView(R.layout.activity_sysearch);
        // The contains check keeps this activity from being added to AppActivityManag's list more
        // than once.
        if (!AppActivityManag.activityList.contains(this)) {
            AppActivityManag.addActivity(this);
        }

        icet_searchsy = (IconCenterEditText)findViewById(R.id.icet_searchsy);
        tvquxiao = (TextView)findViewById(R.id.tvquxiao);
        listview = (ListView)findViewById(R.id.listview);
        deleteall = (LinearLayout)findViewById(R.id.deleteall);
        sysearch= getSharedPreferences("searchjl", 100);
        // With nothing stored the default "" falls through both branches, leaving the list empty.
        String searchjlresult=sysearch.getString("searchjlresult","");

        list=new ArrayList();
        // A JSON array such as ["shoes, red","hat"] gives back each term whole.
        if (searchjlresult.startsWith("[\"")) {
            // fastjson returns a JSONArray of the stored strings, which are added in order.
            list.addAll(JSON.parseArray(searchjlresult));
        } else if(!(StringUtils.isEmpty(searchjlresult))&&(!searchjlresult.equals("[]"))) {
            // 旧版本以 List.toString() 的形式保存，去掉首尾的方括号后按逗号拆分
            // For example "[shoes, hat]" becomes "shoes, hat" and then "shoes" and "hat". An entry
            // that contained a comma comes back as several entries. An empty string or "[]" leaves
            // the list empty.
            String result = searchjlresult.substring(1, searchjlresult.length() - 1);
            Log.i("==", "result111=" + result);
            Log.i("==", "searchjlresult=" + searchjlresult);
            // trim strips the space that List.toString puts after each comma.
            for (int i = 0; i < result.split(",").length; i++) {
                list.add(result.split(",")[i].trim());
            }
        }
        adapter=new SysearchAdapter(this,list);
        listview.setAdapter(adapter);


        icet_searchsy.setOnSearchClickListener(new IconCenterEditText.OnSearchClickListener() {
            @Override
            public void onSearchClick(View view) {
                icet_searchsy.setFocusable(true);
                Log.i("==","icet_searchsy.getText()"+icet_searchsy.getText());
                String str=icet_searchsy.getText().toString();
                // The term is added even when it is empty or already in the list.
                list.add(str);
                SharedPreferences.Editor editor = sysearch.edit();
                // Saving always writes a JSON array, so history in the older format is rewritten
                // as JSON on the first new search.
                editor.putString("searchjlresult", JSON.toJSONString(list));
                // commit writes to disk synchronously before the results screen is started.
                editor.commit();
                adapter.refreshable(list);
                Intent intent=new Intent(SysearchActivity.this,SsresultActivity.class);
                intent.putExtra("searchname",str);
                intent.putExtra("proid","");
                startActivity(intent);
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tapped term is searched again without being added to the history a second
                // time.
                String str=list.get(position).toString();
                Intent intent=new Intent(SysearchActivity.this,SsresultActivity.class);
                intent.putExtra("searchname",str);
                intent.putExtra("proid","");
                startActivity(intent);
            }
        });

        tvquxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        deleteall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("==","deleteall");
                SharedPreferences.Editor editor = sysearch.edit();
                // clear removes every key in the "searchjl" file, not only "searchjlresult".
                editor.clear();
                editor.commit();
                // The list is emptied in place because the adapter holds the same object.
                list.clear();
                adapter.refreshable(list);
            }
        });
    }
}
