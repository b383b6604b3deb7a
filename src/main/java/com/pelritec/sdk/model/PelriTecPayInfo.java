/*
 * Carries the goods id and amount to the purchase screen as the Serializable "payinfo" Intent
 * extra.
 */
package com.pelritec.sdk.model;

import java.io.Serializable;

public class PelriTecPayInfo implements Serializable {

    private String goodsId;

    /**
     * Amount in hundredths of the currency unit.
     */
    private int money;

    /**
     * SGGameProxy.pay passes its amount here unchanged as money.
     */
    public PelriTecPayInfo(String goodsId, int money) {
        this.goodsId = goodsId;
        this.money = money;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public int getMoney() {
        return money;
    }
}
