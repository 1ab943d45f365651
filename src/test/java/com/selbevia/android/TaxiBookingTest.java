/*
 * Robolectric tests of the taxi booking screen against a stub partner that `TaxiSteps.partner`
 * sets up before each test. The helpers in `TaxiSteps` drive the screen: set a fix, pick places by
 * city and keyword, wait for estimates, pick a level, tap and submit. After a submit, `onlyOrder`
 * fetches the single taxi order the stub recorded, and the tests check its fields. The tests cover
 * two paths, the car-level path and the product path that the switch turns on, as well as
 * contacts, company or private payment, booking for later, validation toasts and a retried contact
 * load. `fragment` finds the screen's fragments by tag, and `shows` builds wait conditions on a
 * view's text.
 */
package com.selbevia.android;

import android.app.Activity;
import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selbevia.android.business.account.GetContactResponse;
import com.selbevia.android.http.ResponseData;
import com.selbevia.android.server.BackendStub;
import com.selbevia.android.server.Store;
import com.selbevia.android.server.TaxiData;
import com.selbevia.android.taxi.activity.SelectContactActivity;
import com.selbevia.android.taxi.activity.TaxiBookingActivity;
import com.selbevia.android.taxi.activity.TaxiOrderActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.selbevia.android.TaxiSteps.SHANGHAI_LAT;
import static com.selbevia.android.TaxiSteps.SHANGHAI_LNG;
import static com.selbevia.android.TaxiSteps.booking;
import static com.selbevia.android.TaxiSteps.estimated;
import static com.selbevia.android.TaxiSteps.idle;
import static com.selbevia.android.TaxiSteps.level;
import static com.selbevia.android.TaxiSteps.locate;
import static com.selbevia.android.TaxiSteps.place;
import static com.selbevia.android.TaxiSteps.submit;
import static com.selbevia.android.TaxiSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Booking a car now or for later (train_taxi.md X1-X6). */
@RunWith(RobolectricTestRunner.class)
public class TaxiBookingTest extends AppTestCase {

    @Before
    public void partner() {
        // Registers the stub taxi partner and its endpoints before each test.
        TaxiSteps.partner(mBackend);
    }

