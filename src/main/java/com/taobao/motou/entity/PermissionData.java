package com.taobao.motou.entity;

/**
 * One permission the app asks for, as listed in assets/permissions.json: its id, the name shown
 * and what the app uses it for.
 */
public class PermissionData {
    public String id;
    public String title;
    public String description;
}
