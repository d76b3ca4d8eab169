/*
 * Reuses MiscActivity unchanged under a separate activity class.
 */
package com.youku.usercenter.passport.activity;

public class MiscLoginActivity extends MiscActivity {
}
