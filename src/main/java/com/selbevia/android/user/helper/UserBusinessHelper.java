/*
 * Forwards account, corporate and passenger operations to the HTTP layer through static calls, so
 * callers never hold an AccountAPI themselves. Every method builds a fresh AccountAPI and hands it
 * a request together with the caller's ResponseCallback. The class has no fields, so calls share
 * no state here and need no particular order. Only login and logout build their request objects in
 * this class; every other method passes the caller's prepared request through unchanged. Each
 * method returns void, so results and failures reach the caller only through the callback typed to
 * the matching response class.
 */
package com.selbevia.android.user.helper;

import com.selbevia.android.business.account.ApplyCorpAccountRequest;
import com.selbevia.android.business.account.ApplyCorpAccountResponse;
import com.selbevia.android.business.account.ChangePasswordRequest;
import com.selbevia.android.business.account.ChangePasswordResponse;
import com.selbevia.android.business.account.CheckOrderCanPayRequest;
import com.selbevia.android.business.account.CheckOrderCanPayResponse;
import com.selbevia.android.business.account.CheckTokenRequest;
import com.selbevia.android.business.account.CheckTokenResponse;
import com.selbevia.android.business.account.CorpPolicyRequest;
import com.selbevia.android.business.account.CorpPolicyResponse;
import com.selbevia.android.business.account.DeleteDeliverRequest;
import com.selbevia.android.business.account.DeleteDeliverResponse;
import com.selbevia.android.business.account.DeleteMemberPassengerRequest;
import com.selbevia.android.business.account.DeleteMemberPassengerResponse;
import com.selbevia.android.business.account.ForgetPasswordRequest;
import com.selbevia.android.business.account.ForgetPasswordResponse;
import com.selbevia.android.business.account.GenForgetPayCodeRequest;
import com.selbevia.android.business.account.GenForgetPayCodeResponse;
import com.selbevia.android.business.account.GetCodeByLoginMobileRequest;
import com.selbevia.android.business.account.GetCodeByLoginMobileResponse;
import com.selbevia.android.business.account.GetContactRequest;
import com.selbevia.android.business.account.GetContactResponse;
import com.selbevia.android.business.account.GetCorpCostRequest;
import com.selbevia.android.business.account.GetCorpCostResponse;
import com.selbevia.android.business.account.GetCorpInfoRequest;
import com.selbevia.android.business.account.GetCorpInfoResponse;
import com.selbevia.android.business.account.GetCorpPayInfoRequest;
import com.selbevia.android.business.account.GetCorpPayInfoResponse;
import com.selbevia.android.business.account.GetCorpStuffRequest;
import com.selbevia.android.business.account.GetCorpStuffResponse;
import com.selbevia.android.business.account.GetInsuranceRequest;
import com.selbevia.android.business.account.GetInsuranceResponse;
import com.selbevia.android.business.account.GetMemberDeliverRequest;
import com.selbevia.android.business.account.GetMemberDeliverResponse;
import com.selbevia.android.business.account.GetPayActiveCodeRequest;
import com.selbevia.android.business.account.GetPayActiveCodeResponse;
import com.selbevia.android.business.account.GetVerificationCodeRequest;
import com.selbevia.android.business.account.GetVerificationCodeResponse;
import com.selbevia.android.business.account.LogoutRequest;
import com.selbevia.android.business.account.LogoutResponse;
import com.selbevia.android.business.account.ResertPasswordRequest;
import com.selbevia.android.business.account.ResertPasswordResponse;
import com.selbevia.android.business.account.SavePassengerListRequest;
import com.selbevia.android.business.account.SavePassengerListResponse;
import com.selbevia.android.business.account.SearchPassengersPersonResponse;
import com.selbevia.android.business.account.SearchPassengersRequest;
import com.selbevia.android.business.account.SetCorpPayInfoRequest;
import com.selbevia.android.business.account.SetCorpPayInfoResponse;
import com.selbevia.android.business.account.SetCorpPayPwdRequest;
import com.selbevia.android.business.account.SetCorpPayPwdResponse;
import com.selbevia.android.business.account.ToFindPasswordRequest;
import com.selbevia.android.business.account.ToFindPasswordResponse;
import com.selbevia.android.business.account.UpdateMobileByOldNumberRequest;
import com.selbevia.android.business.account.UpdateMobileByOldNumberResponse;
import com.selbevia.android.business.account.UpdatePersonalInformationRequest;
import com.selbevia.android.business.account.UpdatePersonalInformationResponse;
import com.selbevia.android.business.account.UserInfoRequest;
import com.selbevia.android.business.account.UserInfoResponse;
import com.selbevia.android.business.comm.LoginRequest;
import com.selbevia.android.business.comm.LoginResponse;
import com.selbevia.android.business.comm.RegisterClientRequest;
import com.selbevia.android.business.comm.RegisterClientResponse;
import com.selbevia.android.http.AccountAPI;
import com.selbevia.android.http.ResponseCallback;

