/*
 * Robolectric tests follow the hotel detail screen, opened through HotelSteps.detail after logging
 * in, and the screens it leads to. They cover the room list with its policies and prices, a room's
 * dialog and its booking, the pictures grid and its paging, the introduction, the map and the
 * comments. They also cover the dialogs that refuse policies whose booking rules are not met. The
 * helpers read the room list back as one string per row, find a row by its room name, and take the
 * latest dialog from Robolectric's shadows. Check-in dates come from monday(), which keeps a stay
 * past every advance-days rule unless a test wants one to fail.
 */
package com.selbevia.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.selbevia.android.business.hotel.HotelRoomModel;
import com.selbevia.android.business.hotel.HotelsRoomPricePolicie;
import com.selbevia.android.hotel.activity.HotelCommentActivity;
import com.selbevia.android.hotel.activity.HotelDetailActivity;
import com.selbevia.android.hotel.activity.HotelIntroductionActivity;
import com.selbevia.android.hotel.activity.HotelMapDetailActivity;
import com.selbevia.android.hotel.activity.HotelOrderActivity;
import com.selbevia.android.hotel.activity.HotelPicturesActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import hirondelle.date4j.DateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HotelDetailTest extends AppTestCase {
    /**
     * Each hotel name serves both to choose the hotel and as the expected bar title and marker
     * title.
     */
    private static final String BUND = "上海外滩江景酒店";
    private static final String SQUARE = "上海人民广场商务酒店";

    @Test
    public void theDetailShowsTheHotelAndItsRoomsWithTheirPoliciesAndPrices() throws Exception {
        DateTime in = monday();
        HotelDetailActivity detail = HotelSteps.detail(home("zhangsan", "123456"), "Shanghai", in, 1, BUND);
        assertEquals(BUND, detail.getSupportActionBar().getTitle().toString());
        assertEquals("上海市黄浦区中山东一路20号", text(detail, R.id.map_text));
        assertEquals("4.5 points", text(detail, R.id.comment_text));
        assertEquals("Hotel notice: 酒店入住时间为14:00以后,离店时间为12:00以前。", text(detail, R.id.remark));
        // With 1 passed above, check-out is shown as the day after check-in.
        assertEquals(in.format("MM-DD") + " check-in  " + in.plusDays(1).format("MM-DD") + " check-out",
                text(detail, R.id.arriveAt_date));
        // A room with several policies shows its name alone, followed by one row per policy
        // without the room name, while a room of one policy shows both names in one row; the
        // guarantee label appears only on guaranteed policies, and the list ends with a TextView
        // footer.
        assertEquals(Arrays.asList(
                "豪华江景大床房",
                "无早 Guarantee ￥880.0",
                "含双早 Guarantee ￥980.0",
                "行政套房 含双早 Guarantee ￥1680.0",
                "高级双床房 无早 ￥760.0",
                "footer"), rooms(detail));
    }

    @Test
    public void aRoomShowsItsDetailWithTheGuaranteeRuleAndIsBookedFromThere() throws Exception {
        DateTime in = monday();
        HotelDetailActivity detail = HotelSteps.detail(home("zhangsan", "123456"), "Shanghai", in, 2, BUND);
        // A room with several policies: its detail, without a price to book.
        roomRow(detail, "豪华江景大床房").performClick();
        Dialog room = shownRoomDialog();
        assertEquals("豪华江景大床房", text(room.getWindow().getDecorView(), R.id.room_name));
        assertEquals(View.GONE, room.findViewById(R.id.pay_btn).getVisibility());
        room.dismiss();

        // A room of one policy is found by the joined room-and-policy name its row shows.
        roomRow(detail, "行政套房 含双早").performClick();
        room = shownRoomDialog();
        final View dialog = room.getWindow().getDecorView();
        assertEquals("行政套房 含双早", text(dialog, R.id.room_name));
        assertEquals("￥1680.0", text(dialog, R.id.price));
        // The guarantee rule text is filled in after the dialog opens, so the test waits until it
        // is non-empty.
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return text(dialog, R.id.guarantee_rule).length() > 0;
            }
        });
        assertEquals("Guarantee rules: Arrival after 14:00 needs a credit card guarantee. The whole stay is guaranteed",
                text(dialog, R.id.guarantee_rule));

        dialog.findViewById(R.id.pay_btn).performClick();
        // After the pay button, the self trip type is chosen before the order form is followed.
        OrderSteps.pickTripType(R.id.travel_type_self);
        HotelOrderActivity form = follow(detail);
        // The form receives the chosen room and policy as the parcelable extras room and
        // roomPolice.
        assertEquals("R1001B", ((HotelRoomModel) form.getIntent().getParcelableExtra("room")).roomTypeId);
        assertEquals("P1001B1", ((HotelsRoomPricePolicie) form.getIntent().getParcelableExtra("roomPolice")).OTAPolicyID);
    }

    @Test
    public void thePicturesOpenFromTheDetailAndTheirNextPageLoadsOnScroll() throws Exception {
        HotelDetailActivity detail = HotelSteps.detail(home("zhangsan", "123456"), "Shanghai", monday(), 1, BUND);
        final ViewGroup pager = (ViewGroup) detail.findViewById(R.id.pic_pager);
        // The picture pager fills in its pages after it loads, so the test waits for a first
        // child.
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return pager.getChildCount() > 0;
            }
        });
        pager.getChildAt(0).findViewById(R.id.image_view).performClick();
        HotelPicturesActivity pictures = follow(detail);
        assertEquals(BUND, pictures.getSupportActionBar().getTitle().toString());
        final GridView grid = (GridView) pictures.findViewById(R.id.pic_grid_view);
        // The first page comes from the detail; the next waits for the user to scroll to the end.
        Thread.sleep(500);
        // Both real time and the main looper's clock are advanced so the first page is settled; 20
        // pictures with the last visible position below 19 show that the grid has not reached its
        // end, so no next page was asked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(20, grid.getAdapter().getCount());
        assertTrue(grid.getLastVisiblePosition() < 19);

        // Selecting position 19 brings the end of the grid into view, which loads a next page of 4
        // and takes the count from 20 to 24.
        grid.setSelection(19);
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return grid.getAdapter().getCount() == 24;
            }
        });

        // After selecting the last position and idling, the grid's last child is the 24th picture.
        grid.setSelection(23);
        shadowOf(Looper.getMainLooper()).idle();
        View last = grid.getChildAt(grid.getChildCount() - 1);
        last.performClick();
        // Clicking a picture shows the fragment view with that picture's name; tapping the image
        // hides it again.
        assertEquals(View.VISIBLE, pictures.findViewById(R.id.fragment).getVisibility());
        assertEquals("高级双床房浴室", text(pictures, R.id.image_name));
        pictures.findViewById(R.id.image).performClick();
        assertEquals(View.GONE, pictures.findViewById(R.id.fragment).getVisibility());
    }

    @Test
    public void theIntroductionListsTheHotelsServicesAndFacilities() throws Exception {
        HotelDetailActivity detail = HotelSteps.detail(home("zhangsan", "123456"), "Shanghai", monday(), 1, BUND);
        click(detail, R.id.introduction_layout);
        final HotelIntroductionActivity intro = follow(detail);
        // The introduction shows LoadingFragment until its data arrives, so the lists are read
        // only once that fragment is gone.
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return intro.getFragmentManager().findFragmentByTag("LoadingFragment") == null;
            }
        });
        assertEquals(BUND, intro.getSupportActionBar().getTitle().toString());
        assertEquals("Opened 2008-05, renovated 2016-10. 酒店坐落于外滩万国建筑群,步行可达南京东路步行街,江景客房可远眺陆家嘴。",
                text(intro, R.id.intro_text));
        assertEquals(Arrays.asList("叫醒服务", "行李寄存", "洗衣服务"), lines(intro, R.id.addition_service_list));
        assertEquals(Arrays.asList("中餐厅", "西餐厅"), lines(intro, R.id.restaurant_list));
        assertEquals(Arrays.asList("健身房", "游泳池"), lines(intro, R.id.entertainment_list));
        assertEquals(Arrays.asList("Visa", "MasterCard", "银联"), lines(intro, R.id.card_list));
    }

    @Test
    public void theMapShowsTheHotelWithItsPriceAndAddress() throws Exception {
        HotelDetailActivity detail = HotelSteps.detail(home("zhangsan", "123456"), "Shanghai", monday(), 1, BUND);
        click(detail, R.id.map_layout);
        HotelMapDetailActivity map = follow(detail);
        shadowOf(Looper.getMainLooper()).idle();
        MapView mapView = (MapView) map.findViewById(R.id.map1);
        AMap aMap = mapView.getMap();
        // The camera centres on the hotel's coordinates, compared to within 1e-6, at a zoom of
        // exactly 15.
        assertEquals(31.24, aMap.getCameraPosition().target.latitude, 1e-6);
        assertEquals(121.49, aMap.getCameraPosition().target.longitude, 1e-6);
        assertEquals(15f, aMap.getCameraPosition().zoom, 0f);
        List<Marker> markers = aMap.getMapScreenMarkers();
        assertEquals(1, markers.size());
        assertEquals(BUND, markers.get(0).getTitle());
        // The info window is found by its tag; its 760 matches the lowest of the rates the room
        // list shows: 880, 980, 1680 and 760.
        View window = mapView.findViewWithTag(MapView.INFO_WINDOW_TAG);
        assertEquals("￥760 plus", text(window, R.id.price));
        assertEquals("上海市黄浦区中山东一路20号", text(window, R.id.address));
    }

    @Test
    public void theCommentRowListsTheHotelsComments() throws Exception {
        HotelDetailActivity detail = HotelSteps.detail(home("zhangsan", "123456"), "Shanghai", monday(), 1, BUND);
        click(detail, R.id.comment_layout);
        final HotelCommentActivity comments = follow(detail);
        // The subtitle is read before the wait, so it must already be set when the screen opens.
        assertEquals(BUND, comments.getSupportActionBar().getSubtitle().toString());
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return comments.findViewById(android.R.id.list) != null;
            }
        });
        ListView list = (ListView) comments.findViewById(android.R.id.list);
        // Laying the list out very tall makes every comment a child view, so getChildCount counts
        // all rows, not only those that would fit on a screen.
        layOutList(list);
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            shown.add(text(row, R.id.comment_user) + " " + text(row, R.id.comment_date) + " " + text(row, R.id.comment_content));
        }
        assertEquals(Arrays.asList("张** 2024-05-02 江景非常好,服务周到。", "李** 2024-04-18 位置方便,早餐丰富。",
                "Wang 2024-03-09 房间稍旧但很干净。"), shown);
    }

    @Test
    public void policiesThatBreakTheirBookingRulesOrAreSoldOutAreNotBooked() throws Exception {
        IndexActivity home = home("zhangsan", "123456");
        DateTime tomorrow = DateTime.today(TimeZone.getDefault()).plusDays(1);
        // Check-in tomorrow is one day ahead, too soon for a policy that needs three.
        HotelDetailActivity detail = HotelSteps.detail(home, "Shanghai", tomorrow, 1, true, BUND);

        // Booked 1 day ahead, a policy that needs 3: the rule says so, and nothing opens.
        drainStarted(detail);
        HotelSteps.tapBook(detail, "豪华江景大床房", "提前3天预付特惠", R.id.travel_type_self);
        assertEquals("This rate must be booked 3 day(s) ahead. Please change the check-in date", ruleMessage());
        // Started screens were drained just before the tap, so a null here means the refusal
        // opened nothing.
        assertNull(shadowOf(detail).getNextStartedActivity());
        dismissRule(DialogInterface.BUTTON_POSITIVE);

        // One night of a policy that needs three.
        HotelSteps.tapBook(detail, "高级双床房", "连住3晚特惠", R.id.travel_type_private);
        assertEquals("This rate needs a stay of at least 3 nights. Please change the dates", ruleMessage());
        assertNull(shadowOf(detail).getNextStartedActivity());

        // Changing the dates from the rule: the rooms come again for the new stay, and it books.
        dismissRule(DialogInterface.BUTTON_NEGATIVE);
        final ViewGroup rooms = (ViewGroup) detail.findViewById(R.id.room_layout);
        // The current first row is kept so that a rebuilt list can be told apart from the old one.
        final View shown = rooms.getChildAt(0);
        ViewGroup dates = (ViewGroup) detail.findViewById(R.id.date_picker_layout);
        // Check-in is tomorrow plus 3, four days ahead, which passes the three-day rule; check-out
        // is three nights later, meeting the three-night minimum, so priceInfo has three entries,
        // the first dated at check-in.
        DateTime in = tomorrow.plusDays(3);
        RoundTripTest.pickDay(dates, in);
        RoundTripTest.pickDay(dates, in.plusDays(3));
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                // The list counts as reloaded once its first child is a different view from the
                // one kept before the date change.
                return rooms.getChildCount() > 0 && rooms.getChildAt(0) != shown;
            }
        });
        HotelOrderActivity form = HotelSteps.book(detail, "高级双床房", "连住3晚特惠", R.id.travel_type_private);
        HotelsRoomPricePolicie policy = form.getIntent().getParcelableExtra("roomPolice");
        assertEquals("P1001C2", policy.OTAPolicyID);
        assertEquals(in.format("YYYY-MM-DD"), policy.priceInfo.get(0).date);
        assertEquals(3, policy.priceInfo.size());

        // A sold-out policy: its price is shown, and tapping it asks for nothing.
        detail = HotelSteps.detail(home, "Shanghai", monday(), 1, SQUARE);
        // The sold-out policy of the second hotel still lists its price like any other row.
        assertTrue(rooms(detail).contains("含早 Guarantee ￥398.0"));
        // The latest dialog is saved so that, after the tap, an unchanged latest dialog shows that
        // nothing opened.
        Dialog before = ShadowDialog.getLatestDialog();
        drainStarted(detail);
        HotelSteps.priceButton(detail, "商务大床房", "含早").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() == before);
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    /** The next Monday at least four days ahead: a weekday stay, past every advance-days rule. */
    private static DateTime monday() {
        // Starts four days ahead and steps forward to weekday 2, Monday in date4j; if today is a
        // Friday, today plus 4 is a Tuesday and the loop moves six more days, ten in all, while a
        // day four ahead that is already Monday is kept.
        DateTime day = DateTime.today(TimeZone.getDefault()).plusDays(4);
        while (day.getWeekDay() != 2) {
            day = day.plusDays(1);
        }
        return day;
    }

    /** Each row of the room list as shown: room and policy names, guarantee label and price. */
    private static List<String> rooms(HotelDetailActivity detail) {
        ViewGroup rooms = (ViewGroup) detail.findViewById(R.id.room_layout);
        List<String> rows = new ArrayList<String>();
        // Each row joins, in this order, the visible non-blank texts of room name, policy name,
        // guarantee and pay button, trimmed and separated by single spaces; the pay button's text
        // is the price.
        for (int i = 0; i < rooms.getChildCount(); i++) {
            View row = rooms.getChildAt(i);
            StringBuilder shown = new StringBuilder();
            for (int id : new int[]{R.id.room_name, R.id.policy_name, R.id.guarantee, R.id.pay_btn}) {
                TextView view = (TextView) row.findViewById(id);
                if (view != null && view.getVisibility() == View.VISIBLE && view.getText().toString().trim().length() > 0) {
                    shown.append(shown.length() > 0 ? " " : "").append(view.getText().toString().trim());
                }
            }
            // A row with none of these texts reads footer if it is itself a TextView, and ?
            // otherwise.
            rows.add(shown.length() > 0 ? shown.toString() : row instanceof TextView ? "footer" : "?");
        }
        return rows;
    }

    /** The room list's row whose room name (with its policy, for a room of one) is the text. */
    private static View roomRow(HotelDetailActivity detail, String name) {
        ViewGroup rooms = (ViewGroup) detail.findViewById(R.id.room_layout);
        // The first row whose room name equals the text exactly wins; rows without a room_name
        // view are skipped, and no match throws an AssertionError.
        for (int i = 0; i < rooms.getChildCount(); i++) {
            TextView room = (TextView) rooms.getChildAt(i).findViewById(R.id.room_name);
            if (room != null && room.getText().toString().equals(name)) {
                return rooms.getChildAt(i);
            }
        }
        throw new AssertionError("no room " + name);
    }

    private static Dialog shownRoomDialog() {
        // Idles so that the dialog the tap posted is shown; the guarantee_rule view tells the room
        // dialog apart from any other dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.guarantee_rule) != null);
        return dialog;
    }

    /** Forgets the screens started so far (the list's location permission request among them). */
    private static void drainStarted(HotelDetailActivity detail) {
        // Each call takes one started intent off the shadow's queue, so the loop ends once none is
        // left.
        while (shadowOf(detail).getNextStartedActivity() != null) {
            continue;
        }
    }

    /** The message of the booking rule dialog on screen. */
    private static String ruleMessage() {
        // The latest dialog must be a showing AlertDialog, or the test fails with the message
        // given.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue("no rule dialog", shown instanceof AlertDialog && shown.isShowing());
        AlertDialog dialog = (AlertDialog) shown;
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * Clicks the given button of the latest dialog and idles, so whatever the button does has run
     * before the caller goes on.
     */
    private static void dismissRule(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows of a list of the introduction. */
    private static List<String> lines(HotelIntroductionActivity intro, int id) {
        // Every child of the list is read as a TextView.
        ViewGroup list = (ViewGroup) intro.findViewById(id);
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            lines.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return lines;
    }

    private static void layOutList(View list) {
        shadowOf(Looper.getMainLooper()).idle();
        // Exact specs of 480 wide and 30000 high, followed by a layout at those same bounds.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 30000);
    }
}
