/*
 * Declares the account and common endpoints for Retrofit in the same shape as TrainService. Every
 * method is a form-url-encoded POST with one field named Json, holding a JSON string built by the
 * caller. Every method returns Call<String>, leaving the reply unparsed. Each path constant sits
 * just above the method that uses it. The versioned prefix (account_1_1 to account_1_4, or
 * common_1_1) differs between endpoints, so it has to be copied exactly when adding or changing
 * one.
 */
package com.selbevia.android.http;

import retrofit.Call;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Description:用户服务service
 */
public interface UserService {
    /**
     * The path has no leading slash, so Retrofit appends it to the base URL's path instead of
     * replacing that path. The trailing slash is sent as part of the request path.
     */
    String API_ACCOUNT_LOGIN = "account_1_1/login/api/";

    /**
     * 登陆
     */
    @FormUrlEncoded
    @POST(UserService.API_ACCOUNT_LOGIN)
    Call<String> login(@Field("Json") String json);

    /**
     * Passenger saving and deletion both sit under account_1_1, while the paged passenger search
     * below uses account_1_3.
     */
    String API_ACCOUNT_SAVE_PASSENGER_LIST = "account_1_1/SavePassengerList/api/";

    /**
     * 常用保存乘机人信息
     */
    @FormUrlEncoded
    @POST(UserService.API_ACCOUNT_SAVE_PASSENGER_LIST)
    Call<String> savePassengerList(@Field("Json") String json);

    String API_ACCOUNT_DELETE_MEMBER_PASSENGER = "account_1_1/DeleteMemberPassenger/api/";

    /**
     * 删除常用乘机人
     */
    @FormUrlEncoded
    @POST(UserService.API_ACCOUNT_DELETE_MEMBER_PASSENGER)
    Call<String> deleteMemberPassenger(@Field("Json") String json);

    String API_ACCOUNT_GET_MEMBER_DELIVER_LIST = "account_1_1/GetMemberDeliverList/api/";

    /**
     * 获取常用邮寄地址
     */
    @FormUrlEncoded
    @POST(UserService.API_ACCOUNT_GET_MEMBER_DELIVER_LIST)
    Call<String> getMemberDeliverList(@Field("Json") String json);

    String API_ACCOUNT_DELETE_DELIVER="account_1_1/DeleteDeliver/api/";
    /**
     * 删除邮寄地址
     */
    @FormUrlEncoded
    @POST(UserService.API_ACCOUNT_DELETE_DELIVER)
    Call<String> deleteDeliver(@Field("Json") String json);


    String API_ACCOUNT_GET_CONTACT="account_1_1/GetContact/api/";

    /**
     * 获取联系人信息
     */
    @FormUrlEncoded
    @POST(UserService.API_ACCOUNT_GET_CONTACT)
    Call<String> getContact(@Field("Json") String json);

    /**
     * Two password-recovery routes exist: ForgetPassword here under account_1_1, and
     * ToFindPassword under account_1_2. They are separate server paths, not aliases.
     */
    String API_ACCOUNT_FORGET_PASSWORD = "account_1_1/ForgetPassword/api/";

    /**
     * 忘记密码
     */
    @FormUrlEncoded
    @POST(UserService.API_ACCOUNT_FORGET_PASSWORD)
    Call<String> forgetPassword(@Field("Json") String json);

    String API_ACCOUNT_CHANGE_PASSWORD = "account_1_1/ChangePassword/api/";

    /**
     * 修改密码
     */
    @FormUrlEncoded
    @POST(UserService.API_ACCOUNT_CHANGE_PASSWORD)
    Call<String> changePassword(@Field("Json") String json);

    /**
     * Belongs to the account_1_2 group together with ToFindPassword and ResertPassword.
     */
    String API_ACCOUNT_GET_CODE_LOGIN_MOBILE = "account_1_2/GetCodeByLoginMobile/api/";

    /**
     * 根据登陆手机号获取验证码
     */
    @FormUrlEncoded
    @POST(UserService.API_ACCOUNT_GET_CODE_LOGIN_MOBILE)
    Call<String> getCodeLoginMobile(@Field("Json") String json);

    String API_ACCOUNT_TO_FIND_PASSWORD = "account_1_2/ToFindPassword/api/";

    /**
     * 忘记密码
     */
    @FormUrlEncoded
    @POST(UserService.API_ACCOUNT_TO_FIND_PASSWORD)
    Call<String> toFindPassword(@Field("Json") String json);

    /**
     * The path text is sent exactly as written, so it must match the server's route character for
     * character, whatever the constant is named.
     */
    String API_ACCOUNT_RESERT_PASSWORD = "account_1_2/ResertPassword/api/";

    /**
     * 重置密码
     */
    @FormUrlEncoded
    @POST(UserService.API_ACCOUNT_RESERT_PASSWORD)
    Call<String> resertPassword(@Field("Json") String json);

