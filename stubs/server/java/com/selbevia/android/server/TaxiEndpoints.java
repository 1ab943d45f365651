package com.selbevia.android.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selbevia.android.business.taxi.AirportListModel;
import com.selbevia.android.business.taxi.CancelOrderTimelyRequest;
import com.selbevia.android.business.taxi.CancelOrderTimelyResponse;
import com.selbevia.android.business.taxi.CityCarLevel;
import com.selbevia.android.business.taxi.CityCarModel;
import com.selbevia.android.business.taxi.DiReCreateOrderIdRequest;
import com.selbevia.android.business.taxi.DiReCreateOrderIdResponse;
import com.selbevia.android.business.taxi.GetAirportResponse;
import com.selbevia.android.business.taxi.GetCityCarRequest;
import com.selbevia.android.business.taxi.GetCityCarResponse;
import com.selbevia.android.business.taxi.GetDiEstimatePriceRequest;
import com.selbevia.android.business.taxi.GetDiEstimatePriceResponse;
import com.selbevia.android.business.taxi.GetDriverByOrderIdRequest;
import com.selbevia.android.business.taxi.GetDriverByOrderIdResponse;
import com.selbevia.android.business.taxi.GetStatusByOrderIdRequest;
import com.selbevia.android.business.taxi.GetStatusByOrderIdResponse;
import com.selbevia.android.business.taxi.GetTaxiTypeResponse;
import com.selbevia.android.business.taxi.PlaceOrderMiutripRequest;
import com.selbevia.android.business.taxi.PlaceOrderMiutripResponse;
import com.selbevia.android.business.taxi.TaxiProductModel;
import com.selbevia.android.http.ResponseData;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import static com.selbevia.android.server.BackendStub.badToken;
import static com.selbevia.android.server.BackendStub.fail;
import static com.selbevia.android.server.BackendStub.ok;
import static com.selbevia.android.server.BackendStub.parse;

/**
 * Taxi endpoints of the stand-in. The backend's SpecialCar_1_3 paths (under the base URL) give
 * the DiDi cities and fare estimates and place, dispatch, re-send, cancel and follow taxi orders;
 * the Yihao partner's paths (under {@link #PARTNER_PREFIX}, the app's TAXI_URL) give the product
 * estimates and the airports of a city. Signed requests are checked as the partner checks them:
 * sig = Base64(hex MD5(secret + "&k=v" for each parameter and appkey, keys in alphabetical
 * order)); a wrong one is refused.
 *
 * <p>Dispatching: an order waits for a driver; the {@link #DISPATCH_POLLS}th status query offers
 * it to the city's drivers, and a free one takes it (status 35); when none is free it stays
 * untaken (311) until re-sent.
 */
final class TaxiEndpoints {

    static final String GET_CITY_CAR = "SpecialCar_1_3/GetCityCar/api";
    static final String DI_ESTIMATE_PRICE = "SpecialCar_1_3/DiEstimatePrice/api";
    static final String PLACE_ORDER = "SpecialCar_1_3/PlaceOrder/api";
    static final String GET_STATUS = "SpecialCar_1_3/GetStatusByOrderId/api";
    static final String RE_CREATE = "SpecialCar_1_3/DiReCreateOrderId/api";
    static final String CANCEL = "SpecialCar_1_3/CancelOrderTimely/api";
    static final String GET_DRIVER = "SpecialCar_1_3/GetDriverByOrderId/api";

    /** Path prefix of the partner's server: TAXI_URL is ".../api-general". */
    static final String PARTNER_PREFIX = "/api-general/";
    static final String EST_FEE = "/api-general/yhzc/estFee";
    static final String AIRPORT_LIST = "/api-general/yhzc/airportList";

    /** The app key the partner issued to the app. */
    static final String APP_KEY = "YOUR_APP_KEY";
    static final int DISPATCH_POLLS = 2;

    static final int CODE_OK = 0;
    static final int CODE_BAD_SIG = 1001;
    static final int CODE_BAD_PARAM = 1002;
    static final int CODE_BAD_APP_KEY = 1003;
    static final int CODE_NO_CITY = 2001;
    static final int CODE_NO_CAR = 2002;
    static final int CODE_NO_ORDER = 3001;
    static final int CODE_BAD_STATE = 3002;
    static final String CODE_NO_CORP_PAY = "10010";

    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");

