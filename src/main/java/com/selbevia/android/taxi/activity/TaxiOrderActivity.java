/*
 * Shows a pending taxi order while waiting for a driver, polls the order's status, and lets the
 * user cancel or resubmit it. onCreate reads the order from the launching Intent, starts a
 * once-per-second Timer whose ticks pass through mHandler so that every fifth tick calls
 * getStatusByOrderId, and registers a local broadcast receiver. Either a poll reporting status 35
 * or the success broadcast stops the timer and moves on, to TaxiRouteActivity for orderType 1 or
 * to the order list otherwise. The back key, the toolbar arrow and the cancel button all open one
 * confirmation dialog whose positive button calls cancelTaxiOrder. A pulsing scale animation on
 * mIvScalView repeats until the again button becomes visible.
 */
package com.selbevia.android.taxi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alipay.sdk.encrypt.MD5;
import com.selbevia.android.BaseActivity;
import com.selbevia.android.R;
import com.selbevia.android.alipay.Base64;
import com.selbevia.android.business.account.UserInfoResponse;
import com.selbevia.android.business.taxi.CancelOrderTimelyRequest;
import com.selbevia.android.business.taxi.CancelOrderTimelyResponse;
import com.selbevia.android.business.taxi.DiReCreateOrderIdRequest;
import com.selbevia.android.business.taxi.DiReCreateOrderIdResponse;
import com.selbevia.android.business.taxi.GetStatusByOrderIdRequest;
import com.selbevia.android.business.taxi.GetStatusByOrderIdResponse;
import com.selbevia.android.fragment.ErrorInfoDialog;
import com.selbevia.android.fragment.ProgressDialog;
import com.selbevia.android.helper.URLHelper;
import com.selbevia.android.helper.ViewHelper;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.storage.CacheManager;
import com.selbevia.android.taxi.help.TaxiBusinessHelper;
import com.selbevia.android.user.activity.UserOrderListActivity;

import java.util.Timer;
import java.util.TimerTask;

public class TaxiOrderActivity extends BaseActivity {
    /**
     * 等待接送中文案
     */
    public static final String ACTION_ORDER_APPROVAL = "com.selbevia.android.APPROVAL";
    /**
     * 司机已接单中文案
     */
    public static final String ACTION_ORDER_SUCCESS = "com.selbevia.android.SUCCESS";
    /**
     * 司机到达乘车地点中文案
     */
    public static final String ACTION_DRIVER_COME = "com.selbevia.android.COME";
    /**
     * 已开始行程中文案
     */
    public static final String ACTION_ORDER_START = "com.selbevia.android.START";
    /**
     * 已完成行程中文案
     */
    public static final String ACTION_ORDER_FINISH = "com.selbevia.android.FINISH";
    @Bind(R.id.taxi_type)
    TextView mTvTaxiType;
    @Bind(R.id.start_loc)
    TextView mTvStartLocView;
    @Bind(R.id.dest_loc)
    TextView mTvDestLocView;
    @Bind(R.id.scale_view)
    ImageView mIvScalView;
    @Bind(R.id.again_btn)
    View mViewAgainBtn;
    /**
     * Root of the toolbar's view hierarchy, captured in setUpToolbar.
     */
    View actionView;
    /**
     * Read from the cache in onCreate; its mobile number goes into both the cancel request and the
     * resubmit request.
     */
    UserInfoResponse userInfo;
    LocalBroadcastManager mLocalBroadcastManager;
    BroadcastReceiver mReceiver;
    /**
     * tpOrderId is what the status query sends and signs, while orderId is what cancel and
     * resubmit send; both come from the launching Intent.
     */
    String tpOrderId;
    Long orderId;
    String startLoc;
    String destLoc;
    /**
     * Taken from the Intent extra "switch": when true the again button starts hidden and
     * cancelTaxiOrder sends provider 15 instead of 19.
     */
    boolean useType;
    /**
     * Values 1 and 2 select the two labelled order types in onCreate; 1 also decides that success
     * leads to TaxiRouteActivity rather than the order list.
     */
    int orderType;
    /**
     * These coordinates are passed on unchanged to TaxiRouteActivity; each is 0 when its extra is
     * absent.
     */
    double startLat;
    double startLang;
    double destLat;
    double destLang;
    /**
     * Grows the marker from half to full size about its own centre; this one instance is added to
     * the set on every Scale call, so the listener and the cancel in Scale act on the same object
     * each pass.
     */
    ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