/**
 * 账户服务
 */
public class UserBusinessHelper {

    /**
     * 登录操作
     *
     * @param userName username
     * @param password password
     * @param callback callback
     */
    public static void login(String userName, String password, ResponseCallback<LoginResponse> callback) {
        // The two credentials are copied into a new LoginRequest exactly as given, with no
        // trimming, empty check or null check at this level.
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.username = userName;
        loginRequest.password = password;
        // A new AccountAPI is created on every call, so nothing from an earlier call, such as this
        // login, is kept by this class.
        AccountAPI api = new AccountAPI();
        api.login(loginRequest, callback);
    }

    /**
     * 登出操作
     *
     * @param callback callback
     */
    public static void logout(ResponseCallback<LogoutResponse> callback) {
        // No fields are set on the LogoutRequest here, so it carries only what a freshly
        // constructed LogoutRequest holds by default.
        LogoutRequest logoutRequest = new LogoutRequest();
        AccountAPI api = new AccountAPI();
        api.logout(logoutRequest, callback);
    }

    /**
     * 账户额外支付申请
     *
     * @param accountAPILoginRequest 请求参数
     * @param callback               callback
     */
    public static void doCorpPay(ApplyCorpAccountRequest accountAPILoginRequest, ResponseCallback<ApplyCorpAccountResponse> callback) {
        // The caller's ApplyCorpAccountRequest goes untouched to AccountAPI.doCorpPay, and the
        // ApplyCorpAccountResponse is delivered only through callback.
        AccountAPI api = new AccountAPI();
        api.doCorpPay(accountAPILoginRequest, callback);
    }

    /**
     * 修改密码
     *
     * @param changePasswordRequest request
     * @param responseCallback      callback
     */
    public static void changePassword(ChangePasswordRequest changePasswordRequest, ResponseCallback<ChangePasswordResponse> responseCallback) {
        // The request is passed straight through with no null check here, so whatever the caller
        // built, null included, reaches AccountAPI.changePassword as is.
        AccountAPI api = new AccountAPI();
        api.changePassword(changePasswordRequest, responseCallback);
    }

    /**
     * 检查token
     *
     * @param checkTokenRequest request
     * @param responseCallback  callback
     */
    public static void checkToken(CheckTokenRequest checkTokenRequest, ResponseCallback<CheckTokenResponse> responseCallback) {
        // The outcome of the token check is available only in the CheckTokenResponse given to
        // responseCallback, because this method returns nothing.
        AccountAPI api = new AccountAPI();
        api.checkToken(checkTokenRequest, responseCallback);
    }

    /**
     * 获取政策列表
     *
     * @param policyRequest    请求参数
     * @param responseCallback callback
     */
    public static void getCorpPolicy(CorpPolicyRequest policyRequest, ResponseCallback<CorpPolicyResponse> responseCallback) {
        // No fields are filled in here, so the caller must populate CorpPolicyRequest before
        // calling; it goes to AccountAPI.getCorpPolicy unchanged.
        AccountAPI api = new AccountAPI();
        api.getCorpPolicy(policyRequest, responseCallback);
    }

    /**
     * 删除常用联系人
     *
     * @param deleteDeliverRequest request
     * @param callback             callback
     */
    public static void deleteDeliver(DeleteDeliverRequest deleteDeliverRequest, ResponseCallback<DeleteDeliverResponse> callback) {
        // Deletion is delegated to AccountAPI.deleteDeliver with the caller's request, and success
        // or failure is visible only through callback.
        AccountAPI api = new AccountAPI();
        api.deleteDeliver(deleteDeliverRequest, callback);
    }

