/*
 * Registers five JSON endpoints on the given BackendStub, all reading and writing the one Store
 * taken when register runs; each parses its request and answers badToken when the token names no
 * user. Staff and the user's contacts are sliced by page, with totalPages never below 1, while
 * delivery types, addresses and insurances are copied from the Store. An order goes through
 * readOrder, which checks and prices it and throws InputException, answered with CODE_FAIL. With
 * checkPers 1, a card number already booked on the same flight and date gives CODE_BOOKED_BEFORE;
 * otherwise the order is stored and its id and pay fields are returned.
 */
package com.selbevia.android.server;

import com.selbevia.android.business.account.CorpPolicyResponse;
import com.selbevia.android.business.account.GetCorpStuffRequest;
import com.selbevia.android.business.account.GetCorpStuffResponse;
import com.selbevia.android.business.account.GetInsuranceModel;
import com.selbevia.android.business.account.GetInsuranceRequest;
import com.selbevia.android.business.account.GetInsuranceResponse;
import com.selbevia.android.business.account.PersonModel;
import com.selbevia.android.business.account.SearchPassengersPersonResponse;
import com.selbevia.android.business.account.SearchPassengersRequest;
import com.selbevia.android.business.flight.CorpAddressModel;
import com.selbevia.android.business.flight.DeliveryModel;
import com.selbevia.android.business.flight.FlightContactModel;
import com.selbevia.android.business.flight.FlightCostCenterItem;
import com.selbevia.android.business.flight.FlightDeliveryModel;
import com.selbevia.android.business.flight.FlightFirstRoute;
import com.selbevia.android.business.flight.FlightInsurance;
import com.selbevia.android.business.flight.FlightOrderModel;
import com.selbevia.android.business.flight.FlightPassenger;
import com.selbevia.android.business.flight.GetDeliveryTypesRequest;
import com.selbevia.android.business.flight.GetDeliveryTypesResponse;
import com.selbevia.android.business.flight.SaveOnlineOrderRequest;
import com.selbevia.android.business.flight.SaveOnlineOrderResponse;
import com.selbevia.android.business.flight.ZQAddressModel;
import com.selbevia.android.http.ResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import static com.selbevia.android.server.BackendStub.badToken;
import static com.selbevia.android.server.BackendStub.fail;
import static com.selbevia.android.server.BackendStub.ok;
import static com.selbevia.android.server.BackendStub.parse;

/**
 * Order endpoints of the backend stand-in: the travellers an order can name (the company's staff
 * and the user's frequent passengers, both paged), the ticket delivery types and the insurances
 * of the flight order form, and placing a flight order. An order is checked against the stored
 * fares, priced from them and stored with a new order id, pay serial number and pay string.
 */
final class OrderEndpoints {

    static final String GET_CORP_STAFF = "account_1_2/GetCorpStaff/api/";
    static final String SEARCH_PASSENGERS_BY_PAGE = "account_1_3/SearchPassengersByPage/api/";
    static final String GET_DELIVERY_TYPES = "flight_1_1/GetDeliveryTypes/api/";
    static final String GET_INSURANCE = "account_1_4/GetInsurance/api/";
    static final String NEW_SAVE_ONLINE_ORDER = "flight_1_2/NewSaveOnlineOrder1_2/api/";

    static final String FEE_COMPANY = "PUB";
    static final String FEE_OWN = "OWN";

    private static final String CODE_FAIL = AccountEndpoints.CODE_FAIL;
    /** A passenger already holds an order on one of the flights; sent again with checkPers 0, it is taken. */
    static final String CODE_BOOKED_BEFORE = "506";
    private static final String KIND_COMPANY = "company";
    private static final String KIND_SELF_TAKE = "selfTake";
    /** An unpaid order must be paid this soon, and before the sale of its first flight ends. */
    private static final int PAY_MINUTES = 30;
    private static final int MAX_INSURANCE_COPIES = 2;
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");

