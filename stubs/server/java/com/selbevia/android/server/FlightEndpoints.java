package com.selbevia.android.server;

import com.selbevia.android.business.account.CorpPolicyRequest;
import com.selbevia.android.business.account.CorpPolicyResponse;
import com.selbevia.android.business.account.ReasonModel;
import com.selbevia.android.business.flight.CanSellPriceTicketModel;
import com.selbevia.android.business.flight.CanSellPriceTicketRequest;
import com.selbevia.android.business.flight.CanSellPriceTicketResponse;
import com.selbevia.android.business.flight.ChangeRuleModel;
import com.selbevia.android.business.flight.FlightClassModel;
import com.selbevia.android.business.flight.FlightDynamicRequest;
import com.selbevia.android.business.flight.FlightDynamicResponse;
import com.selbevia.android.business.flight.FlightListModel;
import com.selbevia.android.business.flight.FlightSearchRequest;
import com.selbevia.android.business.flight.FlightSearchResponse;
import com.selbevia.android.business.flight.FlightStopModel;
import com.selbevia.android.business.flight.GetAPIChangeRuleRequest;
import com.selbevia.android.business.flight.GetAPIChangeRuleResponse;
import com.selbevia.android.business.flight.GetStopInfoRequest;
import com.selbevia.android.business.flight.GetStopInfoResponse;
import com.selbevia.android.business.flight.StopFlightInfo;
import com.selbevia.android.http.ResponseData;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

import static com.selbevia.android.server.BackendStub.badToken;
import static com.selbevia.android.server.BackendStub.fail;
import static com.selbevia.android.server.BackendStub.ok;
import static com.selbevia.android.server.BackendStub.parse;

/**
 * Flight endpoints of the backend stand-in: the flight search with its fares, stop cities,
 * refund and change rules, the saleability check before booking, flight status, and the travel
 * policy (GetCorpPolicy, an account path) with its flight, hotel and train parts.
 *
 * <p>Every seeded flight operates every day at the same Beijing times, so the answer for any date
 * is computed from the schedule in the seed's "flightData". Fares are the route's full fare of
 * the class's base cabin (F, C or Y) times the class's discount, rounded to 10 yuan. A flight's
 * own class fields carry its cheapest fare and subClasses the others, cheapest first, because the
 * app puts the flight's own fare in front of subClasses. The fare keys (guid, miutripguid) are
 * derived from flight, date, class and price, so a key the app sends back can be checked.
 */
final class FlightEndpoints {

    static final String GET_NORMAL_FLIGHTS = "flight_1_1/GetNormalFlights/api/";
    static final String GET_STOP_INFO = "flight_1_2/GetStopInfo/api/";
    static final String GET_API_CHANGE_RULE = "flight_1_3/GetAPIChangeRule/api/";
    static final String CAN_SELL_PRICE_TICKET = "flight_1_3/CanSellPriceTicket/api/";
    static final String GET_VAR_FLIGHT = "flight_1_3/GetVarFlight/api/";
    /** UserService's path; the flight list loads the policy from it. */
    static final String GET_CORP_POLICY = "account_1_1/GetCorpPolicy/api/";

    private static final String CODE_FAIL = AccountEndpoints.CODE_FAIL;
    /** error_code inside a flight-status answer that found no flight. */
    private static final String CODE_NO_FLIGHT_STATUS = "10";

    private static final String YES = "T";
    private static final String NO = "F";

    /** The flight states FlightDynamicListAdapter knows (备降, alternate landing, never occurs). */
    static final String STATE_PLANNED = "计划";
    static final String STATE_DELAYED = "延误";
    static final String STATE_DEPARTED = "起飞";
    static final String STATE_ARRIVED = "到达";
    static final String STATE_CANCELLED = "取消";

    /** Ticket sale for a flight ends this long before its take-off. */
    static final int SALE_CLOSES_MINUTES = 45;
    /** Flights are on sale this many days ahead; a later date finds none. */
    private static final int SALE_DAYS_AHEAD = 365;
    /** A delay becomes known this long before the planned take-off. */
    private static final int DELAY_KNOWN_MINUTES = 180;
    /** A cancellation becomes known this long before the planned take-off. */
    private static final int CANCEL_KNOWN_MINUTES = 24 * 60;

