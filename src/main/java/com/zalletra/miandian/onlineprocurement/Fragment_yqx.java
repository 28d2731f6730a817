/*
 * Shows the purchase orders with status STATUS_YQX, sent as 3.
 */
package com.zalletra.miandian.onlineprocurement;

/**
 * 采购 我的订单 -> 已取消
 */
public class Fragment_yqx extends Fragment_cgdd {

    public Fragment_yqx() {
        super(STATUS_YQX);
    }
}
