// Stand-in for AppsFlyer's event names (AppsFlyer cannot run here: BUILD-NOTES.md).
package com.appsflyer;

/**
 * Holds only some of the event names that AppsFlyer's class defines.
 */
public class AFInAppEventType {
    public static final String COMPLETE_REGISTRATION = "af_complete_registration";
    public static final String CUSTOMER_SEGMENT = "af_customer_segment";
    public static final String ADD_TO_CART = "af_add_to_cart";
    public static final String ADD_TO_WISH_LIST = "af_add_to_wishlist";
    public static final String ADD_PAYMENT_INFO = "af_add_payment_info";
    public static final String SPENT_CREDITS = "af_spent_credits";
    public static final String AD_CLICK = "af_ad_click";
    public static final String INITIATED_CHECKOUT = "af_initiated_checkout";
    public static final String SHARE = "af_share";
    public static final String SEARCH = "af_search";
    public static final String CONTENT_VIEW = "af_content_view";
    public static final String RATE = "af_rate";
    public static final String PURCHASE = "af_purchase";
    public static final String LEVEL_ACHIEVED = "af_level_achieved";
}
