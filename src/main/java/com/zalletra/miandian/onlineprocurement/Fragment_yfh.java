/*
 * Shows the purchase orders with status STATUS_YFH, sent as 2.
 */
package com.zalletra.miandian.onlineprocurement;

/**
 * 采购 我的订单 -> 已发货
 */
public class Fragment_yfh extends Fragment_cgdd {

    public Fragment_yfh() {
        super(STATUS_YFH);
    }
}
