package se.zenrera.falcon.stubserver;

import static se.zenrera.falcon.stubserver.StubServer.load;
import static se.zenrera.falcon.stubserver.StubServer.o;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import se.zenrera.falcon.stubserver.StubServer.Request;

/** The gateway of the stand-in server: the cafe menu and FAQ per locale, and the contact form. */
class Gateway {
    private final Rail rail;
    private final JsonObject content = load("content.json").getAsJsonObject();
    /** Messages sent with the contact form. */
    final List<JsonObject> messages = new ArrayList<>();

    Gateway(Rail rail) {
        this.rail = rail;
    }

    JsonElement handle(Request r) {
        if (r.is("GET", "site/content/*")) return content.get(content.has(r.param(0)) ? r.param(0) : "en-US");
        if (r.is("GET", "mail/signature/compensation-claim")) return contact(r.query);
        return null;
    }

    /** Status 1 and a case number when the form is complete, else status 0 and what is wrong. */
    private JsonElement contact(Map<String, String> form) {
        String name = form.getOrDefault("section1Label1", "").trim();
        String email = form.getOrDefault("section1Label3", "").trim();
        String booking = form.getOrDefault("section2Label3", "").trim().toUpperCase();
        String message = form.getOrDefault("section4Label1", "").trim();
        String error = name.isEmpty() ? "Your name is required" : email.isEmpty() ? "Your e-mail address is required"
                : !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? "The e-mail address is not valid"
                : message.isEmpty() ? "A message is required"
                : !booking.isEmpty() && !rail.bookings.containsKey(booking) ? "There is no booking " + booking : null;
        if (error != null) return o("status", 0, "message", error);
        String caseNumber = "CS-" + (1001 + messages.size());
        messages.add(o("case", caseNumber, "name", name, "email", email, "booking", booking, "message", message));
        return o("status", 1, "message", "Thank you, " + name + ". Your case number is " + caseNumber + "; we answer " + email + " within two working days.");
    }
}