    private OrderEndpoints() {
    }

    static void register(BackendStub stub) {
        final Store store = stub.store();

        stub.register(GET_CORP_STAFF, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                GetCorpStuffRequest request = parse(json, GetCorpStuffRequest.class);
                GetCorpStuffResponse response = new GetCorpStuffResponse();
                Store.User user = store.userOfToken(request.token);
                if (user == null) {
                    return badToken(response);
                }
                if (request.corpId != user.corpID) {
                    return fail(response, CODE_FAIL, "企业信息不符");
                }
                if (request.pageSize <= 0 || request.pageNumber <= 0) {
                    return fail(response, CODE_FAIL, "分页参数错误");
                }
                List<Store.User> staff = store.staff(user.corpID);
                response.stuffs = new ArrayList<PersonModel>();
                for (Store.User colleague : page(staff, request.pageSize, request.pageNumber)) {
                    response.stuffs.add(colleagueModel(store, colleague));
                }
                response.totalPages = totalPages(staff.size(), request.pageSize);
                return ok(response);
            }
        });

        stub.register(SEARCH_PASSENGERS_BY_PAGE, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                SearchPassengersRequest request = parse(json, SearchPassengersRequest.class);
                SearchPassengersPersonResponse response = new SearchPassengersPersonResponse();
                Store.User user = store.userOfToken(request.token);
                if (user == null) {
                    return badToken(response);
                }
                if (request.corpId != user.corpID) {
                    return fail(response, CODE_FAIL, "企业信息不符");
                }
                if (request.pageSize <= 0 || request.pageNumber <= 0) {
                    return fail(response, CODE_FAIL, "分页参数错误");
                }
                response.results = new ArrayList<PersonModel>();
                for (Store.Contact contact : page(user.contacts, request.pageSize,
                        request.pageNumber)) {
                    PersonModel model = new PersonModel();
                    model.passengerId = contact.passengerID;
                    model.userName = contact.name;
                    model.cardList = UserCentreEndpoints.toCardModels(contact.cards);
                    response.results.add(model);
                }
                response.totalPages = totalPages(user.contacts.size(), request.pageSize);
                return ok(response);
            }
        });

        stub.register(GET_DELIVERY_TYPES, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                GetDeliveryTypesRequest request = parse(json, GetDeliveryTypesRequest.class);
                GetDeliveryTypesResponse response = new GetDeliveryTypesResponse();
                Store.User user = store.userOfToken(request.token);
                if (user == null) {
                    return badToken(response);
                }
                response.deliveryTypes = new ArrayList<DeliveryModel>();
                for (Store.DeliveryType type : store.deliveryTypes(trim(request.oTAType))) {
                    DeliveryModel model = new DeliveryModel();
                    model.id = type.id;
                    model.name = type.name;
                    model.price = type.fee;
                    model.isRegular = KIND_COMPANY.equals(type.kind);
                    model.isSelfTake = KIND_SELF_TAKE.equals(type.kind);
                    response.deliveryTypes.add(model);
                }
                response.corpAddresses = new ArrayList<CorpAddressModel>();
                for (Store.CompanyAddress address : store.company().addresses) {
                    response.corpAddresses.add(corpAddressModel(store, address));
                }
                response.selfTakeAddresses = new ArrayList<ZQAddressModel>();
                for (Store.PickUpPoint point : store.pickUpPoints()) {
                    ZQAddressModel model = new ZQAddressModel();
                    model.Address = point.address;
                    model.Phone = point.phone;
                    // The order form takes a pick-up point only when this text is not null.
                    model.addressString = point.address;
                    response.selfTakeAddresses.add(model);
                }
                return ok(response);
            }
        });

        stub.register(GET_INSURANCE, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                GetInsuranceRequest request = parse(json, GetInsuranceRequest.class);
                GetInsuranceResponse response = new GetInsuranceResponse();
                if (store.userOfToken(request.token) == null) {
                    return badToken(response);
                }
                response.insurances = new ArrayList<GetInsuranceModel>();
                for (Store.Insurance insurance : store.insurances()) {
                    GetInsuranceModel model = new GetInsuranceModel();
                    model.insurancePId = insurance.id;
                    model.insOnePrice = insurance.price;
                    model.insuranceNumber = insurance.copies;
                    model.insuredAmount = insurance.insuredAmount;
                    model.validPeriod = insurance.validPeriod;
                    response.insurances.add(model);
                }
                return ok(response);
            }
        });

        stub.register(NEW_SAVE_ONLINE_ORDER, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                SaveOnlineOrderRequest request = parse(json, SaveOnlineOrderRequest.class);
                SaveOnlineOrderResponse response = new SaveOnlineOrderResponse();
                Store.User user = store.userOfToken(request.token);
                if (user == null) {
                    return badToken(response);
                }
                Store.Order order;
                try {
                    order = readOrder(store, user, request);
                } catch (FlightEndpoints.InputException e) {
                    return fail(response, CODE_FAIL, e.getMessage());
                }
                String booked = request.checkPers == 1 ? bookedBefore(store.ordersOf(user), order) : null;
                if (booked != null) {
                    return fail(response, CODE_BOOKED_BEFORE, "乘机人" + booked + "已预订过相同航班,是否继续预订?");
                }
                store.addOrder(order);
                response.returnID = order.orderId;
                response.amount = order.amount;
                response.paySerialId = order.paySerialId;
                response.payString = order.payString;
                FlightOrderModel placed = new FlightOrderModel();
                placed.timeADTK = order.timeADTK;
                response.orderList = new ArrayList<FlightOrderModel>();
                response.orderList.add(placed);
                return ok(response);
            }
        });
    }

    // ---- travellers ----

    private static PersonModel colleagueModel(Store store, Store.User colleague) {
        Store.Profile profile = colleague.profile;
        PersonModel model = new PersonModel();
        model.isEmployee = true;
        model.corpUID = colleague.uid;
        model.uId = colleague.uid;
        model.userName = UserCentreEndpoints.personName(colleague);
        model.firstName = profile.firstName;
        model.middleName = profile.middleName;
        model.lastName = profile.lastName;
        if (!isEmpty(profile.lastName) && !isEmpty(profile.firstName)) {
            model.fullENName = (profile.lastName + "/" + profile.firstName).toUpperCase();
        }
        model.email = profile.email;
        model.birthday = profile.birthday;
        model.gender = profile.gender;
        model.country = profile.country;
        model.deptName = colleague.deptName;
        model.approvalType = colleague.approvalType;
        model.defaultCostCenter = profile.costCenterID;
        model.cardList = UserCentreEndpoints.toCardModels(profile.cards);
        Store.Policy policy = store.policy(colleague.policyID);
        if (policy != null) {
            CorpPolicyResponse rules = new CorpPolicyResponse();
            FlightEndpoints.fillPolicy(rules, policy);
            model.policyId = policy.policyID;
            model.policyName = policy.policyName;
            model.discountRc = rules.discountRc;
            model.fltPreBookDays = rules.fltPreBookDays;
        }
        return model;
    }

    /** The items of page number (from 1) of the given size; empty beyond the last page. */
    static <T> List<T> page(List<T> all, int size, int number) {
        long from = (long) (number - 1) * size;
        if (from >= all.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
    }

    /** At least 1, so an empty list is one empty page. */
    static int totalPages(int count, int size) {
        return Math.max(1, (count + size - 1) / size);
    }

    private static CorpAddressModel corpAddressModel(Store store, Store.CompanyAddress address) {
        CorpAddressModel model = new CorpAddressModel();
        model.ID = address.id;
        model.RecipientName = address.receiver;
        model.Mobile = address.mobile;
        model.Tel = address.tel;
        model.ZipCode = address.zipCode;
        model.Address = address.address;
        model.ProvinceId = address.provinceId;
        model.CityId = address.cityId;
        model.CantonId = address.cantonId;
        Store.Province province = store.province(address.provinceId);
        Store.City city = province == null ? null : store.city(province, address.cityId);
        Store.Canton canton = city == null ? null : store.canton(city, address.cantonId);
        model.ProvinceName = province == null ? null : province.name;
        model.CityName = city == null ? null : city.name;
        model.CantonName = canton == null ? null : canton.name;
        return model;
    }

    // ---- NewSaveOnlineOrder1_2 ----

    /** The name of a passenger of the order who holds an earlier order on one of its flights, or null. */
    private static String bookedBefore(List<Store.Order> earlier, Store.Order order) {
        for (Store.Order other : earlier) {
            for (Store.OrderLeg leg : order.legs) {
                for (Store.OrderLeg otherLeg : other.legs) {
                    if (!leg.flight.equals(otherLeg.flight) || !leg.date.equals(otherLeg.date)) {
                        continue;
                    }
                    for (Store.OrderPassenger passenger : order.passengers) {
                        for (Store.OrderPassenger otherPassenger : other.passengers) {
                            if (passenger.cardNumber.equalsIgnoreCase(otherPassenger.cardNumber)) {
                                return passenger.name;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Checks the order and turns it into a stored order (not yet added). The amount is the fare,
     * airport tax and service fee of every leg for every passenger, plus the insurances, the
     * boarding-check fee per passenger and the delivery fee per leg, all at the stored prices.
     */
    private static Store.Order readOrder(Store store, Store.User user,
            SaveOnlineOrderRequest request) throws FlightEndpoints.InputException {
        if (!user.uid.equals(request.UID) || request.corpID != user.corpID) {
            throw new FlightEndpoints.InputException("预订人信息不符");
        }
        boolean roundTrip = "D".equals(request.searchType);
        if (!roundTrip && !"S".equals(request.searchType)) {
            throw new FlightEndpoints.InputException("行程类型错误");
        }
        boolean business = FEE_COMPANY.equals(request.feeType);
        if (!business && !FEE_OWN.equals(request.feeType)) {
            throw new FlightEndpoints.InputException("付款方类型错误");
        }
        if (request.passengers == null || request.passengers.isEmpty()) {
            throw new FlightEndpoints.InputException("请添加乘机人");
        }
        int count = request.passengers.size();
        Store.Order order = new Store.Order();
        order.uid = user.uid;
        order.corpID = user.corpID;
        order.feeType = request.feeType;
        order.travelReason = request.travelReasonCode;
        order.legs = new ArrayList<Store.OrderLeg>();
        FlightEndpoints.PricedFare first = fareOf(store, request.firstRoute, request.departCity1,
                request.arriveCity1, request.departDate1, count, "去程");
        order.legs.add(leg(store, first, request.firstRoute));
        if (roundTrip) {
            FlightEndpoints.PricedFare back = fareOf(store, request.secRoute,
                    request.departCity2, request.arriveCity2, request.departDate2, count, "回程");
            if (FlightEndpoints.takeOff(back) <= FlightEndpoints.takeOff(first)) {
                throw new FlightEndpoints.InputException("回程航班须在去程航班之后起飞");
            }
            order.legs.add(leg(store, back, request.secRoute));
        }
        order.passengers = new ArrayList<Store.OrderPassenger>();
        double insurance = 0;
        for (FlightPassenger passenger : request.passengers) {
            Store.OrderPassenger stored = readPassenger(store, user, passenger, business,
                    order.legs.size());
            for (Store.OrderPassenger other : order.passengers) {
                if (other.cardNumber.equalsIgnoreCase(stored.cardNumber)) {
                    throw new FlightEndpoints.InputException("乘机人" + stored.name + "重复");
                }
            }
            order.passengers.add(stored);
            for (FlightInsurance item : passenger.orderInsurances == null
                    ? new ArrayList<FlightInsurance>() : passenger.orderInsurances) {
                insurance += store.insurance(item.InsuranceType).price * item.InsuranceNum;
            }
        }
        order.contacts = readContacts(request.contacts);
        readDelivery(store, order, request.deliveryType, first);
        if (request.isApproval) {
            if (!business || store.costCenter(request.approvalCostID) == null) {
                throw new FlightEndpoints.InputException("请选择审批人");
            }
            order.approvalCostID = request.approvalCostID;
        }
        order.boardingCheck = "1".equals(request.boardingCheck);
        if (order.boardingCheck && user.boardingCheck != 1) {
            throw new FlightEndpoints.InputException("未开通值机服务");
        }

        double amount = insurance + order.deliveryFee * order.legs.size();
        for (Store.OrderLeg leg : order.legs) {
            amount += (leg.price + leg.tax + leg.serviceFee) * count;
        }
        if (order.boardingCheck) {
            amount += store.boardingCheckFee() * count;
        }
        order.amount = amount;
        order.status = request.isApproval ? Store.Order.STATUS_WAITING_APPROVAL
                : Store.Order.STATUS_UNPAID;
        long now = System.currentTimeMillis();
        order.createTime = FlightEndpoints.dateTime(now);
        order.timeADTK = FlightEndpoints.dateTime(Math.min(now + PAY_MINUTES
                * FlightEndpoints.MINUTE, FlightEndpoints.takeOff(first)
                - FlightEndpoints.SALE_CLOSES_MINUTES * FlightEndpoints.MINUTE));
        return order;
    }

    /** The fare of one leg, whose date and cities must be those the order names. */
    private static FlightEndpoints.PricedFare fareOf(Store store, FlightFirstRoute route,
            String[] departCity, String[] arriveCity, String date, int seats, String which)
            throws FlightEndpoints.InputException {
        if (route == null) {
            throw new FlightEndpoints.InputException("缺少" + which + "航班");
        }
        if (date == null || !date.equals(route.takeOffDate)) {
            throw new FlightEndpoints.InputException(which + "日期与航班不符");
        }
        FlightEndpoints.PricedFare fare = FlightEndpoints.bookableFare(store, route.flight,
                route.takeOffDate, route.dPortCode, route.aPortCode, route.subClass,
                route.miutripguid, route.adultPrice, seats);
        if (!isCityOf(store, departCity, fare.schedule.dPort)
                || !isCityOf(store, arriveCity, fare.schedule.aPort)) {
            throw new FlightEndpoints.InputException(which + "城市与航班不符");
        }
        return fare;
    }

    /** True when the {name, code, code} city is the airport's city or the airport itself. */
    private static boolean isCityOf(Store store, String[] city, String airport) {
        if (city == null || city.length < 2 || city[1] == null) {
            return false;
        }
        String code = city[1].trim().toUpperCase();
        return code.equals(airport) || code.equals(store.airport(airport).cityCode);
    }

    private static Store.OrderLeg leg(Store store, FlightEndpoints.PricedFare fare,
            FlightFirstRoute route) {
        Store.OrderLeg leg = new Store.OrderLeg();
        leg.flight = fare.schedule.flight;
        leg.date = fare.date;
        leg.dPort = fare.schedule.dPort;
        leg.aPort = fare.schedule.aPort;
        leg.subClass = fare.fare.subClass;
        leg.price = fare.price;
        leg.tax = fare.schedule.route.tax;
        leg.serviceFee = store.flightServiceFee();
        leg.preDaysReason = route.preDaysReason;
        leg.priceReason = route.priceReason;
        leg.discountReason = route.discountReason;
        return leg;
    }

    private static Store.OrderPassenger readPassenger(Store store, Store.User user,
            FlightPassenger passenger, boolean business, int legs)
            throws FlightEndpoints.InputException {
        String name = trim(passenger.Name);
        if (isEmpty(name)) {
            throw new FlightEndpoints.InputException("乘机人姓名不能为空");
        }
        if (isEmpty(trim(passenger.CardType)) || isEmpty(trim(passenger.CardNumber))) {
            throw new FlightEndpoints.InputException("请填写" + name + "的证件信息");
        }
        Store.OrderPassenger stored = new Store.OrderPassenger();
        stored.name = name;
        stored.cardType = passenger.CardType.trim();
        stored.cardNumber = passenger.CardNumber.trim();
        if (passenger.CorpUID != null) {
            Store.User colleague = store.userByUid(passenger.CorpUID);
            if (colleague == null || colleague.corpID != user.corpID) {
                throw new FlightEndpoints.InputException(name + "不是本企业员工");
            }
            stored.corpUID = colleague.uid;
        }
        if (business) {
            FlightCostCenterItem item = passenger.costCenterItems == null
                    || passenger.costCenterItems.isEmpty() ? null
                    : passenger.costCenterItems.get(0);
            if (item == null || store.costCenter(item.costID) == null) {
                throw new FlightEndpoints.InputException("请选择" + name + "的成本中心");
            }
            stored.costCenterID = item.costID;
        }
        if (passenger.orderInsurances != null) {
            for (FlightInsurance item : passenger.orderInsurances) {
                Store.Insurance insurance = store.insurance(item.InsuranceType);
                if (insurance == null || insurance.price == 0
                        || item.InsuranceUnitPrice != insurance.price
                        || item.InsuranceNum < 1 || item.InsuranceNum > MAX_INSURANCE_COPIES
                        || item.RouteIndex < 1 || item.RouteIndex > legs) {
                    throw new FlightEndpoints.InputException(name + "的保险信息错误");
                }
                stored.insuranceId = insurance.id;
                stored.insuranceCopies = item.InsuranceNum;
            }
        }
        return stored;
    }

    private static List<Store.OrderContact> readContacts(List<FlightContactModel> contacts)
            throws FlightEndpoints.InputException {
        if (contacts == null || contacts.isEmpty()) {
            throw new FlightEndpoints.InputException("请添加联系人");
        }
        List<Store.OrderContact> result = new ArrayList<Store.OrderContact>();
        for (FlightContactModel contact : contacts) {
            String name = trim(contact.UserName);
            String mobile = trim(contact.Mobilephone);
            if (isEmpty(name)) {
                throw new FlightEndpoints.InputException("联系人姓名不能为空");
            }
            if (isEmpty(mobile) || !MOBILE.matcher(mobile).matches()) {
                throw new FlightEndpoints.InputException("联系人" + name + "的手机号码格式错误");
            }
            Store.OrderContact stored = new Store.OrderContact();
            stored.name = name;
            stored.mobile = mobile;
            stored.email = trim(contact.Email);
            result.add(stored);
        }
        return result;
    }

    /**
     * Stores the delivery of the tickets, when asked for: a type the supplier of the first flight
     * offers, and an address.
     */
    private static void readDelivery(Store store, Store.Order order, FlightDeliveryModel delivery,
            FlightEndpoints.PricedFare first) throws FlightEndpoints.InputException {
        if (delivery == null || delivery.IsNeed != 1) {
            return;
        }
        String otaType = store.airline(first.schedule.flight.substring(0, 2)).otaType;
        Store.DeliveryType type = null;
        for (Store.DeliveryType offered : store.deliveryTypes(otaType)) {
            if (offered.id == delivery.DeliverType) {
                type = offered;
            }
        }
        if (type == null) {
            throw new FlightEndpoints.InputException("送票方式错误");
        }
        if (isEmpty(trim(delivery.Address))) {
            throw new FlightEndpoints.InputException("请选择送票地址");
        }
        order.deliveryTypeId = type.id;
        order.deliveryFee = type.fee;
        order.deliveryAddress = delivery.Address.trim();
    }

    private static String trim(String text) {
        return text == null ? null : text.trim();
    }

    private static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
