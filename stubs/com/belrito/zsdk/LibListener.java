package com.belrito.zsdk;

/**
 * Stand-in for the publisher's SDK: how it answers sign-in and billing.
 */
public interface LibListener {
    void onLoginSuccessful(String userName, String token);

    void onError(int resultCode, String resultMessage);

    void onPaySuccessful(String orderID, String appRole, String totalPrice, String localCurrency,
            String bankPrice, String bankCurrency, String description, String paymentType, String productName,
            String productArg, String productTransId, String extra);
}