    private TaxiEndpoints() {
    }

    static void register(BackendStub stub) {
        final Store store = stub.store();

        stub.register(GET_CITY_CAR, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                GetCityCarRequest request = parse(json, GetCityCarRequest.class);
                GetCityCarResponse response = new GetCityCarResponse();
                if (store.userOfToken(request.token) == null) {
                    return badToken(response);
                }
                response.data = new LinkedHashMap<String, CityCarModel>();
                for (TaxiData.City city : store.taxiData().cities) {
                    if (city.didiId != 0) {
                        CityCarModel model = new CityCarModel();
                        model.name = city.didiName;
                        model.requireLevel = join(city.carLevels);
                        response.data.put(String.valueOf(city.didiId), model);
                    }
                }
                return ok(response);
            }
        });

        stub.register(DI_ESTIMATE_PRICE, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                GetDiEstimatePriceRequest request = parse(json, GetDiEstimatePriceRequest.class);
                GetDiEstimatePriceResponse response = new GetDiEstimatePriceResponse();
                if (store.userOfToken(request.token) == null) {
                    return badToken(response);
                }
                TaxiData data = store.taxiData();
                TaxiData.City city = data.city(TaxiData.PROVIDER_DIDI, request.city);
                if (city == null) {
                    response.errmsg = "该城市暂未开通服务";
                    return ok(response);
                }
                double km = km(Double.parseDouble(request.fLat), Double.parseDouble(request.fLng),
                        Double.parseDouble(request.tLat), Double.parseDouble(request.tLng));
                response.data = new LinkedHashMap<String, CityCarLevel>();
                for (Integer code : city.carLevels) {
                    TaxiData.CarLevel level = data.carLevel(code);
                    CityCarLevel model = new CityCarLevel();
                    model.code = level.code;
                    model.name = level.name;
                    model.price = (int) Math.round(level.price(km));
                    model.normalUnitPrice = level.perKm;
                    response.data.put(String.valueOf(level.code), model);
                }
                return ok(response);
            }
        });

        stub.register(PLACE_ORDER, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                PlaceOrderMiutripRequest request = parse(json, PlaceOrderMiutripRequest.class);
                PlaceOrderMiutripResponse response = new PlaceOrderMiutripResponse();
                Store.User user = store.userOfToken(request.token);
                if (user == null) {
                    return badToken(response);
                }
                if (request.payType == 1 && (user.canUserCorpPay == 0 || user.zcUseCorpPay == 0)) {
                    return fail(response, CODE_NO_CORP_PAY, "您没有公司支付用车的权限");
                }
                String error = placeOrder(store, user, json, request, response);
                if (error != null) {
                    response.msg = error;
                }
                return ok(response);
            }
        });

        stub.register(GET_STATUS, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                GetStatusByOrderIdRequest request = parse(json, GetStatusByOrderIdRequest.class);
                GetStatusByOrderIdResponse response = new GetStatusByOrderIdResponse();
                if (store.userOfToken(request.token) == null) {
                    return badToken(response);
                }
                if (!signed(json, "order_id")) {
                    return fail(response, String.valueOf(CODE_BAD_SIG), "签名错误");
                }
                TaxiData data = store.taxiData();
                TaxiData.TaxiOrder order = data.orderByTpId(request.orderId);
                if (order == null) {
                    return fail(response, String.valueOf(CODE_NO_ORDER), "订单不存在");
                }
                if (order.status == TaxiData.STATUS_WAITING) {
                    order.polls++;
                    if (order.polls >= DISPATCH_POLLS) {
                        dispatch(data, order);
                    }
                }
                response.status = order.status;
                return ok(response);
            }
        });

        stub.register(RE_CREATE, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                DiReCreateOrderIdRequest request = parse(json, DiReCreateOrderIdRequest.class);
                DiReCreateOrderIdResponse response = new DiReCreateOrderIdResponse();
                if (store.userOfToken(request.token) == null) {
                    return badToken(response);
                }
                TaxiData.TaxiOrder order = store.taxiData().order(Long.parseLong(request.orderId));
                if (order == null) {
                    response.errno = CODE_NO_ORDER;
                    response.errmsg = "订单不存在";
                } else if (order.status != TaxiData.STATUS_UNTAKEN) {
                    response.errno = CODE_BAD_STATE;
                    response.errmsg = "该订单不能重新派单";
                } else {
                    order.status = TaxiData.STATUS_WAITING;
                    order.polls = 0;
                    response.errno = CODE_OK;
                    response.errmsg = "";
                }
                return ok(response);
            }
        });

        stub.register(CANCEL, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                CancelOrderTimelyRequest request = parse(json, CancelOrderTimelyRequest.class);
                CancelOrderTimelyResponse response = new CancelOrderTimelyResponse();
                if (store.userOfToken(request.token) == null) {
                    return badToken(response);
                }
                TaxiData.TaxiOrder order = store.taxiData().order(request.orderId);
                if (!signed(json, "order_id", "tp_customer_phone")) {
                    response.code = CODE_BAD_SIG;
                    response.msg = "签名错误";
                } else if (order == null || order.orderProvider != request.orderProvider
                        || !order.customerPhone.equals(request.tpCustomerPhone)) {
                    response.code = CODE_NO_ORDER;
                    response.msg = "订单不存在";
                } else if (order.status == TaxiData.STATUS_CANCELLED) {
                    response.code = CODE_BAD_STATE;
                    response.msg = "订单已取消";
                } else {
                    order.status = TaxiData.STATUS_CANCELLED;
                    response.code = CODE_OK;
                    response.msg = "取消成功";
                }
                return ok(response);
            }
        });

        stub.register(GET_DRIVER, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                GetDriverByOrderIdRequest request = parse(json, GetDriverByOrderIdRequest.class);
                GetDriverByOrderIdResponse response = new GetDriverByOrderIdResponse();
                if (store.userOfToken(request.token) == null) {
                    return badToken(response);
                }
                if (!signed(json, "order_id")) {
                    return fail(response, String.valueOf(CODE_BAD_SIG), "签名错误");
                }
                TaxiData data = store.taxiData();
                TaxiData.TaxiOrder order = data.orderByTpId(request.orderId);
                if (order == null || order.status != TaxiData.STATUS_TAKEN) {
                    return fail(response, String.valueOf(CODE_NO_ORDER), "暂无司机接单");
                }
                TaxiData.Driver driver = data.driver(data.cityNamed(order.cityName),
                        order.driverId);
                response.driverName = driver.name;
                response.driverPhone = driver.phone;
                response.driverCarType = driver.car;
                response.driverCard = driver.plate;
                response.driverLat = driver.lat;
                response.driverLng = driver.lng;
                return ok(response);
            }
        });
    }

    /**
     * Checks and stores the order; fills response with code 0 and the ids, or returns the
     * message of the code it set.
     */
    private static String placeOrder(Store store, Store.User user, String json,
            PlaceOrderMiutripRequest request, PlaceOrderMiutripResponse response) {
        TaxiData data = store.taxiData();
        if (!signed(json, "actual_user_name", "actual_user_phone", "city_id", "cost_center_id",
                "cost_center_name", "dest_loc", "order_time", "order_type", "start_loc",
                "tp_customer_phone")) {
            response.code = CODE_BAD_SIG;
            return "签名错误";
        }
        TaxiData.City city = data.city(request.orderProvider, request.cityId);
        if (city == null) {
            response.code = CODE_NO_CITY;
            return "该城市暂未开通服务";
        }
        JsonObject start = location(request.startLoc);
        JsonObject dest = location(request.destLoc);
        if (isEmpty(request.actualUserName) || request.actualUserPhone == null
                || !MOBILE.matcher(request.actualUserPhone).matches()) {
            response.code = CODE_BAD_PARAM;
            return "请填写乘车人姓名和手机号";
        }
        if (start == null || dest == null || isEmpty(request.orderTime)
                || (request.orderType != 1 && request.orderType != 2)) {
            response.code = CODE_BAD_PARAM;
            return "请填写出发地、目的地和用车时间";
        }
        if (request.expenseType == 1 && (isEmpty(request.costCenterId)
                || store.costCenter(Integer.parseInt(request.costCenterId)) == null)) {
            response.code = CODE_BAD_PARAM;
            return "请选择成本中心";
        }
        TaxiData.TaxiOrder order = new TaxiData.TaxiOrder();
        double km = km(start.get("lat").getAsDouble(), start.get("lng").getAsDouble(),
                dest.get("lat").getAsDouble(), dest.get("lng").getAsDouble());
        order.estimate = -1;
        if (request.orderProvider == TaxiData.PROVIDER_DIDI) {
            TaxiData.CarLevel level = isEmpty(request.requireLevel) ? null
                    : data.carLevel(Integer.parseInt(request.requireLevel));
            if (level == null || !city.carLevels.contains(level.code)) {
                response.code = CODE_NO_CAR;
                return "该城市不提供此车型";
            }
            order.requireLevel = request.requireLevel;
            order.products.add(level.name);
            order.estimate = Math.round(level.price(km));
        } else {
            if (request.products == null || request.products.isEmpty()) {
                response.code = CODE_NO_CAR;
                return "请选择车型";
            }
            for (TaxiProductModel model : request.products) {
                TaxiData.Product product = data.product(model.sProdId);
                if (product == null) {
                    response.code = CODE_NO_CAR;
                    return "该城市不提供此车型";
                }
                order.products.add(product.name);
                double price = product.price(km);
                if (order.estimate < 0 || price < order.estimate) {
                    order.estimate = price;
                }
            }
        }
        order.orderId = data.nextOrderId++;
        order.tpOrderId = (request.orderProvider == TaxiData.PROVIDER_DIDI ? "DD" : "YH")
                + order.orderId;
        order.uid = user.uid;
        order.orderProvider = request.orderProvider;
        order.cityName = city.name;
        order.cityId = request.cityId;
        order.orderType = request.orderType;
        order.orderTime = request.orderTime;
        order.departureTime = request.departureTime;
        order.startAddr = start.get("addr").getAsString();
        order.startLat = start.get("lat").getAsDouble();
        order.startLng = start.get("lng").getAsDouble();
        order.destAddr = dest.get("addr").getAsString();
        order.destLat = dest.get("lat").getAsDouble();
        order.destLng = dest.get("lng").getAsDouble();
        order.passengerName = request.actualUserName;
        order.passengerPhone = request.actualUserPhone;
        order.customerPhone = request.tpCustomerPhone;
        order.payType = request.payType;
        order.expenseType = request.expenseType;
        order.costCenterId = request.costCenterId;
        order.costCenterName = request.costCenterName;
        order.status = TaxiData.STATUS_WAITING;
        data.orders.add(order);
        response.code = CODE_OK;
        response.msg = "下单成功";
        response.tpOrderId = order.tpOrderId;
        response.orderId = order.orderId;
        return null;
    }

    /** Offers the order to the drivers of its city: a free one takes it, else none does. */
    private static void dispatch(TaxiData data, TaxiData.TaxiOrder order) {
        TaxiData.Driver driver = data.freeDriver(data.cityNamed(order.cityName));
        if (driver == null) {
            order.status = TaxiData.STATUS_UNTAKEN;
        } else {
            order.status = TaxiData.STATUS_TAKEN;
            order.driverId = driver.id;
            order.driverName = driver.name;
        }
    }

    // ---- the partner's server ----

    /** Answers a request to the partner's paths: form fields in, the partner's JSON out. */
    static void servePartner(BackendStub stub, HttpExchange exchange, String path, String body)
            throws IOException {
        Map<String, String> form = BackendStub.form(body);
        String text;
        synchronized (stub.store()) {
            text = partner(stub.store().taxiData(), path, form);
        }
        System.out.println("[BackendStub] " + exchange.getRequestMethod() + " " + path + " -> "
                + text);
        BackendStub.sendJson(exchange, text);
    }

    private static String partner(TaxiData data, String path, Map<String, String> form) {
        if (!EST_FEE.equals(path) && !AIRPORT_LIST.equals(path)) {
            return partnerAnswer(404, "接口不存在", null);
        }
        if (!APP_KEY.equals(form.get("appkey"))) {
            return partnerAnswer(CODE_BAD_APP_KEY, "appkey无效", null);
        }
        String sig = form.remove("sig");
        if (sig == null || !sig.equals(sign(form))) {
            return partnerAnswer(CODE_BAD_SIG, "签名错误", null);
        }
        TaxiData.City city = null;
        try {
            city = data.city(TaxiData.PROVIDER_YIHAO, Integer.parseInt(form.get("city_id")));
        } catch (NumberFormatException e) {
            // no such city
        }
        if (city == null) {
            return partnerAnswer(CODE_NO_CITY, "该城市暂未开通服务", null);
        }
        if (AIRPORT_LIST.equals(path)) {
            GetAirportResponse.Data answer = new GetAirportResponse.Data();
            answer.airports = new ArrayList<AirportListModel>();
            for (TaxiData.Airport airport : city.airports) {
                AirportListModel model = new AirportListModel();
                model.name = airport.name;
                model.lat = airport.lat;
                model.lng = airport.lng;
                answer.airports.add(model);
            }
            return partnerAnswer(CODE_OK, "成功", answer);
        }
        JsonObject start = location(form.get("start_loc"));
        JsonObject dest = location(form.get("dest_loc"));
        if (start == null || dest == null) {
            return partnerAnswer(CODE_BAD_PARAM, "参数错误", null);
        }
        double km = km(start.get("lat").getAsDouble(), start.get("lng").getAsDouble(),
                dest.get("lat").getAsDouble(), dest.get("lng").getAsDouble());
        GetTaxiTypeResponse.Data answer = new GetTaxiTypeResponse.Data();
        answer.products = new ArrayList<TaxiProductModel>();
        for (TaxiData.Product product : data.products) {
            TaxiProductModel model = new TaxiProductModel();
            model.prodId = product.prodId;
            model.sProdId = product.sProdId;
            model.name = product.name;
            model.photo = product.photo;
            model.price = product.price(km);
            model.price2 = model.price;
            double extraKm = Math.max(0, km - TaxiData.START_KM);
            model.priceDetail = new String[] {
                    "起步价#含" + (int) TaxiData.START_KM + "公里/#" + product.startFare,
                    "里程费#" + product.perKm + "元/公里/#"
                            + Math.round(product.perKm * extraKm * 10) / 10.0};
            model.attrModel = new TaxiProductModel.AttrModel();
            model.attrModel.tip1 = product.tip1;
            model.attrModel.tip2 = product.tip2;
            answer.products.add(model);
        }
        return partnerAnswer(CODE_OK, "成功", answer);
    }

    /**
     * The partner's answer: {"retCode":{"code":…,"msg":…},"data":"&lt;the data as a JSON
     * string&gt;","cookies":[]}; data is "" on failure.
     */
    private static String partnerAnswer(int code, String msg, Object data) {
        JsonObject retCode = new JsonObject();
        retCode.addProperty("code", code);
        retCode.addProperty("msg", msg);
        JsonObject answer = new JsonObject();
        answer.add("retCode", retCode);
        answer.addProperty("data", data == null ? "" : BackendStub.toJson(data));
        answer.add("cookies", new com.google.gson.JsonArray());
        return BackendStub.toJson(answer);
    }

    // ---- signatures ----

    /**
     * Whether the JSON request's sig signs the named parameters it carries (null ones are left
     * out) with the app key.
     */
    static boolean signed(String json, String... names) {
        JsonObject object = new JsonParser().parse(json).getAsJsonObject();
        Map<String, String> params = new TreeMap<String, String>();
        for (String name : Arrays.asList(names)) {
            JsonElement value = object.get(name);
            if (value != null && !value.isJsonNull()) {
                params.put(name, value.getAsString());
            }
        }
        params.put("appkey", APP_KEY);
        JsonElement sig = object.get("sig");
        return sig != null && !sig.isJsonNull() && sig.getAsString().equals(sign(params));
    }

    /** Base64 of the hex MD5 of secret + "&k=v" for each parameter, keys in alphabetical order. */
    static String sign(Map<String, String> params) {
        StringBuilder base = new StringBuilder(BackendStub.TAXI_SECRET);
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            base.append('&').append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(
                    base.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return Base64.getEncoder().encodeToString(hex.toString().getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- helpers ----

    /** The app's {addr:"…",lat:…,lng:…} as an object, or null when it is not one. */
    private static JsonObject location(String text) {
        if (isEmpty(text)) {
            return null;
        }
        try {
            JsonObject object = new JsonParser().parse(text).getAsJsonObject();
            object.get("lat").getAsDouble();
            object.get("lng").getAsDouble();
            object.get("addr").getAsString();
            return object;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        return HotelEndpoints.distance(lat1, lng1, lat2, lng2) / 1000;
    }

    private static String join(List<Integer> values) {
        StringBuilder text = new StringBuilder();
        for (Integer value : values) {
            if (text.length() > 0) {
                text.append(',');
            }
            text.append(value);
        }
        return text.toString();
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
