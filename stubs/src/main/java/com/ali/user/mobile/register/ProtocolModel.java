// Stand-in for the login SDK (not served): a protocol line, its title and the link of each item.
package com.ali.user.mobile.register;

import java.util.Map;

public class ProtocolModel {
    public String protocolTitle;
    public Map<String, String> protocolItems;
    /**
     * Colour resource of the links.
     */
    public int protocolItemColor;
}
