package com.selbevia.android.server;

import com.selbevia.android.business.account.CorpPolicyResponse;
import com.selbevia.android.business.account.ReasonModel;
import com.selbevia.android.business.comm.GetBusinessAndDistinctByNameRequest;
import com.selbevia.android.business.comm.GetBusinessAndDistinctByNameResponse;
import com.selbevia.android.business.comm.GetBusinessAndDistinctList;
import com.selbevia.android.business.hotel.GetCommentListRequest;
import com.selbevia.android.business.hotel.GetCommentListResponse;
import com.selbevia.android.business.hotel.GetGuaranteePolicyRequest;
import com.selbevia.android.business.hotel.GetGuaranteePolicyResponse;
import com.selbevia.android.business.hotel.GetHotelDetailRequest;
import com.selbevia.android.business.hotel.GetHotelDetailResponse;
import com.selbevia.android.business.hotel.GetHotelImageListData;
import com.selbevia.android.business.hotel.GetHotelImageListRequest;
import com.selbevia.android.business.hotel.GetHotelImageListResponse;
import com.selbevia.android.business.hotel.GeteLongCooperativeBanksRequest;
import com.selbevia.android.business.hotel.GeteLongCooperativeBanksResponse;
import com.selbevia.android.business.hotel.HotelCommentListModel;
import com.selbevia.android.business.hotel.HotelImageModel;
import com.selbevia.android.business.hotel.HotelListModel;
import com.selbevia.android.business.hotel.HotelListSearchRequest;
import com.selbevia.android.business.hotel.HotelListSearchResponse;
import com.selbevia.android.business.hotel.HotelRoomData;
import com.selbevia.android.business.hotel.HotelRoomModel;
import com.selbevia.android.business.hotel.HotelRoomPriceInfo;
import com.selbevia.android.business.hotel.HotelRoomSearchRequest;
import com.selbevia.android.business.hotel.HotelRoomSearchResponse;
import com.selbevia.android.business.hotel.HotelsRoomPricePolicie;
import com.selbevia.android.business.hotel.SubmitHotelOrderGuest;
import com.selbevia.android.business.hotel.SubmitHotelOrderRequest;
import com.selbevia.android.business.hotel.SubmitHotelOrderResponse;
import com.selbevia.android.business.hotel.ValidateCreditCardRequest;
import com.selbevia.android.business.hotel.ValidateCreditCardResponse;
import com.selbevia.android.hotel.model.CreditCardInfoModel;
import com.selbevia.android.hotel.model.GetBanksListModel;
import com.selbevia.android.hotel.model.HotelBankModel;
import com.selbevia.android.hotel.model.ValidateCreditCardModel;
import com.selbevia.android.http.ResponseData;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static com.selbevia.android.server.BackendStub.badToken;
import static com.selbevia.android.server.BackendStub.fail;
import static com.selbevia.android.server.BackendStub.ok;
import static com.selbevia.android.server.BackendStub.parse;
import static com.selbevia.android.server.FlightEndpoints.calendar;
import static com.selbevia.android.server.FlightEndpoints.daysBetween;
import static com.selbevia.android.server.FlightEndpoints.format;

/**
 * Hotel endpoints of the backend stand-in: the business areas and districts of a city, hotel
 * search (by city or around a position), hotel detail, rooms with their price policies for a
 * stay, pictures, reviews, guarantee rules, the banks and the check of guarantee cards, and
 * placing an order, which is stored with the other orders (prepaid ones are then paid through
 * PayEndpoints). It also answers GetCorpPolicy, adding the hotel rules to the flight ones.
 */
final class HotelEndpoints {

    static final String GET_BUSINESS_AND_DISTINCT = "common_1_1/GetBusinessAndDistinctByName/api/";
    static final String SEARCH_HOTELS = "hotel_1_2/SearchHotels/api/";
    static final String GET_HOTEL_DETAIL = "hotel_1_2/GetHotelDetail/api/";
    static final String SEARCH_HOTEL_ROOMS = "hotel_1_2/SearchHotelRooms/api/";
    static final String GET_HOTEL_IMAGE_LIST = "hotel_1_2/GetHotelImageList/api/";
    static final String GET_GUARANTEE_POLICY = "hotel_1_2/GetGuaranteePolicy/api/";
    static final String SUBMIT_ORDER = "hotel_1_2/SubmitOrder/api/";
    static final String GET_BANKS = "hotel_1_2/GeteLongCooperativeBanks/api/";
    static final String VALIDATE_CREDIT_CARD = "hotel_1_2/ValidateCreditCard/api/";
    static final String GET_COMMENT_LIST = "hotel_1_2/GetCommentList/api/";

    static final int TYPE_BUSINESS_AREA = 2;
    static final int TYPE_DISTRICT = 3;
    static final int GUARANTEE = 1;
    static final int PREPAY = 2;

    private static final String CODE_FAIL = AccountEndpoints.CODE_FAIL;
    private static final String YES = "T";
    private static final String NO = "F";
    private static final int SORT_PRICE_ASC = 1;
    private static final int SORT_PRICE_DESC = 2;
    private static final int SORT_RECOMMEND = 9;
    private static final int DEFAULT_RADIUS = 5000;
    private static final int MAX_NIGHTS = 30;
    private static final int BOOKING_DAYS_AHEAD = 90;
    private static final int PAY_WITHIN_MINUTES = 30;
    private static final int NOON = 12;
    private static final double EARTH_RADIUS_M = 6371000;
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");
    private static final Pattern MONTH = Pattern.compile("(\\d{4})-(\\d{2})");
    private static final Pattern ARRIVE_TIME = Pattern.compile("(\\d{1,2}):00");
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    private static final Pattern CARD_NUMBER = Pattern.compile("\\d{15,19}");
    private static final Pattern CVV = Pattern.compile("\\d{3}");
    private static final Pattern ID_NUMBER = Pattern.compile("\\d{17}[\\dXx]");

