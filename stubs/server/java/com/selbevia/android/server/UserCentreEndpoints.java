package com.selbevia.android.server;

import com.selbevia.android.business.account.ContactModel;
import com.selbevia.android.business.account.CostCenterModel;
import com.selbevia.android.business.account.CostCenterSelectItem;
import com.selbevia.android.business.account.DeleteDeliverRequest;
import com.selbevia.android.business.account.DeleteDeliverResponse;
import com.selbevia.android.business.account.DeleteMemberPassengerRequest;
import com.selbevia.android.business.account.DeleteMemberPassengerResponse;
import com.selbevia.android.business.account.GenForgetPayCodeRequest;
import com.selbevia.android.business.account.GenForgetPayCodeResponse;
import com.selbevia.android.business.account.GetCodeByLoginMobileRequest;
import com.selbevia.android.business.account.GetCodeByLoginMobileResponse;
import com.selbevia.android.business.account.GetContactRequest;
import com.selbevia.android.business.account.GetContactResponse;
import com.selbevia.android.business.account.GetCorpCostRequest;
import com.selbevia.android.business.account.GetCorpCostResponse;
import com.selbevia.android.business.account.GetMemberDeliverRequest;
import com.selbevia.android.business.account.GetMemberDeliverResponse;
import com.selbevia.android.business.account.IDCardModel;
import com.selbevia.android.business.account.SavePassengerList;
import com.selbevia.android.business.account.SavePassengerListRequest;
import com.selbevia.android.business.account.SavePassengerListResponse;
import com.selbevia.android.business.account.SetCorpPayPwdRequest;
import com.selbevia.android.business.account.SetCorpPayPwdResponse;
import com.selbevia.android.business.account.UpdateMobileByOldNumberRequest;
import com.selbevia.android.business.account.UpdateMobileByOldNumberResponse;
import com.selbevia.android.business.account.UpdatePersonalInformationRequest;
import com.selbevia.android.business.account.UpdatePersonalInformationResponse;
import com.selbevia.android.business.account.UserInfoResponse;
import com.selbevia.android.business.comm.AnnouncementContext;
import com.selbevia.android.business.comm.GetAppVersionRequest;
import com.selbevia.android.business.comm.GetAppVersionResponse;
import com.selbevia.android.business.comm.ShowAnnouncementRequest;
import com.selbevia.android.business.comm.ShowAnnouncementResponse;
import com.selbevia.android.business.flight.CommonDeliveryAddressModel;
import com.selbevia.android.business.flight.SaveMemberDeliverRequest;
import com.selbevia.android.http.ResponseData;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.selbevia.android.server.BackendStub.badToken;
import static com.selbevia.android.server.BackendStub.fail;
import static com.selbevia.android.server.BackendStub.ok;
import static com.selbevia.android.server.BackendStub.parse;

/**
 * User-centre endpoints of the backend stand-in: the profile with its ID cards and default cost
 * centre, the company's cost centres, changing the mobile with an SMS code, the company-account
 * payment password, frequent contacts, delivery addresses, company announcements and the app's
 * latest version. Each request acts for the user whose login token it carries.
 */
final class UserCentreEndpoints {

    static final String GET_CORP_COST = "account_1_1/GetCorpCost/api/";
    static final String UPDATE_PERSONAL_INFORMATION = "account_1_3/UpdatePersonalInformation/api/";
    static final String GET_CODE_BY_LOGIN_MOBILE = "account_1_2/GetCodeByLoginMobile/api/";
    static final String UPDATE_MOBILE_BY_OLD_NUMBER = "account_1_2/UpdateMobileByOldNumber/api/";
    static final String GEN_FORGET_PAY_CODE = "account_1_3/GenForgetPayCode/api/";
    static final String SET_CORP_PAY_PWD = "account_1_3/SetCorpPayPwd/api/";
    static final String GET_CONTACT = "account_1_1/GetContact/api/";
    static final String SAVE_PASSENGER_LIST = "account_1_1/SavePassengerList/api/";
    static final String DELETE_MEMBER_PASSENGER = "account_1_1/DeleteMemberPassenger/api/";
    static final String GET_MEMBER_DELIVER_LIST = "account_1_1/GetMemberDeliverList/api/";
    /** Saves an address (FlightService's path); the app reads the answer as GetContactResponse. */
    static final String SAVE_MEMBER_DELIVER = "flight_1_1/SaveMemberDeliver/api/";
    static final String DELETE_DELIVER = "account_1_1/DeleteDeliver/api/";
    static final String SHOW_ANNOUNCEMENT = "common_1_1/ShowAnnouncement/api/";
    static final String GET_APP_VERSION = "common_1_1/GetAppVersion/api/";