    /**
     * 轮询订单状态的计时器
     */
    Timer timer;

    /**
     * 计时器已运行的秒数，每5秒查询一次订单状态
     */
    int time = 1;
    /**
     * Runs on the Timer's own thread, so it only posts the tick number to mHandler; time goes 1,
     * 2, 3, and so on, one per second. mHandler is assigned during construction, before onCreate
     * schedules this task.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = time++;
            mHandler.sendMessage(message);
        }
    };
    /**
     * Created with the other field initialisers on the main thread, so handleMessage runs there
     * and each status poll starts from the main thread rather than the timer thread.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // With ticks 1, 2, 3, and so on, only 5, 10, 15 and later multiples pass this check.
            // Tick 1 fires at once, so the first poll comes about four seconds after onCreate and
            // later polls follow every five seconds.
            if (msg.what % 5 == 0) {
                getStatusByOrderId();
            }
        }
    };
    /**
     * 判断是否是点击返回键，是的话退出，取消订单后回调失败不让退出
     */
    boolean isBack = false;

    /**
     * Cancelling goes through the same confirmation dialog as the back key, so the order is
     * cancelled only after the user confirms.
     */
    @OnClick(R.id.cancel_order_btn)
    void cancelOrderBtn() {
        showBackConfirmDialog();
    }

    /**
     * Shows the marker and restarts its pulse before resubmitting. Because the again button is
     * still visible at this point, Scale's end check stops the pulse after one cycle unless a
     * later poll hides the button.
     */
    @OnClick(R.id.again_btn)
    void againBtn() {
        mIvScalView.setVisibility(View.VISIBLE);
        Scale();
        doReCreateOrderId();

    }

