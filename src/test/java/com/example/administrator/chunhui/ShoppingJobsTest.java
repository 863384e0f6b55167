/*
 * Robolectric tests that start the app and walk its shopping screens, checking both views and
 * server state. They cover the home tab, the products tab, search with its history, the category
 * and "more" lists, product detail (favourites, specs, buy now, share), and the cart with
 * checkout. Server state is read or seeded with AppDriver.post; for example, toCart fills a cart
 * before the screen that shows it opens. Failure cases route one request through AppDriver.proxy
 * and then return to the server with AppDriver.useServer. The helpers count rows without list
 * headers, idle the main looper, and fake taps, scrolls, pulls and the search key with touch and
 * key events.
 */
package com.example.administrator.chunhui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONArray;
import com.example.administrator.chunhui.activity.ChunHuiJDActivity;
import com.example.administrator.chunhui.activity.DdquerenActivity;
import com.example.administrator.chunhui.activity.GenduoActivity;
import com.example.administrator.chunhui.activity.SearchshopActivity;
import com.example.administrator.chunhui.activity.ShopTypeActivity;
import com.example.administrator.chunhui.activity.ShopxqActivity;
import com.example.administrator.chunhui.activity.SsresultActivity;
import com.example.administrator.chunhui.activity.SysearchActivity;
import com.example.administrator.chunhui.activity.WebviewActivity;
import com.example.administrator.chunhui.activity.mine.Mine_newsActivity;
import com.example.administrator.chunhui.activity.mine.Mine_scActivity;
import com.example.administrator.chunhui.activity.mine.minewallet.ZijinActivity;
import com.example.administrator.chunhui.fragment.index_five_Fragment;
import com.example.administrator.chunhui.fragment.index_fourth_Fragment;
import com.example.administrator.chunhui.fragment.index_second_Fragment;
import com.example.administrator.chunhui.fragment.index_third_Fragment;
import com.example.administrator.chunhui.myutil.AppActivityManag;
import com.stx.xhb.xbanner.XBanner;
import com.umeng.socialize.ShareAction;
import com.zhy.view.flowlayout.TagFlowLayout;