    /** From the device's position to a place found by keyword, at a chosen level, billed to a chosen cost centre. */
    @Test
    public void bookNowFromThePosition() throws Exception {
        TaxiBookingActivity booking = booking(home("zhangsan", "123456"));
        // A fix in Shanghai fills the start with the address the stub gives for that position.
        locate(booking, SHANGHAI_LAT, SHANGHAI_LNG);
        assertEquals("上海市黄浦区南京东路街道人民大道", text(booking, R.id.from_address_view));
        // Picks the destination by city "上海" and keyword "五角场", then chooses the result "五角场".
        place(booking, R.id.to_address_view, "上海", "五角场", "五角场");
        estimated(booking);
        // The cheapest level comes first.
        assertEquals("快车", text(booking, R.id.taxi_type));
        // The default level is 快车 at ￥20; choosing 舒适型 raises the estimate to ￥28.
        assertEquals("Est. ￥20", text(booking, R.id.taxi_didi_price));
        level(booking, "舒适型");
        assertEquals("Est. ￥28", text(booking, R.id.taxi_didi_price));
        // The passenger defaults to the user, and zhangsan's bookings default to company payment
        // on 研发部.
        assertEquals("Myself 张三", text(booking, R.id.booking_name));
        assertEquals("Company pays", text(booking, R.id.pay_select));
        assertEquals("研发部", text(booking, R.id.cost_center_info));
        tap(booking, R.id.cost_center_info_layout);
        // Row 1 of the cost-centre dialog is 市场部, which the order later carries as cost centre
        // "2".
        rowAt(((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView(), 1).performClick();
        idle();
        assertEquals("市场部", text(booking, R.id.cost_center_info));

        // Submitting opens the waiting screen, which shows a car for now and both places.
        TaxiOrderActivity waiting = submit(booking);
        assertEquals(waiting.getString(R.string.user_car_now), text(waiting, R.id.taxi_type));
        assertEquals("上海市黄浦区南京东路街道人民大道", text(waiting, R.id.start_loc));
        assertEquals("五角场", text(waiting, R.id.dest_loc));
        TaxiData.TaxiOrder order = onlyOrder("zhangsan");
        // Provider 19 is what the level path sends; the product-path test below expects 15.
        assertEquals(19, order.orderProvider);
        assertEquals("上海", order.cityName);
        // Order type 1 is a car for now; `bookForLater` expects 2.
        assertEquals(1, order.orderType);
        assertEquals(31.230416, order.startLat, 1e-6);
        assertEquals(121.514000, order.destLng, 1e-6);
        assertEquals("100", order.requireLevel);
        assertEquals(Arrays.asList("舒适型"), order.products);
        assertEquals(Arrays.asList("张三", "13800000001"), Arrays.asList(order.passengerName, order.passengerPhone));
        // Company payment sends 1 for both the pay type and the expense type; private payment
        // sends 2 for both.
        assertEquals(Arrays.asList(1, 1), Arrays.asList(order.payType, order.expenseType));
        assertEquals(Arrays.asList("2", "市场部"), Arrays.asList(order.costCenterId, order.costCenterName));
    }

    /**
     * From a start typed as a keyword, on the product path with two products of one service, for
     * a colleague from the contacts, paid privately.
     */
    @Test
    public void bookNowFromATypedStartForAContact() throws Exception {
        TaxiBookingActivity booking = booking(home("zhangsan", "123456"));
        locate(booking, SHANGHAI_LAT, SHANGHAI_LNG);
        // The destination is set first. The start is then found by keyword with a `null` city, and
        // is replaced by "徐家汇".
        place(booking, R.id.to_address_view, "上海", "虹桥", "上海虹桥站");
        place(booking, R.id.from_address_view, null, "徐家", "徐家汇");
        estimated(booking);
        // The switch turns to the product path, whose first product is 经济型 at ￥29.8.
        tap(booking, R.id.switch_view);
        waitUntil(shows(booking, R.id.taxi_type, "经济型"));
        assertEquals("Est. ￥29.8", text(booking, R.id.taxi_didi_price));

        tap(booking, R.id.select_type);
        View products = fragment(booking, "TaxiProductListFragment").getView();
        RecyclerView list = layOut(products.findViewById(R.id.products_recyclerView));
        assertEquals("舒适型", text(rowAt(list, 1), R.id.taxi_name));
        // Ticking 舒适型 adds it to 经济型; both belong to one service, unlike 商务型 in the last test.
        rowAt(list, 1).findViewById(R.id.contact_item_layout).performClick();
        // The product's fares, from its area.
        rowAt(list, 1).findViewById(R.id.click_taxi_layout).performClick();
        idle();
        View detail = fragment(booking, "TaxiProductDetailFragment").getView();
        assertEquals("￥38.6", text(detail, R.id.taxi_type_price));
        // Going back returns to the product list, whose submit button closes it with both products
        // chosen.
        booking.onBackPressed();
        idle();
        products.findViewById(R.id.submit_taxi_type).performClick();
        idle();
        // With two products the type reads "Several car types", while the estimate stays at the
        // first product's ￥29.8.
        assertEquals("Several car types", text(booking, R.id.taxi_type));
        assertEquals("Est. ￥29.8", text(booking, R.id.taxi_didi_price));

        tap(booking, R.id.booking_other_layout);
        TaxiSteps.contact(booking, "赵强");
        assertEquals("赵强", text(booking, R.id.booking_name));
        // The cost switch turns the booking to private payment.
        tap(booking, R.id.cost_switch);
        assertEquals("Private payment", text(booking, R.id.pay_select));

        TaxiOrderActivity waiting = submit(booking);
        assertEquals("徐家汇", text(waiting, R.id.start_loc));
        TaxiData.TaxiOrder order = onlyOrder("zhangsan");
        // The product path sends provider 15, with both products listed in the order they were
        // chosen.
        assertEquals(15, order.orderProvider);
        assertEquals(Arrays.asList("徐家汇", "上海虹桥站"), Arrays.asList(order.startAddr, order.destAddr));
        assertEquals(Arrays.asList("经济型", "舒适型"), order.products);
        assertEquals(Arrays.asList("赵强", "13900000012"), Arrays.asList(order.passengerName, order.passengerPhone));
        assertEquals(Arrays.asList(2, 2), Arrays.asList(order.payType, order.expenseType));
        // A private booking carries no cost centre.
        assertNull(order.costCenterId);
    }

    /** A car for later: the time from the picker goes with the order. */
    @Test
    public void bookForLater() throws Exception {
        TaxiBookingActivity booking = booking(home("lisi", "654321"));
        locate(booking, SHANGHAI_LAT, SHANGHAI_LNG);
        place(booking, R.id.to_address_view, "上海", "外滩", "外滩");
        estimated(booking);
        // The booking time defaults to "Now".
        assertEquals("Now", text(booking, R.id.booking_time));
        tap(booking, R.id.booking_time_layout);
        View picker = fragment(booking, "TaxiDatePickerFragment").getView();
        NumberPicker times = (NumberPicker) picker.findViewById(R.id.time_picker);
        // Takes the label shown at index 3, so the test does not depend on the clock.
        times.setValue(3);
        String time = times.getDisplayedValues()[3];
        picker.findViewById(R.id.confirm_btn).performClick();
        idle();
        assertEquals(time, text(booking, R.id.booking_time));
        // lisi may not bill the company.
        assertEquals("Private payment", text(booking, R.id.pay_select));

        TaxiOrderActivity waiting = submit(booking);
        assertEquals(waiting.getString(R.string.user_car_subscribe), text(waiting, R.id.taxi_type));
        TaxiData.TaxiOrder order = onlyOrder("lisi");
        // Order type 2 is a car for later; the picked label is sent as both the order time and the
        // departure time.
        assertEquals(2, order.orderType);
        assertEquals(Arrays.asList(time, time), Arrays.asList(order.orderTime, order.departureTime));
        assertEquals(Arrays.asList("李四", "13800000002"), Arrays.asList(order.passengerName, order.passengerPhone));
        assertEquals(Arrays.asList("快车", "外滩"), Arrays.asList(order.products.get(0), order.destAddr));
        assertEquals(Arrays.asList(2, 2), Arrays.asList(order.payType, order.expenseType));
    }

    /** No destination, then a passenger whose number is no mobile: the app says so and books nothing. */
    @Test
    public void missingDestinationAndBadPassengerPhone() throws Exception {
        // Adds a contact for zhangsan whose number is a landline, so that the phone check rejects
        // it later.
        Store store = mBackend.store();
        Store.Contact landline = new Store.Contact();
        landline.name = "钱进";
        landline.mobile = "021-62345678";
        landline.cards = new ArrayList<Store.IdCard>();
        store.addContact(store.userByName("zhangsan"), landline);
        TaxiBookingActivity booking = booking(home("zhangsan", "123456"));
        locate(booking, SHANGHAI_LAT, SHANGHAI_LNG);
        // Submitting with no destination shows a toast, and the city is asked for before the
        // place.
        tap(booking, R.id.submit_taxi_type);
        // After a fix the destination has no city yet either, and the city is asked for first.
        assertEquals("Select arrival city", ShadowToast.getTextOfLatestToast());

        place(booking, R.id.to_address_view, "上海", "外滩", "外滩");
        estimated(booking);
        tap(booking, R.id.booking_other_layout);
        TaxiSteps.contact(booking, "钱进");
        tap(booking, R.id.submit_taxi_type);
        // The contact's landline fails the mobile check on submit.
        assertEquals("Invalid phone number", ShadowToast.getTextOfLatestToast());
        // Neither a started activity nor a stored order: the booking stops before reaching the
        // stub.
        assertNull(shadowOf(booking).peekNextStartedActivity());
        assertTrue(mBackend.taxiOrdersOf("zhangsan").isEmpty());
    }

    /** Picking a passenger from the contacts when their first load fails: the picker says so and its retry loads them. */
    @Test
    public void contactPickerRetriesAFailedLoad() throws Exception {
        // Keeps the original contact endpoint so that the replacement can delegate to it after
        // failing once.
        final BackendStub.Endpoint contacts = mBackend.endpoint("account_1_1/GetContact/api/");
        mBackend.register("account_1_1/GetContact/api/", new BackendStub.Endpoint() {
            // `false` only until the first request, which fails with code "1"; every later request
            // goes to the original endpoint.
            private boolean mFailed;

            @Override
            public ResponseData handle(String json) throws Exception {
                if (mFailed) {
                    return contacts.handle(json);
                }
                mFailed = true;
                return BackendStub.fail(new GetContactResponse(), "1", "联系人加载失败");
            }
        });
        TaxiBookingActivity booking = booking(home("zhangsan", "123456"));
        tap(booking, R.id.booking_other_layout);
        // The booking screen started the picker; the test launches it with that same intent.
        SelectContactActivity picker = launch(SelectContactActivity.class, nextStarted(booking));
        waitUntil(shows(picker, R.id.error_text, "联系人加载失败"));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.retry_text).getVisibility());
        // Tapping the error area reloads the contacts, and the second request succeeds.
        tap(picker, R.id.error_layout);
        TaxiSteps.pickContact(booking, picker, "赵强");
        assertEquals("赵强", text(booking, R.id.booking_name));
    }

