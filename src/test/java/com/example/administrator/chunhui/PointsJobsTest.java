/*
 * Robolectric tests that start the app, open the points tab and walk the points-exchange flow,
 * checking both the views and what the server kept. setUp sends every request straight to the
 * server. Some tests then route one request through AppDriver.proxy to delay it or to replace its
 * reply. The private helpers find the tab's fragment and grid, count products without the grid's
 * header and footer, and idle the main looper so scrolls and replies can run. They also step
 * through the confirm popup, the address picker and the add-address form. Points are read back
 * with AppDriver.post to check what an exchange took.
 */
package com.example.administrator.chunhui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.administrator.chunhui.activity.IntegralExchangesussessActivity;
import com.example.administrator.chunhui.activity.MyIntegralxqActivity;
import com.example.administrator.chunhui.activity.mine.AdddizhiActivity;
import com.example.administrator.chunhui.fragment.index_fourth_Fragment;
import com.stx.xhb.xbanner.XBanner;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Under Robolectric, posted work and smooth scrolls only move on when the test idles the main
 * looper, which the helpers here do through shadowOf(Looper.getMainLooper()).idleFor.
 */
@RunWith(RobolectricTestRunner.class)
public class PointsJobsTest {

    @Before
    public void setUp() {
        // Requests go to the server unless a test sets a proxy after this, so a slow or failing
        // reply set by one test does not carry over into the next.
        AppDriver.useServer();
    }

    /** The points tab shows its banner and a two-column grid, pages on at the end and stops after the last page. */
    @Test
    public void pointsTabPagesToTheEnd() throws Exception {
        // pointsGrid returns only once the first product row is bound, so adapter position 0
        // already holds the banner header here.
        final SwipeMenuRecyclerView grid = pointsGrid(AppDriver.start());
        XBanner banner = (XBanner) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.banner);
        // The banner's page count is waited for rather than asserted at once, since its pages may
        // arrive after the grid rows.
        AppDriver.waitFor(() -> pagerCount(banner) == 2);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The first product sits right after the header items, at adapter position
        // getHeaderItemCount().
        View first = grid.findViewHolderForAdapterPosition(grid.getHeaderItemCount()).itemView;
        assertEquals("保温杯", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("100", ((TextView) first.findViewById(R.id.tv_num)).getText().toString());
        // 10 is the first page, counted by products() without the header and footer.
        assertEquals(10, products(grid));

        // The first scroll to the end loads the next page, which brings the total to 12, two more
        // than the first page.
        scrollToEnd(grid);
        AppDriver.waitFor(() -> products(grid) == 12);
        // The second scroll asks past the last page. Once the footer's spinner has stopped, a
        // third scroll checks that no page is added and that the spinner stays off.
        scrollToEnd(grid);
        AppDriver.waitFor(() -> !footerLoading(grid));
        scrollToEnd(grid);
        assertEquals(12, products(grid));
        assertFalse(footerLoading(grid));
    }

    /** The grid fills on a network that answers in 1.5 s. */
    @Test
    public void pointsTabOnASlowNetwork() throws Exception {
        // The delay starts after start() but before pointsGrid opens the tab.
        Activity main = AppDriver.start();
        AppDriver.proxy(1500);
        // pointsGrid only returns once rows exist, so this passes only if the delayed replies
        // still fill the first page of 10.
        assertEquals(10, products(pointsGrid(main)));
    }

    /** A next page that fails stops the footer's spinner, and the next scroll to the end loads that page. */
    @Test
    public void pointsTabLoadsAFailedPageAgain() throws Exception {
        final SwipeMenuRecyclerView grid = pointsGrid(AppDriver.start());
        // From here the request with Nos ch35 gets a 500 reply, so the load-more that the next
        // scroll starts fails.
        AppDriver.proxy(0, "ch35", "500");
        scrollToEnd(grid);
        // The wait ends once the last child is no longer the load-more footer, or is hidden, which
        // shows the spinner stopped after the failure.
        AppDriver.waitFor(() -> {
            View footer = grid.getChildAt(grid.getChildCount() - 1);
            return !(footer instanceof SwipeMenuRecyclerView.LoadMoreView) || footer.getVisibility() != View.VISIBLE;
        });
        // Replies come from the server again, so the retried page can succeed.
        AppDriver.useServer();
        // Going back to the top and idling for 100 ms gives the next scrollToEnd distance to
        // travel, so it reaches the end anew and starts load-more again.
        grid.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        scrollToEnd(grid);
        // A total of 12 means the page that failed was loaded on the retry rather than skipped.
        AppDriver.waitFor(() -> products(grid) == 12);
    }

