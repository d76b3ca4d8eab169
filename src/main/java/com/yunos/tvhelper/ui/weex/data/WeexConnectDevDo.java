/*
 * Describes a connected device by uuid, name, model, ip and integer status; always valid.
 */
package com.yunos.tvhelper.ui.weex.data;

public class WeexConnectDevDo implements IWeexDo {

    public String uuid;
    public int status;
    public String name;
    public String model;
    public String ip;

    @Override
    public boolean checkValid() {
        return true;
    }

}
