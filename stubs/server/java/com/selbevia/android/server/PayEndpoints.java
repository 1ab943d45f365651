package com.selbevia.android.server;

import com.selbevia.android.business.account.ApplyCorpAccountRequest;
import com.selbevia.android.business.account.ApplyCorpAccountResponse;
import com.selbevia.android.business.account.CheckOrderCanPayRequest;
import com.selbevia.android.business.account.CheckOrderCanPayResponse;
import com.selbevia.android.business.account.GetCorpPayInfoRequest;
import com.selbevia.android.business.account.GetCorpPayInfoResponse;
import com.selbevia.android.business.account.GetPayActiveCodeRequest;
import com.selbevia.android.business.account.GetPayActiveCodeResponse;
import com.selbevia.android.business.account.SetCorpPayInfoRequest;
import com.selbevia.android.business.account.SetCorpPayInfoResponse;
import com.selbevia.android.http.ResponseData;

import java.nio.charset.Charset;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static com.selbevia.android.server.BackendStub.badToken;
import static com.selbevia.android.server.BackendStub.fail;
import static com.selbevia.android.server.BackendStub.ok;
import static com.selbevia.android.server.BackendStub.parse;

/**
 * Company-account payment endpoints of the backend stand-in: whether an order (named by its pay
 * string) can be paid, whether the user has a pay password, setting it, the SMS code of a
 * payment, and paying an order from the company account. Pay passwords arrive encrypted as the
 * app's AESUtils.encryptByAES does it (AES/ECB/PKCS5Padding, Base64) and are stored in plain text,
 * like UserCentreEndpoints' SetCorpPayPwd stores them.
 */
final class PayEndpoints {

    static final String NEW_CHECK_ORDER_FOR_PAY = "account_1_3/NewCheckOrderForPay/api/";
    static final String GET_CORP_PAY_INFO = "account_1_1/GetCorpPayInfo/api/";
    static final String SET_CORP_PAY_INFO = "account_1_1/SetCorpPayInfo/api/";
    static final String GET_PAY_ACTIVE_CODE = "account_1_1/GetPayActiveCode/api/";
    static final String APPLY_CORP_ACCOUNT = "account_1_3/ApplyCorpAccount/api/";

    /** The key the app encrypts pay passwords with. */
    static final String PAY_PASSWORD_KEY = "12345678901234567890123456789012";

    private static final String CODE_FAIL = AccountEndpoints.CODE_FAIL;
    private static final int MIN_PAY_PASSWORD_LENGTH = 6;
    private static final String PAID_BY_COMPANY = "corp";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private PayEndpoints() {
    }

