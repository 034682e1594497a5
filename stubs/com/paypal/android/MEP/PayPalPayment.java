// Stand-in for PayPal MEP's payment (a billing service): it only holds what the app sets.
package com.paypal.android.MEP;

import java.math.BigDecimal;

public class PayPalPayment {
    private BigDecimal subtotal;
    private String currency, recipient, merchant;
    private int type;

    public void setSubtotal(BigDecimal subtotal) {
        this.subtotal = subtotal;
    }

    public void setCurrencyType(String currency) {
        this.currency = currency;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public void setPaymentType(int type) {
        this.type = type;
    }

    public void setMerchantName(String merchant) {
        this.merchant = merchant;
    }
}