    private static final String CODE_FAIL = AccountEndpoints.CODE_FAIL;

    /** Card types the app offers: 0 身份证, 1 护照, 2 军官证, 3 回乡证, 4 港澳通行证, 5 台胞证, 9 其他. */
    private static final int CARD_TYPE_ID = 0;
    private static final int CARD_TYPE_LAST_LISTED = 5;
    private static final int CARD_TYPE_OTHER = 9;
    /** The app's "yes"/"no" text of IDCardModel.isDefault. */
    private static final String YES = "T";
    private static final String NO = "F";
    private static final int MIN_PAY_PASSWORD_LENGTH = 6;

    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final TimeZone CHINA = TimeZone.getTimeZone("Asia/Shanghai");
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    /** A landline such as "010-12345678", "12345678" or "0755-1234567-801". */
    private static final Pattern LANDLINE = Pattern.compile("(0\\d{2,3}-)?\\d{7,8}(-\\d{1,6})?");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern LATIN_NAME = Pattern.compile("[A-Za-z]+");
    private static final Pattern COUNTRY = Pattern.compile("[A-Z]{2}");
    private static final Pattern ZIP_CODE = Pattern.compile("\\d{6}");
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");
    /** Millis in brackets, as in "/Date(1924876800000)/" or "/Date(1924876800000+0800)/". */
    private static final Pattern WRAPPED_MILLIS = Pattern.compile("\\((-?\\d+)([+-]\\d{4})?\\)");
    /** A date with any separators: "2030-05-31", "2030/5/31", "2030年05月31日". */
    private static final Pattern LOOSE_DATE =
            Pattern.compile("(\\d{4})\\D+(\\d{1,2})\\D+(\\d{1,2})");
    private static final Pattern ID_NUMBER_18 = Pattern.compile("\\d{17}[\\dXx]");
    private static final Pattern ID_NUMBER_15 = Pattern.compile("\\d{15}");
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CHARS = "10X98765432";

    private UserCentreEndpoints() {
    }

