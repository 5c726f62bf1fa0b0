package com.selnoto.sd1.promosi;

/**
 * Created by PromoDetailActivity and PromoDetail2Activity but never called.
 */
public class AlertDialogManager {
}