    /**
     * Each car level and each product is priced from the trip's distance, and the levels are
     * offered cheapest first; the switch goes to the products and back to the levels only with
     * both places set.
     */
    @Test
    public void estimatesFromTheDistanceOnBothPaths() throws Exception {
        TaxiBookingActivity booking = booking(home("zhangsan", "123456"));
        locate(booking, SHANGHAI_LAT, SHANGHAI_LNG);
        // Without a destination the switch turns to the products, but not back.
        tap(booking, R.id.switch_view);
        assertTrue(((android.widget.Switch) booking.findViewById(R.id.switch_view)).isChecked());
        tap(booking, R.id.switch_view);
        assertEquals(booking.getString(R.string.taxi_city_error1), ShadowToast.getTextOfLatestToast());
        assertTrue(((android.widget.Switch) booking.findViewById(R.id.switch_view)).isChecked());

        // 33.2 km to the airport: the start fare covers 3 km, each further one costs the per-km rate.
        place(booking, R.id.to_address_view, "上海", "机场", "上海浦东国际机场");
        // Setting the destination loads the product estimates, with 经济型 first.
        waitUntil(shows(booking, R.id.taxi_type, "经济型"));
        tap(booking, R.id.select_type);
        RecyclerView products = layOut(fragment(booking, "TaxiProductListFragment").getView()
                .findViewById(R.id.products_recyclerView));
        List<String> prices = new ArrayList<String>();
        for (int i = 0; i < products.getAdapter().getItemCount(); i++) {
            prices.add(text(rowAt(products, i), R.id.taxi_name) + " " + text(rowAt(products, i), R.id.taxi_price));
        }
        // The estimates rise with the product: 78.5, 100.7, 127.8 and 181.2.
        assertEquals(Arrays.asList("经济型 Est. 78.5", "舒适型 Est. 100.7", "商务型 Est. 127.8", "豪华型 Est. 181.2"), prices);
        // 商务型 is another service than the chosen 经济型: it cannot be added.
        rowAt(products, 2).findViewById(R.id.contact_item_layout).performClick();
        // Its check box, tapped, does not show it ticked, as it is not added.
        CheckBox box = (CheckBox) rowAt(products, 2).findViewById(R.id.check_box);
        box.performClick();
        assertFalse("商务型 ticked", box.isChecked());
        // Submitting keeps only 经济型 as the chosen product, because 商务型 was never added.
        fragment(booking, "TaxiProductListFragment").getView().findViewById(R.id.submit_taxi_type).performClick();
        idle();
        assertEquals("经济型", text(booking, R.id.taxi_type));

        // With both places set, the switch can now return to the levels, where 快车 is the default
        // again.
        tap(booking, R.id.switch_view);
        waitUntil(shows(booking, R.id.taxi_type, "快车"));
        assertFalse(((android.widget.Switch) booking.findViewById(R.id.switch_view)).isChecked());
        tap(booking, R.id.select_type);
        // The level dialog lists the levels cheapest first: 64, 93, 115, 161.
        RecyclerView levels = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < levels.getAdapter().getItemCount(); i++) {
            rows.add(text(rowAt(levels, i), R.id.md_title));
        }
        assertEquals(Arrays.asList("快车 Est. ￥64", "舒适型 Est. ￥93", "六座商务 Est. ￥115", "豪华型 Est. ￥161"), rows);
    }

    // ---- steps ----

    private TaxiData.TaxiOrder onlyOrder(String user) {
        // Fails unless the stub holds exactly one taxi order for the user, then returns that
        // order.
        List<TaxiData.TaxiOrder> orders = mBackend.taxiOrdersOf(user);
        assertEquals(1, orders.size());
        return orders.get(0);
    }

    private static Fragment fragment(TaxiBookingActivity booking, String tag) {
        // Fails, with the tag as its message, unless the fragment exists and has a view.
        Fragment fragment = booking.getFragmentManager().findFragmentByTag(tag);
        assertTrue(tag, fragment != null && fragment.getView() != null);
        return fragment;
    }

    private static Condition shows(final Activity booking, final int id, final String text) {
        return new Condition() {
            @Override
            public boolean holds() {
                // Compares in this order, so a view showing no text simply keeps the wait going.
                return text.equals(text(booking, id));
            }
        };
    }
}