    static final long MINUTE = 60L * 1000L;
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";
    private static final TimeZone CHINA = TimeZone.getTimeZone("Asia/Shanghai");
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");
    private static final Pattern TIME = Pattern.compile("\\d{2}:\\d{2}");
    private static final Pattern AIRPORT_PAIR = Pattern.compile("[A-Z]{6}");

    private FlightEndpoints() {
    }

    static void register(BackendStub stub) {
        final Store store = stub.store();

        stub.register(GET_NORMAL_FLIGHTS, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                FlightSearchRequest request = parse(json, FlightSearchRequest.class);
                FlightSearchResponse response = new FlightSearchResponse();
                if (store.userOfToken(request.token) == null) {
                    return badToken(response);
                }
                try {
                    response.flights = searchFlights(store, request);
                } catch (InputException e) {
                    return fail(response, CODE_FAIL, e.getMessage());
                }
                return ok(response);
            }
        });

        stub.register(GET_CORP_POLICY, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                CorpPolicyRequest request = parse(json, CorpPolicyRequest.class);
                CorpPolicyResponse response = new CorpPolicyResponse();
                Store.User user = store.userOfToken(request.token);
                if (user == null) {
                    return badToken(response);
                }
                Store.Policy policy = store.policy(request.policyId);
                if (policy == null || store.companyById(user.corpID) == null) {
                    return fail(response, CODE_FAIL, "差旅标准不存在");
                }
                fillPolicy(response, policy);
                HotelEndpoints.fillHotelPolicy(response, policy);
                TrainEndpoints.fillTrainPolicy(store, response, policy);
                return ok(response);
            }
        });

        stub.register(GET_STOP_INFO, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                GetStopInfoRequest request = parse(json, GetStopInfoRequest.class);
                GetStopInfoResponse response = new GetStopInfoResponse();
                if (store.userOfToken(request.token) == null) {
                    return badToken(response);
                }
                try {
                    response.flightStops = stopInfo(store, request);
                } catch (InputException e) {
                    return fail(response, CODE_FAIL, e.getMessage());
                }
                return ok(response);
            }
        });

        stub.register(GET_API_CHANGE_RULE, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                GetAPIChangeRuleRequest request = parse(json, GetAPIChangeRuleRequest.class);
                GetAPIChangeRuleResponse response = new GetAPIChangeRuleResponse();
                Store.User user = store.userOfToken(request.token);
                if (user == null) {
                    return badToken(response);
                }
                if (request.corpId != 0 && request.corpId != user.corpID) {
                    return fail(response, CODE_FAIL, "企业不存在");
                }
                try {
                    response.rule = changeRule(store, request);
                } catch (InputException e) {
                    return fail(response, CODE_FAIL, e.getMessage());
                }
                return ok(response);
            }
        });

        stub.register(CAN_SELL_PRICE_TICKET, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                CanSellPriceTicketRequest request = parse(json, CanSellPriceTicketRequest.class);
                CanSellPriceTicketResponse response = new CanSellPriceTicketResponse();
                if (store.userOfToken(request.token) == null) {
                    return badToken(response);
                }
                try {
                    response.data = canSell(store, request);
                } catch (InputException e) {
                    return fail(response, CODE_FAIL, e.getMessage());
                }
                return ok(response);
            }
        });

        stub.register(GET_VAR_FLIGHT, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                FlightDynamicRequest request = parse(json, FlightDynamicRequest.class);
                FlightDynamicResponse response = new FlightDynamicResponse();
                if (store.userOfToken(request.token) == null) {
                    return badToken(response);
                }
                try {
                    response.FltVarFlightResult = flightStatus(store, request);
                } catch (InputException e) {
                    return fail(response, CODE_FAIL, e.getMessage());
                }
                return ok(response);
            }
        });
    }

    // ---- GetNormalFlights ----

    private static ArrayList<FlightListModel> searchFlights(Store store,
            FlightSearchRequest request) throws InputException {
        String departCode = upper(request.DepartCity);
        String arriveCode = upper(request.ArriveCity);
        List<String> departAirports = knownAirports(store, departCode, "出发");
        List<String> arriveAirports = knownAirports(store, arriveCode, "到达");
        if (cityOf(store, departCode).equals(cityOf(store, arriveCode))) {
            throw new InputException("出发城市和到达城市不能相同");
        }
        String date = requireDate(request.DepartDate, "出发日期");
        String way = trim(request.FlightWay);
        if (!isEmpty(way) && !"S".equals(way) && !"D".equals(way)) {
            throw new InputException("行程类型错误: " + way);
        }
        String airline = upper(request.Airline);
        if (!isEmpty(airline) && store.airline(airline) == null) {
            throw new InputException("航空公司代码错误: " + airline);
        }
        String cabin = upper(request.ClassNo);
        if (!isEmpty(cabin) && !"F".equals(cabin) && !"C".equals(cabin) && !"Y".equals(cabin)) {
            throw new InputException("舱位等级错误: " + cabin);
        }

        ArrayList<FlightListModel> flights = new ArrayList<FlightListModel>();
        // A date before today, or beyond the sale period, has nothing on sale: the app shows its
        // "no flights" text for an empty list.
        if (!isOnSaleDate(date)) {
            return flights;
        }
        List<Store.Schedule> schedules = store.schedules(departAirports, arriveAirports);
        Collections.sort(schedules, new Comparator<Store.Schedule>() {
            @Override
            public int compare(Store.Schedule a, Store.Schedule b) {
                return a.takeOff.compareTo(b.takeOff);
            }
        });
        for (Store.Schedule schedule : schedules) {
            if (!isEmpty(airline) && !schedule.flight.startsWith(airline)) {
                continue;
            }
            List<PricedFare> fares = pricedFares(store, schedule, date, cabin);
            if (!fares.isEmpty()) {
                flights.add(flightModel(store, schedule, date, fares));
            }
        }
        return flights;
    }

    private static FlightListModel flightModel(Store store, Store.Schedule schedule, String date,
            List<PricedFare> fares) {
        FlightListModel model = new FlightListModel();
        model.flight = schedule.flight;
        model.airlineCode = airlineCode(schedule);
        model.craftType = schedule.craftType;
        model.OTAType = store.airline(model.airlineCode).otaType;
        model.takeOffDate = date;
        model.takeOffTime = schedule.takeOff;
        model.arriveDate = addDays(date, schedule.arriveDays);
        model.arriveTime = schedule.arrive;
        model.flyTime = flyTime(schedule);
        model.dAirport = store.airport(schedule.dPort).name;
        model.aAirport = store.airport(schedule.aPort).name;
        model.dPortCode = schedule.dPort;
        model.aPortCode = schedule.aPort;
        model.dPortBuilding = schedule.dBuilding;
        model.aPortBuilding = schedule.aBuilding;
        model.stopTimes = schedule.stop == null ? 0 : 1;

        FlightClassModel lead = classModel(store, fares.get(0));
        model.quantity = lead.quantity;
        model.flightClass = lead.flightClass;
        model.subClass = lead.subClass;
        model.discount = lead.discount;
        model.adultPrice = lead.adultPrice;
        model.adultTax = lead.adultTax;
        model.adultOilFee = lead.adultOilFee;
        model.adultStandardPrice = lead.adultStandardPrice;
        model.childPrice = lead.childPrice;
        model.childTax = lead.childTax;
        model.childOilFee = lead.childOilFee;
        model.childStandardPrice = lead.childStandardPrice;
        model.serverFee = lead.serverFee;
        model.guid = lead.guid;
        model.miutripguid = lead.miutripguid;

        model.subClasses = new ArrayList<FlightClassModel>();
        for (int i = 1; i < fares.size(); i++) {
            model.subClasses.add(classModel(store, fares.get(i)));
        }
        return model;
    }

    private static FlightClassModel classModel(Store store, PricedFare fare) {
        Store.Route route = fare.schedule.route;
        FlightClassModel model = new FlightClassModel();
        model.flightClass = fare.cabin.flightClass;
        model.subClass = fare.fare.subClass;
        model.discount = fare.discount;
        model.quantity = fare.fare.seats;
        model.adultPrice = fare.price;
        model.adultTax = route.tax;
        model.adultOilFee = route.oilFee;
        model.adultStandardPrice = fare.fullPrice;
        // Children pay half the full fare of the class (never more than an adult), half the fuel
        // surcharge and no airport construction fee.
        model.childPrice = Math.min(roundToTen(fare.fullPrice / 2.0), fare.price);
        model.childTax = 0;
        model.childOilFee = roundToTen(route.oilFee / 2.0);
        model.childStandardPrice = fare.fullPrice;
        model.serverFee = store.flightServiceFee();
        model.OTAType = store.airline(airlineCode(fare.schedule)).otaType;
        model.guid = fareKey("guid", fare);
        model.miutripguid = fareKey("miutrip", fare);
        return model;
    }

    // ---- GetCorpPolicy ----

    static void fillPolicy(CorpPolicyResponse response, Store.Policy policy) {
        Store.FlightRule rule = policy.flight;
        response.policyName = policy.policyName;
        if (rule == null) {
            // A policy without flight rules lets every flight be booked unchecked.
            response.isFltBooking = YES;
            response.isNeedFltRC = NO;
            response.insuranceRc = YES;
            response.discountRc = 10;
            response.fltPreBookDays = 0;
            response.preBookingReason = new ArrayList<ReasonModel>();
            response.fltPriceReason = new ArrayList<ReasonModel>();
            response.fltRateReason = new ArrayList<ReasonModel>();
            return;
        }
        response.isFltBooking = rule.canBook ? YES : NO;
        response.isNeedFltRC = rule.checkRules ? YES : NO;
        response.insuranceRc = rule.insurance ? YES : NO;
        // discountRc is on the app's scale of 10 (8 = 80 % of the full fare).
        response.discountRc = (int) Math.round(rule.maxDiscount * 10);
        response.fltPreBookDays = rule.preBookDays;
        response.preBookingReason = reasons(rule.preBookingReasons);
        response.fltPriceReason = reasons(rule.priceReasons);
        response.fltRateReason = reasons(rule.rateReasons);
    }

    static ArrayList<ReasonModel> reasons(List<String> texts) {
        ArrayList<ReasonModel> result = new ArrayList<ReasonModel>();
        for (String text : texts) {
            ReasonModel reason = new ReasonModel();
            reason.reasonCode = text;
            result.add(reason);
        }
        return result;
    }

    // ---- GetStopInfo ----

    /** One entry per asked flight that has a stop; flights without one are left out. */
    private static ArrayList<StopFlightInfo> stopInfo(Store store, GetStopInfoRequest request)
            throws InputException {
        if (request.flightStops == null || request.flightStops.isEmpty()) {
            throw new InputException("缺少航班信息");
        }
        ArrayList<StopFlightInfo> result = new ArrayList<StopFlightInfo>();
        for (StopFlightInfo asked : request.flightStops) {
            if (asked == null || isEmpty(trim(asked.flightNo))) {
                throw new InputException("缺少航班号");
            }
            String date = requireDate(asked.takeOffDate, "起飞日期");
            Store.Schedule schedule = store.schedule(upper(asked.flightNo));
            if (schedule == null || schedule.stop == null) {
                continue;
            }
            StopFlightInfo info = new StopFlightInfo();
            info.flightNo = asked.flightNo;
            info.takeOffDate = date;
            info.stopItem = new FlightStopModel();
            info.stopItem.city = cityName(store, schedule.stop);
            result.add(info);
        }
        return result;
    }

    // ---- GetAPIChangeRule ----

    private static ChangeRuleModel changeRule(Store store, GetAPIChangeRuleRequest request)
            throws InputException {
        String date = requireDate(request.flightDate, "航班日期");
        Store.Schedule schedule = requireSchedule(store, request.fNo);
        String org = upper(request.orgAirportCode);
        String dst = upper(request.dstAirportCode);
        if ((!isEmpty(org) && !org.equals(schedule.dPort))
                || (!isEmpty(dst) && !dst.equals(schedule.aPort))) {
            throw new InputException("航班" + schedule.flight + "不经营该航段");
        }
        PricedFare fare = requireFare(store, schedule, date, request.room);
        if (!isEmpty(request.guid) && !request.guid.equals(fareKey("guid", fare))) {
            throw new InputException("运价已变更,请重新查询");
        }
        Store.FareRule rule = store.fareRule(fare.fare.subClass);
        if (rule == null) {
            throw new InputException("暂无" + fare.fare.subClass + "舱的退改签规则");
        }
        ChangeRuleModel model = new ChangeRuleModel();
        // The three texts never equal each other, so the app shows each under its own heading.
        model.refund = feeText(rule.hours, rule.refundBefore, rule.refundAfter, fare.price,
                "退票", "退票费", "不得退票,仅退还机场建设费和燃油附加费");
        model.cDate = feeText(rule.hours, rule.changeBefore, rule.changeAfter, fare.price,
                "更改", "更改费", "不得更改");
        model.transfer = rule.transfer ? "可签转至其他航空公司,需补齐差价" : "不得签转";
        return model;
    }

    /**
     * E.g. "起飞前2小时(含)以前收取票面价5%(￥62)的退票费;起飞前2小时以后收取票面价10%(￥124)的退票费".
     */
    static String feeText(int hours, int before, int after, int price, String action,
            String fee, String forbidden) {
        if (before >= 100 && after >= 100) {
            return forbidden;
        }
        if (before == after) {
            return feePart(before, price, action, fee, forbidden);
        }
        return "起飞前" + hours + "小时(含)以前" + feePart(before, price, action, fee, forbidden)
                + ";起飞前" + hours + "小时以后" + feePart(after, price, action, fee, forbidden);
    }

    private static String feePart(int percent, int price, String action, String fee,
            String forbidden) {
        if (percent <= 0) {
            return "免费" + action;
        }
        if (percent >= 100) {
            return forbidden;
        }
        long amount = Math.round(price * percent / 100.0);
        return "收取票面价" + percent + "%(￥" + amount + ")的" + fee;
    }

    // ---- CanSellPriceTicket ----

    private static CanSellPriceTicketModel canSell(Store store, CanSellPriceTicketRequest request)
            throws InputException {
        String date = requireDate(request.departDate, "出发日期");
        Store.Schedule schedule = requireSchedule(store, request.flight);
        String airports = upper(request.airport);
        if (isEmpty(airports) || !AIRPORT_PAIR.matcher(airports).matches()) {
            throw new InputException("机场代码错误");
        }
        if (!airports.equals(schedule.dPort + schedule.aPort)) {
            throw new InputException("航班" + schedule.flight + "不经营该航段");
        }
        PricedFare fare = requireFare(store, schedule, date, request.subClass);

        CanSellPriceTicketModel data = new CanSellPriceTicketModel();
        // The fare the app holds can be compared only when it sends its key back; a key that is
        // not the current one means the fare changed since the search.
        data.comparePrice = !isEmpty(request.miutripGuid);
        data.lowPrice = data.comparePrice && !request.miutripGuid.equals(fareKey("miutrip", fare));
        long now = System.currentTimeMillis();
        long takeOff = instant(date, schedule.takeOff);
        data.noBook = fare.fare.webOnly
                || fare.fare.seats <= 0
                || !isOnSaleDate(date)
                || now > takeOff - SALE_CLOSES_MINUTES * MINUTE
                || isCancellationKnown(schedule, date, now);
        return data;
    }

    // ---- orders (NewSaveOnlineOrder1_2) ----

    /**
     * The fare an order books on one leg. It is refused as CanSellPriceTicket would refuse it, or
     * when the fare key or price the app holds is no longer the current one, or when fewer seats
     * are left than the order needs.
     */
    static PricedFare bookableFare(Store store, String flightNo, String date, String dPort,
            String aPort, String subClass, String miutripguid, float price, int seats)
            throws InputException {
        Store.Schedule schedule = requireSchedule(store, flightNo);
        String day = requireDate(date, "出发日期");
        if (!(schedule.dPort + schedule.aPort).equals(upper(dPort) + upper(aPort))) {
            throw new InputException("航班" + schedule.flight + "不经营该航段");
        }
        PricedFare fare = requireFare(store, schedule, day, subClass);
        if (isEmpty(miutripguid) || !miutripguid.equals(fareKey("miutrip", fare))
                || Math.round(price) != fare.price) {
            throw new InputException("航班" + schedule.flight + "的价格已变更,请重新查询");
        }
        long now = System.currentTimeMillis();
        if (fare.fare.webOnly || !isOnSaleDate(day)
                || now > takeOff(fare) - SALE_CLOSES_MINUTES * MINUTE
                || isCancellationKnown(schedule, day, now)) {
            throw new InputException("航班" + schedule.flight + "已停止销售");
        }
        if (fare.fare.seats < seats) {
            throw new InputException("航班" + schedule.flight + "余票不足");
        }
        return fare;
    }

    /** The instant the fare's flight takes off. */
    static long takeOff(PricedFare fare) {
        return instant(fare.date, fare.schedule.takeOff);
    }

    // ---- GetVarFlight ----

    /**
     * The JSON text of FltVarFlightResult: one object when one flight is found by its number,
     * else an array sorted by planned take-off; a single object with error_code when none is
     * found.
     */
    private static String flightStatus(Store store, FlightDynamicRequest request)
            throws InputException {
        String date = requireDate(request.date, "日期");
        String flightNo = upper(request.fnum);
        List<Store.Schedule> schedules;
        if (!isEmpty(flightNo)) {
            schedules = new ArrayList<Store.Schedule>();
            Store.Schedule schedule = store.schedule(flightNo);
            if (schedule != null) {
                schedules.add(schedule);
            }
        } else if (!isEmpty(trim(request.dep)) || !isEmpty(trim(request.arr))) {
            String dep = upper(request.dep);
            String arr = upper(request.arr);
            List<String> depAirports = knownAirports(store, dep, "出发");
            List<String> arrAirports = knownAirports(store, arr, "到达");
            if (cityOf(store, dep).equals(cityOf(store, arr))) {
                throw new InputException("出发城市和到达城市不能相同");
            }
            schedules = store.schedules(depAirports, arrAirports);
        } else {
            throw new InputException("请输入航班号或出发、到达城市");
        }
        if (schedules.isEmpty()) {
            DynamicRecord none = new DynamicRecord();
            none.error_code = CODE_NO_FLIGHT_STATUS;
            none.errorMsg = isEmpty(flightNo) ? "该航线当日没有航班" : "没有查询到航班" + flightNo
                    + "的动态信息";
            return BackendStub.toJson(none);
        }
        Collections.sort(schedules, new Comparator<Store.Schedule>() {
            @Override
            public int compare(Store.Schedule a, Store.Schedule b) {
                return a.takeOff.compareTo(b.takeOff);
            }
        });
        long now = System.currentTimeMillis();
        List<DynamicRecord> records = new ArrayList<DynamicRecord>();
        for (Store.Schedule schedule : schedules) {
            records.add(statusRecord(store, schedule, date, now));
        }
        if (!isEmpty(flightNo) && records.size() == 1) {
            return BackendStub.toJson(records.get(0));
        }
        return BackendStub.toJson(records);
    }

    /**
     * The status at time now: cancelled (on the flight's cancel weekdays, once known a day ahead),
     * arrived, departed, delayed (once known three hours ahead), else planned. Planned times are
     * the schedule's; estimated and actual times add the flight's daily delay.
     */
    private static DynamicRecord statusRecord(Store store, Store.Schedule schedule, String date,
            long now) {
        long plannedOff = instant(date, schedule.takeOff);
        long plannedOn = instant(addDays(date, schedule.arriveDays), schedule.arrive);
        long delay = schedule.delayMinutes * MINUTE;
        long off = plannedOff + delay;
        long on = plannedOn + delay;

        DynamicRecord record = new DynamicRecord();
        record.flightNo = schedule.flight;
        record.flightCompany = store.airline(airlineCode(schedule)).name;
        record.flightDepcode = schedule.dPort;
        record.flightArrcode = schedule.aPort;
        record.flightDep = cityName(store, schedule.dPort);
        record.flightArr = cityName(store, schedule.aPort);
        record.flightDepAirport = store.airport(schedule.dPort).name;
        record.flightArrAirport = store.airport(schedule.aPort).name;
        record.flightHTerminal = schedule.dBuilding;
        record.flightTerminal = schedule.aBuilding;
        record.flightDeptimePlanDate = dateTime(plannedOff);
        record.flightArrtimePlanDate = dateTime(plannedOn);
        record.flightDeptimeReadyDate = dateTime(plannedOff);
        record.flightArrtimeReadyDate = dateTime(plannedOn);
        record.flightDeptimeDate = "";
        record.flightArrtimeDate = "";

        if (isCancellationKnown(schedule, date, now)) {
            record.flightState = STATE_CANCELLED;
            record.flightDeptimeReadyDate = "";
            record.flightArrtimeReadyDate = "";
            return record;
        }
        boolean delayKnown = delay > 0 && now >= plannedOff - DELAY_KNOWN_MINUTES * MINUTE;
        if (delayKnown) {
            record.flightDeptimeReadyDate = dateTime(off);
            record.flightArrtimeReadyDate = dateTime(on);
        }
        if (now >= on) {
            record.flightState = STATE_ARRIVED;
            record.flightDeptimeDate = dateTime(off);
            record.flightArrtimeDate = dateTime(on);
        } else if (now >= off) {
            record.flightState = STATE_DEPARTED;
            record.flightDeptimeDate = dateTime(off);
        } else if (delayKnown) {
            record.flightState = STATE_DELAYED;
        } else {
            record.flightState = STATE_PLANNED;
        }
        return record;
    }

    private static boolean isCancellationKnown(Store.Schedule schedule, String date, long now) {
        return schedule.cancelWeekdays.contains(Integer.valueOf(isoWeekday(date)))
                && now >= instant(date, schedule.takeOff) - CANCEL_KNOWN_MINUTES * MINUTE;
    }

    /**
     * One element of FltVarFlightResult. The app's FlightDynamicModel reads the first fields; the
     * rest (codes, cities, terminals, estimated and actual times) are there for the details page.
     */
    @SuppressWarnings("unused")
    private static final class DynamicRecord {
        String error_code;
        String errorMsg;
        String flightNo;
        String flightCompany;
        String flightDepAirport;
        String flightArrAirport;
        String flightDeptimePlanDate;
        String flightArrtimePlanDate;
        String flightState;
        String flightDepcode;
        String flightArrcode;
        String flightDep;
        String flightArr;
        String flightHTerminal;
        String flightTerminal;
        /** Estimated times, "" once cancelled. */
        String flightDeptimeReadyDate;
        String flightArrtimeReadyDate;
        /** Actual times, "" until they happen. */
        String flightDeptimeDate;
        String flightArrtimeDate;
    }

    // ---- fares ----

    /** A class of a flight on a date with its computed price. */
    static final class PricedFare {
        final Store.Schedule schedule;
        final String date;
        final Store.Fare fare;
        final Store.Cabin cabin;
        final float discount;
        /** Full fare of the class's base cabin on the route. */
        final int fullPrice;
        final int price;

        PricedFare(Store.Schedule schedule, String date, Store.Fare fare, Store.Cabin cabin) {
            this.schedule = schedule;
            this.date = date;
            this.fare = fare;
            this.cabin = cabin;
            this.discount = fare.discount > 0 ? fare.discount : cabin.discount;
            this.fullPrice = schedule.route.fullFares.get(cabin.base).intValue();
            this.price = roundToTen(fullPrice * discount / 10.0);
        }
    }

    /**
     * The flight's classes with seats left on that date, cheapest first; only those of one base
     * cabin ("F", "C", "Y") when cabin is not empty.
     */
    private static List<PricedFare> pricedFares(Store store, Store.Schedule schedule, String date,
            String cabin) {
        List<PricedFare> result = new ArrayList<PricedFare>();
        for (Store.Fare fare : schedule.fares) {
            Store.Cabin fareCabin = store.cabin(fare.subClass);
            if (fare.seats <= 0 || (!isEmpty(cabin) && !cabin.equals(fareCabin.base))) {
                continue;
            }
            result.add(new PricedFare(schedule, date, fare, fareCabin));
        }
        Collections.sort(result, new Comparator<PricedFare>() {
            @Override
            public int compare(PricedFare a, PricedFare b) {
                return a.price < b.price ? -1 : (a.price == b.price ? 0 : 1);
            }
        });
        return result;
    }

    private static PricedFare requireFare(Store store, Store.Schedule schedule, String date,
            String subClass) throws InputException {
        String letter = upper(subClass);
        if (isEmpty(letter)) {
            throw new InputException("缺少舱位");
        }
        for (PricedFare fare : pricedFares(store, schedule, date, null)) {
            if (letter.equals(fare.fare.subClass)) {
                return fare;
            }
        }
        throw new InputException("航班" + schedule.flight + "没有" + letter + "舱");
    }

    private static Store.Schedule requireSchedule(Store store, String flightNo)
            throws InputException {
        String number = upper(flightNo);
        if (isEmpty(number)) {
            throw new InputException("缺少航班号");
        }
        Store.Schedule schedule = store.schedule(number);
        if (schedule == null) {
            throw new InputException("航班" + number + "不存在");
        }
        return schedule;
    }

    /** A key that names one class of one flight on one date at one price. */
    private static String fareKey(String kind, PricedFare fare) {
        String text = kind + "|" + fare.schedule.flight + "|" + fare.date + "|"
                + fare.schedule.dPort + fare.schedule.aPort + "|" + fare.fare.subClass + "|"
                + fare.price;
        try {
            return UUID.nameUUIDFromBytes(text.getBytes("UTF-8")).toString();
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int roundToTen(double amount) {
        return (int) Math.round(amount / 10.0) * 10;
    }

    // ---- cities and flights ----

    private static List<String> knownAirports(Store store, String code, String which)
            throws InputException {
        if (isEmpty(code)) {
            throw new InputException("请选择" + which + "城市");
        }
        List<String> airports = store.airportsOf(code);
        if (airports.isEmpty()) {
            throw new InputException("不支持的" + which + "城市: " + code);
        }
        return airports;
    }

    /** The city code of a city or airport code that {@link #knownAirports} accepted. */
    private static String cityOf(Store store, String code) {
        return store.flightCity(code) != null ? code : store.airport(code).cityCode;
    }

    /** The name of the city of an airport, e.g. "西安" for XIY. */
    static String cityName(Store store, String airportCode) {
        Store.Airport airport = store.airport(airportCode);
        Store.FlightCity city = store.flightCity(airport.cityCode);
        return city != null ? city.name : airport.name;
    }

    private static String airlineCode(Store.Schedule schedule) {
        return schedule.flight.substring(0, 2);
    }

    /** E.g. "2h15m": minutes always two digits, so the app's text sort orders durations. */
    private static String flyTime(Store.Schedule schedule) {
        int minutes = minutesOf(schedule.arrive) + schedule.arriveDays * 24 * 60
                - minutesOf(schedule.takeOff);
        return (minutes / 60) + "h" + String.format(Locale.US, "%02d", minutes % 60) + "m";
    }

    static int minutesOf(String time) {
        if (time == null || !TIME.matcher(time).matches()) {
            throw new IllegalStateException("bad schedule time " + time);
        }
        return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3));
    }

    // ---- dates (Beijing time) ----

    private static String requireDate(String text, String what) throws InputException {
        String value = trim(text);
        if (isEmpty(value)) {
            throw new InputException("缺少" + what);
        }
        if (!DATE.matcher(value).matches()) {
            throw new InputException(what + "格式错误: " + value);
        }
        try {
            format(DATE_FORMAT).parse(value);
        } catch (ParseException e) {
            throw new InputException(what + "格式错误: " + value);
        }
        return value;
    }

    /**
     * From today to {@link #SALE_DAYS_AHEAD} days on. "Today" is Beijing's date, or the server's
     * own date when that is earlier, so a client in a zone behind Beijing can still search its
     * today.
     */
    static boolean isOnSaleDate(String date) {
        Date now = new Date();
        String chinaToday = format(DATE_FORMAT).format(now);
        SimpleDateFormat local = new SimpleDateFormat(DATE_FORMAT);
        String localToday = local.format(now);
        String today = localToday.compareTo(chinaToday) < 0 ? localToday : chinaToday;
        return date.compareTo(today) >= 0
                && date.compareTo(addDays(chinaToday, SALE_DAYS_AHEAD)) <= 0;
    }

    static String addDays(String date, int days) {
        Calendar calendar = calendar(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return format(DATE_FORMAT).format(calendar.getTime());
    }

    /** 1 = Monday ... 7 = Sunday. */
    private static int isoWeekday(String date) {
        int day = calendar(date).get(Calendar.DAY_OF_WEEK);
        return day == Calendar.SUNDAY ? 7 : day - 1;
    }

    /** The instant of a Beijing date and "HH:mm" time. */
    static long instant(String date, String time) {
        try {
            return format(DATE_TIME_FORMAT).parse(date + " " + time).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    static String dateTime(long instant) {
        return format(DATE_TIME_FORMAT).format(new Date(instant));
    }

    /** Whole days from one "yyyy-MM-dd" date to another. */
    static long daysBetween(String from, String to) {
        return Math.round((calendar(to).getTimeInMillis() - calendar(from).getTimeInMillis())
                / (24.0 * 60 * MINUTE));
    }

    static Calendar calendar(String date) {
        Calendar calendar = Calendar.getInstance(CHINA);
        try {
            calendar.setTime(format(DATE_FORMAT).parse(date));
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
        return calendar;
    }

    static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(CHINA);
        format.setLenient(false);
        return format;
    }

    // ---- text ----

    private static String trim(String text) {
        return text == null ? null : text.trim();
    }

    private static String upper(String text) {
        return text == null ? null : text.trim().toUpperCase(Locale.US);
    }

    private static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** Bad input, answered with process_status "1" and the message. */
    static final class InputException extends Exception {
        InputException(String message) {
            super(message);
        }
    }
}