    private HotelEndpoints() {
    }

    static void register(final BackendStub stub) {
        final Store store = stub.store();
        registerPictures(stub, store.hotelData());

        stub.register(GET_BUSINESS_AND_DISTINCT, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                GetBusinessAndDistinctByNameRequest request =
                        parse(json, GetBusinessAndDistinctByNameRequest.class);
                GetBusinessAndDistinctByNameResponse response =
                        new GetBusinessAndDistinctByNameResponse();
                if (store.userOfToken(request.token) == null) {
                    return badToken(response);
                }
                response.businessAndDistinctList = new ArrayList<GetBusinessAndDistinctList>();
                HotelData.HotelCity city = store.hotelCity(request.cityId);
                if (city != null) {
                    addPlaces(response.businessAndDistinctList, city.businessAreas,
                            TYPE_BUSINESS_AREA);
                    addPlaces(response.businessAndDistinctList, city.districts, TYPE_DISTRICT);
                }
                return ok(response);
            }
        });

        stub.register(SEARCH_HOTELS, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                HotelListSearchRequest request = parse(json, HotelListSearchRequest.class);
                HotelListSearchResponse response = new HotelListSearchResponse();
                if (store.userOfToken(request.token) == null) {
                    return badToken(response);
                }
                try {
                    response.data = searchHotels(stub, store, request);
                } catch (FlightEndpoints.InputException e) {
                    return fail(response, CODE_FAIL, e.getMessage());
                }
                return ok(response);
            }
        });

        stub.register(GET_HOTEL_DETAIL, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                GetHotelDetailRequest request = parse(json, GetHotelDetailRequest.class);
                GetHotelDetailResponse response = new GetHotelDetailResponse();
                if (store.userOfToken(request.token) == null) {
                    return badToken(response);
                }
                HotelData.Hotel hotel = store.hotel(request.hotelId);
                if (hotel == null) {
                    return fail(response, CODE_FAIL, "酒店不存在");
                }
                response.data = detail(store, hotel);
                return ok(response);
            }
        });

        stub.register(SEARCH_HOTEL_ROOMS, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                HotelRoomSearchRequest request = parse(json, HotelRoomSearchRequest.class);
                HotelRoomSearchResponse response = new HotelRoomSearchResponse();
                if (store.userOfToken(request.token) == null) {
                    return badToken(response);
                }
                try {
                    response.data = searchRooms(stub, store, request);
                } catch (FlightEndpoints.InputException e) {
                    return fail(response, CODE_FAIL, e.getMessage());
                }
                return ok(response);
            }
        });

        stub.register(GET_HOTEL_IMAGE_LIST, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                GetHotelImageListRequest request = parse(json, GetHotelImageListRequest.class);
                GetHotelImageListResponse response = new GetHotelImageListResponse();
                if (store.userOfToken(request.token) == null) {
                    return badToken(response);
                }
                HotelData.Hotel hotel = store.hotel(request.hotelId);
                if (hotel == null) {
                    return fail(response, CODE_FAIL, "酒店不存在");
                }
                if (request.page < 1 || request.pageSize < 1) {
                    return fail(response, CODE_FAIL, "页码有误");
                }
                response.data = pictures(stub, hotel, request.page, request.pageSize);
                return ok(response);
            }
        });

        stub.register(GET_COMMENT_LIST, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                GetCommentListRequest request = parse(json, GetCommentListRequest.class);
                GetCommentListResponse response = new GetCommentListResponse();
                if (store.userOfToken(request.token) == null) {
                    return badToken(response);
                }
                HotelData.Hotel hotel = store.hotel(request.hotelId);
                if (hotel == null) {
                    return fail(response, CODE_FAIL, "酒店不存在");
                }
                response.data = comments(hotel);
                return ok(response);
            }
        });

        stub.register(GET_GUARANTEE_POLICY, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                GetGuaranteePolicyRequest request = parse(json, GetGuaranteePolicyRequest.class);
                GetGuaranteePolicyResponse response = new GetGuaranteePolicyResponse();
                if (store.userOfToken(request.token) == null) {
                    return badToken(response);
                }
                try {
                    stayDates(request.checkInDate, request.checkOutDate);
                    HotelData.Hotel hotel = requireHotel(store, request.hotelId);
                    HotelData.Room room = roomOfPolicy(hotel, request.pricePolicyId);
                    if (request.roomTypeId != null && request.roomTypeId.length() > 0
                            && !request.roomTypeId.equals(room.roomTypeId)) {
                        throw new FlightEndpoints.InputException("房型与价格政策不符");
                    }
                    fillGuarantee(response, policy(room, request.pricePolicyId));
                } catch (FlightEndpoints.InputException e) {
                    return fail(response, CODE_FAIL, e.getMessage());
                }
                return ok(response);
            }
        });

        stub.register(GET_BANKS, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                GeteLongCooperativeBanksRequest request =
                        parse(json, GeteLongCooperativeBanksRequest.class);
                GeteLongCooperativeBanksResponse response = new GeteLongCooperativeBanksResponse();
                if (store.userOfToken(request.token) == null) {
                    return badToken(response);
                }
                response.data = new GetBanksListModel();
                response.data.banks = new ArrayList<HotelBankModel>();
                for (HotelData.Bank bank : store.hotelData().banks) {
                    HotelBankModel model = new HotelBankModel();
                    model.categoryId = bank.id;
                    model.categoryName = bank.name;
                    model.categoryNameEn = bank.nameEn;
                    response.data.banks.add(model);
                }
                return ok(response);
            }
        });

        stub.register(VALIDATE_CREDIT_CARD, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                ValidateCreditCardRequest request = parse(json, ValidateCreditCardRequest.class);
                ValidateCreditCardResponse response = new ValidateCreditCardResponse();
                if (store.userOfToken(request.token) == null) {
                    return badToken(response);
                }
                response.data = new ValidateCreditCardModel();
                String number = request.cardNumber == null ? "" : request.cardNumber.trim();
                try {
                    HotelData.Bank bank = cardBank(store, number);
                    response.data.isValid = "true";
                    response.data.isNeedVerifyCode = String.valueOf(bank.needCvv);
                } catch (FlightEndpoints.InputException e) {
                    response.data.isValid = "false";
                    response.data.exceptionMessage = e.getMessage();
                }
                return ok(response);
            }
        });

        stub.register(SUBMIT_ORDER, new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                SubmitHotelOrderRequest request = parse(json, SubmitHotelOrderRequest.class);
                SubmitHotelOrderResponse response = new SubmitHotelOrderResponse();
                Store.User user = store.userOfToken(request.token);
                if (user == null) {
                    return badToken(response);
                }
                HotelData.HotelOrder order;
                try {
                    order = readOrder(store, user, request);
                } catch (FlightEndpoints.InputException e) {
                    return fail(response, CODE_FAIL, e.getMessage());
                }
                store.addOrder(order);
                response.serialId = order.orderId;
                if (order.guaranteeType == PREPAY) {
                    response.paySerialId = order.paySerialId;
                    response.payString = order.payString;
                }
                return ok(response);
            }
        });
    }

    // ---- GetCorpPolicy ----

    static void fillHotelPolicy(CorpPolicyResponse response, Store.Policy policy) {
        response.hotelReason = new ArrayList<ReasonModel>();
        Store.HotelRule rule = policy.hotel;
        if (rule == null) {
            response.hotelMaxPrice = 0;
            response.isHotelBooking = YES;
            return;
        }
        response.hotelMaxPrice = rule.maxPrice;
        response.isHotelBooking = rule.canBookAbove ? YES : NO;
        if (rule.reasons != null) {
            response.hotelReason = FlightEndpoints.reasons(rule.reasons);
        }
    }

    // ---- GetBusinessAndDistinctByName ----

    private static void addPlaces(List<GetBusinessAndDistinctList> to, List<HotelData.Place> places,
            int type) {
        if (places == null) {
            return;
        }
        for (HotelData.Place place : places) {
            GetBusinessAndDistinctList model = new GetBusinessAndDistinctList();
            model.id = place.id;
            model.name = place.name;
            model.type = type;
            to.add(model);
        }
    }

    // ---- SearchHotels ----

    /** A hotel that matched a search, with what the answer and the sorting need. */
    private static final class Found {
        HotelData.Hotel hotel;
        float lowestPrice;
        double distance;
        Float score;
    }

    private static HotelListSearchResponse.HotelListData searchHotels(BackendStub stub,
            Store store, HotelListSearchRequest request) throws FlightEndpoints.InputException {
        List<String> nights = stayDates(request.checkInDate, request.checkOutDate);
        if (request.feeType != 1 && request.feeType != 2) {
            throw new FlightEndpoints.InputException("费用类型有误");
        }
        if (request.page < 1) {
            throw new FlightEndpoints.InputException("页码有误");
        }
        if (request.priceLow > request.priceHigh) {
            throw new FlightEndpoints.InputException("价格区间有误");
        }
        boolean nearby = request.cityID == 0;
        double latitude = 0;
        double longitude = 0;
        int radius = request.radius > 0 ? request.radius : DEFAULT_RADIUS;
        if (nearby) {
            try {
                latitude = Double.parseDouble(request.latitude.trim());
                longitude = Double.parseDouble(request.longitude.trim());
            } catch (RuntimeException e) {
                throw new FlightEndpoints.InputException("缺少城市或位置");
            }
        }
        String keyWord = trim(request.hotelKeyWord).toLowerCase(Locale.ROOT);
        String star = trim(request.starRated);
        List<Found> found = new ArrayList<Found>();
        for (HotelData.Hotel hotel : store.hotelData().hotels) {
            Found item = new Found();
            item.hotel = hotel;
            item.distance = distance(latitude, longitude, hotel.latitude, hotel.longitude);
            if (nearby ? item.distance > radius : hotel.cityId != request.cityID) {
                continue;
            }
            if (!isAt(store, hotel, request.locationType, trim(request.hotelPostionId),
                    trim(request.hotelPostion))) {
                continue;
            }
            if (keyWord.length() > 0 && !mentions(store, hotel, keyWord)) {
                continue;
            }
            if (star.length() > 0 && !hasStar(hotel, star)) {
                continue;
            }
            Float lowest = lowestPrice(hotel, nights, request.isPrePay);
            if (lowest == null || lowest < request.priceLow || lowest > request.priceHigh) {
                continue;
            }
            item.lowestPrice = lowest;
            item.score = score(hotel);
            found.add(item);
        }
        sort(found, request.sortBy, nearby);
        int pageSize = Math.max(1, store.hotelData().pageSize);
        HotelListSearchResponse.HotelListData data = new HotelListSearchResponse.HotelListData();
        data.totalPage = (found.size() + pageSize - 1) / pageSize;
        data.hotels = new ArrayList<HotelListModel>();
        int from = (request.page - 1) * pageSize;
        for (int i = from; i < found.size() && i < from + pageSize; i++) {
            data.hotels.add(listModel(stub, found.get(i)));
        }
        return data;
    }

    private static boolean isAt(Store store, HotelData.Hotel hotel, int locationType, String id,
            String name) {
        if (locationType != TYPE_BUSINESS_AREA && locationType != TYPE_DISTRICT) {
            return true;
        }
        HotelData.Place place = place(store, hotel, locationType);
        if (place == null) {
            return false;
        }
        return id.length() > 0 ? id.equals(place.id) : name.equals(place.name);
    }

    /** The hotel's business area (type 2) or district (type 3), or null. */
    private static HotelData.Place place(Store store, HotelData.Hotel hotel, int type) {
        HotelData.HotelCity city = store.hotelCity(hotel.cityId);
        if (city == null) {
            return null;
        }
        List<HotelData.Place> places = type == TYPE_BUSINESS_AREA ? city.businessAreas
                : city.districts;
        String id = type == TYPE_BUSINESS_AREA ? hotel.businessAreaId : hotel.districtId;
        if (places == null || id == null) {
            return null;
        }
        for (HotelData.Place place : places) {
            if (id.equals(place.id)) {
                return place;
            }
        }
        return null;
    }

    /** Whether the hotel's name, address, business area or district contains the keyword. */
    private static boolean mentions(Store store, HotelData.Hotel hotel, String keyWord) {
        if (hotel.name.toLowerCase(Locale.ROOT).contains(keyWord)
                || hotel.address.toLowerCase(Locale.ROOT).contains(keyWord)) {
            return true;
        }
        HotelData.Place area = place(store, hotel, TYPE_BUSINESS_AREA);
        HotelData.Place district = place(store, hotel, TYPE_DISTRICT);
        return (area != null && area.name.contains(keyWord))
                || (district != null && district.name.contains(keyWord));
    }

    /** "2" (economy) takes hotels of two stars or less; the other levels take their own. */
    private static boolean hasStar(HotelData.Hotel hotel, String star) {
        if ("2".equals(star)) {
            return hotel.star.compareTo("2") <= 0;
        }
        return star.equals(hotel.star);
    }

    /** The lowest average night price of the policies sold for the pay type, or null. */
    private static Float lowestPrice(HotelData.Hotel hotel, List<String> nights, boolean prePay) {
        Float lowest = null;
        for (HotelData.Room room : hotel.rooms) {
            for (HotelData.PricePolicy policy : room.policies) {
                if (isPrepay(policy) != prePay) {
                    continue;
                }
                float average = average(nightPrices(hotel, policy, nights));
                if (lowest == null || average < lowest) {
                    lowest = average;
                }
            }
        }
        return lowest;
    }

    /** The mean review score, or null when the hotel has no reviews. */
    private static Float score(HotelData.Hotel hotel) {
        if (hotel.comments == null || hotel.comments.isEmpty()) {
            return null;
        }
        float sum = 0;
        for (HotelData.Comment comment : hotel.comments) {
            sum += comment.score;
        }
        return sum / hotel.comments.size();
    }

    /**
     * Price ascending or descending; recommended: best score, then more stars; by default nearby
     * searches go by distance and city searches as recommended.
     */
    private static void sort(List<Found> found, final int sortBy, final boolean nearby) {
        Collections.sort(found, new Comparator<Found>() {
            @Override
            public int compare(Found a, Found b) {
                if (sortBy == SORT_PRICE_ASC) {
                    return Float.compare(a.lowestPrice, b.lowestPrice);
                }
                if (sortBy == SORT_PRICE_DESC) {
                    return Float.compare(b.lowestPrice, a.lowestPrice);
                }
                if (sortBy != SORT_RECOMMEND && nearby) {
                    return Double.compare(a.distance, b.distance);
                }
                float scoreA = a.score == null ? 0 : a.score;
                float scoreB = b.score == null ? 0 : b.score;
                if (scoreA != scoreB) {
                    return Float.compare(scoreB, scoreA);
                }
                return b.hotel.star.compareTo(a.hotel.star);
            }
        });
    }

    private static HotelListModel listModel(BackendStub stub, Found item) {
        HotelData.Hotel hotel = item.hotel;
        HotelListModel model = new HotelListModel();
        model.hotelId = hotel.hotelId;
        model.hotelIdTC = hotel.hotelIdTC;
        model.hotelName = hotel.name;
        model.address = hotel.address;
        model.img = hotel.images == null || hotel.images.isEmpty() ? null
                : stub.getDownloadUrl(pictureFile(hotel, 0));
        model.lowestPrice = item.lowestPrice;
        model.score = item.score == null ? null : String.format(Locale.ROOT, "%.1f", item.score);
        model.starRated = hotel.star;
        model.cityId = hotel.cityId;
        model.latitude = String.valueOf(hotel.latitude);
        model.longitude = String.valueOf(hotel.longitude);
        return model;
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    // ---- GetHotelDetail ----

    private static GetHotelDetailResponse.HotelDetailData detail(Store store,
            HotelData.Hotel hotel) {
        GetHotelDetailResponse.HotelDetailData data = new GetHotelDetailResponse.HotelDetailData();
        data.latitude = hotel.latitude;
        data.longitude = hotel.longitude;
        Integer lowest = null;
        for (HotelData.Room room : hotel.rooms) {
            for (HotelData.PricePolicy policy : room.policies) {
                if (lowest == null || policy.price < lowest) {
                    lowest = policy.price;
                }
            }
        }
        data.lowestPrice = lowest == null ? 0 : lowest;
        HotelData.HotelCity city = store.hotelCity(hotel.cityId);
        data.cityName = city == null ? null : city.name;
        data.remark = hotel.remark;
        data.openingDate = hotel.openingDate;
        data.decoDate = hotel.decoDate;
        data.intro = hotel.intro;
        data.additionalService = hotel.additionalService;
        data.service = hotel.service;
        data.facility = hotel.facility;
        data.tocateringken = hotel.restaurants;
        data.recreation = hotel.recreation;
        data.creditCard = hotel.creditCards;
        return data;
    }

    // ---- SearchHotelRooms ----

    private static ArrayList<HotelRoomData> searchRooms(BackendStub stub, Store store,
            HotelRoomSearchRequest request) throws FlightEndpoints.InputException {
        List<String> nights = stayDates(request.checkInDate, request.checkOutDate);
        int hotelId;
        try {
            hotelId = Integer.parseInt(trim(request.hotelId));
        } catch (NumberFormatException e) {
            throw new FlightEndpoints.InputException("酒店不存在");
        }
        HotelData.Hotel hotel = requireHotel(store, hotelId);
        if (request.cityId != 0 && request.cityId != hotel.cityId) {
            throw new FlightEndpoints.InputException("酒店不在所选城市");
        }
        ArrayList<HotelRoomModel> rooms = new ArrayList<HotelRoomModel>();
        for (HotelData.Room room : hotel.rooms) {
            HotelRoomModel model = roomModel(stub, hotel, room);
            for (HotelData.PricePolicy policy : room.policies) {
                if (isPrepay(policy) != request.isPrePay) {
                    continue;
                }
                HotelsRoomPricePolicie offer = offer(store, hotel, room, policy, nights);
                if (offer.avgPrice < request.priceLow || offer.avgPrice > request.priceHigh) {
                    continue;
                }
                model.pricePolicies.add(offer);
            }
            if (!model.pricePolicies.isEmpty()) {
                rooms.add(model);
            }
        }
        ArrayList<HotelRoomData> data = new ArrayList<HotelRoomData>();
        if (!rooms.isEmpty()) {
            HotelRoomData hotelRooms = new HotelRoomData();
            hotelRooms.rooms = rooms;
            data.add(hotelRooms);
        }
        return data;
    }

    private static HotelRoomModel roomModel(BackendStub stub, HotelData.Hotel hotel,
            HotelData.Room room) {
        HotelRoomModel model = new HotelRoomModel();
        model.roomName = room.name;
        model.roomTypeId = room.roomTypeId;
        model.roomOTAType = room.otaType;
        model.bed = room.bed;
        model.addBedDesc = room.addBedDesc;
        model.broadbandDesc = room.broadbandDesc;
        model.noSmoking = room.noSmoking;
        model.bedWidth = room.bedWidth;
        model.area = room.area;
        model.floor = room.floor;
        model.ownBathDesc = room.ownBathDesc;
        if (hotel.images != null) {
            for (int i = 0; i < hotel.images.size() && model.imageUrl == null; i++) {
                if (showsRoom(hotel.images.get(i), room.roomTypeId)) {
                    model.imageUrl = stub.getDownloadUrl(pictureFile(hotel, i));
                }
            }
        }
        model.pricePolicies = new ArrayList<HotelsRoomPricePolicie>();
        return model;
    }

    /** The policy as sold for the nights: price per night, and bookable while rooms are left. */
    private static HotelsRoomPricePolicie offer(Store store, HotelData.Hotel hotel,
            HotelData.Room room, HotelData.PricePolicy policy, List<String> nights) {
        HotelsRoomPricePolicie offer = new HotelsRoomPricePolicie();
        offer.policyName = policy.name;
        offer.guaranteeType = policy.guaranteeType;
        offer.bedType = policy.bedType;
        offer.breakfast = policy.breakfast;
        List<Integer> prices = nightPrices(hotel, policy, nights);
        offer.priceInfo = new ArrayList<HotelRoomPriceInfo>();
        for (int i = 0; i < nights.size(); i++) {
            HotelRoomPriceInfo info = new HotelRoomPriceInfo();
            info.date = nights.get(i);
            info.salePrice = prices.get(i);
            offer.priceInfo.add(info);
        }
        offer.avgPrice = average(prices);
        offer.serviceFee = policy.serviceFee;
        offer.isCanBook = roomsLeft(store, hotel, policy, nights) > 0 ? 0 : 1;
        offer.advDays = policy.advDays;
        offer.continuousType = policy.continuousDays > 0 ? 1 : 0;
        offer.continuousDays = policy.continuousDays;
        offer.continuousFreeDays = 0;
        offer.roomTypeId = room.roomTypeId;
        offer.OTAType = hotel.otaType;
        offer.OTAPolicyID = policy.id;
        return offer;
    }

    /** The price of each night: the policy's price, plus the markup on Friday and Saturday. */
    private static List<Integer> nightPrices(HotelData.Hotel hotel, HotelData.PricePolicy policy,
            List<String> nights) {
        List<Integer> prices = new ArrayList<Integer>();
        for (String night : nights) {
            int weekday = calendar(night).get(Calendar.DAY_OF_WEEK);
            boolean weekend = weekday == Calendar.FRIDAY || weekday == Calendar.SATURDAY;
            prices.add(policy.price + (weekend ? hotel.weekendMarkup : 0));
        }
        return prices;
    }

    private static float average(List<Integer> prices) {
        float sum = 0;
        for (Integer price : prices) {
            sum += price;
        }
        return sum / prices.size();
    }

    /** The fewest rooms of the policy still free on any of the nights. */
    private static int roomsLeft(Store store, HotelData.Hotel hotel, HotelData.PricePolicy policy,
            List<String> nights) {
        int left = policy.stock;
        List<HotelData.HotelOrder> orders = store.hotelOrdersOf(hotel.hotelId, policy.id);
        for (String night : nights) {
            int free = policy.stock;
            for (HotelData.HotelOrder order : orders) {
                if (order.status != HotelData.HotelOrder.STATUS_CANCELLED
                        && order.comeDate.compareTo(night) <= 0
                        && order.leaveDate.compareTo(night) > 0) {
                    free -= order.roomNumber;
                }
            }
            left = Math.min(left, free);
        }
        return left;
    }

    private static boolean isPrepay(HotelData.PricePolicy policy) {
        return policy.guaranteeType == PREPAY;
    }

    // ---- GetHotelImageList ----

    /** Serves every seeded picture as a small PNG of its own colour. */
    private static void registerPictures(BackendStub stub, HotelData data) {
        for (HotelData.Hotel hotel : data.hotels) {
            if (hotel.images == null) {
                continue;
            }
            for (int i = 0; i < hotel.images.size(); i++) {
                stub.registerDownload(pictureFile(hotel, i),
                        png(new Color(Math.abs((hotel.name + i).hashCode()) & 0xFFFFFF)));
            }
        }
    }

    private static String pictureFile(HotelData.Hotel hotel, int index) {
        return "hotel_" + hotel.hotelId + "_" + index + ".png";
    }

    private static byte[] png(Color color) {
        BufferedImage image = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static GetHotelImageListData pictures(BackendStub stub, HotelData.Hotel hotel,
            int page, int pageSize) {
        int count = hotel.images == null ? 0 : hotel.images.size();
        GetHotelImageListData data = new GetHotelImageListData();
        data.page = page;
        data.totalPage = (count + pageSize - 1) / pageSize;
        data.hotelImages = new ArrayList<HotelImageModel>();
        int from = (page - 1) * pageSize;
        for (int i = from; i < count && i < from + pageSize; i++) {
            HotelData.Image image = hotel.images.get(i);
            HotelImageModel model = new HotelImageModel();
            model.imageUrl = stub.getDownloadUrl(pictureFile(hotel, i));
            model.imageName = image.name;
            model.roomId = image.roomId == null ? "" : image.roomId;
            data.hotelImages.add(model);
        }
        return data;
    }

    private static boolean showsRoom(HotelData.Image image, String roomTypeId) {
        if (image.roomId == null) {
            return false;
        }
        for (String id : image.roomId.split(",")) {
            if (id.trim().equals(roomTypeId)) {
                return true;
            }
        }
        return false;
    }

    // ---- GetCommentList ----

    /** The hotel's reviews, newest first. */
    private static ArrayList<HotelCommentListModel> comments(HotelData.Hotel hotel) {
        ArrayList<HotelCommentListModel> result = new ArrayList<HotelCommentListModel>();
        if (hotel.comments == null) {
            return result;
        }
        for (HotelData.Comment comment : hotel.comments) {
            HotelCommentListModel model = new HotelCommentListModel();
            model.userName = comment.userName;
            model.score = comment.score;
            model.content = comment.content;
            model.commentDate = comment.date;
            result.add(model);
        }
        Collections.sort(result, new Comparator<HotelCommentListModel>() {
            @Override
            public int compare(HotelCommentListModel a, HotelCommentListModel b) {
                return b.commentDate.compareTo(a.commentDate);
            }
        });
        return result;
    }

    // ---- GetGuaranteePolicy ----

    private static void fillGuarantee(GetGuaranteePolicyResponse response,
            HotelData.PricePolicy policy) {
        HotelData.Guarantee guarantee = policy.guaranteeType == GUARANTEE ? policy.guarantee
                : null;
        if (guarantee == null) {
            response.description = policy.guaranteeType == PREPAY ? "预付房型,无需担保" : "无需担保";
            return;
        }
        response.isTimeGuarantee = guarantee.arriveHour > 0;
        response.arriveHour = guarantee.arriveHour;
        response.isRoomCountGuarantee = guarantee.roomCount > 0;
        response.roomCount = guarantee.roomCount;
        response.guaranteeMode = guarantee.mode;
        StringBuilder text = new StringBuilder();
        if (response.isTimeGuarantee) {
            text.append(String.format(Locale.ROOT, "%02d:00后到店", guarantee.arriveHour % 24));
        }
        if (response.isRoomCountGuarantee) {
            text.append(text.length() > 0 ? "或" : "").append("预订").append(guarantee.roomCount)
                    .append("间及以上");
        }
        text.append("需信用卡担保").append(guarantee.mode == 2 ? "全部房费" : "首晚房费")
                .append(",未入住将扣除担保金额");
        response.description = text.toString();
    }

    /** Whether a stay with that arrival hour and number of rooms needs a card guarantee. */
    private static boolean needsGuarantee(HotelData.PricePolicy policy, int arriveHour,
            int rooms) {
        if (policy.guaranteeType != GUARANTEE || policy.guarantee == null) {
            return false;
        }
        HotelData.Guarantee guarantee = policy.guarantee;
        return (guarantee.arriveHour > 0 && arriveHour >= guarantee.arriveHour)
                || (guarantee.roomCount > 0 && rooms >= guarantee.roomCount);
    }

    // ---- ValidateCreditCard ----

    /** The cooperative bank that issued the credit card, checking the number's digits. */
    private static HotelData.Bank cardBank(Store store, String number)
            throws FlightEndpoints.InputException {
        if (!CARD_NUMBER.matcher(number).matches() || !passesLuhn(number)) {
            throw new FlightEndpoints.InputException("信用卡卡号有误");
        }
        for (HotelData.Bank bank : store.hotelData().banks) {
            for (String prefix : bank.prefixes) {
                if (number.startsWith(prefix)) {
                    return bank;
                }
            }
        }
        throw new FlightEndpoints.InputException("暂不支持该银行的信用卡");
    }

    static boolean passesLuhn(String digits) {
        int sum = 0;
        boolean doubled = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int digit = digits.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    // ---- SubmitOrder ----

    private static HotelData.HotelOrder readOrder(Store store, Store.User user,
            SubmitHotelOrderRequest request) throws FlightEndpoints.InputException {
        boolean business = request.feeType == 1;
        if (!business && request.feeType != 2) {
            throw new FlightEndpoints.InputException("费用类型有误");
        }
        if (business && request.reserveType != 1 && request.reserveType != 2) {
            throw new FlightEndpoints.InputException("预订类型有误");
        }
        HotelData.Hotel hotel = requireHotel(store, request.hotelId);
        if (request.cityId != 0 && request.cityId != hotel.cityId) {
            throw new FlightEndpoints.InputException("酒店不在所选城市");
        }
        HotelData.Room room = roomOfPolicy(hotel, request.OTAPolicyID);
        HotelData.PricePolicy policy = policy(room, request.OTAPolicyID);
        if (!room.roomTypeId.equals(request.roomTypeId)) {
            throw new FlightEndpoints.InputException("房型与价格政策不符");
        }
        List<String> nights = stayDates(request.comeDate, request.leaveDate);
        if (daysBetween(today(), request.comeDate) < policy.advDays) {
            throw new FlightEndpoints.InputException("该价格需提前" + policy.advDays + "天预订");
        }
        if (policy.continuousDays > 0 && nights.size() < policy.continuousDays) {
            throw new FlightEndpoints.InputException("该价格需连住" + policy.continuousDays + "晚");
        }
        List<HotelData.HotelGuest> guests = guests(store, user, request, business);
        if (request.roomNumber < 1 || request.roomNumber > guests.size()) {
            throw new FlightEndpoints.InputException("房间数有误");
        }
        if (roomsLeft(store, hotel, policy, nights) < request.roomNumber) {
            throw new FlightEndpoints.InputException("房量不足,请选择其他房型");
        }
        if (trim(request.contactName).length() < 2) {
            throw new FlightEndpoints.InputException("请填写联系人姓名");
        }
        if (!MOBILE.matcher(trim(request.contactMobile)).matches()) {
            throw new FlightEndpoints.InputException("联系人手机号有误");
        }
        int arriveHour = arriveHour(request.arriveTime);
        List<Integer> prices = nightPrices(hotel, policy, nights);

        HotelData.HotelOrder order = new HotelData.HotelOrder();
        order.uid = user.uid;
        order.corpID = user.corpID;
        order.feeType = business ? OrderEndpoints.FEE_COMPANY : OrderEndpoints.FEE_OWN;
        if (business) {
            Store.User traveller = traveller(store, user, request);
            order.policyUid = traveller.uid;
            order.reasonCode = checkPolicy(store, traveller, average(prices),
                    trim(request.reasonCode));
        }
        order.hotelId = hotel.hotelId;
        order.hotelName = hotel.name;
        order.cityId = hotel.cityId;
        order.roomTypeId = room.roomTypeId;
        order.roomName = room.name;
        order.policyId = policy.id;
        order.policyName = policy.name;
        order.guaranteeType = policy.guaranteeType;
        order.comeDate = request.comeDate;
        order.leaveDate = request.leaveDate;
        order.nights = nights.size();
        order.roomNumber = request.roomNumber;
        order.arriveTime = request.arriveTime.trim();
        order.nightPrices = prices;
        order.serviceFee = policy.serviceFee;
        order.guests = guests;
        order.contactName = trim(request.contactName);
        order.contactMobile = trim(request.contactMobile);
        int roomPrice = 0;
        for (Integer price : prices) {
            roomPrice += price;
        }
        order.amount = (roomPrice + policy.serviceFee * nights.size()) * request.roomNumber;
        if (needsGuarantee(policy, arriveHour, request.roomNumber)) {
            HotelData.Bank bank = checkCard(store, request.creditCardInfo);
            String number = PayEndpoints.decrypt(request.creditCardInfo.cardNumber).trim();
            order.cardBank = bank.name;
            order.cardLast4 = number.substring(number.length() - 4);
            order.guaranteeAmount = average(prices) * request.roomNumber
                    * (policy.guarantee.mode == 2 ? nights.size() : 1);
        }
        long now = System.currentTimeMillis();
        order.createTime = FlightEndpoints.dateTime(now);
        if (isPrepay(policy)) {
            order.status = Store.Order.STATUS_UNPAID;
            order.timeADTK = FlightEndpoints.dateTime(now + PAY_WITHIN_MINUTES * FlightEndpoints.MINUTE);
        } else {
            order.status = HotelData.HotelOrder.STATUS_CONFIRMED;
        }
        return order;
    }

    private static List<HotelData.HotelGuest> guests(Store store, Store.User user,
            SubmitHotelOrderRequest request, boolean business)
            throws FlightEndpoints.InputException {
        if (request.guests == null || request.guests.isEmpty()) {
            throw new FlightEndpoints.InputException("请添加入住人");
        }
        List<HotelData.HotelGuest> guests = new ArrayList<HotelData.HotelGuest>();
        for (SubmitHotelOrderGuest asked : request.guests) {
            String name = asked == null ? "" : trim(asked.userName);
            if (name.length() == 0) {
                throw new FlightEndpoints.InputException("请填写入住人姓名");
            }
            Store.User colleague = store.userByUid(asked.uid);
            boolean known = colleague != null && colleague.corpID == user.corpID;
            if (!known && (asked.pid <= 0 || store.contact(user, asked.pid) == null)) {
                throw new FlightEndpoints.InputException("入住人" + name + "信息有误");
            }
            HotelData.HotelGuest guest = new HotelData.HotelGuest();
            guest.name = name;
            guest.uid = known ? colleague.uid : null;
            guest.pid = asked.pid;
            if (business) {
                Store.CostCenter costCenter = store.costCenter(asked.costCenterId);
                if (costCenter == null) {
                    throw new FlightEndpoints.InputException("请为入住人" + name + "选择成本中心");
                }
                guest.costCenterId = costCenter.id;
                guest.costCenter = costCenter.code;
            }
            guests.add(guest);
        }
        return guests;
    }

    /** Booking for others names the colleague whose policy applies; else it is the booker's. */
    private static Store.User traveller(Store store, Store.User user,
            SubmitHotelOrderRequest request) throws FlightEndpoints.InputException {
        if (request.reserveType != 2) {
            return user;
        }
        Store.User traveller = store.userByUid(request.policyUid);
        if (traveller == null || traveller.corpID != user.corpID) {
            throw new FlightEndpoints.InputException("差旅标准执行人有误");
        }
        return traveller;
    }

    /** The reason given for a room above the policy's price, null when within it. */
    private static String checkPolicy(Store store, Store.User traveller, float nightPrice,
            String reasonCode) throws FlightEndpoints.InputException {
        Store.Policy policy = store.policy(traveller.policyID);
        Store.HotelRule rule = policy == null ? null : policy.hotel;
        if (rule == null || rule.maxPrice <= 0 || nightPrice <= rule.maxPrice) {
            return null;
        }
        if (!rule.canBookAbove) {
            throw new FlightEndpoints.InputException("房价超出差旅标准(" + rule.maxPrice + "元/晚),不能预订");
        }
        if (reasonCode.length() == 0 || rule.reasons == null || !rule.reasons.contains(reasonCode)) {
            throw new FlightEndpoints.InputException("房价超出差旅标准,请选择超标原因");
        }
        return reasonCode;
    }

    /** Decrypts and checks the guarantee card; returns its bank. */
    private static HotelData.Bank checkCard(Store store, CreditCardInfoModel card)
            throws FlightEndpoints.InputException {
        if (card == null) {
            throw new FlightEndpoints.InputException("该房型需信用卡担保");
        }
        String number = trim(PayEndpoints.decrypt(card.cardNumber));
        HotelData.Bank bank = cardBank(store, number);
        if (!bank.name.equals(trim(PayEndpoints.decrypt(card.cardType)))) {
            throw new FlightEndpoints.InputException("卡号与所选银行不符");
        }
        if (bank.needCvv && !CVV.matcher(trim(PayEndpoints.decrypt(card.valiCode))).matches()) {
            throw new FlightEndpoints.InputException("信用卡验证码有误");
        }
        Matcher month = MONTH.matcher(trim(PayEndpoints.decrypt(card.periodDate)));
        if (!month.matches() || Integer.parseInt(month.group(2)) < 1
                || Integer.parseInt(month.group(2)) > 12
                || (month.group(1) + "-" + month.group(2)).compareTo(today().substring(0, 7)) < 0) {
            throw new FlightEndpoints.InputException("信用卡有效期有误");
        }
        if (trim(PayEndpoints.decrypt(card.masterName)).length() == 0) {
            throw new FlightEndpoints.InputException("请填写持卡人姓名");
        }
        if (!MOBILE.matcher(trim(PayEndpoints.decrypt(card.masterMobileNumber))).matches()) {
            throw new FlightEndpoints.InputException("持卡人手机号有误");
        }
        if (!isIdNumber(trim(PayEndpoints.decrypt(card.certificatesNumber)))) {
            throw new FlightEndpoints.InputException("持卡人证件号有误");
        }
        return bank;
    }

    /** An 18-character resident ID number with a right check character (GB 11643). */
    static boolean isIdNumber(String id) {
        if (!ID_NUMBER.matcher(id).matches()) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        String checks = "10X98765432";
        int sum = 0;
        for (int i = 0; i < weights.length; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return checks.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /** The hour of "HH:00"; hours before noon are the next morning (24 and above). */
    private static int arriveHour(String text) throws FlightEndpoints.InputException {
        Matcher matcher = ARRIVE_TIME.matcher(trim(text));
        if (!matcher.matches() || Integer.parseInt(matcher.group(1)) > 23) {
            throw new FlightEndpoints.InputException("请选择到店时间");
        }
        int hour = Integer.parseInt(matcher.group(1));
        return hour < NOON ? hour + 24 : hour;
    }

    // ---- shared ----

    private static HotelData.Hotel requireHotel(Store store, int hotelId)
            throws FlightEndpoints.InputException {
        HotelData.Hotel hotel = store.hotel(hotelId);
        if (hotel == null) {
            throw new FlightEndpoints.InputException("酒店不存在");
        }
        return hotel;
    }

    private static HotelData.Room roomOfPolicy(HotelData.Hotel hotel, String policyId)
            throws FlightEndpoints.InputException {
        for (HotelData.Room room : hotel.rooms) {
            for (HotelData.PricePolicy policy : room.policies) {
                if (policy.id.equals(policyId)) {
                    return room;
                }
            }
        }
        throw new FlightEndpoints.InputException("价格政策不存在");
    }

    private static HotelData.PricePolicy policy(HotelData.Room room, String policyId) {
        for (HotelData.PricePolicy policy : room.policies) {
            if (policy.id.equals(policyId)) {
                return policy;
            }
        }
        return null;
    }

    /**
     * The nights (yyyy-MM-dd) of a stay: check-in from today up to {@link #BOOKING_DAYS_AHEAD}
     * days ahead, check-out after it, at most {@link #MAX_NIGHTS} nights.
     */
    private static List<String> stayDates(String checkIn, String checkOut)
            throws FlightEndpoints.InputException {
        String in = requireDate(checkIn, "入住日期");
        String out = requireDate(checkOut, "离店日期");
        long ahead = daysBetween(today(), in);
        if (ahead < 0 || ahead > BOOKING_DAYS_AHEAD) {
            throw new FlightEndpoints.InputException("入住日期不在可预订范围内");
        }
        long nights = daysBetween(in, out);
        if (nights < 1 || nights > MAX_NIGHTS) {
            throw new FlightEndpoints.InputException("离店日期须晚于入住日期且不超过" + MAX_NIGHTS + "晚");
        }
        List<String> result = new ArrayList<String>();
        Calendar day = calendar(in);
        for (int i = 0; i < nights; i++) {
            result.add(format("yyyy-MM-dd").format(day.getTime()));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return result;
    }

    private static String requireDate(String text, String what)
            throws FlightEndpoints.InputException {
        String date = trim(text);
        if (!DATE.matcher(date).matches()) {
            throw new FlightEndpoints.InputException(what + "有误");
        }
        try {
            format("yyyy-MM-dd").parse(date);
        } catch (ParseException e) {
            throw new FlightEndpoints.InputException(what + "有误");
        }
        return date;
    }

    private static String today() {
        return format("yyyy-MM-dd").format(new Date());
    }

    private static String trim(String text) {
        return text == null ? "" : text.trim();
    }
}
