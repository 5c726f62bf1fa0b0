package com.selnoto.sd1.promosi;

/**
 * Only declared as a field type (PromoDetailActivity, PromoDetail2Activity), never created or
 * called.
 */
public class ConnectionDetector {
}
