package com.minolor.gemstore.sdk;

/**
 * Stand-in for the GemStore app's purchase pop-up: the same plain screen as InAppBillingSDK.
 */
public class InAppBillingPopupSDK extends InAppBillingSDK {
}
