package com.android.inapp.util;

/**
 * An in-app purchase (an order). The legacy billing code only passes it around as a type.
 * google应用内购买的订单
 */
public class Purchase {
}
