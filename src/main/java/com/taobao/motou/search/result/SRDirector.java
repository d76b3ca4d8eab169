/*
 * Plain director record. SRProgramme.getDirectors skips entries with a null or empty name.
 */
package com.taobao.motou.search.result;

//导演
public class SRDirector {
    public String id;
    public String name;
    public String thumb;
}
