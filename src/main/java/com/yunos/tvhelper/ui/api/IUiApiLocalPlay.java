/*
 * Declares no methods; serves only as a type for local play.
 */
package com.yunos.tvhelper.ui.api;

public interface IUiApiLocalPlay {
}
