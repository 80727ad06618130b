package se.zenrera.falcon.stubserver;

import static se.zenrera.falcon.stubserver.StubServer.arr;
import static se.zenrera.falcon.stubserver.StubServer.i;
import static se.zenrera.falcon.stubserver.StubServer.list;
import static se.zenrera.falcon.stubserver.StubServer.load;
import static se.zenrera.falcon.stubserver.StubServer.o;
import static se.zenrera.falcon.stubserver.StubServer.obj;
import static se.zenrera.falcon.stubserver.StubServer.required;
import static se.zenrera.falcon.stubserver.StubServer.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import se.zenrera.falcon.stubserver.StubServer.ApiError;
import se.zenrera.falcon.stubserver.StubServer.Request;

/**
 * The rail API of the stand-in server: stations, timetable, products and prices, transactions,
 * seats, discount codes, payments and bookings.
 */
class Rail {
    private final Accounts accounts;
    final List<JsonObject> stations = list(load("stations.json"));
    final List<JsonObject> passengerTypes = list(load("passengers.json"));
    final List<JsonObject> addons = list(load("addons.json"));
    final List<JsonObject> products = list(load("products.json"));
    final List<JsonObject> timetable = list(load("timetable.json"));
    final List<JsonObject> vouchers = list(load("vouchers.json"));
    final List<JsonObject> commuterCards = list(load("commuter_cards.json"));
    final List<JsonObject> agreements = list(load("agreements.json"));
    final List<JsonObject> notifications = list(load("station_notifications.json"));
    final JsonObject trafficInfo = load("traffic_info.json").getAsJsonObject();
    final JsonObject seatsConfig = load("seats.json").getAsJsonObject();
    final Map<String, Txn> transactions = new HashMap<>();
    /** Bookings by reference; keys starting with "_" are kept here and never sent. */
    final Map<String, JsonObject> bookings = new LinkedHashMap<>();
    /** Payments by external id: the transaction token, the booking and whether it is paid. */
    final Map<String, JsonObject> payments = new HashMap<>();
    final Set<String> devices = new HashSet<>();
    private int seq;

    /** A transaction kept under its token: the app's last request and the computed answer. */
    static class Txn {
        String token = UUID.randomUUID().toString();
        int id;
        int created = now();
        JsonObject request;
        JsonObject result;
        String bookingRef;
    }

    Rail(Accounts accounts) {
        this.accounts = accounts;
    }

    /** Books the trips of bookings.json through the same steps as the app's payments. */
    void loadBookings() {
        for (JsonObject seed : list(load("bookings.json"))) {
            JsonObject account = s(seed, "account") == null ? null : accounts.byEmail(s(seed, "account"));
            Txn t = newTxn();
            t.request = obj(seed, "transaction");
            compute(t, account);
            book(t, account, s(seed, "paid_by"), null, LocalDate.parse(s(seed, "created")));
        }
    }

    JsonElement handle(Request r) {
        JsonObject account = accounts.fromTokens(r.tokens);
        JsonObject b = r.body;
        if (r.is("GET", "stations")) return array(stations);
        if (r.is("GET", "passengers")) return array(passengerTypes);
        if (r.is("GET", "addons")) return array(addons);
        if (r.is("GET", "stations_notifications/start_page_banner")) return notices();
        if (r.is("GET", "traficinfo/*")) return trafficInfo(r);
        if (r.is("POST", "products")) return products(b, account);
        if (r.is("POST", "transaction")) return transaction(b, account);
        if (r.is("POST", "seats")) return seats(b);
        if (r.is("POST", "vouchers/valid")) return validVoucher(b);
        if (r.is("POST", "commuter/valid")) return validCommuterCard(b);
        if (r.is("POST", "agreements/valid")) return validAgreement(b, account);
        if (r.is("POST", "payment")) return payByCard(b, account);
        if (r.is("POST", "payment/verify")) return verify(b);
        if (r.is("POST", "payment/points")) return payByPoints(b, account);
        if (r.is("POST", "payment/invoice")) return payByInvoice(b, account);
        if (r.is("GET", "first-use-discount-device/*")) return o("hasDevice", devices.contains(r.param(0)));
        if (r.is("POST", "first-use-discount-device")) {
            devices.add(required(b, "uuid", "The device id is missing"));
            return o("hasDevice", true);
        }
        if (r.is("GET", "ticket/cancel/*/Mobile-App")) return cancelTicket(r.param(0), account);
        if (r.is("GET", "booking/cancel/*/Mobile-App")) return cancelBooking(r.param(0), account);
        return accounts.handle(r, account);
    }

    // region Stations, notices, traffic info

    private JsonElement notices() {
        List<JsonObject> current = new ArrayList<>();
        for (JsonObject n : notifications) {
            if (s(n, "date_to").compareTo(LocalDate.now().toString()) >= 0) current.add(n);
        }
        return array(current);
    }

    private JsonElement trafficInfo(Request r) {
        r.raw = true;
        String today = LocalDate.now().toString();
        JsonObject info = null;
        for (JsonObject item : list(arr(trafficInfo, trafficInfo.has(r.param(0)) ? r.param(0) : "en-US"))) {
            if (info == null && s(item, "valid_from").compareTo(today) <= 0 && s(item, "valid_to").compareTo(today) >= 0) {
                info = o("title", s(item, "title"), "description", s(item, "description"));
            }
        }
        return o("traffic_info", info);
    }

