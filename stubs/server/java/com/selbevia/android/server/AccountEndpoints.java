package com.selbevia.android.server;

import com.selbevia.android.business.account.ChangePasswordRequest;
import com.selbevia.android.business.account.ChangePasswordResponse;
import com.selbevia.android.business.account.CheckTokenRequest;
import com.selbevia.android.business.account.CheckTokenResponse;
import com.selbevia.android.business.account.ForgetPasswordRequest;
import com.selbevia.android.business.account.ForgetPasswordResponse;
import com.selbevia.android.business.account.LogoutRequest;
import com.selbevia.android.business.account.LogoutResponse;
import com.selbevia.android.business.account.ResertPasswordRequest;
import com.selbevia.android.business.account.ResertPasswordResponse;
import com.selbevia.android.business.account.ToFindPasswordRequest;
import com.selbevia.android.business.account.ToFindPasswordResponse;
import com.selbevia.android.business.account.UserInfoRequest;
import com.selbevia.android.business.account.UserInfoResponse;
import com.selbevia.android.business.comm.LoginRequest;
import com.selbevia.android.business.comm.LoginResponse;
import com.selbevia.android.http.ResponseData;

import static com.selbevia.android.server.BackendStub.badToken;
import static com.selbevia.android.server.BackendStub.fail;
import static com.selbevia.android.server.BackendStub.ok;
import static com.selbevia.android.server.BackendStub.parse;

/**
 * Account endpoints of the backend stand-in: login, token check, user info, logout, and the
 * password flows (forgot password by SMS code, reset by GUID, change with the old password).
 * The rest of the user centre is in {@link UserCentreEndpoints}.
 */
final class AccountEndpoints {

    static final String LOGIN = "account_1_1/login/api/";
    static final String CHECK_TOKEN = "account_1_1/CheckToken/api/";
    static final String GET_USER_LOGIN_INFO = "account_1_4/GetUserLoginInfo/api/";
    static final String LOGOUT = "account_1_1/Logout/api/";
    static final String FORGET_PASSWORD = "account_1_1/ForgetPassword/api/";
    static final String TO_FIND_PASSWORD = "account_1_2/ToFindPassword/api/";
    static final String RESERT_PASSWORD = "account_1_2/ResertPassword/api/";
    static final String CHANGE_PASSWORD = "account_1_1/ChangePassword/api/";

    static final String CODE_FAIL = "1";
    static final String CODE_MUST_CHANGE_PASSWORD = "7";

    private AccountEndpoints() {
    }

    static void register(BackendStub stub) {
        final Store store = stub.store();

        stub.register(LOGIN, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                LoginRequest request = parse(json, LoginRequest.class);
                LoginResponse response = new LoginResponse();
                Store.User user = store.userByLogin(trim(request.username));
                if (user == null || request.password == null
                        || !request.password.equals(user.password)) {
                    return fail(response, CODE_FAIL, "用户名或密码错误");
                }
                if (user.mustChangePassword) {
                    return fail(response, CODE_MUST_CHANGE_PASSWORD, "请修改初始密码");
                }
                response.token = store.issueToken(user);
                return ok(response);
            }
        });

        stub.register(CHECK_TOKEN, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                CheckTokenRequest request = parse(json, CheckTokenRequest.class);
                CheckTokenResponse response = new CheckTokenResponse();
                if (store.userOfToken(request.token) == null) {
                    return badToken(response);
                }
                return ok(response);
            }
        });

        stub.register(GET_USER_LOGIN_INFO, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                UserInfoRequest request = parse(json, UserInfoRequest.class);
                UserInfoResponse response = new UserInfoResponse();
                Store.User user = store.userOfToken(request.token);
                if (user == null) {
                    return badToken(response);
                }
                response.uid = user.uid;
                response.mobile = user.mobile;
                response.corpID = user.corpID;
                response.policyID = user.policyID;
                response.approvalType = user.approvalType;
                response.sourceFlag = user.sourceFlag;
                response.boardingCheck = user.boardingCheck;
                response.corpAccountSMSVerify = user.corpAccountSMSVerify;
                // userName is the person's name (the profile screen edits it as such), not the
                // login name.
                UserCentreEndpoints.fillProfile(response, user);
                return ok(response);
            }
        });

        stub.register(LOGOUT, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                LogoutRequest request = parse(json, LogoutRequest.class);
                store.revokeToken(request.token);
                return ok(new LogoutResponse());
            }
        });

        stub.register(FORGET_PASSWORD, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                ForgetPasswordRequest request = parse(json, ForgetPasswordRequest.class);
                ForgetPasswordResponse response = new ForgetPasswordResponse();
                Store.User user = store.userByMobile(trim(request.mobile));
                if (user == null) {
                    return fail(response, CODE_FAIL, "手机号未注册");
                }
                store.sendSmsCode(user.mobile);
                return ok(response);
            }
        });

        stub.register(TO_FIND_PASSWORD, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                ToFindPasswordRequest request = parse(json, ToFindPasswordRequest.class);
                ToFindPasswordResponse response = new ToFindPasswordResponse();
                String mobile = trim(request.loginToken);
                Store.User user = store.userByMobile(mobile);
                if (user == null || !store.consumeSmsCode(mobile, request.getCode)) {
                    return fail(response, CODE_FAIL, "验证码错误");
                }
                response.GUID = store.issueResetGuid(user);
                return ok(response);
            }
        });

        stub.register(RESERT_PASSWORD, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                ResertPasswordRequest request = parse(json, ResertPasswordRequest.class);
                ResertPasswordResponse response = new ResertPasswordResponse();
                Store.User user = store.userOfResetGuid(request.GUID);
                if (user == null) {
                    return fail(response, CODE_FAIL, "验证已失效,请重新获取验证码");
                }
                if (isEmpty(request.TheNewPassword)) {
                    return fail(response, CODE_FAIL, "新密码不能为空");
                }
                user.password = request.TheNewPassword;
                // The user chose this password, so it no longer needs changing.
                user.mustChangePassword = false;
                store.consumeResetGuid(request.GUID);
                return ok(response);
            }
        });

        stub.register(CHANGE_PASSWORD, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                ChangePasswordRequest request = parse(json, ChangePasswordRequest.class);
                ChangePasswordResponse response = new ChangePasswordResponse();
                // The forced change after login sends the login name; the user centre sends
                // the uid (UserModifyPassWordActivity's "uid" extra).
                String loginToken = trim(request.loginToken);
                Store.User user = store.userByUid(loginToken);
                if (user == null) {
                    user = store.userByLogin(loginToken);
                }
                if (user == null) {
                    return fail(response, CODE_FAIL, "用户不存在");
                }
                if (request.oldPassword == null || !request.oldPassword.equals(user.password)) {
                    return fail(response, CODE_FAIL, "原密码错误");
                }
                if (isEmpty(request.password)) {
                    return fail(response, CODE_FAIL, "新密码不能为空");
                }
                user.password = request.password;
                user.mustChangePassword = false;
                return ok(response);
            }
        });
    }

    private static String trim(String text) {
        return text == null ? null : text.trim();
    }

    private static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
