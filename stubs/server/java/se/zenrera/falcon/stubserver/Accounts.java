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
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

import se.zenrera.falcon.stubserver.StubServer.ApiError;
import se.zenrera.falcon.stubserver.StubServer.Request;

/**
 * Accounts of the stand-in server: log in with a token, create, update, reset the password by
 * e-mail, the account's bookings and commuter cards, and loyalty membership with its points.
 */
class Accounts {
    private static final DateTimeFormatter CREATED = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
    private final StubServer server;
    Rail rail;
    final List<JsonObject> accounts = list(load("accounts.json"));
    /** Auth tokens handed out at login, to account ids. */
    final Map<String, Integer> tokens = new HashMap<>();
    private final Random random = new Random();

    Accounts(StubServer server) {
        this.server = server;
    }

    JsonElement handle(Request r, JsonObject account) {
        JsonObject b = r.body;
        if (r.is("POST", "accounts/login")) return login(b);
        if (r.is("POST", "accounts/create")) return create(b);
        if (r.is("POST", "accounts/forgotpassword")) return resetPassword(b);
        if (r.is("GET", "loyalty/checknumber/*")) return checkNumber(r.param(0));
        if (account == null && r.is("POST", "accounts/update") && s(b, "token") != null) account = byId(tokens.get(s(b, "token")));
        if (!(r.path.length > 0 && (r.path[0].equals("accounts") || r.path[0].equals("loyalty")))) return null;
        if (account == null) throw new ApiError(401, "Please log in");
        if (r.is("POST", "accounts/update")) return update(b, account, r.tokens.isEmpty() ? s(b, "token") : r.tokens.get(0));
        if (r.is("GET", "accounts/inventory")) return inventory(account);
        if (r.is("GET", "accounts/inventory/*")) return o("booking", rail.bookingOut(ownBooking(r.param(0), account)));
        if (r.is("POST", "accounts/connectinventory")) return connect(s(b, "bookingreference"), account);
        if (r.is("GET", "accounts/commutercard")) return commuterCards(account);
        if (r.is("GET", "loyalty/getmembernumber")) return o("loyalty_member_number", i(loyalty(account), "member_number"));
        if (r.is("POST", "loyalty/activate")) return activate(b, account);
        if (r.is("GET", "loyalty/accountinfo")) return accountInfo(account);
        return null;
    }

    // region Account

    private JsonElement login(JsonObject body) {
        JsonObject account = byEmail(s(body, "email"));
        if (account == null || !s(account, "password").equals(s(body, "password"))) throw new ApiError(401, "Wrong e-mail or password");
        return accountData(account, newToken(account));
    }

    private JsonElement create(JsonObject body) {
        String email = required(body, "email", "The e-mail address is missing");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(400, "The e-mail address is not valid");
        String password = s(body, "password");
        if (password == null || password.length() < 6) throw new ApiError(400, "The password needs at least 6 characters");
        if (byEmail(email) != null) throw new ApiError(409, "There is already an account with this e-mail address");
        int id = 0;
        for (JsonObject a : accounts) id = Math.max(id, i(a, "id"));
        JsonObject account = o("id", id + 1, "email", email, "password", password, "firstname", s(body, "firstname"),
                "lastname", s(body, "lastname"), "mobile", s(body, "mobile"), "created", timestamp());
        accounts.add(account);
        return accountData(account, newToken(account));
    }

    /** Names and mobile change when given, the password when a new one is given; the current password must match. */
    private JsonElement update(JsonObject body, JsonObject account, String token) {
        if (!s(account, "password").equals(s(body, "current_password"))) throw new ApiError(401, "The current password is wrong");
        for (String key : new String[] {"firstname", "lastname", "mobile", "password"}) {
            String value = s(body, key);
            if (value != null && !value.isBlank()) account.addProperty(key, value.trim());
        }
        account.addProperty("modified", timestamp());
        return accountData(account, token);
    }

