/*
 * Shows the purchase orders with status STATUS_DFH, sent as 1.
 */
package com.zalletra.miandian.onlineprocurement;

/**
 * 采购 我的订单 -> 待发货
 */
public class Fragment_dfh extends Fragment_cgdd {

    public Fragment_dfh() {
        super(STATUS_DFH);
    }
}
