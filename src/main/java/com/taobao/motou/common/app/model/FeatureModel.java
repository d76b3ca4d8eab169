/*
 * Root of the feature list reply, holding its modules.
 */
package com.taobao.motou.common.app.model;

import java.util.List;

public class FeatureModel {
    public List<FeatureModule> modules;
}
