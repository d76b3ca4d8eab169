/*
 * Reads a metadata XML string with a pull parser into a Metadata object. It takes the text of the
 * title element and the vid, show id and projection mode attributes of the yunos element. A new
 * Metadata is always returned, and invalid input or a parse error leaves it partly or wholly at
 * defaults.
 */
package com.taobao.motou.utils;

import android.util.Xml;

import com.taobao.motou.data.Metadata;
import com.taobao.motou.dev.model.DevProject;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MetadataParser {

    private static final String TAG_TITLE = "title";
    private static final String TAG_YUNOS = "yunos";
    private static final String TAG_YUNOS_ATTR_VID = "yk_vid";
    private static final String TAG_YUNOS_ATTR_SHOWID = "yk_showid";
    private static final String TAG_YUNOS_ATTR_PROJ_MODE = "proj_mode";

    /**
     * Repeated elements overwrite earlier values, because each occurrence is assigned again.
     */
    public static Metadata getMetadataInfo(String metaItem) {
        XmlPullParser parser = Xml.newPullParser();
        Metadata metadata = new Metadata();
        if (StrUtil.isValidStr(metaItem)) {
            try {
                parser.setInput(new StringReader(metaItem));
                int eventType = parser.getEventType();
                while (XmlPullParser.END_DOCUMENT != eventType) {
                    if (eventType == XmlPullParser.START_TAG) {
                        if (TAG_TITLE.equals(parser.getName())) {
                            // nextText leaves the parser on the title's end tag, so the next()
                            // below moves past it.
                            metadata.title = parser.nextText();
                        } else if (TAG_YUNOS.equals(parser.getName())) {
                            // Attribute names are compared case-sensitively, and unknown
                            // attributes are ignored.
                            int atrributCount = parser.getAttributeCount();
                            for (int i = 0; i < atrributCount; i++) {
                                if (parser.getAttributeName(i).equals(TAG_YUNOS_ATTR_VID)) {
                                    metadata.youkuInfo.vid = parser.getAttributeValue(i);
                                } else if (parser.getAttributeName(i).equals(TAG_YUNOS_ATTR_SHOWID)) {
                                    metadata.youkuInfo.showId = parser.getAttributeValue(i);
                                } else if (parser.getAttributeName(i).equals(TAG_YUNOS_ATTR_PROJ_MODE)) {
                                    String mode = parser.getAttributeValue(i);
                                    // valueOf needs the exact constant name. Any other value
                                    // throws IllegalArgumentException and is skipped, leaving
                                    // projMode as it was.
                                    try {
                                        metadata.youkuInfo.projMode = DevProject.DevProjMode.valueOf(mode);
                                    } catch (IllegalArgumentException e) {
                                    }
                                }
                            }
                        }
                    }
                    // The loop ends at END_DOCUMENT; a parse error stops it early and keeps the
                    // fields read so far.
                    eventType = parser.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
            }
        }
        return metadata;
    }

}
