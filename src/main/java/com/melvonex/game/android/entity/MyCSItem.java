/*
 * Read-only holder for one top-up record. The fields keep the server's JSON names so Gson can fill
 * them by field name, and every value stays a string, amount and status included.
 */
package com.melvonex.game.android.entity;

/**
 * 充值记录（/order/history 的 list 项，由 Gson 填充）
 */
public class MyCSItem {
    private String order_number;
    private String amount;
    private String payname;
    /** 6 等待到账，7、8 支付成功，其它为失败 */
    private String status;
    private String gamename;
    private String create_time;

    public String getOrder_number() {
        return order_number;
    }

    public String getAmount() {
        return amount;
    }

    public String getPayname() {
        return payname;
    }

    public String getStatus() {
        return status;
    }

    public String getGamename() {
        return gamename;
    }

    public String getCreate_time() {
        return create_time;
    }
}