    /**
     * Provider value sent with the cancel request; it is set from useType just before each send.
     */
    int myOrderProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife.bind must follow setContentView so the bound ids exist, and Scale must
        // follow bind because it animates mIvScalView.
        setContentView(R.layout.taxi_order_layout);
        ButterKnife.bind(this);
        setUpToolbar();
        getSupportActionBar().setTitle(getString(R.string.taxi_order_wait));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.taxi_normal_color)));

        Scale();

        // Daemon timer ticking every 1000 ms with no initial delay. It is cancelled on the success
        // broadcast, on a status 35 poll, on any cancel reply and in onDestroy. A cancelled Timer
        // cannot take new tasks, so polling does not resume in this instance.
        timer = new Timer(true);
        timer.schedule(task, 0, 1000);
        tpOrderId = getIntent().getStringExtra("tpOrderId");
        // Missing numeric extras default to 0; for example, an Intent without "orderType" falls
        // through to the third label below.
        orderId = getIntent().getLongExtra("orderId", 0);
        startLoc = getIntent().getStringExtra("startLoc");
        destLoc = getIntent().getStringExtra("destLoc");
        startLat = getIntent().getDoubleExtra("start_lat", 0);
        startLang = getIntent().getDoubleExtra("start_lang", 0);
        destLat = getIntent().getDoubleExtra("dest_lat", 0);
        destLang = getIntent().getDoubleExtra("dest_lang", 0);
        orderType = getIntent().getIntExtra("orderType", 0);
        useType = getIntent().getBooleanExtra("switch", false);
        getIntent().getStringExtra("carDetail");
        if (orderType == 1) {
            mTvTaxiType.setText(getString(R.string.user_car_now));
        } else if (orderType == 2) {
            mTvTaxiType.setText(getString(R.string.user_car_subscribe));
        } else {
            mTvTaxiType.setText(getString(R.string.taxi_order_type2));
        }
        // A true useType hides the again button from the start, though a later status 311 poll can
        // still show it.
        if (useType) {
            mViewAgainBtn.setVisibility(View.GONE);
        }
        userInfo = CacheManager.getInstance().getUserInfo(getApplicationContext());
        mTvStartLocView.setText(startLoc);
        mTvDestLocView.setText(destLoc);

        // The receiver is registered here and unregistered in onDestroy, so it lives as long as
        // this activity.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_ORDER_SUCCESS);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The timer is stopped and cancelAllRequest is called before navigating, so no new
                // poll starts while this screen is closing.
                if (intent.getAction().equals(ACTION_ORDER_SUCCESS)) {
                    timer.cancel();
                    cancelAllRequest();
                    ViewHelper.showToast(getWindow().getDecorView(), getString(R.string.taxi_driver_sucess));
                    if (orderType == 1) {
                        Intent in = new Intent(getApplicationContext(), TaxiRouteActivity.class);
                        in.putExtra("tpOrderId", tpOrderId);
                        in.putExtra("orderId", orderId);
                        in.putExtra("start_lat", startLat);
                        in.putExtra("start_lang", startLang);
                        in.putExtra("dest_lat", destLat);
                        in.putExtra("dest_lang", destLang);
                        in.putExtra("useType", useType);
                        startActivity(in);
                        finish();
                    } else {
                        // Order types other than 1 go to the order list, which is opened with
                        // index 3.
                        toOrderList(3);
                    }
                }
            }
        };
        mLocalBroadcastManager.registerReceiver(mReceiver, filter);
    }

    @Override
    public void setUpToolbar() {
        super.setUpToolbar();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_train_backtrack);
        actionView = toolbar.getRootView();
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * 查询订单状态
     */
    public void getStatusByOrderId() {
        GetStatusByOrderIdRequest request = new GetStatusByOrderIdRequest();
        // The signature input joins the taxi secret, the app key and tpOrderId with "&". Its bytes
        // pass through MD5.a, and the bytes of that result are Base64-encoded into request.sig.
        String sig = URLHelper.getInstance().TAXI_SERCRET + "&" + "appkey=YOUR_APP_KEY" + "&" + "order_id=" + tpOrderId;
        request.orderId = tpOrderId;
        request.sig = Base64.encode(MD5.a(sig.getBytes()).getBytes());
        TaxiBusinessHelper.queryTaxiOrderStatus(request, new ResponseCallback<GetStatusByOrderIdResponse>() {
            @Override
            public void onSuccess(GetStatusByOrderIdResponse response) {

                // Status 35 stops polling and leaves the screen the same way the success broadcast
                // does. Status 311 reveals the again button, which ends the pulse when its current
                // cycle finishes. Any other status hides the button, so a running pulse keeps
                // repeating.
                if (response.status == 35) {
                    timer.cancel();
                    if (orderType == 1) {
                        Intent in = new Intent(getApplicationContext(), TaxiRouteActivity.class);
                        in.putExtra("tpOrderId", tpOrderId);
                        in.putExtra("orderId", orderId);
                        in.putExtra("start_lat", startLat);
                        in.putExtra("start_lang", startLang);
                        in.putExtra("dest_lat", destLat);
                        in.putExtra("dest_lang", destLang);
                        startActivity(in);
                        finish();
                    } else {
                        toOrderList(3);
                    }
                } else if (response.status == 311) {
                    mViewAgainBtn.setVisibility(View.VISIBLE);
                } else {
                    mViewAgainBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {

            }
        });
    }

    /**
     * 重新提交订单
     */
    private void doReCreateOrderId() {
        // Unlike the status and cancel requests, this one carries no sig. orderId is turned into
        // its decimal string, so 1024 becomes "1024".
        DiReCreateOrderIdRequest request = new DiReCreateOrderIdRequest();
        request.phone = userInfo.mobile;
        request.orderId = orderId + "";

        TaxiBusinessHelper.reSubmitTaxiOrder(request, new ResponseCallback<DiReCreateOrderIdResponse>() {
            @Override
            public void onSuccess(DiReCreateOrderIdResponse response) {
                if (response.errno == 0) {
                    ViewHelper.showToast(getWindow().getDecorView(), getString(R.string.taxi_order_sucess));
                } else {
                    // A nonzero errno is passed to this callback's own onFailure, so a server-side
                    // rejection and a transport failure show the same error dialog.
                    onFailure(response.errno, response.errmsg);
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                ErrorInfoDialog dialog = new ErrorInfoDialog();
                dialog.setErrorText(errorMsg);
                dialog.show(getFragmentManager(), "");
            }
        });
    }

    /**
     * 跳转到订单列表界面
     */
    private void toOrderList(int index) {
        // finish only marks this activity to close after the current call returns, so the order
        // list launched below still opens.
        finish();
        Intent intent = new Intent(getApplicationContext(), UserOrderListActivity.class);
        intent.putExtra("index", index);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer task and the receiver both refer to this activity, so both are torn down here;
        // calling cancel again after a success path has already cancelled the timer has no further
        // effect.
        timer.cancel();
        mLocalBroadcastManager.unregisterReceiver(mReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is routed to onBackPressed, so it asks for confirmation instead
        // of closing the screen.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showBackConfirmDialog() {
        // The positive button sets isBack to true before calling cancelTaxiOrder, so its success
        // callback knows to finish the screen; the negative button only resets the flag.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.hint);
        builder.positiveText(R.string.ok);
        builder.negativeText(R.string.cancel);
        builder.negativeColorRes(R.color.blue);
        builder.positiveColorRes(R.color.blue);
        builder.content(getString(R.string.user_cancel));
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                isBack = true;
                dialog.dismiss();
                cancelTaxiOrder();
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                isBack = false;
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 取消该条订单
     */
    public void cancelTaxiOrder() {
        final ProgressDialog progressDialog = new ProgressDialog();
        // Provider is 19 when useType is false and 15 when it is true, recomputed on each call.
        if (!useType) {
            myOrderProvider = 19;
        } else {
            myOrderProvider = 15;
        }
        progressDialog.setInfo(getString(R.string.send_submit));
        progressDialog.show(getFragmentManager(), "");
        // Uses the same signing scheme as the status query, but over the internal orderId and the
        // user's mobile number, which are also sent as the request's own fields.
        String sig = URLHelper.getInstance().TAXI_SERCRET + "&" + "appkey=YOUR_APP_KEY" + "&" + "order_id=" + orderId + "&" + "tp_customer_phone=" + userInfo.mobile;
        CancelOrderTimelyRequest request = new CancelOrderTimelyRequest();
        request.orderId = orderId;
        request.tpCustomerPhone = userInfo.mobile;
        request.orderProvider = myOrderProvider;
        request.sig = Base64.encode(MD5.a(sig.getBytes()).getBytes());
        TaxiBusinessHelper.cancelTaxiOrder(request, new ResponseCallback<CancelOrderTimelyResponse>() {
            @Override
            public void onSuccess(CancelOrderTimelyResponse response) {
                progressDialog.dismiss();
                // Polling stops on any reply that reaches onSuccess, including a nonzero code,
                // whereas onFailure below leaves the timer running.
                timer.cancel();
                if (response.code == 0) {
                    ViewHelper.showToast(getWindow().getDecorView(), getString(R.string.cancel_order_success));
                    cancelAllRequest();
                    // In this class cancelTaxiOrder is reached only from the dialog's positive
                    // button, which sets isBack to true first, so a successful cancel closes the
                    // screen.
                    if (isBack) {
                        finish();
                    }
                } else {
                    ErrorInfoDialog dialog = new ErrorInfoDialog();
                    dialog.setErrorText(response.msg);
                    dialog.show(getFragmentManager(), "");
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                progressDialog.dismiss();
                ErrorInfoDialog dialog = new ErrorInfoDialog();
                dialog.setErrorText(errorMsg);
                dialog.show(getFragmentManager(), "");
            }
        });
    }

    @Override
    public void onBackPressed() {
        showBackConfirmDialog();
    }

    public void Scale() {

        // Passing true makes the set's two children share the set's interpolator.
        AnimationSet animationSet = new AnimationSet(true);
        // The alpha animation is loaded from a resource and runs alongside the 1500 ms scale; only
        // the scale animation carries the listener that starts the next cycle.
        Animation mAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha);
        scaleAnimation.setDuration(1500);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(mAnimation);
        mIvScalView.startAnimation(animationSet);
        // Each call sets a new listener on the shared scaleAnimation, replacing the one from the
        // previous cycle.
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The pulse loops until the again button is visible; for example, after a status
                // 311 poll the current cycle finishes and no new one starts.
                if (mViewAgainBtn.getVisibility() != View.VISIBLE) {
                    Scale();
                } else {
                    scaleAnimation.cancel();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

}