    /**
     * The paged passenger search is under account_1_3, apart from savePassengerList and
     * deleteMemberPassenger under account_1_1.
     */
    String API_ACCOUNT_SEARCH_PASSENGER_BY_PAGE = "account_1_3/SearchPassengersByPage/api/";

    /**
     * 查询乘机人
     */
    @FormUrlEncoded
    @POST(UserService.API_ACCOUNT_SEARCH_PASSENGER_BY_PAGE)
    Call<String> searchPassengerByPage(@Field("Json") String json);

    /**
     * The only per-call input declared here is the JSON string, so anything this check needs from
     * the caller has to travel inside it. The same holds for logout.
     */
    String API_ACCOUNT_CHECK_TOKEN = "account_1_1/CheckToken/api/";

    /**
     * 验证token
     */
    @FormUrlEncoded
    @POST(UserService.API_ACCOUNT_CHECK_TOKEN)
    Call<String> checkToken(@Field("Json") String json);

    String API_ACCOUNT_LOGOUT = "account_1_1/Logout/api/";

    /**
     * 用户注销
     */
    @FormUrlEncoded
    @POST(UserService.API_ACCOUNT_LOGOUT)
    Call<String> logout(@Field("Json") String json);

    String API_ACCOUNT_GET_CORP_PAY_INFO = "account_1_1/GetCorpPayInfo/api/";

    /**
     * 获取支付信息
     */
    @FormUrlEncoded
    @POST(UserService.API_ACCOUNT_GET_CORP_PAY_INFO)
    Call<String> getCorpPayInfp(@Field("Json") String json);

    String API_ACCOUNT_SET_CORP_PAY_INFO = "account_1_1/SetCorpPayInfo/api/";

    /**
     * 设置支付信息
     */
    @FormUrlEncoded
    @POST(UserService.API_ACCOUNT_SET_CORP_PAY_INFO)
    Call<String> setCorpPayInfo(@Field("Json") String json);

    /**
     * The route is UpdateMobileByOldNumber under account_1_2, but callers reach it through the
     * shorter method name updateMobile.
     */
    String API_ACCOUNT_UPDATE_MOBILE_BY_OLD_NUMBER = "account_1_2/UpdateMobileByOldNumber/api/";

    /**
     * 根据老的手机号更新手机
     */
    @FormUrlEncoded
    @POST(UserService.API_ACCOUNT_UPDATE_MOBILE_BY_OLD_NUMBER)
    Call<String> updateMobile(@Field("Json") String json);

    /**
     * The route ApplyCorpAccount under account_1_3 is exposed through the method doCorpPay. Search
     * for the method name, not the path, when tracing callers.
     */
    String API_ACCOUNT_APPLY_CORP = "account_1_3/ApplyCorpAccount/api/";

    /**
     * 申请记账
     */
    @FormUrlEncoded
    @POST(UserService.API_ACCOUNT_APPLY_CORP)
    Call<String> doCorpPay(@Field("Json") String json);

    String API_ACCOUNT_SET_CORP_PAY_PWD = "account_1_3/SetCorpPayPwd/api/";

    /**
     * 设置记账密码
     */
    @FormUrlEncoded
    @POST(UserService.API_ACCOUNT_SET_CORP_PAY_PWD)
    Call<String> setCorpPayPwd(@Field("Json") String json);

    String API_ACCOUNT_UPDATE_PRESONAL_INFORMATION = "account_1_3/UpdatePersonalInformation/api/";

    /**
     * 更新个人信息详情
     */
    @FormUrlEncoded
    @POST(UserService.API_ACCOUNT_UPDATE_PRESONAL_INFORMATION)
    Call<String> updatePersonalInfo(@Field("Json") String json);

    String API_ACCOUNT_GET_CORP_COST = "account_1_1/GetCorpCost/api/";

    /**
     * 记账申请列表
     */
    @FormUrlEncoded
    @POST(UserService.API_ACCOUNT_GET_CORP_COST)
    Call<String> getCorpCost(@Field("Json") String json);


    /**
     * One of two endpoints under account_1_4; the other is GetInsurance further down.
     */
    String API_ACCOUNT_GET_USER_LOGIN_INFO = "account_1_4/GetUserLoginInfo/api/";

    /**
     * 获取用户登录信息
     */
    @FormUrlEncoded
    @POST(UserService.API_ACCOUNT_GET_USER_LOGIN_INFO)
    Call<String> getUserLoginInfo(@Field("Json") String json);

    String API_ACCOUNT_GET_CORP_SERVER_CARD_LIST = "account_1_1/GetCorpServerCardList/api/";

    /**
     * 获取所有服务卡列表
     */
    @FormUrlEncoded
    @POST(UserService.API_ACCOUNT_GET_CORP_SERVER_CARD_LIST)
    Call<String> getCorpServerCardList(@Field("Json") String json);

