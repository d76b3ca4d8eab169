// Stand-in for the account-link SDK (not served): the login SDK's memory cache of pictures.
package com.ali.auth.third.accountlink.util;

public class ImageUtil extends com.ali.user.mobile.utils.ImageUtil {
}
