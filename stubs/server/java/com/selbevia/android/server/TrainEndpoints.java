package com.selbevia.android.server;

import com.selbevia.android.business.account.CorpPolicyResponse;
import com.selbevia.android.business.account.ReasonModel;
import com.selbevia.android.business.train.AddNewOrderRequest;
import com.selbevia.android.business.train.AddNewOrderResponse;
import com.selbevia.android.business.train.RemainTicketModel;
import com.selbevia.android.business.train.RemainingTicketsRequest;
import com.selbevia.android.business.train.RemainingTicketsResponse;
import com.selbevia.android.business.train.SearchCheciRequest;
import com.selbevia.android.business.train.SearchCheciResponse;
import com.selbevia.android.business.train.SearchTrainRequest;
import com.selbevia.android.business.train.SearchTrainResponse;
import com.selbevia.android.business.train.SeatModel;
import com.selbevia.android.business.train.StopInfoModel;
import com.selbevia.android.business.train.TrainCostCenterItem;
import com.selbevia.android.business.train.TrainListModel;
import com.selbevia.android.business.train.TrainOrderRoute;
import com.selbevia.android.business.train.TrainPassengerModel;
import com.selbevia.android.http.ResponseData;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import static com.selbevia.android.server.BackendStub.badToken;
import static com.selbevia.android.server.BackendStub.fail;
import static com.selbevia.android.server.BackendStub.ok;
import static com.selbevia.android.server.BackendStub.parse;
import static com.selbevia.android.server.FlightEndpoints.addDays;
import static com.selbevia.android.server.FlightEndpoints.calendar;
import static com.selbevia.android.server.FlightEndpoints.daysBetween;
import static com.selbevia.android.server.FlightEndpoints.format;

/**
 * Train endpoints of the backend stand-in: the trains between two cities on a day with their seat
 * classes, fares and tickets left, the stops of a train, the tickets left per seat class, and
 * placing an order, which is stored unpaid with the other orders (and paid through PayEndpoints).
 * It also answers GetCorpPolicy, adding the train rules to the flight and hotel ones.
 */
final class TrainEndpoints {

    static final String GET_TRAIN_LIST = "train_1_1/GetTrainList/api";
    static final String SEARCH_CHECI = "train_1_1/SearchCheci/api";
    static final String SEARCH_REMAINING_TICKETS = "train_1_1/SearchRemainingTickets/api";
    static final String ADD_NEW_ORDER = "train_1_1/AddNewOrder/api";

    static final String BOOK_SELF = "self";
    static final String BOOK_OTHER = "other";

    private static final String CODE_FAIL = AccountEndpoints.CODE_FAIL;
    private static final String YES = "T";
    private static final String NO = "F";
    /** RemainingTickets' count of a seat class the train does not have. */
    private static final String NO_SUCH_CLASS = "-";
    private static final String ID_CARD = "身份证";
    private static final List<String> CARD_TYPES =
            Arrays.asList(ID_CARD, "护照", "军官证", "回乡证", "港澳通行证", "台胞证");
    private static final int MAX_PASSENGERS = 5;
    private static final int PAY_WITHIN_MINUTES = 30;
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");

    private TrainEndpoints() {
    }

