/*
 * Exercises the app's order flow end to end under Robolectric: checkout from the cart or from a
 * product, delivery or pickup, invoices, payment by balance, Alipay or WeChat, the success screen,
 * the My orders list with its filters, search, refresh and paging, and the order detail page. Each
 * test calls AppDriver.useServer and AppDriver.login, then passes the returned mark as UserID to
 * backend helpers. Those helpers seed carts, addresses and orders, and later read back orders,
 * balance and stock. UI helpers walk the screens from AppDriver.start and wait through
 * AppDriver.waitFor, because lists, popups and toasts fill in only after server replies. The
 * latest toast and the latest popup window are read globally, so each check must follow the tap
 * that produces it.
 */
package com.example.administrator.chunhui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.administrator.chunhui.activity.DdquerenActivity;
import com.example.administrator.chunhui.activity.DdxqActivity;
import com.example.administrator.chunhui.activity.GousussessActivity;
import com.example.administrator.chunhui.activity.InvoiceActivity;
import com.example.administrator.chunhui.activity.MainActivity;
import com.example.administrator.chunhui.activity.ShopxqActivity;
import com.example.administrator.chunhui.activity.TijiaoddActivity;
import com.example.administrator.chunhui.activity.mine.AdddizhiActivity;
import com.example.administrator.chunhui.activity.mine.Mine_ddActivity;
import com.example.administrator.chunhui.fragment.index_first_Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner builds Activities inside the JVM; every shadowOf call and ShadowToast
 * check here depends on it.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    /**
     * Runs after each test, failing ones included, so a backend.ship.seconds value of 0 set by
     * confirmReceiptOfShippedOrder or orderStateMoves never carries into the next test.
     */
    @After
    public void shipAtDefault() {
        System.clearProperty("backend.ship.seconds");
    }

    /** Cart rows, delivery to a saved address, a company invoice (a bad phone refused first, then reopened and kept untouched) and a note. */
    @Test
    public void confirmFromCartWithDeliveryAndCompanyInvoice() throws Exception {
        // Every test selects the server before logging in; the mark that login returns is the
        // UserID for every backend helper below.
        AppDriver.useServer();
        String mark = AppDriver.login();
        // Seeds the cart as another device would: product 1001, spec 10012, two units, which the
        // confirm screen totals as ¥ 72.0.
        cart(mark, "1001", "10012", "2");
        address(mark);
        Activity confirm = fromCart();
        // The confirm screen shows one decimal here, while the pay screen below shows ¥ 72.00.
        assertEquals("¥ 72.0", text(confirm, R.id.tvpricezon));

        confirm.findViewById(R.id.tvshangmen).performClick();
        // Index 0 is the address seeded by address(mark); the popup list fills asynchronously,
        // which is why pick waits for it.
        pick((ListView) popup().findViewById(R.id.listdizhi), 0);
        assertEquals("收货地址: 浙江省杭州市西湖区文三路1号", text(confirm, R.id.tvaddress));

        // The invoice screen is started for a result, and its choice reaches the confirm screen
        // only through giveBack.
        confirm.findViewById(R.id.llfapiao).performClick();
        Activity invoice = AppDriver.next(confirm);
        assertEquals(InvoiceActivity.class, invoice.getClass());
        invoice.findViewById(R.id.radiogonsi).performClick();
        type(invoice, R.id.edgsname, "绿源贸易有限公司");
        type(invoice, R.id.ednumber, "91330100MA2000000X");
        type(invoice, R.id.edlianxidizhi, "杭州市文三路2号");
        // A five-digit phone is the invalid case: submit must toast 联系电话不符合规范 and leave the screen
        // open instead of finishing it.
        type(invoice, R.id.edphone, "12345");
        type(invoice, R.id.edyinghang, "工商银行");
        type(invoice, R.id.edyinghanghao, "6222000000000000");
        invoice.findViewById(R.id.tvsubmit).performClick();
        assertEquals("联系电话不符合规范", ShadowToast.getTextOfLatestToast());
        assertFalse(invoice.isFinishing());
        // Only the phone is corrected before submitting again; the other fields typed above are
        // kept.
        type(invoice, R.id.edphone, "13912345678");
        invoice.findViewById(R.id.tvsubmit).performClick();
        // giveBack must follow the submit, because it asserts that the invoice screen is finishing
        // and then reads its result.
        giveBack(confirm, invoice);
        assertEquals("公司", text(confirm, R.id.tvisfapiao));
        // Reopening and submitting untouched must still yield 公司, so the earlier company choice
        // has to carry over into the new invoice screen.
        confirm.findViewById(R.id.llfapiao).performClick();
        Activity again = AppDriver.next(confirm);
        again.findViewById(R.id.tvsubmit).performClick();
        giveBack(confirm, again);
        assertEquals("公司", text(confirm, R.id.tvisfapiao));

        type(confirm, R.id.edliuyan, "请周末送货");
        Activity pay = submit(confirm);
        assertEquals("¥ 72.00", text(pay, R.id.tvprice));
        // Name and phone come from address(mark), joined by eight spaces.
        assertEquals("张三        13900000000", text(pay, R.id.tvnameandphone));
        // An empty ch22 list after submitting shows the cart rows went with the order; in
        // confirmWithoutAddressOrWay a refused order leaves its row.
        assertEquals(0, AppDriver.post("Nos", "ch22", "UserID", mark).getJSONObject("Data").getJSONArray("list").size());
        // orders(mark, "0") lists only state 0 orders, and the new order is the only one, at index
        // 0.
        JSONObject order = orders(mark, "0").getJSONObject(0);
        // ch27 returns a retUrl; get fetches that page, which must hold the invoice fields in the
        // order typed, space-separated, and the note.
        String page = get(AppDriver.post("Nos", "ch27", "OrderID", order.getString("OrderID")).getJSONObject("Data").getString("retUrl"));
        assertTrue(page.contains("公司 绿源贸易有限公司 91330100MA2000000X 杭州市文三路2号 13912345678 工商银行 6222000000000000"));
        assertTrue(page.contains("请周末送货"));
    }

    /** Buy now from a product, pickup at a store with a personal invoice, submitted to a server that answers in 1.5 s; the amount is the app's own sum. */
    @Test
    public void confirmBuyNowWithPickupAndPersonalInvoice() throws Exception {
        AppDriver.useServer();
        String mark = AppDriver.login();
        Activity confirm = buyNow();
        // One unit at ¥ 12.0 comes from the first 当季热卖 tile via buyNow; this test seeds no cart.
        assertEquals("¥ 12.0", text(confirm, R.id.tvpricezon));

        confirm.findViewById(R.id.tvziti).performClick();
        // Index 1 of the pickup list is 城西自提点, which then takes the place of the address line.
        pick((ListView) popup().findViewById(R.id.listzitidizhi), 1);
        assertEquals("城西自提点", text(confirm, R.id.tvaddress));

        confirm.findViewById(R.id.llfapiao).performClick();
        Activity invoice = AppDriver.next(confirm);
        // Submitting the invoice screen untouched yields a personal invoice, 个人.
        invoice.findViewById(R.id.tvsubmit).performClick();
        giveBack(confirm, invoice);
        assertEquals("个人", text(confirm, R.id.tvisfapiao));

        // proxy(1500) is set only around submit, and useServer right after restores the server
        // before the backend reads.
        AppDriver.proxy(1500);
        Activity pay = submit(confirm);
        AppDriver.useServer();
        // The pay screen keeps the confirm screen's one-decimal ¥ 12.0, while the backend records
        // TotalAmount as 12.00.
        assertEquals("¥ 12.0", text(pay, R.id.tvprice));
        assertEquals("城西自提点", text(pay, R.id.tvaddress));
        JSONObject order = orders(mark, "0").getJSONObject(0);
        assertEquals("12.00", order.getString("TotalAmount"));
        String page = get(AppDriver.post("Nos", "ch27", "OrderID", order.getString("OrderID")).getJSONObject("Data").getString("retUrl"));
        assertTrue(page.contains("到店自提：城西自提点"));
        assertTrue(page.contains("个人"));
    }

    /** With no address yet, the delivery popup offers AdddizhiActivity; with no way chosen the server refuses the order with its Message. */
    @Test
    public void confirmWithoutAddressOrWay() throws Exception {
        AppDriver.useServer();
        String mark = AppDriver.login();
        cart(mark, "1002", "10021", "1");
        Activity confirm = fromCart();
        confirm.findViewById(R.id.tvshangmen).performClick();
        View pop = popup();
        final ListView list = (ListView) pop.findViewById(R.id.listdizhi);
        // The empty-address row is a plain string item, so the adapter must be set before it can
        // be read.
        AppDriver.waitFor(() -> list.getAdapter() != null);
        assertEquals("亲爱的您还没有创建地址", list.getAdapter().getItem(0));
        pop.findViewById(R.id.tvaddresspop).performClick();
        // getNextStartedActivity removes this intent from the queue, so the assertNull below sees
        // only what the later checkout tap started.
        Intent add = shadowOf(confirm).getNextStartedActivity();
        assertEquals(AdddizhiActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("add", add.getStringExtra("isadd"));

        // Checkout is tapped with neither delivery nor pickup chosen.
        confirm.findViewById(R.id.tvjiesuan).performClick();
        AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请选择配送方式", ShadowToast.getTextOfLatestToast());
        // No pay screen may start, no order may exist in any state, and the cart keeps its one
        // row.
        assertNull(shadowOf(confirm).getNextStartedActivity());
        assertEquals(0, orders(mark, "").size());
        assertEquals(1, AppDriver.post("Nos", "ch22", "UserID", mark).getJSONObject("Data").getJSONArray("list").size());
    }

    /** Alipay cancels and WeChat fails (the stand-ins answer unpaid); the order stays 等待支付. */
    @Test
    public void payByAlipayOrWechatStaysUnpaid() throws Exception {
        AppDriver.useServer();
        String mark = AppDriver.login();
        cart(mark, "1001", "10011", "1");
        address(mark);
        Activity pay = submitDelivery(fromCart());
        // llzfb picks Alipay and tvzhifu pays; the way must be picked before each pay tap.
        pay.findViewById(R.id.llzfb).performClick();
        pay.findViewById(R.id.tvzhifu).performClick();
        // waitFor polls for this exact text, because an earlier toast stays the latest until the
        // payment reply arrives.
        AppDriver.waitFor(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));
        pay.findViewById(R.id.llweixin).performClick();
        pay.findViewById(R.id.tvzhifu).performClick();
        AppDriver.waitFor(() -> "未安装微信或微信版本过低".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        // State 0 and the starting 500.00 show that neither failed payment touched the order or
        // the wallet.
        assertEquals("0", orders(mark, "").getJSONObject(0).getString("State"));
        assertEquals("500.00", balance(mark));
    }

    /** Pay by balance (the server answering in 1.5 s), 支付成功 and the success screen; the order waits for shipping and the wallet shows the rest. */
    @Test
    public void payByBalance() throws Exception {
        AppDriver.useServer();
        String mark = AppDriver.login();
        cart(mark, "1001", "10012", "2");
        address(mark);
        Activity pay = submitDelivery(fromCart());
        pay.findViewById(R.id.llyezf).performClick();
        // The delay is set after choosing balance and before the pay tap, so it covers the payment
        // call.
        AppDriver.proxy(1500);
        pay.findViewById(R.id.tvzhifu).performClick();
        // peekNextStartedActivity leaves the success intent queued for AppDriver.next below.
        AppDriver.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        AppDriver.useServer();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // After 支付成功 the pay screen finishes itself and starts GousussessActivity.
        assertTrue(pay.isFinishing());
        assertEquals(GousussessActivity.class, AppDriver.next(pay).getClass());
        // State 1 is paid and waiting for shipping.
        assertEquals("1", orders(mark, "").getJSONObject(0).getString("State"));

        Activity main = AppDriver.start();
        main.findViewById(R.id.ll_fiveTabbtn).performClick();
        AppDriver.waitFor(() -> main.findViewById(R.id.llcaquan) != null);
        main.findViewById(R.id.llcaquan).performClick();
        Activity wallet = AppDriver.next(main);
        // 500.00 less the ¥ 72.00 order leaves ¥ 428.00, shown by the Mine tab's llcaquan screen
        // once loaded.
        AppDriver.waitFor(() -> "¥ 428.00".equals(text(wallet, R.id.tvnum)));
    }

    /** Too little balance is refused with the server's Message; nothing is taken. */
    @Test
    public void payByBalanceRefusedWhenTooLittle() throws Exception {
        AppDriver.useServer();
        String mark = AppDriver.login();
        // Four units of 1009/10092 total ¥ 648.00, more than the 500.00 balance, so the balance
        // payment must be refused.
        cart(mark, "1009", "10092", "4");
        address(mark);
        Activity pay = submitDelivery(fromCart());
        assertEquals("¥ 648.00", text(pay, R.id.tvprice));
        pay.findViewById(R.id.llyezf).performClick();
        pay.findViewById(R.id.tvzhifu).performClick();
        AppDriver.waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal no screen starts, the order stays at state 0 and the balance at
        // 500.00.
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertEquals("0", orders(mark, "").getJSONObject(0).getString("State"));
        assertEquals("500.00", balance(mark));
    }

    /** The success screen's ways out: fanhui to Home, ivsuccessback closes it, zaiguang closes the order flow. */
    @Test
    public void successScreenWaysOut() throws Exception {
        AppDriver.useServer();
        String mark = AppDriver.login();
        cart(mark, "1001", "10011", "1");
        address(mark);
        Activity pay = submitDelivery(fromCart());
        pay.findViewById(R.id.llyezf).performClick();
        pay.findViewById(R.id.tvzhifu).performClick();
        AppDriver.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        // The intent is captured before next takes it, so a second success screen can be built
        // from it after the first is closed.
        Intent started = shadowOf(pay).peekNextStartedActivity();
        Activity success = AppDriver.next(pay);

        success.findViewById(R.id.fanhui).performClick();
        Activity home = AppDriver.next(success);
        assertEquals(MainActivity.class, home.getClass());
        // fanhui opens MainActivity with index_first_Fragment as its first fragment.
        assertTrue(((MainActivity) home).getSupportFragmentManager().getFragments().get(0) instanceof index_first_Fragment);
        // The same success screen, still open after fanhui, is closed by ivsuccessback.
        success.findViewById(R.id.ivsuccessback).performClick();
        assertTrue(success.isFinishing());

        // A fresh success screen built from the saved intent tests zaiguang, since the first one
        // is already finishing.
        Activity again = Robolectric.buildActivity(GousussessActivity.class, started).setup().get();
        again.findViewById(R.id.zaiguang).performClick();
        assertTrue(again.isFinishing());
    }

    /** My orders by state from the Mine tab, the order-number search, the 订单 reset and the state popup. */
    @Test
    public void myOrdersByStateAndSearch() throws Exception {
        AppDriver.useServer();
        String mark = AppDriver.login();
        address(mark);
        order(mark, "1001", "10011", "1");
        String paid = order(mark, "1002", "10021", "2");
        // Pays the second order by balance through ch42, which leaves one unpaid and one paid
        // order.
        AppDriver.post("Nos", "ch42", "UserID", mark, "OrderNum", paid);

        Activity unpaid = myOrders(R.id.lldaifukuang);
        assertEquals("代付款", text(unpaid, R.id.tvddtitle));
        // The 代付款 entry opens the list already filtered, with the search bar hidden.
        assertEquals(View.GONE, unpaid.findViewById(R.id.llsearch).getVisibility());
        // The only unpaid order is 1001/10011, one unit at ¥ 8.00.
        View row = rows(unpaid, 1).getChildAt(0);
        assertEquals("等待支付", text(row, R.id.tvtype));
        assertEquals("立即付款", text(row, R.id.tv1));
        assertEquals("取消付款", text(row, R.id.tv2));
        assertEquals("共1件产品合计 : ", text(row, R.id.tvnumzondd));
        assertEquals("¥ 8.00", text(row, R.id.tvpricezon));

        Activity all = myOrders(R.id.llminedindan);
        rows(all, 2);
        // Nothing is typed before the search icon, the state popup and 订单 are tapped.
        all.findViewById(R.id.ivsearch).performClick();
        // An empty search still shows both orders.
        rows(all, 2);
        all.findViewById(R.id.tvzhuantai).performClick();
        // Index 1 of the state popup is 待发货, which leaves only the paid order, two units of 1002.
        pick((ListView) popup().findViewById(R.id.listcity), 1);
        assertEquals("待发货", text(all, R.id.tvzhuantai));
        AppDriver.waitFor(() -> ((ListView) all.findViewById(R.id.listdd)).getAdapter().getCount() == 1);
        View shipped = rows(all, 1).getChildAt(0);
        assertEquals("等待发货", text(shipped, R.id.tvtype));
        assertEquals("共2件产品合计 : ", text(shipped, R.id.tvnumzondd));
        // A paid order waiting for shipping has neither action button.
        assertEquals(View.GONE, shipped.findViewById(R.id.tv1).getVisibility());
        assertEquals(View.GONE, shipped.findViewById(R.id.tv2).getVisibility());
        // 订单 resets the state filter to 全部状态 and both rows come back.
        all.findViewById(R.id.tvdindan).performClick();
        assertEquals("全部状态", text(all, R.id.tvzhuantai));
        rows(all, 2);

        // The unpaid order's OrderNum is typed into the search box, and the single matching row's
        // tvbianhao must end with it.
        String num = orders(mark, "0").getJSONObject(0).getString("OrderNum");
        type(all, R.id.edshopname, num);
        all.findViewById(R.id.ivsearch).performClick();
        AppDriver.waitFor(() -> ((ListView) all.findViewById(R.id.listdd)).getAdapter().getCount() == 1);
        assertTrue(text(rows(all, 1).getChildAt(0), R.id.tvbianhao).endsWith("订单号: " + num));
    }

    /** Pull-down refresh shows a new order on top, and scrolling to the end loads the next page of 10. */
    @Test
    public void myOrdersRefreshAndLoadMore() throws Exception {
        AppDriver.useServer();
        String mark = AppDriver.login();
        address(mark);
        // Exactly ten orders fill the first page of 10.
        for (int i = 0; i < 10; i++) {
            order(mark, "1005", "10051", "1");
        }
        Activity list = myOrders(R.id.llminedindan);
        final ListView rows = rows(list, 10);
        // An eleventh order, of 1006 at ¥ 26.00, is placed after the list has loaded, so only a
        // refresh can show it.
        order(mark, "1006", "10061", "1");
        // Dragging from y 10 down to y 300 is the pull-down refresh, which must reload page one
        // with the new order on top.
        AppDriver.drag(rows, 10, 300);
        AppDriver.waitFor(() -> "¥ 26.00".equals(text(rows.getChildAt(0), R.id.tvpricezon)));
        // The refreshed list still holds 10 rows, page one of the eleven orders.
        assertEquals(10, rows.getAdapter().getCount());
        // Dragging up from 300 to 10 reaches the end of the list; the drag repeats inside waitFor
        // until page two adds the eleventh row.
        AppDriver.waitFor(() -> {
            AppDriver.drag(rows, 300, 10);
            return rows.getAdapter().getCount() == 11;
        });
    }

    /** After a load-more fails, the next one asks for the same page again. */
    @Test
    public void myOrdersLoadMoreAfterFailure() throws Exception {
        AppDriver.useServer();
        String mark = AppDriver.login();
        address(mark);
        // Eleven orders give a full first page and one row on page two.
        for (int i = 0; i < 11; i++) {
            order(mark, "1008", "10081", "1");
        }
        final ListView rows = rows(myOrders(R.id.llminedindan), 10);
        // The list request ch26 goes through proxy(0, "ch26", "500"), and dragging repeats until
        // the network toast shows that the load-more failed.
        AppDriver.proxy(0, "ch26", "500");
        AppDriver.waitFor(() -> {
            AppDriver.drag(rows, 300, 10);
            return "请检查您的网络....".equals(ShadowToast.getTextOfLatestToast());
        });
        AppDriver.useServer();
        // Back on the server, the next load-more must still reach the eleventh row, so the failed
        // page is requested again and not skipped.
        AppDriver.waitFor(() -> {
            AppDriver.drag(rows, 300, 10);
            return rows.getAdapter().getCount() == 11;
        });
    }

    /** Cancel the tapped unpaid order: 取消付款成功, and after the reload it shows 取消付款 while the other stays unpaid. */
    @Test
    public void cancelUnpaidOrder() throws Exception {
        AppDriver.useServer();
        String mark = AppDriver.login();
        address(mark);
        String older = order(mark, "1001", "10011", "1");
        String newer = order(mark, "1002", "10021", "1");
        Activity list = myOrders(R.id.llminedindan);
        ListView rows = rows(list, 2);
        // Row 0 is the newer order, and tv2 on an unpaid row is 取消付款.
        rows.getChildAt(0).findViewById(R.id.tv2).performClick();
        AppDriver.waitFor(() -> "取消付款成功".equals(ShadowToast.getTextOfLatestToast()));
        // rows(list, 2) is read again on each poll because the list reloads after the cancel.
        AppDriver.waitFor(() -> "取消付款".equals(text(rows(list, 2).getChildAt(0), R.id.tvtype))
                && "等待支付".equals(text(rows(list, 2).getChildAt(1), R.id.tvtype)));
        // State 4 is cancelled; the older order stays at 0.
        assertEquals("4", state(mark, newer));
        assertEquals("0", state(mark, older));
    }

    /** The backend ships paid orders; confirming receipt of the tapped one shows 交易完成 on that row only. */
    @Test
    public void confirmReceiptOfShippedOrder() throws Exception {
        // Set before any payment so that paid orders ship at once; shipAtDefault clears it
        // afterwards.
        System.setProperty("backend.ship.seconds", "0");
        AppDriver.useServer();
        String mark = AppDriver.login();
        address(mark);
        String older = order(mark, "1001", "10011", "1");
        String newer = order(mark, "1002", "10021", "1");
        AppDriver.post("Nos", "ch42", "UserID", mark, "OrderNum", older);
        AppDriver.post("Nos", "ch42", "UserID", mark, "OrderNum", newer);
        // llyifhuo opens the shipped list, where both paid orders show 等待收货 with 确认收货 on tv1.
        Activity list = myOrders(R.id.llyifhuo);
        ListView rows = rows(list, 2);
        assertEquals("等待收货", text(rows.getChildAt(0), R.id.tvtype));
        assertEquals("确认收货", text(rows.getChildAt(0), R.id.tv1));
        rows.getChildAt(0).findViewById(R.id.tv1).performClick();
        AppDriver.waitFor(() -> "确认收货成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("交易完成", text(rows(list, 2).getChildAt(0), R.id.tvtype));
        assertEquals("等待收货", text(rows(list, 2).getChildAt(1), R.id.tvtype));
        // Receipt moves only the tapped newer order to state 3; the older one stays at 2.
        assertEquals("3", state(mark, newer));
        assertEquals("2", state(mark, older));
    }

    /** A row, or a product line in it, opens DdxqActivity, which loads the order's page, also from a server that answers in 1.5 s. */
    @Test
    public void orderDetail() throws Exception {
        AppDriver.useServer();
        String mark = AppDriver.login();
        address(mark);
        String id = order(mark, "1003", "10032", "2");
        Activity list = myOrders(R.id.llminedindan);
        View row = rows(list, 1).getChildAt(0);
        row.findViewById(R.id.lllistitem).performClick();
        // The delay stays in force from here to useServer below, covering the detail screen's
        // start and its page load.
        AppDriver.proxy(1500);
        Activity detail = AppDriver.next(list);
        assertEquals(DdxqActivity.class, detail.getClass());
        assertEquals(id, detail.getIntent().getStringExtra("OrderID"));
        android.webkit.WebView web = (android.webkit.WebView) detail.findViewById(R.id.webviewxq);
        // The WebView's last loaded URL is set once the detail screen has loaded the order's page.
        AppDriver.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        AppDriver.useServer();
        // The loaded page is fetched again directly to check its text: the product name, ¥135.00
        // for two units, and 等待支付.
        String page = get(shadowOf(web).getLastLoadedUrl());
        assertTrue(page.contains("蜜柚 2.5kg"));
        assertTrue(page.contains("¥135.00"));
        assertTrue(page.contains("等待支付"));

        ListView lines = (ListView) row.findViewById(R.id.listpro);
        // getView builds a fresh row for the first product line, and tapping its lllistitemlist
        // must open the same order's detail.
        lines.getAdapter().getView(0, null, lines).findViewById(R.id.lllistitemlist).performClick();
        assertEquals(id, AppDriver.next(list).getIntent().getStringExtra("OrderID"));
    }

    /** From 立即付款 in my orders: the pay screen sends the order's OrderNum; WeChat fails unpaid, the balance then pays it. */
    @Test
    public void payFromMyOrdersByOrderNum() throws Exception {
        AppDriver.useServer();
        String mark = AppDriver.login();
        address(mark);
        String id = order(mark, "1007", "10071", "1");
        Activity list = myOrders(R.id.lldaifukuang);
        // tv1 on an unpaid row is 立即付款, which opens TijiaoddActivity for that order.
        rows(list, 1).getChildAt(0).findViewById(R.id.tv1).performClick();
        Activity pay = AppDriver.next(list);
        assertEquals(TijiaoddActivity.class, pay.getClass());
        assertEquals("¥ 29.00", text(pay, R.id.tvprice));
        // Opened from My orders, the pay screen hides its address line but keeps its space.
        assertEquals(View.INVISIBLE, pay.findViewById(R.id.tvaddress).getVisibility());
        pay.findViewById(R.id.llweixin).performClick();
        pay.findViewById(R.id.tvzhifu).performClick();
        AppDriver.waitFor(() -> "未安装微信或微信版本过低".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", state(mark, id));
        pay.findViewById(R.id.llyezf).performClick();
        pay.findViewById(R.id.tvzhifu).performClick();
        AppDriver.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", state(mark, id));
        // 500.00 less ¥ 29.00 leaves 471.00.
        assertEquals("471.00", balance(mark));
    }

    /** OrderNum kinds: a PID "42" product bought from its page pays by its ProID, as one new order; a top-up number gets Alipay and WeChat parameters but no balance payment. */
    @Test
    public void orderNumOfPid42ProductAndTopUp() throws Exception {
        AppDriver.useServer();
        String mark = AppDriver.login();
        final Activity main = AppDriver.start();
        main.findViewById(R.id.icet_searchshop).performClick();
        Activity search = AppDriver.next(main);
        EditText box = (EditText) search.findViewById(R.id.icet_searchsy);
        box.setText("年货礼盒");
        // Enter is sent as a down and then an up event, so the search box receives a full key
        // press.
        box.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
        Activity results = AppDriver.next(search);
        pick((ListView) results.findViewById(R.id.listresult), 0);
        final Activity product = AppDriver.next(results);
        // The first result opens the product with pid 42, the case this test covers.
        assertEquals("42", product.getIntent().getStringExtra("pid"));
        // Waits for the product page to load before llgoumia is tapped.
        AppDriver.waitFor(() -> shadowOf((android.webkit.WebView) product.findViewById(R.id.webviewxq)).getLastLoadedUrl() != null);
        product.findViewById(R.id.llgoumia).performClick();
        popup().findViewById(R.id.tv_submit).performClick();
        Activity pay = AppDriver.next(product);
        assertEquals(TijiaoddActivity.class, pay.getClass());
        // The OrderNum extra is asserted as "4201", and the balance payment that follows must
        // create exactly one order.
        assertEquals("4201", pay.getIntent().getStringExtra("OrderNum"));
        pay.findViewById(R.id.llyezf).performClick();
        pay.findViewById(R.id.tvzhifu).performClick();
        AppDriver.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        JSONArray bought = orders(mark, "");
        assertEquals(1, bought.size());
        assertEquals("1", bought.getJSONObject(0).getString("State"));
        assertEquals("年货礼盒", bought.getJSONObject(0).getJSONArray("prolist").getJSONObject(0).getString("ProName"));
        // 500.00 less 88.00 for the gift box leaves 412.00.
        assertEquals("412.00", balance(mark));

        // The top-up number is read from ch39's Message and then passed as OrderNum to ch41, ch40
        // and ch42.
        String topUp = AppDriver.post("Nos", "ch39", "UserID", mark, "UserMoney", "100", "PayWay", "1").getString("Message");
        assertTrue(AppDriver.post("Nos", "ch41", "UserID", mark, "OrderNum", topUp).getString("key").contains(topUp));
        assertTrue(AppDriver.post("Nos", "ch40", "UserID", mark, "OrderNum", topUp, "TypeID", "0").getString("prepay_id").contains(topUp));
        // ch42 refuses the top-up number, an unknown OrderNum "1001" gets 订单不存在, and the balance
        // stays 412.00.
        assertEquals("充值单请用微信或支付宝支付", AppDriver.post("Nos", "ch42", "UserID", mark, "OrderNum", topUp).getString("Message"));
        assertEquals("订单不存在", AppDriver.post("Nos", "ch42", "UserID", mark, "OrderNum", "1001").getString("Message"));
        assertEquals("412.00", balance(mark));
    }

    /** Server order rules: cancel only from 等待支付 (returning the stock), confirm receipt only from 等待收货, pay only unpaid orders. */
    @Test
    public void orderStateMoves() throws Exception {
        AppDriver.useServer();
        String mark = AppDriver.login();
        address(mark);
        // The stock is read before ordering so that both its decrease and its return can be
        // checked.
        String stock = stock("1004");
        String a = order(mark, "1004", "10041", "2");
        assertEquals(String.valueOf(Integer.parseInt(stock) - 2), stock("1004"));
        // ch28 answers State 1 when it applies a move and 0 when it refuses. As the state reads
        // below show, value 3 is confirm receipt and value 4 is cancel, and value 3 on an unpaid
        // order is refused.
        assertEquals("0", AppDriver.post("Nos", "ch28", "ids", a, "value", "3").getString("State"));
        assertEquals("1", AppDriver.post("Nos", "ch28", "ids", a, "value", "4").getString("State"));
        // Cancelling returns the two units to stock, and a second cancel is refused.
        assertEquals(stock, stock("1004"));
        assertEquals("0", AppDriver.post("Nos", "ch28", "ids", a, "value", "4").getString("State"));
        // A cancelled order can't be paid.
        assertEquals("订单已支付或已关闭", AppDriver.post("Nos", "ch42", "UserID", mark, "OrderNum", a).getString("Message"));

        String b = order(mark, "1001", "10011", "1");
        // Paying b succeeds once; while it waits for shipping, cancel, confirm and a second
        // payment are all refused.
        assertEquals("1", AppDriver.post("Nos", "ch42", "UserID", mark, "OrderNum", b).getString("State"));
        assertEquals("0", AppDriver.post("Nos", "ch28", "ids", b, "value", "4").getString("State"));
        assertEquals("0", AppDriver.post("Nos", "ch28", "ids", b, "value", "3").getString("State"));
        assertEquals("0", AppDriver.post("Nos", "ch42", "UserID", mark, "OrderNum", b).getString("State"));
        // Only the one ¥ 8.00 payment was taken: 500.00 − 8.00 = 492.00.
        assertEquals("492.00", balance(mark));
        // Set after b was paid, and the very next state read already shows 2.
        System.setProperty("backend.ship.seconds", "0");
        assertEquals("2", state(mark, b));
        // Confirm receipt succeeds once from state 2 and is refused when repeated, which leaves
        // state 3.
        assertEquals("1", AppDriver.post("Nos", "ch28", "ids", b, "value", "3").getString("State"));
        assertEquals("0", AppDriver.post("Nos", "ch28", "ids", b, "value", "3").getString("State"));
        assertEquals("3", state(mark, b));
    }

    // ---- helpers ----

    /** T3 → tvjiesuan: the confirm screen with the user's cart rows. */
    private static Activity fromCart() throws Exception {
        // Checkout is tapped only once the cart list has an adapter with rows, so the confirm
        // screen opens on the seeded items.
        final Activity main = AppDriver.start();
        main.findViewById(R.id.ll_ThressTabbtn).performClick();
        AppDriver.waitFor(() -> {
            ListView rows = (ListView) main.findViewById(R.id.listgouwuche);
            return rows != null && rows.getAdapter() != null && rows.getAdapter().getCount() > 0;
        });
        main.findViewById(R.id.tvjiesuan).performClick();
        return AppDriver.next(main);
    }

    /** T1 first 当季热卖 tile → ShopxqActivity → llgoumia → first spec → tv_submit: the confirm screen. */
    private static Activity buyNow() throws Exception {
        final Activity main = AppDriver.start();
        // The first 当季热卖 tile becomes visible only after the home page data has loaded.
        AppDriver.waitFor(() -> main.findViewById(R.id.ll_djrmshop1).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.ll_djrmshop1).performClick();
        final Activity product = AppDriver.next(main);
        assertEquals(ShopxqActivity.class, product.getClass());
        // The spec popup may open before the product's specs arrive; an empty fl_type is closed
        // with img_close_pop and the buy button is tapped again until tags show.
        AppDriver.waitFor(() -> {
            product.findViewById(R.id.llgoumia).performClick();
            View pop = popup();
            if (((android.view.ViewGroup) pop.findViewById(R.id.fl_type)).getChildCount() > 0) {
                return true;
            }
            pop.findViewById(R.id.img_close_pop).performClick();
            return false;
        });
        // popup() reads the latest popup window, which is the one whose specs were found.
        popup().findViewById(R.id.tv_submit).performClick();
        return AppDriver.next(product);
    }

    /** Picks the first saved address for delivery and submits: the pay screen. */
    private static Activity submitDelivery(Activity confirm) throws Exception {
        confirm.findViewById(R.id.tvshangmen).performClick();
        pick((ListView) popup().findViewById(R.id.listdizhi), 0);
        return submit(confirm);
    }

    /**
     * Taps checkout and waits for the pay screen; the toast is checked before next, while it is
     * still the latest.
     */
    private static Activity submit(final Activity confirm) throws Exception {
        confirm.findViewById(R.id.tvjiesuan).performClick();
        // peek, unlike get, leaves the started intent queued.
        AppDriver.waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        assertEquals("订单提交成功,请支付", ShadowToast.getTextOfLatestToast());
        Activity pay = AppDriver.next(confirm);
        assertEquals(TijiaoddActivity.class, pay.getClass());
        return pay;
    }

    /** Start → T5 → the given orders entry: Mine_ddActivity. */
    private static Activity myOrders(int entry) throws Exception {
        // Each entry id can only be found after the Mine tab has loaded, hence the wait before the
        // tap.
        final Activity main = AppDriver.start();
        main.findViewById(R.id.ll_fiveTabbtn).performClick();
        AppDriver.waitFor(() -> main.findViewById(entry) != null);
        main.findViewById(entry).performClick();
        Activity list = AppDriver.next(main);
        assertEquals(Mine_ddActivity.class, list.getClass());
        return list;
    }

    /** The order list once it shows the given number of rows. */
    private static ListView rows(Activity list, int count) throws Exception {
        final ListView rows = (ListView) list.findViewById(R.id.listdd);
        // Waits for an exact count and for laid-out children, so getChildAt(0) is never null for
        // the caller.
        AppDriver.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == count && rows.getChildCount() > 0);
        return rows;
    }

    /**
     * Returns the content of the application's most recent popup window, so call it after the tap
     * that opens the wanted popup and before any other popup opens.
     */
    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static void pick(final ListView list, int i) throws Exception {
        // Waits until row i exists, then clicks it through the shadow; i = 1 needs at least two
        // rows.
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > i);
        shadowOf(list).performItemClick(i);
    }

    /** Hands the result the finished screen set back to the screen that started it. */
    private static void giveBack(Activity to, Activity from) {
        // The screen must already be finishing, so call this only after the tap that finishes it.
        assertTrue(from.isFinishing());
        // Takes the started-for-result intent from the starting screen's queue and feeds back the
        // finished screen's result code and data, as onActivityResult would receive them.
        Intent request = shadowOf(to).getNextStartedActivityForResult().intent;
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Taps into the field, which takes the focus, and types the value. */
    private static void type(Activity screen, int id, String value) {
        View field = screen.findViewById(id);
        // The field takes the view focus and is also set as the Activity's current focus in the
        // shadow before its text is set.
        field.requestFocus();
        shadowOf(screen).setCurrentFocus(field);
        ((EditText) field).setText(value);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The row form of text, for list items; both forms throw if the id is missing or is not a
     * TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // ---- backend data, set up or read as another device would ----

    private static void cart(String mark, String proId, String spec, String num) throws Exception {
        // Adds num units of proId in spec ProHelpID to the user's cart through ch21.
        AppDriver.post("Nos", "ch21", "UserID", mark, "ProID", proId, "ProHelpID", spec, "Num", num);
    }

    private static void address(String mark) throws Exception {
        // Saves one address with an empty AdderID; order() and submitDelivery both use the first
        // address listed.
        AppDriver.post("Nos", "ch7", "UserID", mark, "AdderID", "", "UserName", "张三", "UserPhone", "13900000000", "UserPhone2", "",
                "UserMail", "", "UserAdder", "文三路1号", "ProvinceID", "33", "CityID", "3301", "AreaID", "330106");
    }

    /** Submits a one-item delivery order to the user's first address; returns its OrderID. */
    private static String order(String mark, String proId, String spec, String num) throws Exception {
        // Reads the first saved address from ch5, so address(mark) must run first or
        // getJSONObject(0) has nothing to read.
        String adder = AppDriver.post("Nos", "ch5", "UserID", mark).getJSONObject("Data").getJSONArray("list").getJSONObject(0).getString("AdderID");
        return AppDriver.post("Nos", "ch25", "UserID", mark, "PayWay", "1", "PSWay", "0", "AdderID", adder, "BillType", "0", "OContent", "",
                "ProID", proId, "Num", num, "CartID", "", "Color", spec).getJSONObject("Data").getString("OrderID");
    }

    /**
     * Lists the user's orders through ch26, filtered by State (empty for all), on one page of up
     * to 100.
     */
    private static JSONArray orders(String mark, String state) throws Exception {
        return AppDriver.post("Nos", "ch26", "UserID", mark, "State", state, "OrderNum", "", "pageno", "1", "pagesize", "100")
                .getJSONObject("Data").getJSONArray("list");
    }

    /**
     * Scans every order for the OrderID and returns its State, or null when it is absent, which
     * fails any assertEquals against a state.
     */
    private static String state(String mark, String orderId) throws Exception {
        JSONArray all = orders(mark, "");
        for (int i = 0; i < all.size(); i++) {
            if (all.getJSONObject(i).getString("OrderID").equals(orderId)) {
                return all.getJSONObject(i).getString("State");
            }
        }
        return null;
    }

    /**
     * Reads UserMoney from ch3 as a two-decimal string such as 500.00.
     */
    private static String balance(String mark) throws Exception {
        return AppDriver.post("Nos", "ch3", "UserID", mark).getJSONObject("Data").getString("UserMoney");
    }

    /**
     * Reads a product's ProInventory from ch24 with UserID 0.
     */
    private static String stock(String proId) throws Exception {
        return AppDriver.post("Nos", "ch24", "ProID", proId, "UserID", "0").getJSONObject("Data").getString("ProInventory");
    }

    /**
     * Reads the whole response body through plain URL access, outside the app.
     */
    private static String get(String url) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, which ends the loop, and with a 4096-byte buffer
            // it never returns 0.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        // Decoded as UTF-8 so that the Chinese text in the contains checks matches.
        return body.toString("UTF-8");
    }
}
