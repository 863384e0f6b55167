/*
 * Shows a product browser: a fixed list of three product types beside a paged product list whose
 * header holds sub-category tags. initData fills the type list and posts message 18, whose handler
 * settles the current type and starts both requests: the product list (ch19) and the
 * sub-categories (ch34), each posted as form data to AppUtil.MyURL. Results come back through the
 * handler or through fenleiShow. The fields page, proID, sortID and searchname hold the request
 * state, which each reload path resets or reuses before calling postshoplist. Row taps open
 * ShopxqActivity with the chosen product's IDs and price.
 */
package com.example.administrator.chunhui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.administrator.chunhui.R;
import com.example.administrator.chunhui.activity.MainActivity;
import com.example.administrator.chunhui.activity.ShopxqActivity;
import com.example.administrator.chunhui.activity.SsresultActivity;
import com.example.administrator.chunhui.adapters.ShopAdapter;
import com.example.administrator.chunhui.adapters.ShoptypeAdapter;
import com.example.administrator.chunhui.beans.Shoplis;
import com.example.administrator.chunhui.beans.ShoplistBean;
import com.example.administrator.chunhui.beans.ShouyeanniuBean;
import com.example.administrator.chunhui.myutil.AppUtil;
import com.example.administrator.chunhui.myutil.ToastUtils;
import com.example.administrator.chunhui.myutil.edittextview.IconCenterEditText;
import com.example.administrator.chunhui.myutil.refreshable.NoheadRefreshableView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 商品列表页：按类型和二级分类加载商品
 */
public class index_second_Fragment extends Fragment {
	private IconCenterEditText icet_searchshop;// 搜索shop
	private ListView listtype;
	private ListView listshop;
	private NoheadRefreshableView lv_pullfresh;// 下拉刷新

	private View view;
	private View view_head;// listshop 的头部
	private TagFlowLayout fl_type;// 商品分类
	/**
	 * Sub-category entries from the last ch34 response; tag positions index into it, each entry's
	 * ProName is shown and its ProID is sent as ID2.
	 */
	private JSONArray tyepeJsonArray = new JSONArray();

	private ShopAdapter shopAdapter;
	/**
	 * Sent as pageno, counting from 1; reset to 1 on refresh, type change and tag tap, raised by
	 * load-more and lowered again if that request fails.
	 */
	private int page = 1;// 获得商品及服务列表分页
	/**
	 * Sent as strtj with every list request; it keeps the last search text until a type row is
	 * tapped.
	 */
	private String searchname = "";// 搜索
	/**
	 * Current type ID, sent as PID; seeded from MainActivity in onAttach and set to the first type
	 * in message 18 when still empty.
	 */
	private String proID = "";
	private String sortID = "0";// 选中的二级分类，加载更多时沿用

