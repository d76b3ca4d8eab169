package com.yunos.tvhelper.support.api;

/**
 * Security guard service; it has no calls of its own yet (the app key is read through
 * utils.securityguard.SecGuard).
 */
public class SecguardPublic {

    public interface ISecguard {
    }
}