    static void register(BackendStub stub) {
        final Store store = stub.store();

        stub.register(NEW_CHECK_ORDER_FOR_PAY, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                CheckOrderCanPayRequest request = parse(json, CheckOrderCanPayRequest.class);
                CheckOrderCanPayResponse response = new CheckOrderCanPayResponse();
                Store.User user = store.userOfToken(request.token);
                if (user == null) {
                    return badToken(response);
                }
                Store.Order order = orderOf(store, user, request.payString);
                if (order == null) {
                    return fail(response, CODE_FAIL, "订单不存在");
                }
                response.message = whyNotPayable(order);
                response.canPay = response.message == null;
                response.canUseCorpPay = mayPayFromCompany(user, order);
                return ok(response);
            }
        });

        stub.register(GET_CORP_PAY_INFO, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                GetCorpPayInfoRequest request = parse(json, GetCorpPayInfoRequest.class);
                GetCorpPayInfoResponse response = new GetCorpPayInfoResponse();
                Store.User user = store.userOfToken(request.token);
                if (user == null) {
                    return badToken(response);
                }
                response.hasPayPassword = user.corpPayPassword != null;
                return ok(response);
            }
        });

        stub.register(SET_CORP_PAY_INFO, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                SetCorpPayInfoRequest request = parse(json, SetCorpPayInfoRequest.class);
                SetCorpPayInfoResponse response = new SetCorpPayInfoResponse();
                Store.User user = store.userOfToken(request.token);
                if (user == null) {
                    return badToken(response);
                }
                if (user.canUserCorpPay == 0) {
                    return fail(response, CODE_FAIL, "未开通企业支付");
                }
                // Without an SMS code, only a first password may be set here.
                if (user.corpPayPassword != null) {
                    return fail(response, CODE_FAIL, "已设置支付密码,请在个人中心修改");
                }
                if (request.mobile == null || !request.mobile.trim().equals(user.mobile)) {
                    return fail(response, CODE_FAIL, "手机号与账号绑定的手机号不一致");
                }
                String password = decrypt(request.psssword);
                if (password == null || password.length() < MIN_PAY_PASSWORD_LENGTH) {
                    return fail(response, CODE_FAIL,
                            "支付密码至少" + MIN_PAY_PASSWORD_LENGTH + "位");
                }
                user.corpPayPassword = password;
                return ok(response);
            }
        });

        stub.register(GET_PAY_ACTIVE_CODE, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                GetPayActiveCodeRequest request = parse(json, GetPayActiveCodeRequest.class);
                GetPayActiveCodeResponse response = new GetPayActiveCodeResponse();
                Store.User user = store.userOfToken(request.token);
                if (user == null) {
                    return badToken(response);
                }
                if (user.canUserCorpPay == 0) {
                    return fail(response, CODE_FAIL, "未开通企业支付");
                }
                if (user.mobile == null || user.mobile.length() == 0) {
                    return fail(response, CODE_FAIL, "未绑定手机号");
                }
                store.sendSmsCode(Store.SMS_CORP_PAY, user.mobile);
                return ok(response);
            }
        });

        stub.register(APPLY_CORP_ACCOUNT, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                ApplyCorpAccountRequest request = parse(json, ApplyCorpAccountRequest.class);
                ApplyCorpAccountResponse response = new ApplyCorpAccountResponse();
                Store.User user = store.userOfToken(request.token);
                if (user == null) {
                    return badToken(response);
                }
                Store.Order order = orderOf(store, user, request.payString);
                if (order == null) {
                    return fail(response, CODE_FAIL, "订单不存在");
                }
                String problem = whyNotPayable(order);
                if (problem != null) {
                    return fail(response, CODE_FAIL, problem);
                }
                if (!mayPayFromCompany(user, order)) {
                    return fail(response, CODE_FAIL, "该订单不能使用企业支付");
                }
                if (user.corpPayPassword == null) {
                    return fail(response, CODE_FAIL, "请先设置支付密码");
                }
                if (!user.corpPayPassword.equals(decrypt(request.password))) {
                    return fail(response, CODE_FAIL, "支付密码错误");
                }
                // The code is checked after the password, so a wrong password does not use it up.
                if (user.corpAccountSMSVerify == 1
                        && !store.consumeSmsCode(Store.SMS_CORP_PAY, user.mobile, request.code)) {
                    return fail(response, CODE_FAIL, "验证码错误");
                }
                order.status = Store.Order.STATUS_PAID;
                order.paidBy = PAID_BY_COMPANY;
                return ok(response);
            }
        });
    }

    /** The user's order with that pay string, or null. */
    private static Store.Order orderOf(Store store, Store.User user, String payString) {
        Store.Order order = payString == null ? null : store.orderByPayString(payString.trim());
        return order == null || !order.uid.equals(user.uid) ? null : order;
    }

    /** Null when the order waits for payment, else why it cannot be paid. */
    private static String whyNotPayable(Store.Order order) {
        if (order.status == Store.Order.STATUS_WAITING_APPROVAL) {
            return "订单待审批,审批通过后才能支付";
        }
        if (order.status == Store.Order.STATUS_PAID) {
            return "订单已支付";
        }
        if (order.status != Store.Order.STATUS_UNPAID) {
            return "订单当前状态不能支付";
        }
        return null;
    }

    /** Business-trip orders of users with company payment may be paid from the company account. */
    private static boolean mayPayFromCompany(Store.User user, Store.Order order) {
        return user.canUserCorpPay > 0 && OrderEndpoints.FEE_COMPANY.equals(order.feeType);
    }

    /** The plain text of an encrypted pay password, or null when it cannot be decrypted. */
    static String decrypt(String encrypted) {
        if (encrypted == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(PAY_PASSWORD_KEY.getBytes(UTF_8), "AES"));
            byte[] plain = cipher.doFinal(Base64.getDecoder().decode(encrypted.trim()));
            return new String(plain, UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
