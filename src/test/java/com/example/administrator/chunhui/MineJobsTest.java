package com.example.administrator.chunhui;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.administrator.chunhui.activity.ShopxqActivity;
import com.example.administrator.chunhui.activity.mine.minewallet.ZijinActivity;
import com.example.administrator.chunhui.beans.ProvinceBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {
    private Activity main;
    private String mark;

    /** The address list shows the user's addresses, also over a network that answers in 1.5 s. */
    @Test
    public void addressListShowsRows() throws Exception {
        Activity list = mine(R.id.lldizhi, "张三", "文三路1号");
        View row = row(list, R.id.listaddress, 0);
        assertEquals("收货人: 张三        13812345678", text(row, R.id.tvnamephone));
        assertEquals("收货地址: 浙江省杭州市西湖区文三路1号", text(row, R.id.tvaddress));
        AppDriver.proxy(1500);
        assertEquals("收货人: 张三        13812345678", text(row(open(main, R.id.lldizhi), R.id.listaddress, 0), R.id.tvnamephone));
    }

    /** An address added with the province → city → district picker, used before any field is typed into, is in the list. */
    @Test
    public void addAddressWithPicker() throws Exception {
        Activity add = open(mine(R.id.lldizhi), R.id.adddizhi);
        pick(add, R.id.tvpro, "浙江省");
        pick(add, R.id.tvcity, "杭州市");
        pick(add, R.id.tvare, "西湖区");
        fill(add, "李四", "13900001111", "文三路2号");
        add.findViewById(R.id.tvsubmit).performClick();
        AppDriver.waitFor(add::isFinishing);
        assertEquals("添加地址成功", ShadowToast.getTextOfLatestToast());
        assertEquals("收货地址: 浙江省杭州市西湖区文三路2号", text(row(open(main, R.id.lldizhi), R.id.listaddress, 0), R.id.tvaddress));
    }

    /** A bad phone is refused by the app, and nothing is sent. */
    @Test
    public void addAddressRefusesBadPhone() throws Exception {
        Activity add = open(mine(R.id.lldizhi), R.id.adddizhi);
        fill(add, "李四", "1390000", "文三路2号");
        add.findViewById(R.id.tvsubmit).performClick();
        AppDriver.waitFor(() -> "手机号不符合规范".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, AppDriver.post("Nos", "ch5", "UserID", mark).getJSONObject("Data").getJSONArray("list").size());
    }

    /** The edit icon opens the pre-filled form; a district picked before typing and a new street show in the row. */
    @Test
    public void editAddress() throws Exception {
        Activity list = mine(R.id.lldizhi, "张三", "文三路1号");
        row(list, R.id.listaddress, 0).findViewById(R.id.ivbianji).performClick();
        Activity edit = AppDriver.next(list);
        assertEquals("修改地址", text(edit, R.id.tvdizhititle));
        assertEquals("13812345678", text(edit, R.id.edphone));
        pick(edit, R.id.tvare, "余杭区");
        ((EditText) edit.findViewById(R.id.edaddress)).setText("文二路9号");
        edit.findViewById(R.id.tvsubmit).performClick();
        AppDriver.waitFor(edit::isFinishing);
        assertEquals("修改地址成功", ShadowToast.getTextOfLatestToast());
        assertEquals("收货地址: 浙江省杭州市余杭区文二路9号", text(row(open(main, R.id.lldizhi), R.id.listaddress, 0), R.id.tvaddress));
    }

    /** Once another province is picked, the district popup no longer offers the old city's districts. */
    @Test
    public void editAddressOtherProvince() throws Exception {
        Activity list = mine(R.id.lldizhi, "张三", "文三路1号");
        row(list, R.id.listaddress, 0).findViewById(R.id.ivbianji).performClick();
        Activity edit = AppDriver.next(list);
        pick(edit, R.id.tvpro, "广东省");
        edit.findViewById(R.id.tvare).performClick();
        AppDriver.waitFor(() -> "暂无收录!".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The delete icon removes that row's address; the list reloads without it. */
    @Test
    public void deleteAddress() throws Exception {
        Activity list = mine(R.id.lldizhi, "张三", "文三路1号", "王五", "文三路3号");
        row(list, R.id.listaddress, 0).findViewById(R.id.ivdelete).performClick();
        ListView rows = (ListView) list.findViewById(R.id.listaddress);
        AppDriver.waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals("收货人: 王五        13812345678", text(row(list, R.id.listaddress, 0), R.id.tvnamephone));
        assertEquals(1, AppDriver.post("Nos", "ch5", "UserID", mark).getJSONObject("Data").getJSONArray("list").size());
    }

    /** Deleting the only address empties the list. */
    @Test
    public void deleteLastAddress() throws Exception {
        Activity list = mine(R.id.lldizhi, "张三", "文三路1号");
        row(list, R.id.listaddress, 0).findViewById(R.id.ivdelete).performClick();
        AppDriver.waitFor(() -> "暂无地址请添加".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(((ListView) list.findViewById(R.id.listaddress)).getAdapter());
    }

    /** The server edits and deletes an address only for its owner, and only when it is named. */
    @Test
    public void addressOwnershipOnEditAndDelete() throws Exception {
        AppDriver.useServer();
        String owner = AppDriver.login();
        address(owner, "张三", "文三路1号");
        String id = AppDriver.post("Nos", "ch5", "UserID", owner).getJSONObject("Data").getJSONArray("list").getJSONObject(0).getString("AdderID");
        String other = AppDriver.login();
        JSONObject edit = AppDriver.post("Nos", "ch7", "AdderID", id, "UserID", other, "UserName", "x", "UserPhone", "13812345678",
                "UserAdder", "y", "ProvinceID", "33", "CityID", "3301", "AreaID", "330106");
        assertEquals("0", edit.getString("State"));
        assertEquals("0", AppDriver.post("Nos", "Zpp102", "AdderID", id, "UserID", other).getString("State"));
        assertEquals("0", AppDriver.post("Nos", "Zpp102", "UserID", owner).getString("State"));
        JSONObject kept = AppDriver.post("Nos", "ch5", "UserID", owner).getJSONObject("Data").getJSONArray("list").getJSONObject(0);
        assertEquals("张三", kept.getString("UserName"));
        assertEquals("文三路1号", kept.getString("UserAdder"));
    }

    /** The points page the server names is loaded and shows the user's points, also over a network that answers in 1.5 s. */
    @Test
    public void pointsPage() throws Exception {
        assertTrue(page(mine(R.id.llhuiyuan), R.id.webviewnews).contains("当前积分：1000"));
        AppDriver.proxy(1500);
        assertTrue(page(open(main, R.id.llhuiyuan), R.id.webviewnews).contains("当前积分：1000"));
    }

    /** The news page the server names is loaded and shows the user's messages. */
    @Test
    public void newsPage() throws Exception {
        assertTrue(page(mine(R.id.llxiaoxi), R.id.webviewnews).contains("欢迎注册"));
    }

    /** The reviews page the server names is loaded. */
    @Test
    public void reviewsPage() throws Exception {
        assertTrue(page(mine(R.id.llpinjia), R.id.webviewpl).contains("我的评价"));
    }

    /** A favourite removed from the list stays gone, and the product shows as not favoured. */
    @Test
    public void removeFavourite() throws Exception {
        AppDriver.useServer();
        mark = AppDriver.login();
        main = AppDriver.start();
        Activity product = product();
        product.findViewById(R.id.llshoucang).performClick();
        AppDriver.waitFor(() -> "已收藏".equals(text(product, R.id.tvisshoucang)));
        main.findViewById(R.id.ll_fiveTabbtn).performClick();
        AppDriver.waitFor(() -> main.findViewById(R.id.llshoucan) != null);
        Activity favourites = open(main, R.id.llshoucan);
        row(favourites, R.id.listsc, 0).findViewById(R.id.tvquxiaosc).performClick();
        ListView rows = (ListView) favourites.findViewById(R.id.listsc);
        AppDriver.waitFor(() -> rows.getAdapter().getCount() == 0);
        ListView again = (ListView) open(main, R.id.llshoucan).findViewById(R.id.listsc);
        AppDriver.waitFor(() -> again.getAdapter() != null);
        assertEquals(0, again.getAdapter().getCount());
        Activity reopened = product();
        AppDriver.waitFor(() -> "收藏商品".equals(text(reopened, R.id.tvisshoucang)));
    }

    /** The favourites come 10 to a page; scrolling to the end adds the rest once. */
    @Test
    public void favouritesLoadMore() throws Exception {
        mine(R.id.llshoucan);
        for (int i = 1001; i <= 1011; i++) {
            AppDriver.post("Nos", "ch20", "ProID", "" + i, "UserID", mark);
        }
        ListView rows = (ListView) open(main, R.id.llshoucan).findViewById(R.id.listsc);
        AppDriver.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 10);
        AppDriver.waitFor(() -> {
            AppDriver.drag(rows, 300, 10);
            return rows.getAdapter().getCount() == 11;
        });
    }

    /** The wallet shows the balance. */
    @Test
    public void walletBalance() throws Exception {
        Activity wallet = mine(R.id.llcaquan);
        AppDriver.waitFor(() -> "¥ 500.00".equals(text(wallet, R.id.tvnum)));
    }

    /** A typed amount (typed after tapping a preset) paid by Alipay is recorded unpaid, the SDK cancels, and the balance is unchanged. */
    @Test
    public void topUpTypedAmountByAlipay() throws Exception {
        Activity topUp = open(mine(R.id.llcaquan), R.id.llchonzhi);
        topUp.findViewById(R.id.tvjine2).performClick();
        type(topUp, R.id.edjine, "88");
        topUp.findViewById(R.id.llzfb).performClick();
        topUp.findViewById(R.id.tv_submit).performClick();
        AppDriver.waitFor(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(get(AppDriver.post("Nos", "ch12", "UserID", mark, "TypeID", "3").getJSONObject("Data").getString("retUrl")).contains("88.00"));
        assertEquals("500.00", AppDriver.post("Nos", "ch3", "UserID", mark).getJSONObject("Data").getString("UserMoney"));
    }

    /** A preset amount paid by WeChat is answered unpaid, and the balance is unchanged. */
    @Test
    public void topUpPresetByWeChat() throws Exception {
        Activity topUp = open(mine(R.id.llcaquan), R.id.llchonzhi);
        topUp.findViewById(R.id.tvjine1).performClick();
        topUp.findViewById(R.id.llweixin).performClick();
        topUp.findViewById(R.id.tv_submit).performClick();
        AppDriver.waitFor(() -> "未安装微信或微信版本过低".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("500.00", AppDriver.post("Nos", "ch3", "UserID", mark).getJSONObject("Data").getString("UserMoney"));
    }

    /** Without an amount (chosen or typed) or a way to pay, nothing is sent. */
    @Test
    public void topUpNeedsAmountAndWay() throws Exception {
        Activity topUp = open(mine(R.id.llcaquan), R.id.llchonzhi);
        ((EditText) topUp.findViewById(R.id.edjine)).setText("20");
        topUp.findViewById(R.id.tv_submit).performClick();
        assertEquals("请选择充值的方式", ShadowToast.getTextOfLatestToast());
        ((EditText) topUp.findViewById(R.id.edjine)).setText("");
        topUp.findViewById(R.id.llzfb).performClick();
        topUp.findViewById(R.id.tv_submit).performClick();
        assertEquals("请选择要充值的金额，或者手动输入金额", ShadowToast.getTextOfLatestToast());
    }

    /** The withdrawal shows the available balance, takes all of it with tvallyue over a network that answers in 1.5 s, and shows the new balance. */
    @Test
    public void withdrawAll() throws Exception {
        Activity withdraw = open(mine(R.id.llcaquan), R.id.lltixian);
        AppDriver.waitFor(() -> "可用余额 500.00元".equals(text(withdraw, R.id.tvyue)));
        AppDriver.proxy(1500);
        withdraw.findViewById(R.id.tvallyue).performClick();
        withdraw.findViewById(R.id.tvsubmit).performClick();
        AppDriver.waitFor(() -> "可用余额 0.00元".equals(text(withdraw, R.id.tvyue)));
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
    }

    /** More than the balance is refused with the server's Message, and the balance stays. */
    @Test
    public void withdrawOverBalanceRefused() throws Exception {
        Activity withdraw = open(mine(R.id.llcaquan), R.id.lltixian);
        AppDriver.waitFor(() -> "可用余额 500.00元".equals(text(withdraw, R.id.tvyue)));
        ((EditText) withdraw.findViewById(R.id.edtixianyue)).setText("500.01");
        withdraw.findViewById(R.id.tvsubmit).performClick();
        AppDriver.waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("500.00", AppDriver.post("Nos", "ch3", "UserID", mark).getJSONObject("Data").getString("UserMoney"));
    }

    /** The wallet's 明细 row shows the user's balance movements. */
    @Test
    public void fundDetailsFromWallet() throws Exception {
        Activity details = open(mine(R.id.llcaquan), R.id.llminxi);
        assertTrue(text(row(details, R.id.listzijin, 0), R.id.tvcityname).matches("新用户赠送余额 .+ {4}\\+500\\.00"));
    }

    /** The home menu's 分销返现 entry opens the fund details. */
    @Test
    public void fundDetailsFromHomeMenu() throws Exception {
        AppDriver.useServer();
        mark = AppDriver.login();
        main = AppDriver.start();
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.recyclerView_menu);
        AppDriver.waitFor(() -> menu.getChildCount() == 8);
        menu.getChildAt(4).performClick();
        Activity details = AppDriver.next(main);
        assertEquals(ZijinActivity.class, details.getClass());
        assertTrue(text(row(details, R.id.listzijin, 0), R.id.tvcityname).endsWith("+500.00"));
    }

    // ---- helpers ----

    /** Logs a new user in, stores the given addresses (name, street pairs), opens the Mine tab and the row with the given id. */
    private Activity mine(int entry, String... addresses) throws Exception {
        AppDriver.useServer();
        mark = AppDriver.login();
        for (int i = 0; i < addresses.length; i += 2) {
            address(mark, addresses[i], addresses[i + 1]);
        }
        main = AppDriver.start();
        main.findViewById(R.id.ll_fiveTabbtn).performClick();
        AppDriver.waitFor(() -> main.findViewById(entry) != null);
        return open(main, entry);
    }

    private static void address(String user, String name, String street) throws Exception {
        AppDriver.post("Nos", "ch7", "AdderID", "", "UserID", user, "UserName", name, "UserPhone", "13812345678", "UserPhone2", "",
                "UserMail", "", "UserAdder", street, "ProvinceID", "33", "CityID", "3301", "AreaID", "330106");
    }

    private static Activity open(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        return AppDriver.next(from);
    }

    /** Opens the first 当季热卖 tile of the home tab. */
    private Activity product() throws Exception {
        View tile = main.findViewById(R.id.ll_djrmshop1);
        AppDriver.waitFor(() -> tile.getVisibility() == View.VISIBLE);
        Activity product = open(main, R.id.ll_djrmshop1);
        assertEquals(ShopxqActivity.class, product.getClass());
        return product;
    }

    /** Types into the fields as a user does, each taking the focus in turn (Robolectric keeps the activity's focus apart). */
    private static void fill(Activity add, String name, String phone, String street) {
        type(add, R.id.edlinkname, name);
        type(add, R.id.edphone, phone);
        type(add, R.id.edaddress, street);
    }

    private static void type(Activity screen, int id, String text) {
        EditText field = (EditText) screen.findViewById(id);
        field.requestFocus();
        shadowOf(screen).setCurrentFocus(field);
        field.setText(text);
    }

    /** Taps a region field and picks the named entry from the popup list the server filled. */
    private static void pick(Activity add, int field, String name) throws Exception {
        add.findViewById(field).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.listcity);
        AppDriver.waitFor(() -> list.getAdapter() != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ProvinceBean) list.getAdapter().getItem(i)).getTxtarea().equals(name)) {
                list.performItemClick(null, i, i);
            }
        }
        assertEquals(name, ((TextView) add.findViewById(field)).getText().toString());
    }

    /** Waits until the list shows a row at the given position and returns it. */
    private static View row(Activity screen, int listId, int position) throws Exception {
        ListView list = (ListView) screen.findViewById(listId);
        AppDriver.waitFor(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Waits for the WebView to load the URL the server gave and returns that page. */
    private static String page(Activity screen, int webViewId) throws Exception {
        WebView web = (WebView) screen.findViewById(webViewId);
        AppDriver.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        return get(shadowOf(web).getLastLoadedUrl());
    }

    private static String get(String url) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        return body.toString("UTF-8");
    }
}