    /** A banner refused without Data leaves the banner empty under a full grid. */
    @Test
    public void pointsTabWithABannerRefused() throws Exception {
        // The proxy is set before start, so the very first banner request already gets State 0
        // with no Data member.
        AppDriver.proxy(0, "ch16", "{\"State\":\"0\",\"Message\":\"x\"}");
        SwipeMenuRecyclerView grid = pointsGrid(AppDriver.start());
        // Waiting for two log lines under the banner's tag makes sure the refused reply was
        // handled before the banner is read.
        AppDriver.waitFor(() -> ShadowLog.getLogsForTag("=获取banner=").size() == 2);
        // pagerCount gives 0 when the ViewPager has no adapter, which is what a banner that was
        // never filled leaves.
        assertEquals(0, pagerCount((XBanner) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.banner)));
        assertEquals(10, products(grid));
    }

    /** A new view of the tab, made after paging, shows the grid from its first page. */
    @Test
    public void pointsTabViewMadeAgainAfterPaging() throws Exception {
        Activity main = AppDriver.start();
        final SwipeMenuRecyclerView grid = pointsGrid(main);
        // Paging to 12 first makes the later count of 10 show that the new view starts from page
        // one instead of keeping the rows already loaded.
        scrollToEnd(grid);
        AppDriver.waitFor(() -> products(grid) == 12);
        // Detaching and then attaching with commitNow destroys and rebuilds the fragment's view at
        // once, while the same fragment instance stays in the manager.
        Fragment tab = fourth(main);
        ((AppCompatActivity) main).getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        ((AppCompatActivity) main).getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        // The grid is looked up again in the new view, because the earlier grid reference belongs
        // to the view that was destroyed.
        AppDriver.waitFor(() -> products((SwipeMenuRecyclerView) tab.getView().findViewById(R.id.recycler_integral)) == 10);
    }

    /** A product is exchanged to an address added from the picker; the server takes its points. */
    @Test
    public void exchangeToAnAddedAddress() throws Exception {
        // login returns the user's mark, which is sent as UserID in the later points check.
        String mark = AppDriver.login();
        final MyIntegralxqActivity product = openProduct(0);
        // confirm leaves the address picker popup open. This user has no saved address yet.
        PopupWindow picker = confirm(product);
        // ivclose starts the add-address screen for a result. Its intent is kept so that the
        // result can be handed back to the product screen by hand through receiveResult.
        picker.getContentView().findViewById(R.id.ivclose).performClick();
        Intent addIntent = shadowOf(product).peekNextStartedActivityForResult().intent;
        AdddizhiActivity add = (AdddizhiActivity) AppDriver.next(product);
        fillAddress(add);
        add.findViewById(R.id.tvsubmit).performClick();
        // Submitting the form saves the address and finishes the screen. The result code it set is
        // then passed to the product screen, which refills the picker's list.
        AppDriver.waitFor(add::isFinishing);
        shadowOf(product).receiveResult(addIntent, shadowOf(add).getResultCode(), null);
        ListView list = (ListView) picker.getContentView().findViewById(R.id.listdizhi);
        // A count of exactly 1 shows that the picker lists only the address just added.
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Picking row 0 and then tapping tvaddresspop places the exchange to that address.
        shadowOf(list).performItemClick(0);
        picker.getContentView().findViewById(R.id.tvaddresspop).performClick();
        // The success toast is the signal that the exchange reply has been handled.
        AppDriver.waitFor(() -> "积分兑换成功".equals(ShadowToast.getTextOfLatestToast()));
        // On success the picker is closed and the success screen is the next activity started.
        assertFalse(picker.isShowing());
        assertTrue(AppDriver.next(product) instanceof IntegralExchangesussessActivity);
        // Nos ch3 reads the user's points. They are 900 here and 1000 in the refused case, so
        // product 0 took 100, the figure its tile shows in tv_num.
        assertEquals("900", AppDriver.post("Nos", "ch3", "UserID", mark).getJSONObject("Data").getString("UserPoints"));
    }

    /** Too few points are refused with the server's Message; nothing is taken and no success page opens. */
    @Test
    public void exchangeRefusedForTooFewPoints() throws Exception {
        String mark = AppDriver.login();
        // saveAddress stores the address on the server directly, so the picker lists it without
        // going through the form.
        saveAddress(mark);
        // Index 11 is the last product, on the second page of 12, which openProduct reaches by
        // paging. This user's points are not enough for it.
        MyIntegralxqActivity product = openProduct(11);
        PopupWindow picker = pickSavedAddress(product);
        picker.getContentView().findViewById(R.id.tvaddresspop).performClick();
        AppDriver.waitFor(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast()));
        // No activity was started, so no success screen opened.
        assertNull(shadowOf(product).getNextStartedActivity());
        // Still 1000, so the refused exchange took no points.
        assertEquals("1000", AppDriver.post("Nos", "ch3", "UserID", mark).getJSONObject("Data").getString("UserPoints"));
    }

    /** The success page shows the exchange's retUrl; tv_back and ivsuccessback each close it. */
    @Test
    public void successPageShowsExchangeAndCloses() throws Exception {
        saveAddress(AppDriver.login());
        MyIntegralxqActivity product = openProduct(0);
        pickSavedAddress(product).getContentView().findViewById(R.id.tvaddresspop).performClick();
        AppDriver.waitFor(() -> "积分兑换成功".equals(ShadowToast.getTextOfLatestToast()));
        // The success screen is built again from the same intent for each back button, because a
        // tap on either one finishes the screen it was on.
        Intent started = shadowOf(product).getNextStartedActivity();
        for (int back : new int[]{R.id.tv_back, R.id.ivsuccessback}) {
            Activity success = Robolectric.buildActivity(IntegralExchangesussessActivity.class, started).setup().get();
            WebView page = (WebView) success.findViewById(R.id.webview);
            // Only the path and the id parameter of the loaded URL are checked.
            assertTrue(shadowOf(page).getLastLoadedUrl().contains("/page/exchange?id="));
            success.findViewById(back).performClick();
            assertTrue(success.isFinishing());
        }
    }

    /**
     * Taps the fourth tab button, waits for index_fourth_Fragment to have a view, then waits for
     * product rows and a bound first product holder, so callers can read the rows at once.
     */
    private static SwipeMenuRecyclerView pointsGrid(Activity main) throws Exception {
        main.findViewById(R.id.ll_fourthTabbtn).performClick();
        AppDriver.waitFor(() -> fourth(main) != null && fourth(main).getView() != null);
        final SwipeMenuRecyclerView grid = (SwipeMenuRecyclerView) fourth(main).getView().findViewById(R.id.recycler_integral);
        AppDriver.waitFor(() -> products(grid) > 0 && grid.findViewHolderForAdapterPosition(grid.getHeaderItemCount()) != null);
        return grid;
    }

    /**
     * Returns the first index_fourth_Fragment held by the support manager, or null while there is
     * none. The lookup is repeated on every call because the fragment can appear only after the
     * tab click.
     */
    private static Fragment fourth(Activity main) {
        for (Fragment f : ((AppCompatActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof index_fourth_Fragment) {
                return f;
            }
        }
        return null;
    }

    /**
     * Adapter items minus header and footer items, or 0 before an adapter is set. For example, 1
     * header, 10 products and 1 footer give 12 - 1 - 1 = 10.
     */
    private static int products(SwipeMenuRecyclerView grid) {
        return grid.getAdapter() == null ? 0 : grid.getAdapter().getItemCount() - grid.getHeaderItemCount() - grid.getFooterItemCount();
    }

    /**
     * The banner's first child is cast to its ViewPager. The count is 0 while that pager has no
     * adapter.
     */
    private static int pagerCount(XBanner banner) {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) banner.getChildAt(0);
        return pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    /** Whether the load-more footer at the end of the grid shows its spinner. */
    private static boolean footerLoading(ViewGroup grid) {
        // Only the first LoadMoreView among the laid-out children is checked. The test fails when
        // none is laid out, for example when the grid is not at its end.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i) instanceof SwipeMenuRecyclerView.LoadMoreView) {
                return grid.getChildAt(i).findViewById(com.yanzhenjie.recyclerview.swipe.R.id.loading_view).getVisibility() == View.VISIBLE;
            }
        }
        throw new AssertionError("footer not shown");
    }

    /** Flings the grid to its last row, as a user's scroll does, and lets the scroll run. */
    private static void scrollToEnd(RecyclerView grid) {
        // 100 steps of 20 ms advance the looper by 2 s in all, for the smooth scroll to settle and
        // its end-of-list callback to run.
        grid.smoothScrollToPosition(grid.getAdapter().getItemCount() - 1);
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Opens the points product at the given grid position (the grid scrolls to it first). */
    private static MyIntegralxqActivity openProduct(int index) throws Exception {
        Activity main = AppDriver.start();
        SwipeMenuRecyclerView grid = pointsGrid(main);
        // Products from index 10 on are on the second page. They need a scroll to the end and a
        // wait until that index exists.
        if (index >= 10) {
            scrollToEnd(grid);
            AppDriver.waitFor(() -> products(grid) > index);
        }
        int position = grid.getHeaderItemCount() + index;
        grid.scrollToPosition(position);
        // scrollToPosition only lays the row out on a later pass, so the holder is waited for
        // before it is clicked.
        AppDriver.waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        MyIntegralxqActivity product = (MyIntegralxqActivity) AppDriver.next(main);
        WebView page = (WebView) product.findViewById(R.id.webviewxq);
        // The product screen counts as ready once its WebView has loaded a URL, and the flows act
        // on it only after that.
        AppDriver.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        return product;
    }

    /** llgoumia, then tv_qd in the confirm popup; returns the address picker. */
    private static PopupWindow confirm(MyIntegralxqActivity product) {
        // Each popup is read as the application's latest popup, so it must be fetched right after
        // the tap that shows it.
        product.findViewById(R.id.llgoumia).performClick();
        PopupWindow confirm = latestPopup();
        confirm.getContentView().findViewById(R.id.tv_qd).performClick();
        // The confirm popup must already be closed once the picker has replaced it.
        PopupWindow picker = latestPopup();
        assertFalse(confirm.isShowing());
        return picker;
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static PopupWindow pickSavedAddress(MyIntegralxqActivity product) throws Exception {
        PopupWindow picker = confirm(product);
        ListView list = (ListView) picker.getContentView().findViewById(R.id.listdizhi);
        // The saved addresses come from a request, so the adapter is waited for before row 0 is
        // picked.
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        shadowOf(list).performItemClick(0);
        return picker;
    }

    private static void saveAddress(String mark) throws Exception {
        // Saves the address on the server with Nos ch7, using the same name, phone and street that
        // fillAddress types into the form.
        AppDriver.post("Nos", "ch7", "AdderID", "", "UserID", mark, "UserName", "张三", "UserPhone", "13912345678",
                "UserPhone2", "", "UserMail", "", "UserAdder", "文三路1号", "ProvinceID", "33", "CityID", "3301", "AreaID", "330106");
    }

    /** Fills the form and picks province, city and district from the region popups. */
    private static void fillAddress(AdddizhiActivity add) throws Exception {
        ((EditText) add.findViewById(R.id.edlinkname)).setText("张三");
        ((EditText) add.findViewById(R.id.edphone)).setText("13912345678");
        // The text fields are filled before the region popups are used, with focus left on the
        // street field.
        EditText street = (EditText) add.findViewById(R.id.edaddress);
        street.setText("文三路1号");
        street.requestFocus();
        shadowOf(add).setCurrentFocus(street); // Robolectric tracks the activity's focus itself
        // Province, city and district are chosen in that order. Each list is loaded into its own
        // popup and row 0 is taken, so every later list follows from the earlier choice.
        for (int field : new int[]{R.id.tvpro, R.id.tvcity, R.id.tvare}) {
            add.findViewById(field).performClick();
            // Each tap shows a new popup, which is read as the latest one.
            PopupWindow regions = latestPopup();
            ListView list = (ListView) regions.getContentView().findViewById(R.id.listcity);
            AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
            shadowOf(list).performItemClick(0);
        }
    }
}
