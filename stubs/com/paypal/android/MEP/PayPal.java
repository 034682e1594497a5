// Stand-in for PayPal MEP (a billing service): its checkout never takes a payment and always answers
// unpaid (cancelled).
package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

public class PayPal {
    private static PayPal instance;

    public static PayPal getInstance() {
        return instance;
    }

    public static PayPal initWithAppID(Context context, String appId, int server) {
        instance = new PayPal();
        return instance;
    }

    /** The intent opens the stand-in checkout screen, which closes at once as cancelled. */
    public Intent checkout(PayPalPayment payment, Context context) {
        return new Intent(context, PayPalActivity.class);
    }
}