    static void register(BackendStub stub) {
        final Store store = stub.store();

        stub.register(GET_TRAIN_LIST, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                SearchTrainRequest request = parse(json, SearchTrainRequest.class);
                SearchTrainResponse response = new SearchTrainResponse();
                if (store.userOfToken(request.token) == null) {
                    return badToken(response);
                }
                response.trains = new ArrayList<TrainListModel>();
                try {
                    for (Leg leg : legs(store, request.fromCity, request.toCity, request.date)) {
                        response.trains.add(listModel(store, leg));
                    }
                } catch (FlightEndpoints.InputException e) {
                    return fail(response, CODE_FAIL, e.getMessage());
                }
                response.serviceFee = store.trainData().serviceFee;
                response.corpServiceFee = String.valueOf(store.trainData().corpServiceFee);
                return ok(response);
            }
        });

        stub.register(SEARCH_CHECI, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                SearchCheciRequest request = parse(json, SearchCheciRequest.class);
                SearchCheciResponse response = new SearchCheciResponse();
                if (store.userOfToken(request.token) == null) {
                    return badToken(response);
                }
                TrainData.Train train = train(store, request.trainNumber);
                if (train == null || !isDate(request.date)) {
                    return fail(response, CODE_FAIL, "车次不存在");
                }
                response.stations = new ArrayList<StopInfoModel>();
                for (TrainData.Stop stop : train.stops) {
                    StopInfoModel model = new StopInfoModel();
                    model.to_stations_name = stop.station;
                    model.to_station_pinyin = station(store, stop.station).pinyin;
                    model.from_time = stop.arrive == null ? stop.depart : stop.arrive;
                    model.to_time = stop.depart == null ? stop.arrive : stop.depart;
                    response.stations.add(model);
                }
                return ok(response);
            }
        });

        stub.register(SEARCH_REMAINING_TICKETS, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                RemainingTicketsRequest request = parse(json, RemainingTicketsRequest.class);
                RemainingTicketsResponse response = new RemainingTicketsResponse();
                if (store.userOfToken(request.token) == null) {
                    return badToken(response);
                }
                response.remainTickets = new ArrayList<RemainTicketModel>();
                try {
                    for (Leg leg : legs(store, request.from, request.to, request.date)) {
                        response.remainTickets.add(remainTickets(store, leg));
                    }
                } catch (FlightEndpoints.InputException e) {
                    return fail(response, CODE_FAIL, e.getMessage());
                }
                return ok(response);
            }
        });

        stub.register(ADD_NEW_ORDER, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                AddNewOrderRequest request = parse(json, AddNewOrderRequest.class);
                AddNewOrderResponse response = new AddNewOrderResponse();
                Store.User user = store.userOfToken(request.token);
                if (user == null) {
                    return badToken(response);
                }
                TrainData.TrainOrder order;
                try {
                    order = readOrder(store, user, request);
                } catch (FlightEndpoints.InputException e) {
                    return fail(response, CODE_FAIL, e.getMessage());
                }
                store.addOrder(order);
                response.isSuccess = true;
                response.orderId = order.orderId;
                response.paySerialId = order.paySerialId;
                response.payString = order.payString;
                return ok(response);
            }
        });
    }

    // ---- GetCorpPolicy ----

    /**
     * gSeat and dSeat are the best rank of the high-speed classes the policy names, commonSeat
     * that of the other classes; 0 (no limit) for a group it names none of.
     */
    static void fillTrainPolicy(Store store, CorpPolicyResponse response, Store.Policy policy) {
        response.trainReason = new ArrayList<ReasonModel>();
        Store.TrainRule rule = policy.train;
        if (rule == null || rule.seatLevels.isEmpty()) {
            response.isTrainNeedRC = NO;
            response.isTrainBooking = YES;
            return;
        }
        response.isTrainNeedRC = YES;
        response.isTrainBooking = rule.canBookAbove ? YES : NO;
        response.gSeat = allowedRank(store, rule, true);
        response.dSeat = response.gSeat;
        response.commonSeat = allowedRank(store, rule, false);
        response.trainReason = FlightEndpoints.reasons(rule.reasons);
    }

    private static int allowedRank(Store store, Store.TrainRule rule, boolean highSpeed) {
        int best = 0;
        for (TrainData.SeatType type : store.trainData().seatTypes) {
            if (type.highSpeed == highSpeed && rule.seatLevels.contains(type.seatClass)) {
                best = Math.max(best, type.rank);
            }
        }
        return best;
    }

    // ---- trains between two cities ----

    /** A train from one of its stops to a later one, on the day it leaves the first of them. */
    private static final class Leg {
        TrainData.Train train;
        int from;
        int to;
        /** yyyy-MM-dd at the boarding stop. */
        String date;

        TrainData.Stop boarding() {
            return train.stops.get(from);
        }

        TrainData.Stop alighting() {
            return train.stops.get(to);
        }

        String startDate() {
            return addDays(date, -boarding().day);
        }

        String arriveDate() {
            return addDays(date, alighting().day - boarding().day);
        }

        int km() {
            return alighting().km - boarding().km;
        }
    }

    /** The trains that stop in the first city and later in the second, by timetable. */
    private static List<Leg> legs(Store store, String fromName, String toName, String date)
            throws FlightEndpoints.InputException {
        String fromCity = city(store, fromName);
        String toCity = city(store, toName);
        if (fromCity.length() == 0 || toCity.length() == 0) {
            throw new FlightEndpoints.InputException("请选择出发站和到达站");
        }
        if (fromCity.equals(toCity)) {
            throw new FlightEndpoints.InputException("出发站与到达站不能相同");
        }
        checkSaleDate(store, date);
        List<Leg> legs = new ArrayList<Leg>();
        for (TrainData.Train train : store.trainData().trains) {
            int from = -1;
            int to = -1;
            for (int i = 0; i < train.stops.size(); i++) {
                String city = city(store, train.stops.get(i).station);
                if (from < 0 && city.equals(fromCity) && i < train.stops.size() - 1) {
                    from = i;
                } else if (from >= 0 && city.equals(toCity)) {
                    to = i;
                    break;
                }
            }
            if (to > 0) {
                Leg leg = new Leg();
                leg.train = train;
                leg.from = from;
                leg.to = to;
                leg.date = date.trim();
                legs.add(leg);
            }
        }
        return legs;
    }

    private static TrainListModel listModel(Store store, Leg leg) {
        TrainListModel model = new TrainListModel();
        model.trainNumber = leg.train.number;
        model.trainType = leg.train.type;
        model.departDate = leg.date;
        model.departTime = leg.boarding().depart;
        model.arriveDate = leg.arriveDate();
        model.arriveTime = leg.alighting().arrive;
        model.fromStationName = leg.boarding().station;
        model.fromStationPin = station(store, leg.boarding().station).pinyin;
        model.toStationName = leg.alighting().station;
        model.toStationPin = station(store, leg.alighting().station).pinyin;
        model.runTime = minutes(leg.alighting().day, leg.alighting().arrive)
                - minutes(leg.boarding().day, leg.boarding().depart);
        model.isFirstStation = leg.from == 0;
        model.isLastStation = leg.to == leg.train.stops.size() - 1;
        model.seats = new ArrayList<SeatModel>();
        for (TrainData.SeatType type : seatTypes(store, leg.train)) {
            int left = ticketsLeft(store, leg, type.code);
            SeatModel seat = new SeatModel();
            seat.seatId = type.seatId;
            seat.seatName = type.seatName;
            seat.seatPrice = priceText(price(type, leg));
            seat.seatBookable = left > 0 ? 1 : 0;
            seat.seatYupiao = String.valueOf(left);
            model.seats.add(seat);
        }
        return model;
    }

    private static RemainTicketModel remainTickets(Store store, Leg leg) {
        RemainTicketModel model = new RemainTicketModel();
        model.train_number = leg.train.number;
        model.YZ_YP = left(store, leg, "YZ");
        model.YW_YP = left(store, leg, "YW");
        model.RZ_YP = left(store, leg, "RZ");
        model.RW_YP = left(store, leg, "RW");
        model.SW_YP = left(store, leg, "SW");
        model.TDZ_YP = left(store, leg, "TDZ");
        model.GW_YP = left(store, leg, "GW");
        model.RZ1_YP = left(store, leg, "RZ1");
        model.RZ2_YP = left(store, leg, "RZ2");
        return model;
    }

    private static String left(Store store, Leg leg, String code) {
        return leg.train.tickets.containsKey(code) ? String.valueOf(ticketsLeft(store, leg, code))
                : NO_SUCH_CLASS;
    }

    /** The day's tickets of the pool less those of the stored orders of that day's train. */
    private static int ticketsLeft(Store store, Leg leg, String code) {
        Integer tickets = leg.train.tickets.get(code);
        int left = tickets == null ? 0 : tickets;
        for (TrainData.TrainOrder order : store.trainOrdersOf(leg.train.number, leg.startDate())) {
            if (order.seatCode.equals(code)) {
                left -= order.passengers.size();
            }
        }
        return Math.max(0, left);
    }

    /** The seat classes of the train's ticket pools, in the seed's order. */
    private static List<TrainData.SeatType> seatTypes(Store store, TrainData.Train train) {
        List<TrainData.SeatType> types = new ArrayList<TrainData.SeatType>();
        for (TrainData.SeatType type : store.trainData().seatTypes) {
            if (train.tickets.containsKey(type.code)) {
                types.add(type);
            }
        }
        return types;
    }

    /** The fare per kilometre times the distance, to half a yuan. */
    private static double price(TrainData.SeatType type, Leg leg) {
        return Math.round(type.rate * leg.km() * 2) / 2.0;
    }

    static String priceText(double price) {
        return price == Math.floor(price) ? String.valueOf((long) price) : String.valueOf(price);
    }

    // ---- AddNewOrder ----

    private static TrainData.TrainOrder readOrder(Store store, Store.User user,
            AddNewOrderRequest request) throws FlightEndpoints.InputException {
        boolean business = OrderEndpoints.FEE_COMPANY.equals(request.feeType);
        if (!business && !OrderEndpoints.FEE_OWN.equals(request.feeType)) {
            throw new FlightEndpoints.InputException("费用类型有误");
        }
        if (!BOOK_SELF.equals(request.bookingType) && !BOOK_OTHER.equals(request.bookingType)) {
            throw new FlightEndpoints.InputException("预订类型有误");
        }
        TrainOrderRoute route = request.route;
        if (route == null) {
            throw new FlightEndpoints.InputException("缺少车次信息");
        }
        Leg leg = leg(store, route);
        if (!isStation(request.departCity, leg.boarding().station, route.fromStationPin)
                || !isStation(request.arriveCity, leg.alighting().station, route.toStationPin)
                || !monthDay(leg.date).equals(request.departDate)) {
            throw new FlightEndpoints.InputException("车次信息与出发到达站或日期不符");
        }
        TrainData.SeatType type = seatType(store, leg.train, route.seatId, route.seatName);
        double price = price(type, leg);
        if (parsePrice(route.seatPrice) != price) {
            throw new FlightEndpoints.InputException("票价已变化,请重新查询");
        }
        List<Store.OrderPassenger> passengers = passengers(store, user, request.passengers,
                business);
        if (ticketsLeft(store, leg, type.code) < passengers.size()) {
            throw new FlightEndpoints.InputException(type.seatName + "余票不足,请选择其他席别");
        }
        Store.OrderContact contact = contact(request);

        TrainData.TrainOrder order = new TrainData.TrainOrder();
        order.uid = user.uid;
        order.corpID = user.corpID;
        order.feeType = business ? OrderEndpoints.FEE_COMPANY : OrderEndpoints.FEE_OWN;
        if (business) {
            Store.User traveller = traveller(store, user, request);
            order.policyUid = traveller.uid;
            order.reasonCode = checkPolicy(store, traveller, leg, type, trim(request.rCCode1));
        }
        order.bookingType = request.bookingType;
        order.trainNumber = leg.train.number;
        order.trainType = leg.train.type;
        order.startDate = leg.startDate();
        order.fromStation = leg.boarding().station;
        order.toStation = leg.alighting().station;
        order.departDate = leg.date;
        order.departTime = leg.boarding().depart;
        order.arriveDate = leg.arriveDate();
        order.arriveTime = leg.alighting().arrive;
        order.seatId = type.seatId;
        order.seatName = type.seatName;
        order.seatCode = type.code;
        order.price = price;
        order.serviceFee = store.trainData().serviceFee;
        order.corpServiceFee = store.trainData().corpServiceFee;
        order.passengers = passengers;
        order.contacts = new ArrayList<Store.OrderContact>();
        order.contacts.add(contact);
        order.amount = (price + order.serviceFee + order.corpServiceFee) * passengers.size();
        long now = System.currentTimeMillis();
        order.createTime = FlightEndpoints.dateTime(now);
        order.timeADTK = FlightEndpoints.dateTime(now + PAY_WITHIN_MINUTES * FlightEndpoints.MINUTE);
        order.status = Store.Order.STATUS_UNPAID;
        return order;
    }

    /** The train of the route between its stations on its date, as the search gives it. */
    private static Leg leg(Store store, TrainOrderRoute route)
            throws FlightEndpoints.InputException {
        TrainData.Train train = train(store, route.trainNumber);
        if (train == null) {
            throw new FlightEndpoints.InputException("车次不存在");
        }
        checkSaleDate(store, route.depDate);
        Leg leg = new Leg();
        leg.train = train;
        leg.from = stopIndex(train, route.fromStationName);
        leg.to = stopIndex(train, route.toStationName);
        leg.date = route.depDate.trim();
        if (leg.from < 0 || leg.to <= leg.from || !leg.boarding().depart.equals(route.depTime)
                || !leg.alighting().arrive.equals(route.arriveTime)
                || !leg.arriveDate().equals(trim(route.arrDate))) {
            throw new FlightEndpoints.InputException("车次" + train.number + "的站点或时刻有误");
        }
        return leg;
    }

    /** True when the {name, pinyin} pair names the station. */
    private static boolean isStation(String[] pair, String station, String pinyin) {
        return pair != null && pair.length == 2 && station.equals(pair[0])
                && pinyin != null && pinyin.equals(pair[1]);
    }

    private static TrainData.SeatType seatType(Store store, TrainData.Train train, int seatId,
            String seatName) throws FlightEndpoints.InputException {
        for (TrainData.SeatType type : seatTypes(store, train)) {
            if (type.seatId == seatId && type.seatName.equals(seatName)) {
                return type;
            }
        }
        throw new FlightEndpoints.InputException("车次" + train.number + "没有该席别");
    }

    private static List<Store.OrderPassenger> passengers(Store store, Store.User user,
            List<TrainPassengerModel> asked, boolean business)
            throws FlightEndpoints.InputException {
        if (asked == null || asked.isEmpty()) {
            throw new FlightEndpoints.InputException("请添加乘车人");
        }
        if (asked.size() > MAX_PASSENGERS) {
            throw new FlightEndpoints.InputException("每单最多" + MAX_PASSENGERS + "位乘车人");
        }
        List<Store.OrderPassenger> passengers = new ArrayList<Store.OrderPassenger>();
        List<String> cards = new ArrayList<String>();
        for (TrainPassengerModel model : asked) {
            String name = model == null ? "" : trim(model.name);
            if (name.length() == 0) {
                throw new FlightEndpoints.InputException("乘车人姓名不能为空");
            }
            String cardType = trim(model.cardType);
            String cardNumber = trim(model.cardNumber);
            if (!CARD_TYPES.contains(cardType) || cardNumber.length() == 0
                    || (ID_CARD.equals(cardType) && !HotelEndpoints.isIdNumber(cardNumber))) {
                throw new FlightEndpoints.InputException("乘车人" + name + "的证件信息有误");
            }
            if (cards.contains(cardType + cardNumber)) {
                throw new FlightEndpoints.InputException("乘车人" + name + "重复");
            }
            cards.add(cardType + cardNumber);
            Store.OrderPassenger passenger = new Store.OrderPassenger();
            passenger.name = name;
            passenger.cardType = cardType;
            passenger.cardNumber = cardNumber;
            if (trim(model.corpUID).length() > 0) {
                Store.User colleague = store.userByUid(model.corpUID.trim());
                if (colleague == null || colleague.corpID != user.corpID) {
                    throw new FlightEndpoints.InputException(name + "不是本企业员工");
                }
                passenger.corpUID = colleague.uid;
            }
            if (business) {
                TrainCostCenterItem item = model.costCenterItems == null
                        || model.costCenterItems.isEmpty() ? null : model.costCenterItems.get(0);
                Store.CostCenter costCenter = item == null ? null : store.costCenter(item.ccId);
                if (costCenter == null) {
                    throw new FlightEndpoints.InputException("请选择" + name + "的成本中心");
                }
                passenger.costCenterID = costCenter.id;
            }
            passengers.add(passenger);
        }
        return passengers;
    }

    private static Store.OrderContact contact(AddNewOrderRequest request)
            throws FlightEndpoints.InputException {
        String name = request.contactor == null ? "" : trim(request.contactor.userName);
        if (name.length() == 0) {
            throw new FlightEndpoints.InputException("请填写联系人");
        }
        String mobile = trim(request.contactor.mobilephone);
        if (!MOBILE.matcher(mobile).matches()) {
            throw new FlightEndpoints.InputException("联系人" + name + "的手机号码格式错误");
        }
        Store.OrderContact contact = new Store.OrderContact();
        contact.name = name;
        contact.mobile = mobile;
        return contact;
    }

    /** The colleague whose policy applies: policyUID, with policyID that person's policy. */
    private static Store.User traveller(Store store, Store.User user, AddNewOrderRequest request)
            throws FlightEndpoints.InputException {
        Store.User traveller = store.userByUid(trim(request.policyUID));
        if (traveller == null || traveller.corpID != user.corpID
                || !String.valueOf(traveller.policyID).equals(trim(request.policyID))) {
            throw new FlightEndpoints.InputException("差旅标准执行人有误");
        }
        return traveller;
    }

    /** The reason given for a seat above the policy, null when within it. */
    private static String checkPolicy(Store store, Store.User traveller, Leg leg,
            TrainData.SeatType type, String reasonCode) throws FlightEndpoints.InputException {
        Store.Policy policy = store.policy(traveller.policyID);
        Store.TrainRule rule = policy == null ? null : policy.train;
        int allowed = rule == null ? 0 : allowedRank(store, rule, type.highSpeed);
        if (allowed == 0 || type.rank <= allowed) {
            return null;
        }
        if (!rule.canBookAbove) {
            throw new FlightEndpoints.InputException(type.seatName + "超出差旅标准,不能预订");
        }
        if (!rule.reasons.contains(reasonCode)) {
            throw new FlightEndpoints.InputException(type.seatName + "超出差旅标准,请选择超标原因");
        }
        return reasonCode;
    }

    // ---- shared ----

    /** The city of a station name; a name no station has is taken as a city. */
    private static String city(Store store, String name) {
        String text = trim(name);
        TrainData.Station station = station(store, text);
        return station == null ? text : station.city;
    }

    private static TrainData.Station station(Store store, String name) {
        for (TrainData.Station station : store.trainData().stations) {
            if (station.name.equals(name)) {
                return station;
            }
        }
        return null;
    }

    private static TrainData.Train train(Store store, String number) {
        for (TrainData.Train train : store.trainData().trains) {
            if (train.number.equalsIgnoreCase(trim(number))) {
                return train;
            }
        }
        return null;
    }

    private static int stopIndex(TrainData.Train train, String station) {
        for (int i = 0; i < train.stops.size(); i++) {
            if (train.stops.get(i).station.equals(station)) {
                return i;
            }
        }
        return -1;
    }

    /** A date from today up to the seed's saleDays ahead (Beijing time). */
    private static void checkSaleDate(Store store, String date)
            throws FlightEndpoints.InputException {
        if (!isDate(date)) {
            throw new FlightEndpoints.InputException("出发日期有误");
        }
        long ahead = daysBetween(format("yyyy-MM-dd").format(new Date()), date.trim());
        if (ahead < 0) {
            throw new FlightEndpoints.InputException("出发日期不能早于今天");
        }
        if (ahead > store.trainData().saleDays) {
            throw new FlightEndpoints.InputException(
                    "只能预订" + store.trainData().saleDays + "天内的车票");
        }
    }

    private static boolean isDate(String text) {
        if (text == null || !DATE.matcher(text.trim()).matches()) {
            return false;
        }
        try {
            format("yyyy-MM-dd").parse(text.trim());
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /** "MM月dd日", as the order's departDate is sent. */
    private static String monthDay(String date) {
        return format("MM月dd日").format(calendar(date).getTime());
    }

    /** Minutes from the start day's midnight to HH:mm on the given day. */
    private static int minutes(int day, String time) {
        String[] parts = time.split(":");
        return day * 24 * 60 + Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    private static double parsePrice(String text) throws FlightEndpoints.InputException {
        try {
            return Double.parseDouble(trim(text));
        } catch (NumberFormatException e) {
            throw new FlightEndpoints.InputException("票价有误");
        }
    }

    private static String trim(String text) {
        return text == null ? "" : text.trim();
    }
}