    JsonObject station(int id) {
        return find(stations, "id", id, "Unknown station " + id);
    }

    // endregion

    // region Products and prices

    private JsonElement products(JsonObject body, JsonObject account) {
        JsonObject agreement = agreementFor(body, account);
        JsonObject schedules = o("token", "PT" + (++seq));
        schedules.add("outbound", departures(needLeg(body, "outbound"), agreement, account));
        if (obj(body, "inbound") != null) schedules.add("inbound", departures(obj(body, "inbound"), agreement, account));
        return o("schedules", schedules);
    }

    private static JsonObject needLeg(JsonObject body, String leg) {
        JsonObject o = obj(body, leg);
        if (o == null) throw new ApiError(400, "The " + leg + " trip is missing");
        return o;
    }

    /** Every train of the leg's date between its stations, each with its products priced for its passengers. */
    private JsonArray departures(JsonObject leg, JsonObject agreement, JsonObject account) {
        LocalDate date = LocalDate.parse(required(leg, "date", "The date is missing"));
        int from = i(leg, "origin_id");
        int to = i(leg, "destination_id");
        List<JsonObject> passengers = list(arr(leg, "passengers"));
        Set<Integer> types = seatTypes(passengers);
        int need = seatsNeeded(passengers);
        List<JsonObject> trains = new ArrayList<>();
        for (JsonObject train : timetable) if (runs(train, date) && serves(train, from, to)) trains.add(train);
        trains.sort(Comparator.comparing(t -> stop(t, from)));
        JsonArray out = new JsonArray();
        for (JsonObject train : trains) {
            boolean left = LocalDateTime.of(date, LocalTime.parse(stop(train, from))).isBefore(LocalDateTime.now());
            int free = freeSeats(train, date.toString(), types);
            JsonArray productModels = new JsonArray();
            for (JsonObject product : products) {
                productModels.add(productModel(product, train, date, from, to, passengers, agreement, account, left || free < need, free < 2 * need));
            }
            JsonObject trip = tripBase(train, date.toString(), from, to);
            trip.add("products", productModels);
            out.add(trip);
        }
        return out;
    }

    private JsonObject tripBase(JsonObject train, String date, int from, int to) {
        return o("date", date, "departure_time", train == null ? null : stop(train, from), "arrival_time", train == null ? null : stop(train, to),
                "origin_id", from, "destination_id", to, "origin_name", s(station(from), "name"), "destination_name", s(station(to), "name"),
                "schedule_id", i(train, "schedule_id"), "mult_cnt", i(train, "mult_cnt"), "obs", s(train, "obs"));
    }

    private JsonObject productModel(JsonObject product, JsonObject train, LocalDate date, int from, int to, List<JsonObject> passengers,
                                    JsonObject agreement, JsonObject account, boolean disable, boolean fewSeats) {
        int price = 0, real = 0;
        double vat = 0, realVat = 0;
        int rate = i(product, "vat_rate");
        Map<Integer, JsonObject> unitPrices = new LinkedHashMap<>();
        for (JsonObject p : passengers) {
            int type = i(p, "passenger_type_id");
            int full = unitPrice(product, train, date, from, to, type);
            String code = s(p, "voucher");
            int paid = discounted(full, product, voucher(code) != null || commuterCard(code) != null ? code : null, agreement);
            price += paid;
            real += full;
            vat += vat(paid, rate);
            realVat += vat(full, rate);
            unitPrices.putIfAbsent(type, o("passenger_type_id", type, "price", paid, "real_price", full, "vat", round(vat(paid, rate)), "real_vat", round(vat(full, rate))));
        }
        JsonArray addonModels = new JsonArray();
        for (JsonObject config : list(arr(product, "addons"))) {
            int id = i(config, "id");
            JsonObject addon = addonModel(addon(id), addonPrice(product, id, account), included(product, id));
            addon.addProperty("disabled", id == 1 && fewSeats);
            if (config.has("meals")) {
                JsonArray meals = new JsonArray();
                for (JsonElement mealId : arr(config, "meals")) meals.add(meal(mealId.getAsInt()));
                addon.add("addons", meals);
            }
            addonModels.add(addon);
        }
        return o("id", i(product, "id"), "name", s(product, "name"), "description", s(product, "description"),
                "price", price, "real_price", real, "vat", round(vat), "real_vat", round(realVat), "vat_level", rate, "real_vat_level", rate,
                "disable", disable, "uses_voucher", product.get("uses_voucher").getAsBoolean(),
                "addons", addonModels, "unit_prices", new ArrayList<>(unitPrices.values()));
    }

    /** Adult fare from the product's base and distance, dearer at peak, cheaper when booked early; then the passenger type's share. */
    int unitPrice(JsonObject product, JsonObject train, LocalDate date, int from, int to, int type) {
        double adult = product.get("base_price").getAsDouble()
                + product.get("price_per_km").getAsDouble() * Math.abs(i(station(from), "km") - i(station(to), "km"));
        if (train.get("peak").getAsBoolean()) adult *= 1.2;
        long ahead = ChronoUnit.DAYS.between(LocalDate.now(), date);
        if (ahead >= 30) adult *= 0.8;
        else if (ahead >= 7) adult *= 0.9;
        return (int) Math.round(Math.round(adult) * i(passengerType(type), "price_percent") / 100.0);
    }