import me.dkzwm.widget.srl.SmoothRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shopping jobs (12-26, 54, 55) from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingJobsTest {

    /**
     * Each test begins with requests going straight to the server, so a proxy set by an earlier
     * test does not carry over.
     */
    @Before
    public void setUp() {
        AppDriver.useServer();
    }

    /** Banner, the six tiles of each home section and every presale row; a tile (the first 精品原箱 one too) opens its product; a pull reloads the tiles. */
    @Test
    public void homeShowsBannerAndTilesThatOpenTheirProduct() throws Exception {
        final Activity main = AppDriver.start();
        // tvtitle6 and tvtitle6_two are the last tiles of the two home sections, so text in both
        // shows that both sections have filled.
        waitText(main, R.id.tvtitle6);
        waitText(main, R.id.tvtitle6_two);
        // The XBanner's first child is its ViewPager. Its adapter is waited for before the page
        // count is read.
        final ViewPager banner = (ViewPager) ((XBanner) main.findViewById(R.id.banner)).getChildAt(0);
        AppDriver.waitFor(() -> banner.getAdapter() != null);
        assertEquals(3, banner.getAdapter().getCount());
        assertEquals("砂糖橘", text(main, R.id.tvtitle1));
        assertEquals("12.00", text(main, R.id.tvprice1));
        assertEquals("脐橙", text(main, R.id.tvtitle1_two));
        assertEquals("大米", text(main, R.id.tvtitle6_two));

        // ll_jpyxshop1 is the first tile of the second section. The detail it opens gets the
        // product id as the proid extra and shows that product's title.
        main.findViewById(R.id.ll_jpyxshop1).performClick();
        Activity detail = AppDriver.next(main);
        assertEquals(ShopxqActivity.class, detail.getClass());
        assertEquals("1001", detail.getIntent().getStringExtra("proid"));
        assertEquals("脐橙", text(detail, R.id.tvtitleshop));
        // For the last tile only the started intent is checked, so no second detail screen is
        // built.
        main.findViewById(R.id.ll_djrmshop6).performClick();
        assertEquals("1202", shadowOf(main).getNextStartedActivity().getStringExtra("proid"));

        final ListView presale = main.findViewById(R.id.listys);
        // An adapter count of 3 does not mean the rows are laid out. 100 ms of idling lets layout
        // run, so that three child views exist.
        AppDriver.waitFor(() -> presale.getAdapter() != null && presale.getAdapter().getCount() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(3, presale.getChildCount());

        ((TextView) main.findViewById(R.id.tvtitle1)).setText("");
        // The first title is blanked first, so that waitText below can only pass if the pull
        // reloaded it.
        SmoothRefreshLayout refresh = main.findViewById(R.id.smoothRefreshLayout);
        // The drag covers 400 dp converted to pixels with the screen density; at density 2 it runs
        // from y 10 to 810. The layout must report refreshing right after it.
        AppDriver.drag(refresh, 10, 10 + 400 * refresh.getResources().getDisplayMetrics().density);
        assertTrue(refresh.isRefreshing());
        // 1.5 s of looper time lets the refresh finish and its replies be handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(refresh.isRefreshing());
        waitText(main, R.id.tvtitle1);
        assertEquals("砂糖橘", text(main, R.id.tvtitle1));
    }

    /** A pull that brings back fewer products hides the tiles they no longer fill. */
    @Test
    public void homePullHidesTilesLeftEmpty() throws Exception {
        final Activity main = AppDriver.start();
        waitText(main, R.id.tvtitle6_two);
        // The server's list for Type 3 is cut to its first two products. That shortened list is
        // then served as every ch18 reply, so the next pull brings back only two.
        List<Object> two = AppDriver.post("Nos", "ch18", "Type", "3").getJSONObject("Data").getJSONArray("list").subList(0, 2);
        AppDriver.proxy(0, "ch18", "{\"State\":\"1\",\"Message\":\"\",\"Data\":{\"list\":" + new JSONArray(two) + "}}");
        SmoothRefreshLayout refresh = main.findViewById(R.id.smoothRefreshLayout);
        AppDriver.drag(refresh, 10, 10 + 400 * refresh.getResources().getDisplayMetrics().density);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Tiles left without a product become INVISIBLE rather than GONE, in both sections from
        // the third tile on.
        AppDriver.waitFor(() -> main.findViewById(R.id.ll_djrmshop3).getVisibility() == View.INVISIBLE
                && main.findViewById(R.id.ll_jpyxshop3).getVisibility() == View.INVISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_jpyxshop2).getVisibility());
        // The second tile stays visible, and the first tile now shows the first of the two
        // products served.
        assertEquals("砂糖橘", text(main, R.id.tvtitle1_two));
    }

    /** The home menu, the bell and the search box open their screens or tabs. */
    @Test
    public void homeShortcutsOpenTheirScreens() throws Exception {
        AppDriver.login();
        final AppCompatActivity main = (AppCompatActivity) AppDriver.start();
        RecyclerView menu = main.findViewById(R.id.recyclerView_menu);
        // The first three menu items open ShopTypeActivity, carrying these proID extras in menu
        // order.
        String[] types = {"114", "113", "112"};
        for (int i = 0; i < 3; i++) {
            menu.getChildAt(i).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(ShopTypeActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(types[i], started.getStringExtra("proID"));
        }
        // Items 3 and 5 switch tabs inside the main screen instead of starting an activity.
        // shown() checks that the fragment is added and not hidden.
        menu.getChildAt(3).performClick();
        assertTrue(shown(main, index_five_Fragment.class));
        menu.getChildAt(5).performClick();
        assertTrue(shown(main, index_fourth_Fragment.class));

        // Item 4 opens the funds screen, whose list is waited for until it holds at least one row.
        menu.getChildAt(4).performClick();
        final Activity funds = AppDriver.next(main);
        assertEquals(ZijinActivity.class, funds.getClass());
        AppDriver.waitFor(() -> ((ListView) funds.findViewById(R.id.listzijin)).getCount() > 0);

        // Item 6 opens a WebView screen. String.valueOf turns a URL that is still null into
        // "null", so the wait keeps polling instead of throwing.
        menu.getChildAt(6).performClick();
        final Activity base = AppDriver.next(main);
        assertEquals(ChunHuiJDActivity.class, base.getClass());
        AppDriver.waitFor(() -> String.valueOf(shadowOf((WebView) base.findViewById(R.id.webviewnews)).getLastLoadedUrl())
                .contains("/page/base"));

        main.findViewById(R.id.ivimagetq).performClick();
        assertEquals(Mine_newsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.icet_searchshop).performClick();
        assertEquals(SysearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The products tab pages a type, filters by a tag, switches type, refreshes, and a row opens the product with its price. */
    @Test
    public void productsTabPagesTypesAndTags() throws Exception {
        final AppCompatActivity main = (AppCompatActivity) AppDriver.start();
        main.findViewById(R.id.ll_secondTabbtn).performClick();
        final View tab = fragment(main, index_second_Fragment.class).getView();
        final ListView list = tab.findViewById(R.id.listshop);
        // 10 rows is the first page of the first type.
        AppDriver.waitFor(() -> rows(list) == 10);
        assertEquals("脐橙", names(list, R.id.tvname).get(0));
        // The second page adds 3 rows, for 13 in all. The next load-more finds nothing and reports
        // that in a toast.
        loadMore(list);
        AppDriver.waitFor(() -> rows(list) == 13);
        loadMore(list);
        AppDriver.waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        // The toast is reset so that later waits for the same text cannot match this old one.
        ShadowToast.reset();

        final TagFlowLayout tags = tab.findViewById(R.id.fl_type);
        // This type shows three tags. Tapping tag 1 replaces the list with that tag's four
        // products.
        AppDriver.waitFor(() -> tags.getChildCount() == 3);
        tapTag(tags, 1);
        AppDriver.waitFor(() -> rows(list) == 4);
        assertEquals(Arrays.asList("红富士苹果", "香梨", "水蜜桃", "猕猴桃"), names(list, R.id.tvname));

        ListView types = tab.findViewById(R.id.listtype);
        // performItemClick needs a view, so the adapter's own view for row 1 is passed along with
        // its position and id. This switches to the second type.
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
        AppDriver.waitFor(() -> rows(list) == 10 && names(list, R.id.tvname).get(0).equals("小白菜"));
        loadMore(list);
        AppDriver.waitFor(() -> rows(list) == 13);
        loadMore(list);
        AppDriver.waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        // pull drags down from the first product row, and the refresh drops the list back to its
        // first page of 10.
        pull(list);
        AppDriver.waitFor(() -> rows(list) == 10);

        // Row 2 opens the product screen with its id and price as extras. Then the tvgoumia1
        // button inside row 3 does the same for that row.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent row = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopxqActivity.class.getName(), row.getComponent().getClassName());
        assertEquals("1102", row.getStringExtra("proid"));
        assertEquals("12.00", row.getStringExtra("price"));
        list.getAdapter().getView(3, null, list).findViewById(R.id.tvgoumia1).performClick();
        Intent buy = shadowOf(main).getNextStartedActivity();
        assertEquals("1103", buy.getStringExtra("proid"));
        assertEquals("15.00", buy.getStringExtra("price"));

        // job 15 from this tab's search box: only the type shown (113) is searched
        pressSearch((EditText) tab.findViewById(R.id.icet_searchshop), "油");
        // The results screen is the next activity main started, and its list must hold only 油麦菜.
        final ListView found = AppDriver.next(main).findViewById(R.id.listresult);
        AppDriver.waitFor(() -> found.getAdapter() != null);
        assertEquals(Collections.singletonList("油麦菜"), names(found, R.id.tvname));
    }

    /** A tap on the tag header opens nothing; load-more after a tag tap pages on within the tag. */
    @Test
    public void productsTabPagesWithinATag() throws Exception {
        final ListView list = productsTab();
        // Position 0 is the list's tag header, so a click there must start no activity.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        final TagFlowLayout tags = list.findViewById(R.id.fl_type);
        AppDriver.waitFor(() -> tags.getChildCount() == 3);
        tapTag(tags, 1);
        AppDriver.waitFor(() -> rows(list) == 4);
        // Paging within tag 1 finds no more products, so the count stays at its four.
        loadMore(list);
        AppDriver.waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, rows(list));
    }

    /** A load-more that fails stops its spinner, and the next one loads that page. */
    @Test
    public void productsTabLoadsAFailedPageAgain() throws Exception {
        final ListView list = productsTab();
        // Reaching 13 means the retry loaded the second page, neither skipping it nor adding it
        // twice.
        failOnceThenLoadMore(list, "ch19");
        AppDriver.waitFor(() -> rows(list) == 13);
    }

    /** A search lists the matches and enters the history; a history row searches again; deleteall empties it. */
    @Test
    public void searchKeepsHistoryUntilCleared() throws Exception {
        Activity main = AppDriver.start();
        main.findViewById(R.id.icet_searchshop).performClick();
        Activity search = AppDriver.next(main);
        // A fresh history list is empty.
        assertEquals(0, ((ListView) search.findViewById(R.id.listview)).getCount());
        // 莓 matches two products.
        final Activity result = search(search, "莓");
        final ListView found = result.findViewById(R.id.listresult);
        AppDriver.waitFor(() -> found.getAdapter() != null);
        assertEquals(Arrays.asList("蓝莓", "草莓"), names(found, R.id.tvname));
        // A term with no match gives only a toast, but it still enters the history, as the later
        // check shows.
        search(search, "榴莲");
        AppDriver.waitFor(() -> "没有搜到相关商品".equals(ShadowToast.getTextOfLatestToast()));

        main.findViewById(R.id.icet_searchshop).performClick();
        search = AppDriver.next(main);
        ListView history = search.findViewById(R.id.listview);
        // History rows are kept in search order, the first search first.
        assertEquals(Arrays.asList("莓", "榴莲"), Arrays.asList(history.getAdapter().getItem(0), history.getAdapter().getItem(1)));
        // Tapping a history row starts the results screen with that term as the searchname extra.
        history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);
        assertEquals("莓", AppDriver.next(search).getIntent().getStringExtra("searchname"));
        // deleteall empties the list at once. A new search screen from main is also empty, which
        // shows the clearing was stored.
        search.findViewById(R.id.deleteall).performClick();
        assertEquals(0, history.getCount());
        main.findViewById(R.id.icet_searchshop).performClick();
        assertEquals(0, ((ListView) AppDriver.next(main).findViewById(R.id.listview)).getCount());
    }

    /** A failed load-more of the results leaves load-more working. */
    @Test
    public void searchLoadMoreWorksAfterAFailure() throws Exception {
        // The results screen is built straight from an intent, without the search screen, using an
        // empty proid.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SsresultActivity.class).putExtra("searchname", "莓").putExtra("proid", "");
        final ListView found = Robolectric.buildActivity(SsresultActivity.class, intent).setup().get().findViewById(R.id.listresult);
        AppDriver.waitFor(() -> found.getAdapter() != null);
        // After the failed load-more and the retry, the no-more toast shows that load-more still
        // answers.
        failOnceThenLoadMore(found, "ch19");
        AppDriver.waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The category screen selects its first sub-category and lists its products; another tap switches the list, and a search stays within it. */
    @Test
    public void categoryScreenSwitchesSubCategory() throws Exception {
        Activity main = AppDriver.start();
        ((RecyclerView) main.findViewById(R.id.recyclerView_menu)).getChildAt(0).performClick();
        final Activity screen = AppDriver.next(main);
        final ListView list = screen.findViewById(R.id.listshop);
        // The first sub-category is selected when the screen opens, so its four products are
        // listed.
        AppDriver.waitFor(() -> list.getAdapter() != null);
        assertEquals(Arrays.asList("脐橙", "砂糖橘", "蜜柚", "沃柑"), names(list, R.id.tvname));
        ListView subs = screen.findViewById(R.id.listtype);
        assertEquals(3, subs.getCount());
        // itemview marks the selected sub-category row.
        assertEquals(View.VISIBLE, subs.getAdapter().getView(0, null, subs).findViewById(R.id.itemview).getVisibility());

        // Tapping row 2 lists its five products, moves the mark to row 2 and sets row 0's mark to
        // GONE.
        subs.performItemClick(subs.getAdapter().getView(2, null, subs), 2, 2);
        AppDriver.waitFor(() -> names(list, R.id.tvname).get(0).equals("蓝莓"));
        assertEquals(Arrays.asList("蓝莓", "草莓", "西瓜", "哈密瓜", "葡萄"), names(list, R.id.tvname));
        assertEquals(View.VISIBLE, subs.getAdapter().getView(2, null, subs).findViewById(R.id.itemview).getVisibility());
        assertEquals(View.GONE, subs.getAdapter().getView(0, null, subs).findViewById(R.id.itemview).getVisibility());

        // a search from this screen stays within the sub-category shown
        pressSearch((EditText) screen.findViewById(R.id.icet_searchshop), "新鲜");
        final ListView found = AppDriver.next(screen).findViewById(R.id.listresult);
        AppDriver.waitFor(() -> found.getAdapter() != null);
        // The same five products come back, so the search did not leave the sub-category.
        assertEquals(Arrays.asList("蓝莓", "草莓", "西瓜", "哈密瓜", "葡萄"), names(found, R.id.tvname));
    }

    /** A type without sub-categories lists all its products, and a failed load-more asks the same page again. */
    @Test
    public void categoryScreenWithoutSubCategoriesPagesTheType() throws Exception {
        // With ch34 answering an empty list, type 114 has no sub-categories, so the screen pages
        // the whole type from its first 10 rows.
        AppDriver.proxy(0, "ch34", "{\"State\":\"1\",\"Message\":\"\",\"Data\":{\"list\":[]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopTypeActivity.class).putExtra("proID", "114");
        final ListView list = Robolectric.buildActivity(ShopTypeActivity.class, intent).setup().get().findViewById(R.id.listshop);
        AppDriver.waitFor(() -> rows(list) == 10);
        // The failed page must be asked for again, so the retry brings the total to 13.
        failOnceThenLoadMore(list, "ch19");
        AppDriver.waitFor(() -> rows(list) == 13);
    }

    /** The "more" list pages the products of its PID to the end; tvgoumia1 orders one. */
    @Test
    public void moreListPagesTheProductsOfItsPid() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GenduoActivity.class)
                .putExtra("proid", "112").putExtra("proidtype", "禽蛋粮油");
        final Activity more = Robolectric.buildActivity(GenduoActivity.class, intent).setup().get();
        // The title comes from the proidtype extra.
        assertEquals("禽蛋粮油", text(more, R.id.tvtitle));
        final ListView list = more.findViewById(R.id.listshop);
        AppDriver.waitFor(() -> rows(list) == 10);
        loadMore(list);
        AppDriver.waitFor(() -> rows(list) == 13);
        // Index 12 is the last of the 13 rows, the third row on page two.
        assertEquals("糯米", names(list, R.id.tvname).get(12));
        loadMore(list);
        AppDriver.waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));

        // The tvgoumia1 button on row 1 opens order confirm listing only that product.
        list.getAdapter().getView(1, null, list).findViewById(R.id.tvgoumia1).performClick();
        Activity confirm = AppDriver.next(more);
        assertEquals(DdquerenActivity.class, confirm.getClass());
        assertEquals(Collections.singletonList("鸭蛋"), names(confirm.findViewById(R.id.listshop), R.id.tvname));
        // The total shown is 12.0 for one unit.
        assertEquals("¥ 12.0", text(confirm, R.id.tvpricezon));
    }

    /** A failed load-more asks the same page again. */
    @Test
    public void moreListAsksAFailedPageAgain() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GenduoActivity.class).putExtra("proid", "112");
        final ListView list = Robolectric.buildActivity(GenduoActivity.class, intent).setup().get().findViewById(R.id.listshop);
        AppDriver.waitFor(() -> rows(list) == 10);
        // This list pages with Nos hzx19, not ch19, so that is the request made to fail.
        failOnceThenLoadMore(list, "hzx19");
        AppDriver.waitFor(() -> rows(list) == 13);
    }

    /** The detail loads its page and reads 收藏商品; logged out, favouriting asks for login. */
    @Test
    public void productDetailShowsPageAndFavouriteState() throws Exception {
        final ShopxqActivity detail = homeTile(AppDriver.start(), R.id.ll_djrmshop1);
        // 收藏商品 is the label of a product that is not favoured.
        assertEquals("收藏商品", text(detail, R.id.tvisshoucang));
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.webviewxq)).getLastLoadedUrl().contains("/page/product?id=1002"));
        // Logged out, the favourite button shows the login dialog instead of saving anything.
        detail.findViewById(R.id.llshoucang).performClick();
        assertEquals("请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** A favoured product reads 已收藏, also when reopened, and is listed in the mine tab's favourites. */
    @Test
    public void favouriteShowsOnDetailAndInMineTab() throws Exception {
        AppDriver.login();
        Activity main = AppDriver.start();
        final ShopxqActivity detail = homeTile(main, R.id.ll_djrmshop1);
        detail.findViewById(R.id.llshoucang).performClick();
        AppDriver.waitFor(() -> "已收藏".equals(text(detail, R.id.tvisshoucang)));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // Opening the same tile again builds a new detail, which must read the favoured state back
        // from the server.
        assertEquals("已收藏", text(homeTile(main, R.id.ll_djrmshop1), R.id.tvisshoucang));

        main.findViewById(R.id.ll_fiveTabbtn).performClick();
        // The always-true wait is used only to let the tab switch settle before llshoucan is
        // tapped.
        AppDriver.waitFor(() -> true);
        main.findViewById(R.id.llshoucan).performClick();
        final Activity favourites = AppDriver.next(main);
        assertEquals(Mine_scActivity.class, favourites.getClass());
        // The favourites list fills from a request, so at least one row is waited for.
        final ListView list = favourites.findViewById(R.id.listsc);
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getCount() > 0);
        assertEquals(Collections.singletonList("砂糖橘"), names(list, R.id.tvnameshop));
    }

    /** A spec and a quantity put in the cart show there with that spec's price. */
    @Test
    public void addToCartShowsInCartTab() throws Exception {
        AppDriver.login();
        final AppCompatActivity main = (AppCompatActivity) AppDriver.start();
        ShopxqActivity detail = homeTile(main, R.id.ll_djrmshop1);
        View specs = openSpecs(detail, R.id.llgouwuche);
        // Tag 1 is the second spec, and its price of 54.00 replaces the shown price.
        tapTag((TagFlowLayout) specs.findViewById(R.id.fl_type), 1);
        assertEquals("54.00", text(specs, R.id.tv_price));
        // One tv_add raises the quantity from 1 to 2 before the product is added to the cart.
        specs.findViewById(R.id.tv_add).performClick();
        specs.findViewById(R.id.tv_submit).performClick();
        AppDriver.waitFor(() -> "加入购物车成功".equals(ShadowToast.getTextOfLatestToast()));

        final ListView cart = cart(main);
        assertEquals(Collections.singletonList("砂糖橘"), names(cart, R.id.tvnamecar));
        View row = cart.getAdapter().getView(0, null, cart);
        assertEquals("¥ 54.00", text(row, R.id.tvpricecar));
        // The cart row keeps the spec's price of 54.00 and the quantity of 2.
        assertEquals("2", text(row, R.id.tvnum));
    }

    /** Buy now lists the one item at spec price x quantity on the order-confirm screen. */
    @Test
    public void buyNowListsTheItemOnOrderConfirm() throws Exception {
        AppDriver.login();
        ShopxqActivity detail = homeTile(AppDriver.start(), R.id.ll_djrmshop1);
        View specs = openSpecs(detail, R.id.llgoumia);
        tapTag((TagFlowLayout) specs.findViewById(R.id.fl_type), 1);
        // Two tv_add taps raise the quantity from 1 to 3.
        specs.findViewById(R.id.tv_add).performClick();
        specs.findViewById(R.id.tv_add).performClick();
        specs.findViewById(R.id.tv_submit).performClick();
        Activity confirm = AppDriver.next(detail);
        ListView items = confirm.findViewById(R.id.listshop);
        assertEquals(Collections.singletonList("砂糖橘"), names(items, R.id.tvname));
        assertEquals("×3", text(items.getAdapter().getView(0, null, items), R.id.tvnum));
        // The total is the spec price times the quantity: 54.00 × 3 = 162.0.
        assertEquals("¥ 162.0", text(confirm, R.id.tvpricezon));
    }

    /** Buy now before the detail has answered (slow network) says it is still loading. */
    @Test
    public void buyNowBeforeTheDetailAnswers() throws Exception {
        AppDriver.login();
        Activity main = AppDriver.start();
        // Home has loaded before the delay is set, so only the detail's requests are slowed by 1.5
        // s.
        waitText(main, R.id.tvtitle6);
        AppDriver.proxy(1500);
        main.findViewById(R.id.ll_djrmshop1).performClick();
        Activity detail = AppDriver.next(main);
        detail.findViewById(R.id.llgoumia).performClick();
        // tv_submit in the spec popup is tapped at once, before the specs have arrived.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_submit).performClick();
        assertEquals("正在加载商品规格...", ShadowToast.getTextOfLatestToast());
        // The screen only toasts and stays open.
        assertFalse(detail.isFinishing());
    }

    /** Sharing hands the product link with the user's mark to the share service and toasts the callback. */
    @Test
    public void shareSendsTheProductLink() throws Exception {
        String mark = AppDriver.login();
        ShopxqActivity detail = homeTile(AppDriver.start(), R.id.ll_djrmshop1);
        detail.findViewById(R.id.llfenxiao).performClick();
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        // The share panel lists three targets, and item 2 is picked.
        assertEquals(3, panel.getListView().getCount());
        shadowOf(panel).clickOnItem(2);
        assertEquals("http://shop.example/product_info.aspx?ID=1002&mark=" + mark, ShareAction.getLastShared().getUrl());
        // The leading space is part of the expected toast text.
        assertEquals(" 分享成功", ShadowToast.getTextOfLatestToast());
    }

    /** An empty cart shows its empty text; a filled one its rows, total and badge. */
    @Test
    public void cartShowsEmptyTextThenRowsWithTotal() throws Exception {
        String mark = AppDriver.login();
        AppCompatActivity main = (AppCompatActivity) AppDriver.start();
        // Before anything is added, the cart's only row is an empty-state row carrying tvshuj.
        main.findViewById(R.id.ll_ThressTabbtn).performClick();
        final ListView cart = fragment(main, index_third_Fragment.class).getView().findViewById(R.id.listgouwuche);
        AppDriver.waitFor(() -> cart.getAdapter() != null);
        assertTrue(text(cart.getAdapter().getView(0, null, cart), R.id.tvshuj).startsWith("购物车竟然是空的"));

        // Two rows are put on the server directly. main is started again so that its cart tab
        // loads them.
        toCart(mark, "1001", "10011", "2");
        toCart(mark, "1101", "11012", "1");
        main = (AppCompatActivity) AppDriver.start();
        final ListView filled = cart(main);
        assertEquals(Arrays.asList("脐橙", "小白菜"), names(filled, R.id.tvnamecar));
        // The badge is the sum of the quantities, 2 + 1 = 3. The total adds up price times
        // quantity over both rows.
        assertEquals("¥ 52.0", text(main, R.id.tvpricezon1));
        assertEquals("3", text(main, R.id.tvnumcar));
    }

    /** + and - change the total at once, + stops at the stock, and the quantities are kept after leaving. */
    @Test
    public void cartQuantitiesStopAtStockAndAreKept() throws Exception {
        final String mark = AppDriver.login();
        // ch24 gives the product's stock, read at run time rather than fixed in the test.
        int stock = Integer.parseInt(AppDriver.post("Nos", "ch24", "ProID", "1004", "UserID", mark).getJSONObject("Data").getString("ProInventory"));
        // The cart starts one below the stock, so one + reaches it and a second + is refused.
        toCart(mark, "1004", "10041", String.valueOf(stock - 1));
        final AppCompatActivity main = (AppCompatActivity) AppDriver.start();
        final ListView cart = cart(main);
        View row = cart.getAdapter().getView(0, null, cart);
        row.findViewById(R.id.ivplus).performClick();
        // The total changes at once with no wait: after one +, stock units at 19.0 each.
        assertEquals("¥ " + (19.0 * stock), text(main, R.id.tvpricezon1));
        row.findViewById(R.id.ivplus).performClick();
        assertEquals("亲爱的库存不足,正在备货中", ShadowToast.getTextOfLatestToast());
        // The badge stays at the stock after the refused +.
        assertEquals(String.valueOf(stock), text(main, R.id.tvnumcar));
        row.findViewById(R.id.ivminus).performClick();
        row.findViewById(R.id.ivminus).performClick();
        // Two − steps leave stock − 2; a stock of 20 would leave 18.
        final String kept = String.valueOf(stock - 2);
        assertEquals(kept, text(main, R.id.tvnumcar));

        // The adapter in use is kept, so that a new one built after resume can be told apart from
        // it.
        final Object shown = cart.getAdapter();
        // Pausing the activity is expected to save the quantities. The server's Num is polled
        // until it shows the kept count.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        AppDriver.waitFor(() -> kept.equals(cartRows(mark).getJSONObject(0).getString("Num")));
        // On resume the cart sets a new adapter from the server, and its row must show the kept
        // count.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        AppDriver.waitFor(() -> cart.getAdapter() != shown);
        assertEquals(kept, text(cart.getAdapter().getView(0, null, cart), R.id.tvnum));
    }

    /** Minus at quantity 1 and the delete popup remove the row, which stays gone after a reload. */
    @Test
    public void removedCartRowStaysGone() throws Exception {
        String mark = AppDriver.login();
        toCart(mark, "1001", "10011", "1");
        final ListView cart = cart((AppCompatActivity) AppDriver.start());
        // At quantity 1, − asks through a delete popup instead of going to 0, and tvsubmit
        // confirms the delete.
        cart.getAdapter().getView(0, null, cart).findViewById(R.id.ivminus).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tvsubmit).performClick();
        AppDriver.waitFor(() -> cart.getCount() == 0);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        // A fresh main screen reloads the cart from the server, which must show the empty-state
        // row again.
        AppCompatActivity main = (AppCompatActivity) AppDriver.start();
        main.findViewById(R.id.ll_ThressTabbtn).performClick();
        final ListView empty = fragment(main, index_third_Fragment.class).getView().findViewById(R.id.listgouwuche);
        AppDriver.waitFor(() -> empty.getAdapter() != null);
        assertTrue(text(empty.getAdapter().getView(0, null, empty), R.id.tvshuj).startsWith("购物车竟然是空的"));
    }

    /** Checking out lists every cart row on the order-confirm screen; an empty cart says 暂无商品. */
    @Test
    public void checkoutListsEveryCartRow() throws Exception {
        String mark = AppDriver.login();
        AppCompatActivity main = (AppCompatActivity) AppDriver.start();
        main.findViewById(R.id.ll_ThressTabbtn).performClick();
        final View tab = fragment(main, index_third_Fragment.class).getView();
        AppDriver.waitFor(() -> ((ListView) tab.findViewById(R.id.listgouwuche)).getAdapter() != null);
        // With an empty cart, tvjiesuan toasts instead of opening order confirm.
        tab.findViewById(R.id.tvjiesuan).performClick();
        assertEquals("暂无商品", ShadowToast.getTextOfLatestToast());

        toCart(mark, "1001", "10012", "1");
        toCart(mark, "1201", "12011", "3");
        // main is started again so the two rows are loaded. cart() waits for them before tvjiesuan
        // is tapped.
        main = (AppCompatActivity) AppDriver.start();
        cart(main);
        main.findViewById(R.id.tvjiesuan).performClick();
        Activity confirm = AppDriver.next(main);
        assertEquals(DdquerenActivity.class, confirm.getClass());
        assertEquals(Arrays.asList("脐橙", "土鸡蛋"), names(confirm.findViewById(R.id.listshop), R.id.tvname));
        // The total covers both rows, with 1 and 3 units.
        assertEquals("¥ 60.0", text(confirm, R.id.tvpricezon));
    }

    /** Server rule behind jobs 20 and 24: the cart takes no more than the stock, by add (refused) or by save (capped). */
    @Test
    public void cartRefusesQuantitiesBeyondStock() throws Exception {
        final String mark = AppDriver.login();
        int stock = Integer.parseInt(AppDriver.post("Nos", "ch24", "ProID", "1004", "UserID", mark).getJSONObject("Data").getString("ProInventory"));
        // The cart already holds the whole stock of 1004 spec 10041.
        toCart(mark, "1004", "10041", String.valueOf(stock));
        AppCompatActivity main = (AppCompatActivity) AppDriver.start();
        main.findViewById(R.id.ll_secondTabbtn).performClick();
        final ListView list = fragment(main, index_second_Fragment.class).getView().findViewById(R.id.listshop);
        AppDriver.waitFor(() -> rows(list) == 10);
        list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
        ShopxqActivity detail = loaded((ShopxqActivity) AppDriver.next(main));
        View specs = openSpecs(detail, R.id.llgouwuche);
        // tv_submit asks to add on top of a full stock, so the server refuses. The toast names the
        // stock left, and Num stays at the stock.
        specs.findViewById(R.id.tv_submit).performClick();
        AppDriver.waitFor(() -> ("库存不足，仅剩" + stock + "件").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(String.valueOf(stock), cartRows(mark).getJSONObject(0).getString("Num"));

        // ch23 saves quantities directly. Asking for stock + 4 leaves Num at the stock, so a save
        // is capped rather than refused.
        AppDriver.post("Nos", "ch23", "CartIDs", cartRows(mark).getJSONObject(0).getString("CartID"), "Nums", String.valueOf(stock + 4));
        assertEquals(String.valueOf(stock), cartRows(mark).getJSONObject(0).getString("Num"));
    }

    /** WebviewActivity shows its title and the product page, and ivhyback closes it. */
    @Test
    public void webviewActivityShowsProductPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class).putExtra("proid", "1001").putExtra("title", "脐橙");
        Activity page = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        assertEquals("脐橙", text(page, R.id.tvtitle));
        // The URL is built from the proid extra.
        assertEquals("http://shop.example/app/product2.aspx?ProID=1001",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        page.findViewById(R.id.ivhyback).performClick();
        assertTrue(page.isFinishing());
    }

    /** SearchshopActivity opens on its layout and registers with the screen list. */
    @Test
    public void searchshopActivityOpens() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchshopActivity.class);
        Activity screen = Robolectric.buildActivity(SearchshopActivity.class, intent).setup().get();
        assertTrue(shadowOf(screen).getContentView() != null);
        // The screen added itself to AppActivityManag.activityList during setup.
        assertTrue(AppActivityManag.activityList.contains(screen));
        assertFalse(screen.isFinishing());
    }

    // ---- helpers ----

    private static String text(Activity activity, int id) {
        // Both text overloads cast the found view to TextView, so an id that is not a TextView
        // fails with a ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void waitText(final Activity activity, final int id) throws Exception {
        // Polls until the view has text, which is taken as the sign that a reply filled it.
        AppDriver.waitFor(() -> text(activity, id).length() > 0);
    }

    /** Product rows of a list (its header rows left out). */
    private static int rows(ListView list) {
        // Returns −1 before an adapter is set, so no wait for a row count can match an unloaded
        // list. For example, 1 header and 10 products give 10.
        return list.getAdapter() == null ? -1 : list.getCount() - list.getHeaderViewsCount();
    }

    private static List<String> names(ListView list, int id) {
        List<String> names = new ArrayList<>();
        // Each row is read from a fresh adapter view, starting after the header rows, so rows not
        // laid out on screen are read too.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            names.add(text(list.getAdapter().getView(i, null, list), id));
        }
        return names;
    }

    private static <T extends Fragment> T fragment(AppCompatActivity main, Class<T> type) throws Exception {
        // The always-true wait first lets pending work run, so a fragment added by a tab button
        // just tapped is already in the manager.
        AppDriver.waitFor(() -> true);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not added");
    }

    private static boolean shown(AppCompatActivity main, Class<? extends Fragment> type) throws Exception {
        Fragment f = fragment(main, type);
        // Both conditions are needed: the fragment is added and is not hidden behind another tab.
        return f.isAdded() && !f.isHidden();
    }

    /** Opens the products tab and waits for the first page of its list. */
    private static ListView productsTab() throws Exception {
        AppCompatActivity main = (AppCompatActivity) AppDriver.start();
        main.findViewById(R.id.ll_secondTabbtn).performClick();
        final ListView list = fragment(main, index_second_Fragment.class).getView().findViewById(R.id.listshop);
        AppDriver.waitFor(() -> rows(list) == 10);
        return list;
    }

    /** Opens the cart tab and waits for its rows. */
    private static ListView cart(AppCompatActivity main) throws Exception {
        main.findViewById(R.id.ll_ThressTabbtn).performClick();
        final ListView cart = fragment(main, index_third_Fragment.class).getView().findViewById(R.id.listgouwuche);
        // The wait needs tvnamecar in row 0, which the empty-state row lacks, so callers get a
        // cart holding at least one product row.
        AppDriver.waitFor(() -> cart.getAdapter() != null && cart.getAdapter().getView(0, null, cart).findViewById(R.id.tvnamecar) != null);
        return cart;
    }

    private static void toCart(String mark, String proId, String spec, String num) throws Exception {
        // Adds num of the spec to the user's cart with Nos ch21. State 1 is asserted, so a refused
        // add fails the test at once.
        assertEquals("1", AppDriver.post("Nos", "ch21", "ProID", proId, "UserID", mark, "Num", num, "ProHelpID", spec).getString("State"));
    }

    private static JSONArray cartRows(String mark) throws Exception {
        // Nos ch22 returns the user's cart rows under Data.list.
        return AppDriver.post("Nos", "ch22", "UserID", mark).getJSONObject("Data").getJSONArray("list");
    }

    /** Taps a home tile and returns the product detail it opened, once its detail has loaded. */
    private static ShopxqActivity homeTile(Activity main, int tile) throws Exception {
        // The last home tile's title is waited for first, so the tapped tile is bound to its
        // product.
        waitText(main, R.id.tvtitle6);
        main.findViewById(tile).performClick();
        return loaded((ShopxqActivity) AppDriver.next(main));
    }

    /** Waits until the detail's ch24 reply has set the favourite state and loaded the page. */
    private static ShopxqActivity loaded(final ShopxqActivity detail) throws Exception {
        AppDriver.waitFor(() -> shadowOf((WebView) detail.findViewById(R.id.webviewxq)).getLastLoadedUrl() != null);
        return detail;
    }

    /** Opens the spec popup from the given button, again while the specs have not arrived yet, and returns its view. */
    private static View openSpecs(final ShopxqActivity detail, final int button) throws Exception {
        // The one-element array lets the lambda hand out the popup's view.
        final View[] specs = new View[1];
        AppDriver.waitFor(() -> {
            detail.findViewById(button).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            specs[0] = popup.getContentView();
            if (((TagFlowLayout) specs[0].findViewById(R.id.fl_type)).getChildCount() > 0) {
                return true;
            }
            // Without spec tags yet, the popup is dismissed so the next round opens a fresh one.
            popup.dismiss();
            return false;
        });
        // 100 ms more lets queued work from the popup's setup run before the caller taps in it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return specs[0];
    }

    private static void tapTag(TagFlowLayout tags, int position) {
        View tag = tags.getChildAt(position);
        // The tag's left and top are relative to the TagFlowLayout, so these are the centre of the
        // tag in the layout's own coordinates. A down and an up at the same point and time make a
        // tap.
        float x = tag.getLeft() + tag.getWidth() / 2f;
        float y = tag.getTop() + tag.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        tags.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        tags.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Scrolls the list to its last row and lets the scroll come to rest there. */
    private static void loadMore(ListView list) {
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // setSelection jumps without a scroll gesture, so the scroll listener is called by hand
        // with SCROLL_STATE_IDLE. That callback is where load-more is expected to start.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Loads more while the list's Nos fails (HTTP 500), then loads more again against the backend. */
    private static void failOnceThenLoadMore(ListView list, String nos) throws Exception {
        // A 500 for the given Nos makes the next page fail.
        AppDriver.proxy(0, nos, "500");
        loadMore(list);
        // The network toast shows the failure was handled before the server is used again.
        AppDriver.waitFor(() -> "请检查您的网络....".equals(ShadowToast.getTextOfLatestToast()));
        AppDriver.useServer();
        loadMore(list);
    }

    /** Pulls the list down from its top, by its first product row. */
    private static void pull(ListView list) {
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The down point is 10 px inside the first product row, and the up is 200 dp lower, so the
        // gesture reads as a pull from the top.
        float y = list.getChildAt(list.getHeaderViewsCount()).getTop() + 10;
        float drop = 200 * list.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y + drop, 0));
    }

    /** Types a term into a search box and presses the search key. */
    private static void pressSearch(EditText box, String term) {
        box.setText(term);
        // An Enter key down and up on the box counts as the search key, and the screen's key
        // handling starts the results screen.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /** Searches from the search screen and returns the results screen. */
    private static Activity search(Activity search, String term) throws Exception {
        // The search screen's box is icet_searchsy, not the icet_searchshop box found on other
        // screens.
        pressSearch((EditText) search.findViewById(R.id.icet_searchsy), term);
        Activity result = AppDriver.next(search);
        assertEquals(SsresultActivity.class, result.getClass());
        return result;
    }
}