    /**
     * 删除员工
     *
     * @param deleteMemberPassengerRequest request
     * @param callback                     callback
     */
    public static void deleteMemberPassenger(DeleteMemberPassengerRequest deleteMemberPassengerRequest, ResponseCallback<DeleteMemberPassengerResponse> callback) {
        // The pass-through pattern is the same: a fresh AccountAPI receives the
        // DeleteMemberPassengerRequest exactly as the caller built it.
        AccountAPI api = new AccountAPI();
        api.deleteMemberPassenger(deleteMemberPassengerRequest, callback);
    }

    /**
     * 忘记密码
     *
     * @param forgetPasswordRequest request
     * @param callback              callback
     */
    public static void forgetPassword(ForgetPasswordRequest forgetPasswordRequest, ResponseCallback<ForgetPasswordResponse> callback) {
        // This forwards to AccountAPI.forgetPassword; it is separate from toFindPassword and
        // resertPassword below, which use their own request and response types.
        AccountAPI api = new AccountAPI();
        api.forgetPassword(forgetPasswordRequest, callback);
    }

    /**
     * 忘记支付密码
     *
     * @param genForgetPayCodeRequest request
     * @param callback                callback
     */
    public static void getForgetPayCode(GenForgetPayCodeRequest genForgetPayCodeRequest, ResponseCallback<GenForgetPayCodeResponse> callback) {
        // It takes a GenForgetPayCodeRequest and forwards it to AccountAPI.getForgetPayCode, typed
        // to GenForgetPayCodeResponse.
        AccountAPI api = new AccountAPI();
        api.getForgetPayCode(genForgetPayCodeRequest, callback);
    }

    /**
     * 登录获取验证码
     *
     * @param getCodeByLoginMobileRequest request
     * @param callback                    callback
     */
    public static void getCodeLoginMobile(GetCodeByLoginMobileRequest getCodeByLoginMobileRequest, ResponseCallback<GetCodeByLoginMobileResponse> callback) {
        // The caller supplies the GetCodeByLoginMobileRequest with its contents already set, since
        // nothing is added to it before AccountAPI.getCodeLoginMobile is called.
        AccountAPI api = new AccountAPI();
        api.getCodeLoginMobile(getCodeByLoginMobileRequest, callback);
    }

    /**
     * 获取联系人
     *
     * @param getContactRequest request
     * @param callback          callback
     */
    public static void getContact(GetContactRequest getContactRequest, ResponseCallback<GetContactResponse> callback) {
        // Contacts arrive only inside the GetContactResponse passed to callback, and no copy is
        // kept in this class.
        AccountAPI api = new AccountAPI();
        api.getContact(getContactRequest, callback);
    }

    /**
     * 获取费用
     *
     * @param getCorpCostRequest request
     * @param callback           callback
     */
    public static void getCorpCost(GetCorpCostRequest getCorpCostRequest, ResponseCallback<GetCorpCostResponse> callback) {
        // Cost data is requested through AccountAPI.getCorpCost with the caller's request,
        // unchanged.
        AccountAPI api = new AccountAPI();
        api.getCorpCost(getCorpCostRequest, callback);
    }

    /**
     * 获取公司信息
     *
     * @param getCorpInfoRequest request
     * @param callback           callback
     */
    public static void getCorpInfo(GetCorpInfoRequest getCorpInfoRequest, ResponseCallback<GetCorpInfoResponse> callback) {
        // A new AccountAPI serves this single call, so company information fetched here is not
        // cached by this helper.
        AccountAPI api = new AccountAPI();
        api.getCorpInfo(getCorpInfoRequest, callback);
    }

    /**
     * 获取公司月结类型
     *
     * @param getCorpPayInfoRequest request
     * @param callback              callback
     */
    public static void getCorpPayInfp(GetCorpPayInfoRequest getCorpPayInfoRequest, ResponseCallback<GetCorpPayInfoResponse> callback) {
        // The method name is used as it stands and matches the AccountAPI method it calls; the
        // result type is GetCorpPayInfoResponse.
        AccountAPI api = new AccountAPI();
        api.getCorpPayInfp(getCorpPayInfoRequest, callback);
    }

