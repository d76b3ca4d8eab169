/*
 * Navigation entry: a name plus a list of integer ids.
 */
package com.taobao.motou.search.result;

import java.util.List;

//导航
public class SRNavigation {
    public String name;
    public List<Integer> ids;
}