	private ShoptypeAdapter shoptypeAdapter;
	private List<ShouyeanniuBean> shouyegridAdapterList = new ArrayList<>();// 商品类型菜单集合
	private String shoptype = "";// 商品的类型
	/**
	 * Raw JSON text of the last non-empty list page, handed from postshoplist to message 19 for
	 * parsing.
	 */
	private String shopresult = "";// 商品集合
	/**
	 * Rows behind shopAdapter and both click paths; replaced on page 1, appended to on later
	 * pages.
	 */
	private List<ShoplistBean> shoplistBeans;// 商品集合
	private List<Shoplis> shoplis = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_second_first, container, false);
		initview(view);
		initData();
		icet_searchshop.setOnSearchClickListener(new IconCenterEditText.OnSearchClickListener() {
			@Override
			public void onSearchClick(View v) {
				icet_searchshop.setFocusable(true);
				Log.i("==", "icet_searchsy.getText()" + icet_searchshop.getText());
				// The text goes with the current type ID to the results screen and this list is
				// not reloaded, but searchname keeps the text for later list requests here.
				searchname = icet_searchshop.getText().toString();
				Intent intent = new Intent(getActivity(), SsresultActivity.class);
				intent.putExtra("searchname", searchname);
				intent.putExtra("proid", proID);
				startActivity(intent);
			}
		});
		lv_pullfresh.setOnRefreshListener(new NoheadRefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				page = 1;
				// Refresh sends ID2 "0" and drops a chosen tag; load-more sends the ID2 of the list
				// shown ("0", or the tapped tag's ProID); the initial and type-change loads send "".
				sortID = "0";
				postshoplist(proID, "0");
			}
		}, 21);
		lv_pullfresh.setOnLoadListener(new NoheadRefreshableView.OnLoadListener() {
			@Override
			public void onLoad(TextView mHeaderLoad, View headerTip) {
				// page is raised before the request so it goes out as the next pageno;
				// postshoplist's failure path lowers it again.
				page++;
				postshoplist(proID, sortID);
			}
		});
		return view;
	}

	// 初始化数据
	private void initData() {
		// Three fixed types are added in this order, so index 0 (ProID "114") becomes the default
		// type when MainActivity supplied no ID.
		ShouyeanniuBean shouyeanniuBean = new ShouyeanniuBean();
		shouyeanniuBean.setOrdinaryMoney("");
		shouyeanniuBean.setProFunction("");
		shouyeanniuBean.setProID("114");
		shouyeanniuBean.setProImg("");
		shouyeanniuBean.setProName("家绿生态");
		shouyegridAdapterList.add(shouyeanniuBean);
		ShouyeanniuBean shouyeanniuBean2 = new ShouyeanniuBean();
		shouyeanniuBean2.setOrdinaryMoney("");
		shouyeanniuBean2.setProFunction("");
		shouyeanniuBean2.setProID("113");
		shouyeanniuBean2.setProImg("");
		shouyeanniuBean2.setProName("家绿农礼");
		shouyegridAdapterList.add(shouyeanniuBean2);
		ShouyeanniuBean shouyeanniuBean3 = new ShouyeanniuBean();
		shouyeanniuBean3.setOrdinaryMoney("");
		shouyeanniuBean3.setProFunction("");
		shouyeanniuBean3.setProID("112");
		shouyeanniuBean3.setProImg("");
		shouyeanniuBean3.setProName("家绿果品");
		shouyegridAdapterList.add(shouyeanniuBean3);
		// Message 18 then builds the type adapter and starts the first loads.
		handler.sendEmptyMessage(18);// 更新主界面数据
	}

	// 为商品列表中的点击设置回调
	public void huidiao() {
		// Each time the adapter reports a row through shopClick, a listener is put on that row's
		// name view; po is an adapter position with no header, so it indexes shoplistBeans
		// directly, unlike the ListView listener in initview.
		shopAdapter.setOnClickshop(new ShopAdapter.OnClickshop() {
			@Override
			public void shopClick(int po, TextView name) {
				name.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (shoplis != null) {
							shoplis.clear();
						}
						String proid = shoplistBeans.get(po).getProID();// 商品ID
						String protype = shoplistBeans.get(po).getProName();// 类型
						String pid = shoplistBeans.get(po).getPID();
						String price = shoplistBeans.get(po).getOrdinaryMoney();// 单价
						Intent intent = new Intent(getActivity(), ShopxqActivity.class);
						intent.putExtra("proid", proid);
						intent.putExtra("protype", protype);
						intent.putExtra("pid", pid);
						intent.putExtra("price", price);
						startActivity(intent);
					}
				});
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 18:
					// 显示商品类型并选中当前类型
					shoptypeAdapter = new ShoptypeAdapter(getActivity(), shouyegridAdapterList);
					listtype.setAdapter(shoptypeAdapter);
					for (int i = 0; i < shouyegridAdapterList.size(); i++) {
						String proid = shouyegridAdapterList.get(i).getProID();
						// An empty ID is replaced on the first pass by the first type's ID;
						// otherwise the row whose ProID matches is marked, so proID "113" marks
						// row 1.
						if (proID.isEmpty() || proID.equals("")) {
							proID = shouyegridAdapterList.get(0).getProID();
						} else if (proid == proID || proid.equals(proID)) {
							shoptypeAdapter.setrefretypeposition(i);
						}
					}
					// The first page is requested with ID2 "", and the tags for this type are
					// fetched alongside it.
					postshoplist(proID, "");
					posterfenlei(proID);
					break;
				case 100:
					Toast.makeText(getActivity(), "请检查您的网络....", Toast.LENGTH_SHORT).show();
					break;
				case 19:
					// Page 1 rebuilds the adapter; the header is removed before being added again
					// so the list holds it once, which keeps the po - 1 offset in initview
					// correct.
					if (page == 1) {
						shoplistBeans = JSONArray.parseArray(shopresult, ShoplistBean.class);
						shopAdapter = new ShopAdapter(getActivity(), shoplistBeans);
						if (listshop.getHeaderViewsCount() > 0) {
							listshop.removeHeaderView(view_head);
						}
						listshop.addHeaderView(view_head);
						listshop.setAdapter(shopAdapter);
						lv_pullfresh.finishRefreshing();
					} else {
						// Later pages append to the list the adapter already holds, so page 2 with
						// 10 rows grows a 10-row list to 20 and notifyDataSetChanged shows them.
						shoplistBeans.addAll(JSONArray.parseArray(shopresult, ShoplistBean.class));
						lv_pullfresh.finishOnloading();
					}
					shopAdapter.notifyDataSetChanged();
					// The click callback is set again because page 1 creates a new ShopAdapter.
					huidiao();
					break;
				case 401:
					// Sent only after an empty page; marks that there is nothing more and stops
					// both spinners.
					lv_pullfresh.noInfor();
					lv_pullfresh.finishRefreshing();
					lv_pullfresh.finishOnloading();
				default:
					break;
			}
		}
	};

	private void initview(View view) {// 初始化控件，条目点击进入商品详情
		icet_searchshop = (IconCenterEditText) view.findViewById(R.id.icet_searchshop);
		listtype = (ListView) view.findViewById(R.id.listtype);
		listshop = (ListView) view.findViewById(R.id.listshop);
		lv_pullfresh = (NoheadRefreshableView) view.findViewById(R.id.lv_pullfresh);
		// The header is inflated once and reused across page-1 rebuilds; it holds the sub-category
		// tags.
		view_head = LayoutInflater.from(getActivity()).inflate(R.layout.flow_shoptype, null);
		fl_type = (TagFlowLayout) view_head.findViewById(R.id.fl_type);// 商品分类
	   listshop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int po, long l) {
				// Position 0 of listshop is the flow-tag header view, so list positions are one
				// ahead of shoplistBeans indexes; position 3 maps to shoplistBeans.get(2). A tap on
				// the header itself opens nothing.
				if (po == 0) {
					return;
				}
				String proid = shoplistBeans.get(po - 1).getProID();// 商品ID
				String protype = shoplistBeans.get(po - 1).getProName();// 类型
				String pid = shoplistBeans.get(po - 1).getPID();
				String price = shoplistBeans.get(po - 1).getOrdinaryMoney();// 单价
				Intent intent = new Intent(getActivity(), ShopxqActivity.class);
				intent.putExtra("proid", proid);
				intent.putExtra("protype", protype);
				intent.putExtra("pid", pid);
				intent.putExtra("price", price);
				startActivity(intent);
            }
        });
		listtype.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// A type change clears the search text and any chosen tag, then reloads the tags
				// and page 1 for the new type.
				searchname = "";
				icet_searchshop.setText("");
				shoptypeAdapter.setrefretypeposition(position);
				proID = shouyegridAdapterList.get(position).getProID();
				page = 1;
				sortID = "0";
				posterfenlei(proID);// 商品二级分类
				postshoplist(proID, "");// 商品列表
			}
		});
	}

	// 商品二级分类
	private void posterfenlei(final String proid) {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// ch34 with PID asks for the sub-categories of the given type.
		params.put("Nos", "ch34");
		params.put("PID", proid);
		Log.i("==", "==二级分类列表params==" + params);
		httpClient.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// A failure only shows the network toast; the tags already shown stay.
				handler.sendEmptyMessage(100);
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.i("=二级分类列表=", "==二级分类列表ss==" + content);
				JSONObject jsonObject = JSONObject.parseObject(content);
				String state = jsonObject.getString("State");
				if (state.equals("1")) {
					// Data is a JSON string holding an object whose list array replaces
					// tyepeJsonArray before the tags are redrawn.
					JSONObject dataobect = JSONObject.parseObject(jsonObject.getString("Data").toString());
					tyepeJsonArray = JSONArray.parseArray(dataobect.getString("list").toString());
					fenleiShow();// 显示分类
				}
			}
		});
	}

	// 从 MainActivity 取得当前商品类型
	@Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be MainActivity, otherwise this cast throws.
        MainActivity mainActivity = (MainActivity) activity;
        proID = mainActivity.getproID();
        if (proID.isEmpty() || proID.equals("")){
            // initData fills shouyegridAdapterList only in onCreateView, which the fragment
            // lifecycle runs after onAttach, so on a first attach this finds the list empty and
            // message 18 supplies the default ID instead.
            if (shouyegridAdapterList != null && shouyegridAdapterList.size()>0){
                proID = shouyegridAdapterList.get(0).getProID();
            }
        }
    }
	// 商品列表
	private void postshoplist(String proid,String sortID) {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// ch19 carries type, sub-category, page, a fixed page size of 10 and the search text; page
		// and searchname are read from the shared fields, not passed in.
		params.put("Nos", "ch19");
		params.put("PID", proid);
		params.put("ID2", sortID);
		params.put("pageno", page + "");
		params.put("pagesize", 10 + "");
		params.put("strtj", searchname);
		Log.i("==", "==商品列表params==" + params);
		httpClient.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// The spinners stop, and a failed later page is asked for again by the next load.
				if (page > 1) {
					page--;
				}
				lv_pullfresh.finishRefreshing();
				lv_pullfresh.finishOnloading();
				handler.sendEmptyMessage(100);
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.i("=商品列表=", "==商品列表ss==" + content);
				JSONObject jsonObject = JSONObject.parseObject(content);
				String state = jsonObject.getString("State");
				// Only State "1" is acted on; any other state leaves the list as it is.
				if (state.equals("1")) {
					JSONObject dataobect = JSONObject.parseObject(jsonObject.getString("Data").toString());
					JSONArray jsonArrayList = JSONArray.parseArray(dataobect.getString("list").toString());
					// An empty page 1 clears rows already shown, so the previous type's products
					// do not linger; an empty later page only shows a toast. Both paths send 401
					// to stop the spinners.
					if (jsonArrayList.size() == 0) {
						if (page == 1) {
							ToastUtils.showMessage(getActivity(), "暂无此类商品");
							if (shoplistBeans != null){
								shoplistBeans.clear();
								shopAdapter.notifyDataSetChanged();
							}
						} else {
							ToastUtils.showMessage(getActivity(), "没有更多数据了");
						}
						handler.sendEmptyMessage(401);
					} else {
						shopresult = dataobect.getString("list").toString();
						handler.sendEmptyMessage(19);
					}
				}
			}
		});
	}

	private void fenleiShow() {// 显示商品二级分类
		// Tag labels are the entries' ProName values in array order, so a tag's position is its
		// index into tyepeJsonArray.
		final String[] s = new String[tyepeJsonArray.size()];
		for (int i = 0; i < tyepeJsonArray.size(); i++) {
			s[i] = tyepeJsonArray.getJSONObject(i).getString("ProName");
		}
		final LayoutInflater mInflater = LayoutInflater.from(getActivity());
		fl_type.setAdapter(new TagAdapter<String>(s) {
			@Override
			public View getView(FlowLayout parent, int position, String s) {
				TextView tv = (TextView) mInflater.inflate(R.layout.tv, fl_type, false);
				tv.setText(s);
				return tv;
			}
		});
		fl_type.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
			@Override
			public boolean onTagClick(View view, int position, FlowLayout parent) {
				page = 1;
				// The tapped tag's ProID becomes sortID, so later load-more requests keep this
				// filter until a refresh or type change resets it to "0".
				sortID = tyepeJsonArray.getJSONObject(position).getString("ProID");
				postshoplist(proID,sortID);
				return true;
			}
		});
		fl_type.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
			@Override
			public void onSelected(Set<Integer> selectPosSet) {
			}
		});
	}
}