    /**
     * 获取公司员工
     *
     * @param getCorpStuffRequest request
     * @param callback            callback
     */
    public static void getCorpStaff(GetCorpStuffRequest getCorpStuffRequest, ResponseCallback<GetCorpStuffResponse> callback) {
        // It accepts a GetCorpStuffRequest and forwards it to AccountAPI.getCorpStaff, typed to
        // GetCorpStuffResponse.
        AccountAPI api = new AccountAPI();
        api.getCorpStaff(getCorpStuffRequest, callback);
    }

    /**
     * 获取业务员
     *
     * @param getMemberDeliverRequest request
     * @param callback                callback
     */
    public static void getMemberDeliverList(GetMemberDeliverRequest getMemberDeliverRequest, ResponseCallback<GetMemberDeliverResponse> callback) {
        // The caller's GetMemberDeliverRequest is forwarded unchanged, and the list comes back
        // inside GetMemberDeliverResponse.
        AccountAPI api = new AccountAPI();
        api.getMemberDeliverList(getMemberDeliverRequest, callback);
    }

    /**
     * 获取支付动态码
     *
     * @param getPayActiveCodeRequest request
     * @param callback                callback
     */
    public static void getPayActivityCode(GetPayActiveCodeRequest getPayActiveCodeRequest, ResponseCallback<GetPayActiveCodeResponse> callback) {
        // It takes a GetPayActiveCodeRequest and calls AccountAPI.getPayActivityCode with it; the
        // code is delivered through callback.
        AccountAPI api = new AccountAPI();
        api.getPayActivityCode(getPayActiveCodeRequest, callback);
    }

    /**
     * 获取验证码
     *
     * @param getVerificationCodeRequest request
     * @param callback                   callback
     */
    public static void getVerificationCode(GetVerificationCodeRequest getVerificationCodeRequest, ResponseCallback<GetVerificationCodeResponse> callback) {
        // This is distinct from getCodeLoginMobile above: it uses GetVerificationCodeRequest and
        // its own AccountAPI method.
        AccountAPI api = new AccountAPI();
        api.getVerificationCode(getVerificationCodeRequest, callback);
    }

    /**
     * 重设密码
     *
     * @param resertPasswordRequest request
     * @param callback              callback
     */
    public static void resertPassword(ResertPasswordRequest resertPasswordRequest, ResponseCallback<ResertPasswordResponse> callback) {
        // The method name is kept as AccountAPI spells it, and the caller's ResertPasswordRequest
        // is forwarded unchanged.
        AccountAPI api = new AccountAPI();
        api.resertPassword(resertPasswordRequest, callback);
    }

    /**
     * 找回密码
     *
     * @param toFindPasswordRequest request
     * @param callback              callback
     */
    public static void toFindPassword(ToFindPasswordRequest toFindPasswordRequest, ResponseCallback<ToFindPasswordResponse> callback) {
        // The request is sent through AccountAPI.toFindPassword, and only the
        // ToFindPasswordResponse in callback reports the outcome.
        AccountAPI api = new AccountAPI();
        api.toFindPassword(toFindPasswordRequest, callback);
    }

    /**
     * 保存常用联系人
     *
     * @param savePassengerListRequest request
     * @param callback                 callback
     */
    public static void savePassengerList(SavePassengerListRequest savePassengerListRequest, ResponseCallback<SavePassengerListResponse> callback) {
        // The passenger list travels inside the caller's SavePassengerListRequest, and this method
        // adds or checks nothing before forwarding it.
        AccountAPI api = new AccountAPI();
        api.savePassengerList(savePassengerListRequest, callback);
    }

    /**
     * 按搜索条件获取员工
     *
     * @param searchPassengersRequest request
     * @param callback                callback
     */
    public static void searchPassengerByPage(SearchPassengersRequest searchPassengersRequest, ResponseCallback<SearchPassengersPersonResponse> callback) {
        // The request type is SearchPassengersRequest but the callback is typed to
        // SearchPassengersPersonResponse; any paging values must already be set by the caller.
        AccountAPI api = new AccountAPI();
        api.searchPassengerByPage(searchPassengersRequest, callback);
    }

