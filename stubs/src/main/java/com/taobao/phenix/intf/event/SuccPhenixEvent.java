// Stand-in for the Phenix image loader (not served): an image is ready; intermediate when it is
// the secondary (lower quality) image shown before the main one.
package com.taobao.phenix.intf.event;

import android.graphics.drawable.BitmapDrawable;

import com.taobao.phenix.intf.PhenixTicket;

public class SuccPhenixEvent extends PhenixEvent {
    private final BitmapDrawable mDrawable;
    private final boolean mIntermediate;

    public SuccPhenixEvent(String url, PhenixTicket ticket, BitmapDrawable drawable, boolean intermediate) {
        super(url, ticket);
        mDrawable = drawable;
        mIntermediate = intermediate;
    }

    public BitmapDrawable getDrawable() {
        return mDrawable;
    }

    public boolean isIntermediate() {
        return mIntermediate;
    }
}