    /** The price after the passenger's voucher or commuter card, or else the company agreement. */
    private int discounted(int full, JsonObject product, String code, JsonObject agreement) {
        if (code != null && findCode(commuterCards, code) != null) return 0;
        if (code != null) {
            JsonObject voucher = findCode(vouchers, code);
            return product.get("uses_voucher").getAsBoolean() ? percentOff(full, i(voucher, "discount_percent")) : full;
        }
        return agreement == null ? full : percentOff(full, i(agreement, "discount_percent"));
    }

    private static int percentOff(int price, int percent) {
        return (int) Math.round(price * (100 - percent) / 100.0);
    }

    /** Per passenger: nothing when the product includes it, and seat choice in product 1 is free for loyalty members. */
    private int addonPrice(JsonObject product, int id, JsonObject account) {
        if (included(product, id)) return 0;
        if (id == 5 && i(product, "id") == 1 && account != null && obj(account, "loyalty") != null) return 0;
        return i(addon(id), "price");
    }

    private static boolean included(JsonObject product, int id) {
        for (JsonObject config : list(arr(product, "addons"))) {
            if (i(config, "id") == id && Integer.valueOf(1).equals(i(config, "included"))) return true;
        }
        return false;
    }

    private JsonObject addonModel(JsonObject addon, int price, boolean included) {
        int rate = i(addon, "vat_rate");
        return o("id", i(addon, "id"), "name", s(addon, "name"), "label", s(addon, "label"), "description", s(addon, "description"),
                "price", price, "vat", round(vat(price, rate)), "vat_rate", rate, "real_price", i(addon, "price"),
                "real_vat", round(vat(i(addon, "price"), rate)), "parent", i(addon, "parent"), "is_upsell", i(addon, "is_upsell"),
                "included", included ? 1 : 0, "disabled", false);
    }

    /** A meal with its variants (the add-ons whose parent it is) as its add-ons. */
    private JsonObject meal(int id) {
        JsonObject meal = addonModel(addon(id), i(addon(id), "price"), false);
        JsonArray variants = new JsonArray();
        for (JsonObject a : addons) if (Integer.valueOf(id).equals(i(a, "parent"))) variants.add(addonModel(a, i(a, "price"), false));
        meal.add("addons", variants);
        return meal;
    }

    // endregion

    // region Transactions

    private Txn newTxn() {
        Txn t = new Txn();
        t.id = ++seq;
        transactions.put(t.token, t);
        return t;
    }

    Txn txn(String token) {
        Txn t = token == null ? null : transactions.get(token);
        if (t == null) throw new ApiError(404, "Unknown transaction");
        return t;
    }

    private JsonElement transaction(JsonObject body, JsonObject account) {
        Txn t = s(body, "token") == null ? newTxn() : txn(s(body, "token"));
        if (t.bookingRef != null) throw new ApiError(409, "The transaction is already paid");
        t.request = body.deepCopy();
        compute(t, account);
        return o("transaction", t.result);
    }

    /** Prices the transaction's legs, passengers, seats, add-ons and meals from its last request; infants (type 7) have no seat and no seat add-ons. */
    void compute(Txn t, JsonObject account) {
        JsonObject agreement = agreementFor(t.request, account);
        checkCodes(t.request);
        JsonObject outbound = leg(t, needLeg(t.request, "outbound"), agreement, account);
        JsonObject inbound = obj(t.request, "inbound") == null ? null : leg(t, obj(t.request, "inbound"), agreement, account);
        int amount = i(outbound, "amount") + (inbound == null ? 0 : i(inbound, "amount"));
        int net = i(outbound, "net") + (inbound == null ? 0 : i(inbound, "net"));
        double vat = outbound.get("vat").getAsDouble() + (inbound == null ? 0 : inbound.get("vat").getAsDouble());
        t.result = o("id", t.id, "token", t.token, "channel", s(t.request, "channel") == null ? "Mobile-App" : s(t.request, "channel"),
                "transaction_status_id", 1, "products_token", s(t.request, "products_token"),
                "agreement_id", i(agreement, "id"), "agreement_name", s(agreement, "name"), "agreement_address", s(agreement, "address"),
                "agreement_invoice", agreement != null && agreement.get("invoice").getAsBoolean(),
                "amount", amount, "net", net, "vat", round(vat), "created", t.created, "modified", now(),
                "outbound", outbound, "inbound", inbound);
    }

