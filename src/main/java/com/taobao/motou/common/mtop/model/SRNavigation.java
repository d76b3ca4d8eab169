/*
 * Navigation entry with a display name and a list of integer ids.
 */
package com.taobao.motou.common.mtop.model;

import java.util.List;

public class SRNavigation {
	public List<Integer>ids;
	public String name;
}
