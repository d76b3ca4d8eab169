/*
 * Plain holder of three public strings, carried in the model field of DongleAdResult.
 */
package com.taobao.motou.common.devlist.mtop;

public class DongleAdModel {
    public String url;

    public String img;

    public String itemId;
}