    private JsonObject leg(Txn t, JsonObject leg, JsonObject agreement, JsonObject account) {
        String date = required(leg, "date", "The date is missing");
        int from = i(leg, "origin_id");
        int to = i(leg, "destination_id");
        Integer scheduleId = i(leg, "schedule_id");
        JsonObject train = scheduleId == null ? null : train(scheduleId);
        if (train != null && !(runs(train, LocalDate.parse(date)) && serves(train, from, to))) {
            throw new ApiError(400, "Train " + i(train, "train_id") + " does not run from " + s(station(from), "name") + " to " + s(station(to), "name") + " on " + date);
        }
        JsonObject product = i(leg, "product_id") == null ? null : find(products, "id", i(leg, "product_id"), "Unknown product");
        Set<Integer> taken = train == null ? Set.of() : takenSeats(scheduleId, date);
        int amount = 0, net = 0;
        double vat = 0;
        JsonArray passengers = new JsonArray();
        Map<Integer, JsonObject> tripAddons = new LinkedHashMap<>();
        for (JsonObject p : list(arr(leg, "passengers"))) {
            if (i(p, "id") == null) p.addProperty("id", ++seq);
            JsonObject q = p.deepCopy();
            int type = i(passengerType(i(q, "passenger_type_id")), "id");
            int full = 0, price = 0;
            if (train != null && product != null) {
                full = unitPrice(product, train, LocalDate.parse(date), from, to, type);
                price = discounted(full, product, s(q, "voucher"), agreement);
                vat += vat(price, i(product, "vat_rate"));
            }
            JsonArray addonModels = new JsonArray();
            JsonArray meals = new JsonArray();
            for (JsonObject a : list(arr(q, "addons"))) {
                JsonObject addon = addon(i(a, "id"));
                if (type == 7 && addon.has("needs_seat")) continue;
                int addonPrice = product == null ? i(addon, "price") : addonPrice(product, i(addon, "id"), account);
                full += addonPrice;
                price += addonPrice;
                vat += vat(addonPrice, i(addon, "vat_rate"));
                JsonObject model = addonModel(addon, addonPrice, product != null && included(product, i(addon, "id")));
                addonModels.add(model);
                tripAddons.putIfAbsent(i(addon, "id"), model);
                if (s(addon, "label").startsWith("ADDON_MEAL") && i(addon, "parent") != null) meals.add(model);
            }
            Integer seat = i(q, "seat_id");
            if (seat != null) {
                if (train == null || seat < 1 || seat > wagons(train).size() * seatsPerWagon()) throw new ApiError(400, "There is no seat " + seat + " on this train");
                if (taken.contains(seat)) throw new ApiError(409, "Seat " + seat + " is already booked");
                q.addProperty("wagon", wagonOf(seat));
            }
            q.add("addons", addonModels);
            q.add("meals", meals);
            q.addProperty("price", price);
            q.addProperty("real_price", full);
            amount += full;
            net += price;
            passengers.add(q);
        }
        JsonObject trip = tripBase(train, date, from, to);
        trip.add("product_id", leg.get("product_id"));
        trip.addProperty("product_name", s(product, "name"));
        trip.addProperty("amount", amount);
        trip.addProperty("net", net);
        trip.addProperty("vat", round(vat));
        trip.add("passengers", passengers);
        trip.add("addons", StubServer.GSON.toJsonTree(new ArrayList<>(tripAddons.values())));
        return trip;
    }

    // endregion

    // region Seats

    private JsonElement seats(JsonObject body) {
        Txn t = txn(s(body, "token"));
        JsonObject seats = o("outbound", seatList(obj(t.request, "outbound")), "inbound", seatList(obj(t.request, "inbound")));
        if (seats.size() == 0) throw new ApiError(400, "Choose a departure first");
        return seats;
    }

    /** The free seats of the leg's train of the seat types its passengers need; none before a departure is chosen. */
    private JsonArray seatList(JsonObject leg) {
        Integer scheduleId = i(leg, "schedule_id");
        if (scheduleId == null) return null;
        JsonObject train = train(scheduleId);
        Set<Integer> taken = takenSeats(scheduleId, s(leg, "date"));
        List<JsonObject> passengers = list(arr(leg, "passengers"));
        Set<Integer> types = seatTypes(passengers);
        Set<Integer> held = new HashSet<>();
        for (JsonObject p : passengers) if (i(p, "seat_id") != null) held.add(i(p, "seat_id"));
        int perRow = i(seatsConfig, "seats_per_row");
        JsonArray out = new JsonArray();
        List<String> wagons = wagons(train);
        for (int w = 0; w < wagons.size(); w++) {
            for (int n = 1; n <= seatsPerWagon(); n++) {
                int id = w * seatsPerWagon() + n;
                int type = seatType(wagons.get(w), n);
                if (!types.contains(type) || taken.contains(id)) continue;
                out.add(o("id", id, "seat_id", id, "seat_original_id", n, "wagon", wagons.get(w), "display_name", wagons.get(w) + id,
                        "x", (n - 1) % perRow, "y", (n - 1) / perRow, "seat_type_id", type, "free", true, "blocked", 0,
                        "selected", held.contains(id), "vehicle_segment_id", w + 1, "main_vehicle_segment_id", 1, "mult_set_id", w / 5 + 1));
            }
        }
        return out;
    }

    private int seatsPerWagon() {
        return i(seatsConfig, "seats_per_wagon");
    }

    private List<String> wagons(JsonObject train) {
        List<String> names = new ArrayList<>();
        for (int w = 0; w < 5 * i(train, "mult_cnt"); w++) names.add(String.valueOf((char) ('A' + w)));
        return names;
    }

