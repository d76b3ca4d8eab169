/*
 * Host entry of a programme; SRProgramme.getHost joins the names.
 */
package com.taobao.motou.common.mtop.model;

public class SRHost {
	public String hasDirect;
	public String id;
	public String name;
	public String thumb;
}