    String API_ACCOUNT_GET_CORP_POLICY = "account_1_1/GetCorpPolicy/api/";

    /**
     * 获取企业政策
     */
    @FormUrlEncoded
    @POST(UserService.API_ACCOUNT_GET_CORP_POLICY)
    Call<String> getCorpPolicy(@Field("Json") String json);

    String API_ACCOUNT_GET_CORP_INFO = "account_1_1/GetCorpInfo/api/";

    /**
     * 获取企业信息
     */
    @FormUrlEncoded
    @POST(UserService.API_ACCOUNT_GET_CORP_INFO)
    Call<String> getCorpInfo(@Field("Json") String json);

    /**
     * The path segment reads UpdateCropUserBaseByChinaUMSUID, which differs from the constant's
     * name. The string, not the constant name, decides the route.
     */
    String API_ACCOUNT_UPDATE_CORP_USER_BASE_BY_CHINA_UMSUID = "account_1_1/UpdateCropUserBaseByChinaUMSUID/api/";

    /**
     * 根据银联会员号更新用户基本信息
     */
    @FormUrlEncoded
    @POST(UserService.API_ACCOUNT_UPDATE_CORP_USER_BASE_BY_CHINA_UMSUID)
    Call<String> updateUserBaseInfo(@Field("Json") String json);

    String API_ACCOUNT_GET_CORP_STAFF = "account_1_2/GetCorpStaff/api/";

    /**
     * 获取企业员工信息
     */
    @FormUrlEncoded
    @POST(UserService.API_ACCOUNT_GET_CORP_STAFF)
    Call<String> getCorpStaff(@Field("Json") String json);

    /**
     * The constant name and the route differ: the request goes to NewCheckOrderForPay under
     * account_1_3.
     */
    String API_ACCOUNT_CHECK_ORDER_CAN_PAY = "account_1_3/NewCheckOrderForPay/api/";

    /**
     * 验证订单是否可以支付
     */
    @FormUrlEncoded
    @POST(UserService.API_ACCOUNT_CHECK_ORDER_CAN_PAY)
    Call<String> checkOrderCanPay(@Field("Json") String json);

    /**
     * The constant name says ACTIVITY while the path segment is GetPayActiveCode. Only the path is
     * requested.
     */
    String API_ACCOUNT_GET_PAY_ACTIVITY_CODE = "account_1_1/GetPayActiveCode/api/";

    /**
     * 获取支付激活码
     */
    @FormUrlEncoded
    @POST(UserService.API_ACCOUNT_GET_PAY_ACTIVITY_CODE)
    Call<String> getPayActivityCode(@Field("Json") String json);

    String API_ACCOUNT_GET_VERIFICATION_CODE = "account_1_2/GetVerificationCode/api/";

    /**
     * 获取验证码
     */
    @FormUrlEncoded
    @POST(UserService.API_ACCOUNT_GET_VERIFICATION_CODE)
    Call<String> getVerificationCode(@Field("Json") String json);


    String API_ACCOUNT_GET_BIZ_SUMMARY = "account_1_1/GetBizSummary_AtMiutrip/api/";

    /**
     * 获取业务汇总信息
     */
    @FormUrlEncoded
    @POST(UserService.API_ACCOUNT_GET_BIZ_SUMMARY)
    Call<String> getBizSummary(@Field("Json") String json);

    /**
     * Shares the account_1_4 prefix with GetUserLoginInfo and uses the same single Json field.
     */
    String API_ACCOUNT_GETINSURANCE = "account_1_4/GetInsurance/api/";

    /**
     * 获取险种
     */
    @FormUrlEncoded
    @POST(UserService.API_ACCOUNT_GETINSURANCE)
    Call<String> getInsurance(@Field("Json") String json);

    String API_ACCOUNT_GEN_FORGET_PAY_CODE = "account_1_3/GenForgetPayCode/api/";

    /**
     * 获取忘记支付密码的验证码
     */
    @FormUrlEncoded
    @POST(UserService.API_ACCOUNT_GEN_FORGET_PAY_CODE)
    Call<String> getForgetPayCode(@Field("Json") String json);

    /**
     * Declared in this account interface but routed under common_1_1, the only path here without
     * an account prefix.
     */
    String API_COMM_APP_VERSION="common_1_1/GetAppVersion/api/";
    /**
     * 获取版本更新信息
     */
    @FormUrlEncoded
    @POST(UserService.API_COMM_APP_VERSION)
    Call<String> getVersion(@Field("Json") String json);

    /**
     * Despite the COMM in its constant name, this path sits under account_1_3 like the other
     * account endpoints.
     */
    String API_COMM_REGISTER_CLIENT="account_1_3/YunBaRegisterClient/api/";
    /**
     * 注册客户端
     */
    @FormUrlEncoded
    @POST(UserService.API_COMM_REGISTER_CLIENT)
    Call<String> registerClient(@Field("Json") String json);
}