    /** Sets a new password and mails it to the account's address. */
    private JsonElement resetPassword(JsonObject body) {
        JsonObject account = byEmail(required(body, "email", "The e-mail address is missing"));
        if (account == null) throw new ApiError(404, "There is no account with this e-mail address");
        String password = "new" + (100000 + random.nextInt(900000));
        account.addProperty("password", password);
        server.outbox.add("To: " + s(account, "email") + "\nSubject: Your new password\n\nYour new password is " + password
                + ". Log in with it and change it under My profile.");
        return JsonNull.INSTANCE;
    }

    private JsonObject accountData(JsonObject account, String token) {
        boolean invoice = false;
        for (JsonObject a : rail.agreements) invoice |= s(account, "email").toLowerCase().endsWith("@" + s(a, "domain")) && a.get("invoice").getAsBoolean();
        JsonObject model = o("id", i(account, "id"), "token", token, "staff", 0, "admin", 0, "soc", 0, "support", 0, "flirtboard", 0,
                "travel_agent", 0, "corporate_admin", 0, "email", s(account, "email"), "firstname", s(account, "firstname"),
                "lastname", s(account, "lastname"), "mobile", s(account, "mobile"), "invoiceable", invoice ? "1" : "0", "active", 1,
                "created", s(account, "created"), "modified", s(account, "modified"));
        JsonObject loyalty = obj(account, "loyalty");
        return o("account", model, "loyalty", loyalty == null ? null : o("id", i(loyalty, "id"), "account_id", i(account, "id"),
                "loyalty_id", String.valueOf(i(account, "id")), "member_id", String.valueOf(i(loyalty, "id")),
                "memberNumber", String.valueOf(i(loyalty, "member_number"))));
    }