    static void register(final BackendStub stub) {
        final Store store = stub.store();

        Store.AppVersion latest = store.latestVersion();
        if (latest != null && !isEmpty(latest.apkFile)) {
            stub.registerDownload(latest.apkFile, packageBody(latest));
        }

        stub.register(GET_CORP_COST, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                GetCorpCostRequest request = parse(json, GetCorpCostRequest.class);
                GetCorpCostResponse response = new GetCorpCostResponse();
                Store.User user = store.userOfToken(request.token);
                if (user == null) {
                    return badToken(response);
                }
                Store.Company company = store.companyById(request.corpId);
                if (company == null) {
                    return fail(response, CODE_FAIL, "企业不存在");
                }
                if (company.corpID != user.corpID) {
                    return fail(response, CODE_FAIL, "无权查看该企业的成本中心");
                }
                // The app reads only the first group, so all cost centres go into one group.
                CostCenterModel group = new CostCenterModel();
                group.selecteItems = new ArrayList<CostCenterSelectItem>();
                for (Store.CostCenter costCenter : company.costCenters) {
                    CostCenterSelectItem item = new CostCenterSelectItem();
                    item.id = costCenter.id;
                    item.itemText = costCenter.name;
                    item.itemValue = costCenter.code;
                    item.costHeads = costCenter.head;
                    group.selecteItems.add(item);
                }
                response.costCenters = new ArrayList<CostCenterModel>();
                response.costCenters.add(group);
                return ok(response);
            }
        });

        stub.register(UPDATE_PERSONAL_INFORMATION, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                UpdatePersonalInformationRequest request =
                        parse(json, UpdatePersonalInformationRequest.class);
                UpdatePersonalInformationResponse response =
                        new UpdatePersonalInformationResponse();
                Store.User user = store.userOfToken(request.token);
                if (user == null) {
                    return badToken(response);
                }
                try {
                    updateProfile(store, user, request);
                } catch (InputException e) {
                    return fail(response, CODE_FAIL, e.getMessage());
                }
                return ok(response);
            }
        });

        stub.register(GET_CODE_BY_LOGIN_MOBILE, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                // The request has no fields: the code goes to the mobile the user has now.
                GetCodeByLoginMobileRequest request =
                        parse(json, GetCodeByLoginMobileRequest.class);
                GetCodeByLoginMobileResponse response = new GetCodeByLoginMobileResponse();
                Store.User user = store.userOfToken(request.token);
                if (user == null) {
                    return badToken(response);
                }
                if (isEmpty(user.mobile)) {
                    return fail(response, CODE_FAIL, "未绑定手机号");
                }
                store.sendSmsCode(Store.SMS_CHANGE_MOBILE, user.mobile);
                return ok(response);
            }
        });

        stub.register(UPDATE_MOBILE_BY_OLD_NUMBER, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                UpdateMobileByOldNumberRequest request =
                        parse(json, UpdateMobileByOldNumberRequest.class);
                UpdateMobileByOldNumberResponse response = new UpdateMobileByOldNumberResponse();
                Store.User user = store.userOfToken(request.token);
                if (user == null) {
                    return badToken(response);
                }
                String mobile = trim(request.newMobilePhone);
                if (isEmpty(mobile) || !MOBILE.matcher(mobile).matches()) {
                    return fail(response, CODE_FAIL, "手机号码格式错误");
                }
                if (mobile.equals(user.mobile)) {
                    return fail(response, CODE_FAIL, "新手机号与原手机号相同");
                }
                if (store.userByMobile(mobile) != null) {
                    return fail(response, CODE_FAIL, "该手机号已被其他用户使用");
                }
                // The code is checked last, so a refused number does not use it up.
                if (!store.consumeSmsCode(Store.SMS_CHANGE_MOBILE, user.mobile, request.getCode)) {
                    return fail(response, CODE_FAIL, "验证码错误");
                }
                user.mobile = mobile;
                return ok(response);
            }
        });

        stub.register(GEN_FORGET_PAY_CODE, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                GenForgetPayCodeRequest request = parse(json, GenForgetPayCodeRequest.class);
                GenForgetPayCodeResponse response = new GenForgetPayCodeResponse();
                Store.User user = store.userOfToken(request.token);
                if (user == null) {
                    return badToken(response);
                }
                if (user.canUserCorpPay == 0) {
                    return fail(response, CODE_FAIL, "未开通企业支付");
                }
                if (isEmpty(user.mobile)) {
                    return fail(response, CODE_FAIL, "未绑定手机号");
                }
                store.sendSmsCode(Store.SMS_PAY_PASSWORD, user.mobile);
                return ok(response);
            }
        });

        stub.register(SET_CORP_PAY_PWD, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                SetCorpPayPwdRequest request = parse(json, SetCorpPayPwdRequest.class);
                SetCorpPayPwdResponse response = new SetCorpPayPwdResponse();
                Store.User user = store.userOfToken(request.token);
                if (user == null) {
                    return badToken(response);
                }
                if (user.canUserCorpPay == 0) {
                    return fail(response, CODE_FAIL, "未开通企业支付");
                }
                if (request.payPwd == null || request.payPwd.length() < MIN_PAY_PASSWORD_LENGTH) {
                    return fail(response, CODE_FAIL, "支付密码至少" + MIN_PAY_PASSWORD_LENGTH + "位");
                }
                if (!store.consumeSmsCode(Store.SMS_PAY_PASSWORD, user.mobile, request.payCode)) {
                    return fail(response, CODE_FAIL, "验证码错误");
                }
                user.corpPayPassword = request.payPwd;
                ok(response);
                // UserModifyCorpPayFragment leaves the screen only when the successful answer's
                // errorCode is the empty string.
                response.errorCode = "";
                return response;
            }
        });

        stub.register(GET_CONTACT, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                GetContactRequest request = parse(json, GetContactRequest.class);
                GetContactResponse response = new GetContactResponse();
                Store.User user = store.userOfToken(request.token);
                if (user == null) {
                    return badToken(response);
                }
                if (request.CorpID != user.corpID) {
                    return fail(response, CODE_FAIL, "企业信息不符");
                }
                response.results = new ArrayList<ContactModel>();
                for (Store.Contact contact : user.contacts) {
                    ContactModel model = new ContactModel();
                    model.passengerID = contact.passengerID;
                    model.uId = String.valueOf(contact.passengerID);
                    model.userName = contact.name;
                    model.mobilephone = contact.mobile;
                    response.results.add(model);
                }
                return ok(response);
            }
        });

        stub.register(SAVE_PASSENGER_LIST, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                SavePassengerListRequest request = parse(json, SavePassengerListRequest.class);
                SavePassengerListResponse response = new SavePassengerListResponse();
                Store.User user = store.userOfToken(request.token);
                if (user == null) {
                    return badToken(response);
                }
                if (request.Passengers == null || request.Passengers.isEmpty()) {
                    return fail(response, CODE_FAIL, "请填写乘客信息");
                }
                // All passengers are checked before any is stored, so a bad one stores nothing.
                List<Store.Contact> checked = new ArrayList<Store.Contact>();
                try {
                    for (SavePassengerList passenger : request.Passengers) {
                        checked.add(readContact(store, user, passenger));
                    }
                } catch (InputException e) {
                    return fail(response, CODE_FAIL, e.getMessage());
                }
                response.pIds = new ArrayList<Integer>();
                for (Store.Contact contact : checked) {
                    if (contact.passengerID == 0) {
                        store.addContact(user, contact);
                    } else {
                        Store.Contact stored = store.contact(user, contact.passengerID);
                        stored.name = contact.name;
                        stored.mobile = contact.mobile;
                        // The contacts screen sends an empty card list with every edit, so only a
                        // non-empty list replaces the stored cards.
                        if (!contact.cards.isEmpty()) {
                            stored.cards = contact.cards;
                        }
                    }
                    response.pIds.add(Integer.valueOf(contact.passengerID));
                }
                return ok(response);
            }
        });

        stub.register(DELETE_MEMBER_PASSENGER, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                DeleteMemberPassengerRequest request =
                        parse(json, DeleteMemberPassengerRequest.class);
                DeleteMemberPassengerResponse response = new DeleteMemberPassengerResponse();
                Store.User user = store.userOfToken(request.token);
                if (user == null) {
                    return badToken(response);
                }
                if (!store.removeContact(user, request.passengerID)) {
                    return fail(response, CODE_FAIL, "常用联系人不存在");
                }
                return ok(response);
            }
        });

        stub.register(GET_MEMBER_DELIVER_LIST, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                GetMemberDeliverRequest request = parse(json, GetMemberDeliverRequest.class);
                GetMemberDeliverResponse response = new GetMemberDeliverResponse();
                Store.User user = store.userOfToken(request.token);
                if (user == null) {
                    return badToken(response);
                }
                response.deliverys = new ArrayList<CommonDeliveryAddressModel>();
                for (Store.Address address : user.addresses) {
                    response.deliverys.add(toAddressModel(store, address));
                }
                return ok(response);
            }
        });

        stub.register(SAVE_MEMBER_DELIVER, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                SaveMemberDeliverRequest request = parse(json, SaveMemberDeliverRequest.class);
                GetContactResponse response = new GetContactResponse();
                Store.User user = store.userOfToken(request.token);
                if (user == null) {
                    return badToken(response);
                }
                Store.Address checked;
                try {
                    checked = readAddress(store, user, request);
                } catch (InputException e) {
                    return fail(response, CODE_FAIL, e.getMessage());
                }
                Store.Address stored;
                if (checked.addId == 0) {
                    stored = store.addAddress(user, checked);
                } else {
                    stored = store.address(user, checked.addId);
                    stored.receiver = checked.receiver;
                    stored.mobile = checked.mobile;
                    stored.zipCode = checked.zipCode;
                    stored.address = checked.address;
                    stored.provinceId = checked.provinceId;
                    stored.cityId = checked.cityId;
                    stored.cantonId = checked.cantonId;
                }
                // IsDefault false (what the app always sends) leaves the flag as it was.
                if (request.IsDefault) {
                    for (Store.Address address : user.addresses) {
                        address.isDefault = address == stored;
                    }
                }
                return ok(response);
            }
        });

        stub.register(DELETE_DELIVER, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                DeleteDeliverRequest request = parse(json, DeleteDeliverRequest.class);
                DeleteDeliverResponse response = new DeleteDeliverResponse();
                Store.User user = store.userOfToken(request.token);
                if (user == null) {
                    return badToken(response);
                }
                if (!store.removeAddress(user, request.AddID)) {
                    return fail(response, CODE_FAIL, "配送地址不存在");
                }
                return ok(response);
            }
        });

        stub.register(SHOW_ANNOUNCEMENT, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                ShowAnnouncementRequest request = parse(json, ShowAnnouncementRequest.class);
                ShowAnnouncementResponse response = new ShowAnnouncementResponse();
                Store.User user = store.userOfToken(request.token);
                if (user == null) {
                    return badToken(response);
                }
                if (request.maxsize <= 0) {
                    return fail(response, CODE_FAIL, "maxsize 必须大于0");
                }
                response.corpAnns = new ArrayList<AnnouncementContext>();
                for (Store.Announcement announcement : store.announcements(user.corpID)) {
                    if (response.corpAnns.size() >= request.maxsize) {
                        break;
                    }
                    response.corpAnns.add(toAnnouncementContext(announcement));
                }
                return ok(response);
            }
        });

        stub.register(GET_APP_VERSION, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                // A version check needs no login, so the token is not checked.
                GetAppVersionRequest request = parse(json, GetAppVersionRequest.class);
                GetAppVersionResponse response = new GetAppVersionResponse();
                String channel = trim(request.channel);
                if (isEmpty(channel)) {
                    return fail(response, CODE_FAIL, "缺少渠道");
                }
                Store.AppVersion version = store.latestVersion();
                if (version == null || !channel.equals(version.channel)) {
                    return fail(response, CODE_FAIL, "未知渠道: " + channel);
                }
                response.versionCode = version.versionCode;
                response.versionName = version.versionName;
                response.updateNotes = version.updateNotes;
                if (!isEmpty(version.apkFile)) {
                    response.apkUrl = stub.getDownloadUrl(version.apkFile);
                }
                return ok(response);
            }
        });
    }

    // ---- user info (also used by AccountEndpoints' GetUserLoginInfo) ----

    /** The name the app shows for the user: the profile's name, else the login name. */
    static String personName(Store.User user) {
        return isEmpty(user.profile.chineseName) ? user.userName : user.profile.chineseName;
    }

    /** Fills the profile fields of the user-info answer. */
    static void fillProfile(UserInfoResponse response, Store.User user) {
        Store.Profile profile = user.profile;
        response.userName = personName(user);
        response.firstName = profile.firstName;
        response.middleName = profile.middleName;
        response.lastName = profile.lastName;
        response.userEmail = profile.email;
        response.country = profile.country;
        response.gender = profile.gender;
        response.birthday = profile.birthday;
        response.defaultCostCenter = profile.costCenterID;
        response.accessLevel = user.accessLevel;
        response.canUserCorpPay = user.canUserCorpPay;
        response.zcUseCorpPay = user.zcUseCorpPay;
        response.orderRange = user.orderRange;
        response.cardList = toCardModels(profile.cards);
    }

    static ArrayList<IDCardModel> toCardModels(List<Store.IdCard> cards) {
        ArrayList<IDCardModel> models = new ArrayList<IDCardModel>();
        for (Store.IdCard card : cards) {
            IDCardModel model = new IDCardModel();
            model.cardType = card.cardType;
            model.cardNumber = card.cardNumber;
            // The app needs isDefault non-null on every card.
            model.isDefault = card.isDefault ? YES : NO;
            model.cardExpireString = card.expiry == null ? "" : wrapMillis(card.expiry);
            models.add(model);
        }
        return models;
    }

    // ---- profile ----

    /**
     * Replaces the user's profile with the request's values (a field left out is cleared, as the
     * profile screen always sends the whole form). Nothing is stored when a value is bad.
     */
    private static void updateProfile(Store store, Store.User user,
                                      UpdatePersonalInformationRequest request)
            throws InputException {
        String name = trim(request.userName);
        if (isEmpty(name)) {
            throw new InputException("姓名不能为空");
        }
        String email = trim(request.email);
        if (!isEmpty(email) && !EMAIL.matcher(email).matches()) {
            throw new InputException("邮箱格式错误");
        }
        String firstName = latinName(request.firstName);
        String middleName = latinName(request.middleName);
        String lastName = latinName(request.lastName);
        String birthday = trim(request.birthday);
        if (!isEmpty(birthday) && !isDate(birthday)) {
            throw new InputException("出生日期格式错误");
        }
        String country = trim(request.country);
        if (!isEmpty(country) && !COUNTRY.matcher(country).matches()) {
            throw new InputException("国家代码错误");
        }
        String gender = trim(request.gender);
        if (!isEmpty(gender) && !"M".equals(gender) && !"F".equals(gender)) {
            throw new InputException("性别错误");
        }
        if (request.defaultCostCenter != 0) {
            Store.CostCenter costCenter = store.costCenter(request.defaultCostCenter);
            Store.Company company = store.companyById(user.corpID);
            if (costCenter == null || company == null
                    || !company.costCenters.contains(costCenter)) {
                throw new InputException("默认成本中心不属于本企业");
            }
        }
        List<Store.IdCard> cards = readCards(request.iDCardList);
        if (!isEmpty(birthday)) {
            for (Store.IdCard card : cards) {
                if (card.cardType == CARD_TYPE_ID
                        && !birthday.equals(birthDateOf(card.cardNumber))) {
                    throw new InputException("出生日期与身份证号码不符");
                }
            }
        }
        Store.Profile profile = user.profile;
        profile.chineseName = name;
        profile.email = emptyToNull(email);
        profile.firstName = firstName;
        profile.middleName = middleName;
        profile.lastName = lastName;
        profile.birthday = emptyToNull(birthday);
        profile.country = emptyToNull(country);
        profile.gender = emptyToNull(gender);
        profile.costCenterID = request.defaultCostCenter;
        profile.cards = cards;
    }

    /** A trimmed English name part, or null when empty. */
    private static String latinName(String text) throws InputException {
        String name = trim(text);
        if (isEmpty(name)) {
            return null;
        }
        if (!LATIN_NAME.matcher(name).matches()) {
            throw new InputException("英文姓名只能包含字母");
        }
        return name;
    }

    /**
     * Checks the app's cards and turns them into stored cards: known types, a number (a valid one
     * for 身份证), one card per type, and at most one default (the first card becomes the default
     * when none is marked).
     */
    private static List<Store.IdCard> readCards(List<IDCardModel> models) throws InputException {
        List<Store.IdCard> cards = new ArrayList<Store.IdCard>();
        if (models == null) {
            return cards;
        }
        int defaults = 0;
        for (IDCardModel model : models) {
            if (model == null) {
                throw new InputException("证件信息不完整");
            }
            if (!(model.cardType >= CARD_TYPE_ID && model.cardType <= CARD_TYPE_LAST_LISTED)
                    && model.cardType != CARD_TYPE_OTHER) {
                throw new InputException("不支持的证件类型: " + model.cardType);
            }
            String number = trim(model.cardNumber);
            if (isEmpty(number)) {
                throw new InputException("证件号码不能为空");
            }
            if (model.cardType == CARD_TYPE_ID) {
                String problem = idNumberProblem(number);
                if (problem != null) {
                    throw new InputException(problem);
                }
                number = number.toUpperCase();
            }
            for (Store.IdCard other : cards) {
                if (other.cardType == model.cardType) {
                    throw new InputException("同一类型的证件只能有一个");
                }
            }
            Store.IdCard card = new Store.IdCard();
            card.cardType = model.cardType;
            card.cardNumber = number;
            card.isDefault = YES.equals(model.isDefault);
            card.expiry = readExpiry(model.cardExpireString);
            if (card.isDefault) {
                defaults++;
            }
            cards.add(card);
        }
        if (defaults > 1) {
            throw new InputException("只能有一个默认证件");
        }
        if (defaults == 0 && !cards.isEmpty()) {
            cards.get(0).isDefault = true;
        }
        return cards;
    }

    /**
     * The expiry date as yyyy-MM-dd, or null for none. The app sends back either the
     * "/Date(millis)/" text it was given or the date text it made of it, so both are read.
     */
    private static String readExpiry(String text) throws InputException {
        String value = trim(text);
        if (isEmpty(value)) {
            return null;
        }
        Matcher millis = WRAPPED_MILLIS.matcher(value);
        if (millis.find()) {
            SimpleDateFormat format = dateFormat();
            return format.format(new Date(Long.parseLong(millis.group(1))));
        }
        Matcher date = LOOSE_DATE.matcher(value);
        if (date.find()) {
            String result = date.group(1) + "-" + twoDigits(date.group(2)) + "-"
                    + twoDigits(date.group(3));
            if (isDate(result)) {
                return result;
            }
        }
        throw new InputException("证件有效期格式错误");
    }

    /** Null when the 身份证 number is valid, else what is wrong with it. */
    private static String idNumberProblem(String number) {
        if (ID_NUMBER_15.matcher(number).matches()) {
            return birthDateOf(number) == null ? "身份证号码中的出生日期无效" : null;
        }
        if (!ID_NUMBER_18.matcher(number).matches()) {
            return "身份证号码位数不正确";
        }
        if (birthDateOf(number) == null) {
            return "身份证号码中的出生日期无效";
        }
        int sum = 0;
        for (int i = 0; i < ID_WEIGHTS.length; i++) {
            sum += (number.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        if (Character.toUpperCase(number.charAt(17)) != ID_CHECK_CHARS.charAt(sum % 11)) {
            return "身份证号码校验位错误";
        }
        return null;
    }

    /** The birth date (yyyy-MM-dd) in a 15- or 18-digit 身份证 number, or null when invalid. */
    private static String birthDateOf(String number) {
        String digits;
        if (number.length() == 18) {
            digits = number.substring(6, 14);
        } else if (number.length() == 15) {
            digits = "19" + number.substring(6, 12);
        } else {
            return null;
        }
        String date = digits.substring(0, 4) + "-" + digits.substring(4, 6) + "-"
                + digits.substring(6, 8);
        return isDate(date) ? date : null;
    }

    // ---- contacts ----

    /** Checks one passenger of a save request and turns it into a contact (not yet stored). */
    private static Store.Contact readContact(Store store, Store.User user,
                                             SavePassengerList passenger) throws InputException {
        if (passenger == null) {
            throw new InputException("乘客信息不完整");
        }
        String name = trim(passenger.Name);
        if (isEmpty(name)) {
            throw new InputException("姓名不能为空");
        }
        String mobile = trim(passenger.MobilePhone);
        if (!isEmpty(mobile) && !MOBILE.matcher(mobile).matches()) {
            throw new InputException("手机号码格式错误");
        }
        if (passenger.PassengerID != 0 && store.contact(user, passenger.PassengerID) == null) {
            throw new InputException("常用联系人不存在");
        }
        Store.Contact contact = new Store.Contact();
        contact.passengerID = passenger.PassengerID;
        contact.name = name;
        contact.mobile = emptyToNull(mobile);
        contact.cards = readCards(passenger.IDCardList);
        return contact;
    }

    // ---- delivery addresses ----

    /** Checks a save request and turns it into an address (not yet stored). */
    private static Store.Address readAddress(Store store, Store.User user,
                                             SaveMemberDeliverRequest request)
            throws InputException {
        String receiver = trim(request.RecipientName);
        if (isEmpty(receiver)) {
            throw new InputException("收件人不能为空");
        }
        String mobile = trim(request.Mobile);
        if (isEmpty(mobile)) {
            throw new InputException("联系电话不能为空");
        }
        if (!MOBILE.matcher(mobile).matches() && !LANDLINE.matcher(mobile).matches()) {
            throw new InputException("联系电话格式错误");
        }
        String zipCode = trim(request.ZipCode);
        if (isEmpty(zipCode) || !ZIP_CODE.matcher(zipCode).matches()) {
            throw new InputException("邮政编码格式错误");
        }
        String detail = trim(request.Address);
        if (isEmpty(detail)) {
            throw new InputException("详细地址不能为空");
        }
        Store.Province province = store.province(request.Province);
        if (province == null) {
            throw new InputException("省份不存在");
        }
        Store.City city = store.city(province, request.City);
        if (city == null) {
            throw new InputException("城市不属于所选省份");
        }
        if (store.canton(city, request.Canton) == null) {
            throw new InputException("区县不属于所选城市");
        }
        if (request.AddID != 0 && store.address(user, request.AddID) == null) {
            throw new InputException("配送地址不存在");
        }
        Store.Address address = new Store.Address();
        address.addId = request.AddID;
        address.receiver = receiver;
        address.mobile = mobile;
        address.zipCode = zipCode;
        address.address = detail;
        address.provinceId = province.id;
        address.cityId = city.id;
        address.cantonId = request.Canton;
        return address;
    }

    private static CommonDeliveryAddressModel toAddressModel(Store store, Store.Address address) {
        CommonDeliveryAddressModel model = new CommonDeliveryAddressModel();
        model.addId = address.addId;
        model.receiver = address.receiver;
        model.mobile = address.mobile;
        model.zipCode = address.zipCode;
        model.address = address.address;
        model.provinceId = address.provinceId;
        model.cityId = address.cityId;
        model.cantonId = address.cantonId;
        Store.Province province = store.province(address.provinceId);
        Store.City city = province == null ? null : store.city(province, address.cityId);
        Store.Canton canton = city == null ? null : store.canton(city, address.cantonId);
        model.provinceName = province == null ? null : province.name;
        model.cityName = city == null ? null : city.name;
        model.cantonName = canton == null ? null : canton.name;
        return model;
    }

    // ---- announcements and versions ----

    private static AnnouncementContext toAnnouncementContext(Store.Announcement announcement) {
        AnnouncementContext context = new AnnouncementContext();
        context.title = announcement.title;
        context.content = announcement.content;
        context.publisher = announcement.publisher;
        // NoticenInfoAdapter shows the time as it comes, so it stays "yyyy-MM-dd HH:mm".
        context.publishTime = announcement.publishTime;
        return context;
    }

    /** The bytes served as the app package of a version: a short text naming the version. */
    private static byte[] packageBody(Store.AppVersion version) {
        String text = "Selbevia stand-in package\nchannel=" + version.channel + "\nversionCode="
                + version.versionCode + "\nversionName=" + version.versionName + "\n";
        try {
            return text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- dates and text ----

    private static SimpleDateFormat dateFormat() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        format.setTimeZone(CHINA);
        format.setLenient(false);
        return format;
    }

    /** True for an existing date written yyyy-MM-dd. */
    private static boolean isDate(String text) {
        if (!DATE.matcher(text).matches()) {
            return false;
        }
        try {
            dateFormat().parse(text);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /** "/Date(<millis>)/" of midnight (China time) of a yyyy-MM-dd date, as the app reads dates. */
    private static String wrapMillis(String date) {
        try {
            return "/Date(" + dateFormat().parse(date).getTime() + ")/";
        } catch (ParseException e) {
            throw new IllegalStateException("stored date is not yyyy-MM-dd: " + date, e);
        }
    }

    private static String twoDigits(String number) {
        return number.length() == 1 ? "0" + number : number;
    }

    private static String trim(String text) {
        return text == null ? null : text.trim();
    }

    private static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    private static String emptyToNull(String text) {
        return isEmpty(text) ? null : text;
    }

    /** Bad input of a request; its message is the answer's errorMessage. */
    private static final class InputException extends Exception {
        InputException(String message) {
            super(message);
        }
    }
}
