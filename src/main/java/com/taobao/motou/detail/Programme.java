/*
 * Declares an empty class carrying no fields, methods or state.
 */
package com.taobao.motou.detail;

public class Programme {
}
