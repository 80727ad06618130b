/*
 * Stand-in for the Klarna checkout SDK (com.klarna.checkout), which no registry serves.
 * It only shows the checkout snippet that the server sent, as plain text in a view. As a billing
 * service it never completes a payment: it sends no signal, so the payment stays unpaid.
 */
package com.klarna.checkout;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

public class KlarnaCheckout {
    private final TextView view;
    private SignalListener signalListener;

    public KlarnaCheckout(Activity activity, String returnUrl) {
        view = new TextView(activity);
    }

    public void setSnippet(String snippet) {
        view.setText(snippet == null ? "" : Html.fromHtml(snippet));
    }

    public void setSignalListener(SignalListener listener) {
        signalListener = listener;
    }

    public View getView() {
        return view;
    }
}