    private String newToken(JsonObject account) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, i(account, "id"));
        return token;
    }

    JsonObject fromTokens(List<String> given) {
        for (String token : given) if (tokens.containsKey(token)) return byId(tokens.get(token));
        return null;
    }

    JsonObject byEmail(String email) {
        for (JsonObject a : accounts) if (email != null && s(a, "email").equalsIgnoreCase(email.trim())) return a;
        return null;
    }

    JsonObject byId(Integer id) {
        for (JsonObject a : accounts) if (i(a, "id").equals(id)) return a;
        return null;
    }

    // endregion

    // region Bookings and commuter cards

    private JsonElement inventory(JsonObject account) {
        JsonArray bookings = new JsonArray();
        for (JsonObject booking : rail.bookings.values()) {
            if (i(booking, "account_id").equals(i(account, "id"))) bookings.add(rail.bookingOut(booking));
        }
        return o("bookings", bookings);
    }

    private JsonObject ownBooking(String ref, JsonObject account) {
        JsonObject booking = rail.bookings.get(ref.trim().toUpperCase());
        if (booking == null || !i(booking, "account_id").equals(i(account, "id"))) throw new ApiError(404, "No booking " + ref + " in your trips");
        return booking;
    }

    /** Adds a booking made without logging in (or by this account) to the account's trips. */
    private JsonElement connect(String ref, JsonObject account) {
        JsonObject booking = ref == null ? null : rail.bookings.get(ref.trim().toUpperCase());
        if (booking == null) throw new ApiError(404, "There is no booking with this reference");
        if (i(booking, "account_id") != 0 && !i(booking, "account_id").equals(i(account, "id"))) {
            throw new ApiError(409, "The booking belongs to another account");
        }
        booking.addProperty("account_id", i(account, "id"));
        booking.addProperty("account_email", s(account, "email"));
        return JsonNull.INSTANCE;
    }

    private JsonElement commuterCards(JsonObject account) {
        List<JsonObject> cards = new ArrayList<>();
        for (JsonObject card : rail.commuterCards) if (s(card, "email").equalsIgnoreCase(s(account, "email"))) cards.add(card);
        return o("commuterCard", Rail.array(cards));
    }

    // endregion

    // region Loyalty

    private JsonObject loyalty(JsonObject account) {
        JsonObject loyalty = obj(account, "loyalty");
        if (loyalty == null) throw new ApiError(404, "The account has no loyalty membership");
        return loyalty;
    }

    private JsonElement checkNumber(String number) {
        for (JsonObject a : accounts) {
            if (obj(a, "loyalty") != null && String.valueOf(i(obj(a, "loyalty"), "member_number")).equals(number.trim())) {
                return o("member_number", i(obj(a, "loyalty"), "member_number"));
            }
        }
        throw new ApiError(404, "Unknown loyalty number");
    }

    /** Makes the account a member, confirmed with its password; a member gets its membership back. */
    private JsonElement activate(JsonObject body, JsonObject account) {
        if (!s(account, "password").equals(s(body, "password"))) throw new ApiError(401, "The password is wrong");
        if (obj(account, "loyalty") == null) {
            int id = 0, number = 1000000;
            for (JsonObject a : accounts) {
                if (obj(a, "loyalty") != null) {
                    id = Math.max(id, i(obj(a, "loyalty"), "id"));
                    number = Math.max(number, i(obj(a, "loyalty"), "member_number"));
                }
            }
            account.add("loyalty", o("id", id + 1, "member_number", number + 1, "transactions", new JsonArray()));
        }
        JsonObject loyalty = obj(account, "loyalty");
        return o("loyalty", o("id", String.valueOf(i(loyalty, "id")), "user_id", String.valueOf(i(account, "id")),
                "memberNumber", String.valueOf(i(loyalty, "member_number"))));
    }

    /**
     * Points, level (White, then Red from 5 trips and Black from 15 in the last year), the point
     * transactions, newest first, and the points left by the date they expire (end of the second
     * year after they were earned; points spent are taken from the oldest first).
     */
    private JsonElement accountInfo(JsonObject account) {
        JsonObject loyalty = loyalty(account);
        List<JsonObject> transactions = list(arr(loyalty, "transactions"));
        int trips = 0, spent = 0;
        TreeMap<String, Integer> expiring = new TreeMap<>();
        JsonArray out = new JsonArray();
        for (JsonObject t : transactions) {
            int points = i(t, "points");
            if (points > 0) expiring.merge(s(t, "created").substring(0, 4), points, Integer::sum);
            else spent -= points;
            if (s(t, "description").startsWith("Trip") && s(t, "created").compareTo(LocalDate.now().minusYears(1).toString()) >= 0) trips++;
            out.add(o("created", s(t, "created"), "description", s(t, "description"), "points", points));
        }
        Map<String, Integer> left = new TreeMap<>();
        for (Map.Entry<String, Integer> e : expiring.entrySet()) {
            int used = Math.min(spent, e.getValue());
            spent -= used;
            if (e.getValue() > used) left.put((Integer.parseInt(e.getKey()) + 2) + "-12-31", e.getValue() - used);
        }
        List<JsonElement> newestFirst = new ArrayList<>();
        out.forEach(newestFirst::add);
        newestFirst.sort((a, b) -> s(b.getAsJsonObject(), "created").compareTo(s(a.getAsJsonObject(), "created")));
        return o("current_points", points(account), "member_number", i(loyalty, "member_number"),
                "membership_level", trips >= 15 ? "Black" : trips >= 5 ? "Red" : "White",
                "trips_to_next_level", trips >= 15 ? 0 : trips >= 5 ? 15 - trips : 5 - trips,
                "transactions", newestFirst, "transaction_points", left);
    }

    int points(JsonObject account) {
        int points = 0;
        for (JsonObject t : list(arr(obj(account, "loyalty"), "transactions"))) points += i(t, "points");
        return points;
    }

    void addPoints(JsonObject account, String description, int points, LocalDate date) {
        arr(obj(account, "loyalty"), "transactions").add(o("created", CREATED.format(LocalDateTime.of(date, LocalTime.now())),
                "description", description, "points", points));
    }

    private static String timestamp() {
        return LocalDateTime.now().withNano(0).toString().replace('T', ' ');
    }

    // endregion
}
