/*
 * Data holder for the app entry of a site; SRSite reads its pkg field.
 */
package com.taobao.motou.common.mtop.model;

public class SRApp {
	public String key;
	public String name;
	public String pkg;
	public String site;
}
