/*
 * Plain host record. SRProgramme.getHost keeps its name even when it is null or empty.
 */
package com.taobao.motou.search.result;

//主持人
public class SRHost {
    public String id;
    public String name;
    public String thumb;
    public String hasDirect;
}