    private String wagonOf(int seat) {
        return String.valueOf((char) ('A' + (seat - 1) / seatsPerWagon()));
    }

    /** 4 in a pet wagon, 3 for a wheelchair place, else 1. */
    private int seatType(String wagon, int number) {
        for (JsonElement w : arr(seatsConfig, "pet_wagons")) if (w.getAsString().equals(wagon)) return 4;
        for (JsonElement n : arr(obj(seatsConfig, "wheelchair_seats"), wagon)) if (n.getAsInt() == number) return 3;
        return 1;
    }

    private static Set<Integer> seatTypes(List<JsonObject> passengers) {
        Set<Integer> types = new HashSet<>();
        for (JsonObject p : passengers) {
            if (!Integer.valueOf(7).equals(i(p, "passenger_type_id"))) types.add(i(p, "seat_type_id") == null ? 1 : i(p, "seat_type_id"));
        }
        return types;
    }

    private static int seatsNeeded(List<JsonObject> passengers) {
        int need = 0;
        for (JsonObject p : passengers) if (!Integer.valueOf(7).equals(i(p, "passenger_type_id"))) need++;
        return need;
    }

    private int freeSeats(JsonObject train, String date, Set<Integer> types) {
        Set<Integer> taken = takenSeats(i(train, "schedule_id"), date);
        List<String> wagons = wagons(train);
        int free = 0;
        for (int w = 0; w < wagons.size(); w++) {
            for (int n = 1; n <= seatsPerWagon(); n++) {
                if (types.contains(seatType(wagons.get(w), n)) && !taken.contains(w * seatsPerWagon() + n)) free++;
            }
        }
        return free;
    }

    /** Seats of the booked, not cancelled tickets on this train and date. */
    private Set<Integer> takenSeats(int scheduleId, String date) {
        Set<Integer> taken = new HashSet<>();
        for (JsonObject booking : bookings.values()) {
            for (String legName : new String[] {"outbound", "inbound"}) {
                JsonObject trip = obj(booking, legName);
                if (!Integer.valueOf(scheduleId).equals(i(trip, "_schedule_id")) || !date.equals(s(trip, "date"))) continue;
                for (JsonObject ticket : list(arr(trip, "tickets"))) {
                    if (i(ticket, "status") != 3) for (JsonElement seat : arr(ticket, "seats")) taken.add(seat.getAsInt());
                }
            }
        }
        return taken;
    }

    // endregion

    // region Discount codes and company agreements

    private JsonElement validVoucher(JsonObject body) {
        JsonObject voucher = voucher(s(body, "token"));
        if (voucher == null) throw new ApiError(404, "The voucher code is not valid");
        return o("voucher", o("code", s(voucher, "code"), "rules", obj(voucher, "rules")));
    }

    private JsonElement validCommuterCard(JsonObject body) {
        JsonObject card = commuterCard(s(body, "token"));
        if (card == null) throw new ApiError(404, "The commuter card is not valid");
        return o("code", s(card, "code"), "rules", obj(card, "rules"));
    }

    private JsonElement validAgreement(JsonObject body, JsonObject account) {
        JsonObject agreement = agreement(s(body, "token"), account);
        return o("token", String.valueOf(i(agreement, "id")), "discount", List.of(o("discount_percent", i(agreement, "discount_percent"))));
    }

    /** A company agreement is used by logged-in accounts whose e-mail is in the company's domain. */
    private JsonObject agreement(String code, JsonObject account) {
        if (account == null) throw new ApiError(401, "Log in to use a company agreement");
        JsonObject agreement = null;
        for (JsonObject a : agreements) if (String.valueOf(i(a, "id")).equals(code == null ? null : code.trim())) agreement = a;
        if (agreement == null) throw new ApiError(404, "The company agreement is not valid");
        if (!s(account, "email").toLowerCase().endsWith("@" + s(agreement, "domain"))) throw new ApiError(403, "Your account is not part of this company agreement");
        return agreement;
    }

    private JsonObject agreementFor(JsonObject request, JsonObject account) {
        return i(request, "agreement_id") == null ? null : agreement(String.valueOf(i(request, "agreement_id")), account);
    }

    JsonObject voucher(String code) {
        JsonObject voucher = findCode(vouchers, code);
        return voucher != null && current(voucher) ? voucher : null;
    }

    JsonObject commuterCard(String code) {
        JsonObject card = findCode(commuterCards, code);
        return card != null && current(card) && i(card, "used") < i(card, "max_uses") ? card : null;
    }

    private static boolean current(JsonObject code) {
        String today = LocalDate.now().toString();
        return s(code, "valid_from").compareTo(today) <= 0 && s(code, "valid_to").compareTo(today) >= 0;
    }

