/*
 * Entry point returned by AcctApiBu.api(), exposing the login and token objects.
 */
package com.yunos.tvhelper.account.api;

public interface IAcctApi {

    AcctPublic.ITbLogin tbLogin();

    AcctPublic.ITbAsoToken tbAsoToken();

}
