/* Stand-in for anjlab's android-inapp-billing-v3 SkuDetails (not the real library): one store
   product, read from the Play store's product JSON. */
package com.anjlab.android.iab.v3;

import android.text.TextUtils;

import org.json.JSONObject;

public class SkuDetails {
    public final String productId;
    public final String title;
    public final String description;
    public final boolean isSubscription;
    public final String currency;
    public final long priceLong;
    public final double priceValue;
    public final String priceText;
    public final String subscriptionPeriod;
    public final String subscriptionFreeTrialPeriod;
    public final boolean haveTrialPeriod;
    public final long introductoryPriceLong;
    public final double introductoryPriceValue;
    public final String introductoryPriceText;
    public final String introductoryPricePeriod;
    public final boolean haveIntroductoryPeriod;
    public final int introductoryPriceCycles;

    /**
     * Keys: productId, type ("subs" for a subscription), title, description, price_currency_code,
     * price_amount_micros, price, subscriptionPeriod, freeTrialPeriod, introductoryPrice,
     * introductoryPriceAmountMicros, introductoryPricePeriod, introductoryPriceCycles.
     * Missing keys give "", 0 or false.
     */
    public SkuDetails(JSONObject source) {
        productId = source.optString("productId");
        title = source.optString("title");
        description = source.optString("description");
        isSubscription = "subs".equalsIgnoreCase(source.optString("type"));
        currency = source.optString("price_currency_code");
        priceLong = source.optLong("price_amount_micros");
        priceValue = priceLong / 1000000d;
        priceText = source.optString("price");
        subscriptionPeriod = source.optString("subscriptionPeriod");
        subscriptionFreeTrialPeriod = source.optString("freeTrialPeriod");
        haveTrialPeriod = !TextUtils.isEmpty(subscriptionFreeTrialPeriod);
        introductoryPriceLong = source.optLong("introductoryPriceAmountMicros");
        introductoryPriceValue = introductoryPriceLong / 1000000d;
        introductoryPriceText = source.optString("introductoryPrice");
        introductoryPricePeriod = source.optString("introductoryPricePeriod");
        haveIntroductoryPeriod = !TextUtils.isEmpty(introductoryPricePeriod);
        introductoryPriceCycles = source.optInt("introductoryPriceCycles");
    }
}