    /** Each code on the passengers must be valid, keep to its rules and, for a commuter card, to its stretch. */
    private void checkCodes(JsonObject request) {
        Map<String, Map<Integer, Integer>> counts = new HashMap<>();
        for (String legName : new String[] {"outbound", "inbound"}) {
            JsonObject leg = obj(request, legName);
            if (leg == null) continue;
            for (JsonObject p : list(arr(leg, "passengers"))) {
                String code = s(p, "voucher");
                if (code == null) continue;
                JsonObject card = commuterCard(code);
                JsonObject entry = card != null ? card : voucher(code);
                if (entry == null) throw new ApiError(400, "The code " + code + " is not valid");
                if (legName.equals("inbound") && !"1.00".equals(s(obj(entry, "rules"), "ALLOW_RETURN"))) {
                    throw new ApiError(400, "The code " + code + " is not valid for return trips");
                }
                if (card != null && !(within(card, i(leg, "origin_id")) && within(card, i(leg, "destination_id")))) {
                    throw new ApiError(400, "The commuter card " + code + " is not valid for this trip");
                }
                if (legName.equals("outbound")) counts.computeIfAbsent(code, c -> new HashMap<>()).merge(i(p, "passenger_type_id"), 1, Integer::sum);
            }
        }
        counts.forEach((code, byType) -> byType.forEach((type, count) -> {
            JsonObject entry = commuterCard(code) != null ? commuterCard(code) : voucher(code);
            String max = s(obj(entry, "rules"), s(passengerType(type), "rule"));
            if (max != null && count > Double.parseDouble(max)) throw new ApiError(400, "Too many " + s(passengerType(type), "name") + " passengers for the code " + code);
        }));
    }

    /** Whether the station lies on the card's stretch. */
    private boolean within(JsonObject card, int stationId) {
        int km = i(station(stationId), "km");
        int a = i(station(i(card, "origin_id")), "km");
        int b = i(station(i(card, "destination_id")), "km");
        return km >= Math.min(a, b) && km <= Math.max(a, b);
    }

    // endregion

    // region Payments and bookings

    /** Card payment: the Klarna checkout, which answers unpaid. A trip that costs nothing is booked at once. */
    private JsonElement payByCard(JsonObject body, JsonObject account) {
        Txn t = openTxn(s(body, "token"), account);
        if (i(t.result, "net") == 0) return o("payment", book(t, account, "free", null, LocalDate.now()));
        String order = "KCO" + UUID.randomUUID().toString().replace("-", "");
        payments.put(order, o("token", t.token, "paid", false));
        String snippet = "<div id=\"klarna-checkout-container\"><p>Klarna Checkout</p><p>Order " + order + "</p><p>To pay: "
                + i(t.result, "net") + " SEK</p></div>";
        return o("payment", o("layout", "mobile", "snippet", snippet, "transaction", t.result));
    }

    private JsonElement verify(JsonObject body) {
        Txn t = txn(s(body, "token"));
        JsonObject payment = s(body, "external_id") == null ? null : payments.get(s(body, "external_id"));
        if (payment == null || !t.token.equals(s(payment, "token"))) throw new ApiError(404, "Unknown payment");
        if (!payment.get("paid").getAsBoolean()) throw new ApiError(402, "The payment is not completed");
        return o("payment", o("transaction", t.result));
    }

    private JsonElement payByPoints(JsonObject body, JsonObject account) {
        if (account == null) throw new ApiError(401, "Log in to pay with points");
        if (obj(account, "loyalty") == null) throw new ApiError(403, "Activate loyalty to pay with points");
        Txn t = openTxn(s(body, "token"), account);
        int points = accounts.points(account);
        if (points < i(t.result, "net")) throw new ApiError(402, "Not enough points: you have " + points + ", the trip costs " + i(t.result, "net"));
        return o("payment", book(t, account, "points", null, LocalDate.now()));
    }

    private JsonElement payByInvoice(JsonObject body, JsonObject account) {
        Txn t = openTxn(s(body, "token"), account);
        if (!t.result.get("agreement_invoice").getAsBoolean()) throw new ApiError(400, "This trip has no company agreement with invoice");
        String reference = s(body, "reference");
        if (reference == null || reference.trim().length() < 4) throw new ApiError(400, "The invoice reference needs at least 4 characters");
        return o("payment", book(t, account, "invoice", reference.trim(), LocalDate.now()));
    }

    private Txn openTxn(String token, JsonObject account) {
        Txn t = txn(token);
        if (t.bookingRef != null) throw new ApiError(409, "The transaction is already paid");
        compute(t, account);
        return t;
    }

