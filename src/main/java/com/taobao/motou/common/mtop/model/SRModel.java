/*
 * Data holder for a list result with navigation entries, programmes and a total count.
 */
package com.taobao.motou.common.mtop.model;

import java.util.List;

public class SRModel {
	public List<SRNavigation> navList;
	public List<SRProgramme> programmeList;
	public String total;
}
