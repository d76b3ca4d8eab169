/*
 * Director entry of a programme; SRProgramme reads only its name.
 */
package com.taobao.motou.common.mtop.model;

public class SRDirector {
	public String id;
	public String name;
	public String thumb;
}