    /** Makes the booking of a paid transaction: seats for all, tickets, points; returns the payment's external id. */
    String book(Txn t, JsonObject account, String paidBy, String invoiceReference, LocalDate created) {
        JsonObject outbound = obj(t.result, "outbound");
        if (i(outbound, "schedule_id") == null || i(outbound, "product_id") == null) throw new ApiError(400, "Choose a departure and a product first");
        String ref = "F" + (40001 + bookings.size());
        JsonObject booking = o("id", bookings.size() + 1, "referencenumber", ref, "account_id", account == null ? 0 : i(account, "id"),
                "account_email", s(account, "email"), "agreement_id", i(t.result, "agreement_id"), "price", i(t.result, "net"),
                "real_price", i(t.result, "amount"), "vat", t.result.get("vat").getAsDouble(), "date", created.toString(),
                "created", created.atTime(LocalTime.now()).atZone(ZoneId.systemDefault()).toEpochSecond(),
                "channel", s(t.result, "channel"), "transactions", new JsonArray(), "discounts", new JsonArray(),
                "_paid_by", paidBy, "_invoice_reference", invoiceReference, "_cancelled", false);
        booking.add("outbound", ticketsFor(outbound, ref, 1));
        JsonObject inbound = obj(t.result, "inbound");
        booking.add("inbound", inbound == null ? o("train_id", 0, "tickets", new JsonArray()) : ticketsFor(inbound, ref, 2));
        bookings.put(ref, booking);
        for (JsonObject trip : new JsonObject[] {outbound, inbound}) {
            for (JsonObject p : trip == null ? List.<JsonObject>of() : list(arr(trip, "passengers"))) {
                JsonObject card = s(p, "voucher") == null ? null : findCode(commuterCards, s(p, "voucher"));
                if (card != null) card.addProperty("used", i(card, "used") + 1);
            }
        }
        if (account != null && obj(account, "loyalty") != null) {
            int net = i(t.result, "net");
            if (paidBy.equals("points")) accounts.addPoints(account, "Paid with points, booking " + ref, -net, created);
            else accounts.addPoints(account, "Trip, booking " + ref, net / 10, created);
        }
        t.bookingRef = ref;
        t.result.addProperty("booking_reference", ref);
        t.result.addProperty("transaction_status_id", 2);
        t.result.addProperty("payed_date", now());
        String externalId = paidBy.substring(0, 1).toUpperCase() + "-" + (++seq);
        payments.put(externalId, o("token", t.token, "booking", ref, "paid", true));
        return externalId;
    }

    /** The booked trip of one leg, with a ticket per passenger; passengers without a seat get one here. */
    private JsonObject ticketsFor(JsonObject leg, String ref, int legNumber) {
        int scheduleId = i(leg, "schedule_id");
        JsonObject train = train(scheduleId);
        Set<Integer> taken = takenSeats(scheduleId, s(leg, "date"));
        List<JsonObject> passengers = list(arr(leg, "passengers"));
        for (JsonObject p : passengers) {
            if (i(p, "seat_id") != null) {
                taken.add(i(p, "seat_id"));
                if (nextSeatFree(p)) taken.add(pairOf(i(p, "seat_id")));
            }
        }
        JsonArray tickets = new JsonArray();
        int number = 0;
        for (JsonObject p : passengers) {
            boolean infant = i(p, "passenger_type_id") == 7;
            if (!infant && i(p, "seat_id") == null) assignSeat(p, train, taken);
            List<Integer> seats = new ArrayList<>();
            if (!infant) seats.add(i(p, "seat_id"));
            if (!infant && nextSeatFree(p)) seats.add(pairOf(i(p, "seat_id")));
            tickets.add(o("code", ref + "-" + legNumber + (++number), "booking_reference", ref, "status", 1, "cancelled", 0,
                    "price", i(p, "price").doubleValue(), "product", o("id", i(leg, "product_id"), "name", s(leg, "product_name")),
                    "passenger", o("id", i(p, "id"), "passenger_type_id", i(p, "passenger_type_id"), "firstname", s(p, "firstname"),
                            "lastname", s(p, "lastname"), "mobile", s(p, "mobile"), "email", s(p, "email"), "seat_id", i(p, "seat_id"), "wagon", s(p, "wagon")),
                    "seats", seats, "seat_wagons", infant ? List.of() : List.of(s(p, "wagon"))));
        }
        JsonObject trip = tripBase(train, s(leg, "date"), i(leg, "origin_id"), i(leg, "destination_id"));
        trip.addProperty("train_id", i(train, "train_id"));
        trip.add("product", o("id", i(leg, "product_id"), "name", s(leg, "product_name")));
        trip.add("tickets", tickets);
        trip.addProperty("_schedule_id", scheduleId);
        return trip;
    }

    /** The first free seat of the passenger's seat type, with its free neighbour when the passenger has one booked. */
    private void assignSeat(JsonObject p, JsonObject train, Set<Integer> taken) {
        int type = i(p, "seat_type_id") == null ? 1 : i(p, "seat_type_id");
        List<String> wagons = wagons(train);
        for (int id = 1; id <= wagons.size() * seatsPerWagon(); id++) {
            boolean fits = seatType(wagonOf(id), (id - 1) % seatsPerWagon() + 1) == type && !taken.contains(id)
                    && (!nextSeatFree(p) || (id % 2 == 1 && !taken.contains(pairOf(id))));
            if (fits) {
                p.addProperty("seat_id", id);
                p.addProperty("wagon", wagonOf(id));
                taken.add(id);
                if (nextSeatFree(p)) taken.add(pairOf(id));
                return;
            }
        }
        throw new ApiError(409, "The train is full");
    }

    private static boolean nextSeatFree(JsonObject passenger) {
        for (JsonObject a : list(arr(passenger, "addons"))) if (i(a, "id") == 1) return true;
        return false;
    }

    /** Odd seats pair with the next seat, even seats with the one before. */
    private static int pairOf(int seat) {
        return seat + (seat % 2) * 2 - 1;
    }

