/*
 * Entry point returned by AcctykApiBu.api(), exposing the login and token objects.
 */
package com.yunos.tvhelper.acctyk.api;

public interface IAcctykApi {

    AcctykPublic.IYkLogin ykLogin();

    AcctykPublic.IYkToken ykToken();

}
