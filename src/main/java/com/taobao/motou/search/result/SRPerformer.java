/*
 * Plain performer record. SRProgramme.getActors uses only non-empty names.
 */
package com.taobao.motou.search.result;

import java.util.List;

//演员
public class SRPerformer {
    public String id;
    public String name;
    public String thumb;
    public List<String> character; // 角色名
}