    private JsonElement cancelTicket(String code, JsonObject account) {
        for (JsonObject booking : bookings.values()) {
            for (String legName : new String[] {"outbound", "inbound"}) {
                JsonObject trip = obj(booking, legName);
                for (JsonObject ticket : list(arr(trip, "tickets"))) {
                    if (!code.equals(s(ticket, "code"))) continue;
                    checkCancel(booking, trip, account);
                    if (i(ticket, "status") == 3) throw new ApiError(409, "The ticket is already cancelled");
                    cancel(booking, ticket);
                    boolean all = true;
                    for (String l : new String[] {"outbound", "inbound"}) {
                        for (JsonObject other : list(arr(obj(booking, l), "tickets"))) all &= i(other, "status") == 3;
                    }
                    if (all) booking.addProperty("_cancelled", true);
                    return o("ticket", code);
                }
            }
        }
        throw new ApiError(404, "No ticket " + code);
    }

    private JsonElement cancelBooking(String ref, JsonObject account) {
        JsonObject booking = bookings.get(ref);
        if (booking == null) throw new ApiError(404, "No booking " + ref);
        if (booking.get("_cancelled").getAsBoolean()) throw new ApiError(409, "The booking is already cancelled");
        checkCancel(booking, obj(booking, "outbound"), account);
        for (String legName : new String[] {"outbound", "inbound"}) {
            for (JsonObject ticket : list(arr(obj(booking, legName), "tickets"))) if (i(ticket, "status") != 3) cancel(booking, ticket);
        }
        booking.addProperty("_cancelled", true);
        JsonObject owner = accounts.byId(i(booking, "account_id"));
        if (owner != null && obj(owner, "loyalty") != null && !s(booking, "_paid_by").equals("points")) {
            accounts.addPoints(owner, "Cancelled, booking " + ref, -(i(booking, "price") / 10), LocalDate.now());
        }
        return o("booking", ref);
    }

    /** Only the booking's own account may cancel it (anyone, for a booking made without an account), and only before the train leaves. */
    private void checkCancel(JsonObject booking, JsonObject trip, JsonObject account) {
        if (i(booking, "account_id") != 0 && (account == null || !i(account, "id").equals(i(booking, "account_id")))) {
            throw new ApiError(403, "The booking belongs to another account");
        }
        if (LocalDateTime.of(LocalDate.parse(s(trip, "date")), LocalTime.parse(s(trip, "departure_time"))).isBefore(LocalDateTime.now())) {
            throw new ApiError(409, "The train has already left");
        }
    }

    /** Marks the ticket cancelled; a ticket paid with points gives its points back. */
    private void cancel(JsonObject booking, JsonObject ticket) {
        ticket.addProperty("status", 3);
        ticket.addProperty("cancelled", 1);
        JsonObject owner = accounts.byId(i(booking, "account_id"));
        if (owner != null && obj(owner, "loyalty") != null && s(booking, "_paid_by").equals("points")) {
            accounts.addPoints(owner, "Refund, ticket " + s(ticket, "code"), (int) ticket.get("price").getAsDouble(), LocalDate.now());
        }
    }

    /** The booking as the app reads it: 3 cancelled, 2 travelled, 1 upcoming; internal keys left out. */
    JsonObject bookingOut(JsonObject booking) {
        JsonObject out = booking.deepCopy();
        String last = s(obj(booking, "inbound"), "date") != null ? s(obj(booking, "inbound"), "date") : s(obj(booking, "outbound"), "date");
        out.addProperty("status", booking.get("_cancelled").getAsBoolean() ? 3 : last.compareTo(LocalDate.now().toString()) < 0 ? 2 : 1);
        for (JsonObject o : new JsonObject[] {out, obj(out, "outbound"), obj(out, "inbound")}) {
            o.keySet().removeIf(k -> k.startsWith("_"));
        }
        return out;
    }

    // endregion

    // region Look-ups

    private JsonObject train(int scheduleId) {
        return find(timetable, "schedule_id", scheduleId, "Unknown departure " + scheduleId);
    }

    private static boolean runs(JsonObject train, LocalDate date) {
        for (JsonElement day : arr(train, "days")) if (day.getAsInt() == date.getDayOfWeek().getValue()) return true;
        return false;
    }

    private static boolean serves(JsonObject train, int from, int to) {
        String a = stop(train, from), b = stop(train, to);
        return a != null && b != null && a.compareTo(b) < 0;
    }

    private static String stop(JsonObject train, int station) {
        return s(obj(train, "stops"), String.valueOf(station));
    }

    private JsonObject passengerType(Integer id) {
        return find(passengerTypes, "id", id, "Unknown passenger type " + id);
    }

    private JsonObject addon(Integer id) {
        return find(addons, "id", id, "Unknown add-on " + id);
    }

    private static JsonObject find(List<JsonObject> items, String key, Integer value, String error) {
        for (JsonObject item : items) if (i(item, key).equals(value)) return item;
        throw new ApiError(400, error);
    }

    private static JsonObject findCode(List<JsonObject> items, String code) {
        for (JsonObject item : items) if (code != null && s(item, "code").equalsIgnoreCase(code.trim())) return item;
        return null;
    }

    static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    /** The VAT within a price that includes it. */
    private static double vat(int price, int rate) {
        return price * rate / (100.0 + rate);
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    // endregion
}
