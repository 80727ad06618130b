/*
 * Stand-in for the Klarna checkout SDK's signal callback (see KlarnaCheckout).
 */
package com.klarna.checkout;

import org.json.JSONObject;

public interface SignalListener {
    void onSignal(String eventName, JSONObject jsonObject);
}
