package com.yunos.tvhelper.ui.app.mtop;

import java.io.Serializable;

/**
 * Online configs: local_app_install is "enable" when local app install is on, and
 * local_app_install_url is the search url for it.
 */
public class MtopTaOnlineCfgs implements Serializable {

    public String local_app_install;

    public String local_app_install_url;
}
