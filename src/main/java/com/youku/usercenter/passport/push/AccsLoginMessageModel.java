package com.youku.usercenter.passport.push;

import java.io.Serializable;

public class AccsLoginMessageModel implements Serializable {
    public String header;//消息通道的标识符
    public String content;//消息内容
    public String subContent;//消息的小字
    public String title;//消息标题
    public String url;//按钮对应的链接地址
    public String buttonText;//按钮文案
    public String type;//消息类型
    public String hid;//消息体的标识符
    public long pushTime;//消息推送的时间
}
