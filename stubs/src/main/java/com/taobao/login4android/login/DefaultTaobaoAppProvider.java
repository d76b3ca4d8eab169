// Stand-in for the login SDK (login4android, not served): the data provider an app extends, with
// the switches of the SDK's guide pages.
package com.taobao.login4android.login;

import com.ali.user.mobile.app.dataprovider.DataProvider;

public class DefaultTaobaoAppProvider extends DataProvider {
    protected boolean needTaobaoSsoGuide = true;
    protected boolean needPwdGuide = true;
    protected boolean needAlipaySsoGuide = true;
    protected String alipaySsoDesKey;
    protected String guideAppName;
    protected String guideBackground;
    protected boolean isTaobaoApp = true;
    protected boolean isYoukuApps = false;
    protected boolean registerSidToMtop = true;
    protected int loginStyle;
    protected int toolbarBack;
    protected boolean closeAutoFill;
}
