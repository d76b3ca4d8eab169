/*
 * Search payload: total kept as text, plus the navigation and programme lists.
 */
package com.taobao.motou.search.result;

import java.util.List;

public class SRModel {
    public String total;
    public List<SRNavigation> navList;
    public List<SRProgramme> programmeList;
}
