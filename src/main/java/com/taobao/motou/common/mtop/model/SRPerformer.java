/*
 * Performer entry with a character list and id; SRProgramme.getActors joins non-empty names.
 */
package com.taobao.motou.common.mtop.model;

import java.util.List;

public class SRPerformer {
	public List<String> character;
	public String id;
	public String name;
	public String thumb;
}