    /**
     * 设置公司月结信息
     *
     * @param setCorpPayInfoRequest request
     * @param callback              callback
     */
    public static void setCorpPayInfo(SetCorpPayInfoRequest setCorpPayInfoRequest, ResponseCallback<SetCorpPayInfoResponse> callback) {
        // The caller's SetCorpPayInfoRequest is forwarded to AccountAPI.setCorpPayInfo, and the
        // result arrives only via callback.
        AccountAPI api = new AccountAPI();
        api.setCorpPayInfo(setCorpPayInfoRequest, callback);
    }

    /**
     * 设置公司月结密码
     *
     * @param setCorpPayPwdRequest request
     * @param callback             callback
     */
    public static void setCorpPayPwd(SetCorpPayPwdRequest setCorpPayPwdRequest, ResponseCallback<SetCorpPayPwdResponse> callback) {
        // Any password value travels inside the caller's SetCorpPayPwdRequest; this method neither
        // reads nor changes it.
        AccountAPI api = new AccountAPI();
        api.setCorpPayPwd(setCorpPayPwdRequest, callback);
    }

    /**
     * 修改手机号码
     *
     * @param updateMobileByOldNumberRequest request
     * @param callback                       callback
     */
    public static void updateMobile(UpdateMobileByOldNumberRequest updateMobileByOldNumberRequest, ResponseCallback<UpdateMobileByOldNumberResponse> callback) {
        // It forwards an UpdateMobileByOldNumberRequest to AccountAPI.updateMobile, typed to
        // UpdateMobileByOldNumberResponse.
        AccountAPI api = new AccountAPI();
        api.updateMobile(updateMobileByOldNumberRequest, callback);
    }

    /**
     * 更新个人信息
     *
     * @param updatePersonalInformationRequest request
     * @param callback                         callback
     */
    public static void updatePersonalInfo(UpdatePersonalInformationRequest updatePersonalInformationRequest, ResponseCallback<UpdatePersonalInformationResponse> callback) {
        // The personal information to store is whatever the caller put into the request, since no
        // fields are set here.
        AccountAPI api = new AccountAPI();
        api.updatePersonalInfo(updatePersonalInformationRequest, callback);
    }

    /**
     * 获取个人信息
     *
     * @param userInfoRequest request
     * @param callback        callback
     */
    public static void getUserLoginInfo(UserInfoRequest userInfoRequest, ResponseCallback<UserInfoResponse> callback) {
        // It forwards a UserInfoRequest to AccountAPI.getUserLoginInfo, and the profile is
        // returned inside UserInfoResponse through callback.
        AccountAPI api = new AccountAPI();
        api.getUserLoginInfo(userInfoRequest, callback);
    }

    /**
     * 检查订单是否可以支付
     *
     * @param checkOrderRequest request
     * @param callback          callback
     */
    public static void checkOrderCanPay(CheckOrderCanPayRequest checkOrderRequest, ResponseCallback<CheckOrderCanPayResponse> callback) {
        // Whether the order can be paid is known only from the CheckOrderCanPayResponse handed to
        // callback.
        AccountAPI api = new AccountAPI();
        api.checkOrderCanPay(checkOrderRequest, callback);
    }

    /**
     * 获取保险
     */
    public static void getInsurance(GetInsuranceRequest getInsuranceRequest, ResponseCallback<GetInsuranceResponse> callback) {
        // The caller's GetInsuranceRequest is forwarded unchanged to AccountAPI.getInsurance.
        AccountAPI api = new AccountAPI();
        api.getInsurance(getInsuranceRequest,callback);
    }

    /**
     * 向服务端注册客户端
     */
    public static void getRegisterClient(RegisterClientRequest registerClientRequest,
                                          ResponseCallback<RegisterClientResponse> callback) {
        // Although the public name starts with get, it forwards to AccountAPI.registerClient, and
        // the RegisterClientResponse comes back through callback.
        AccountAPI api = new AccountAPI();
        api.registerClient(registerClientRequest, callback);
    }
}
