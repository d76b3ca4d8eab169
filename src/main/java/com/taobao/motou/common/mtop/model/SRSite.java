/*
 * One source site of a programme, with its app, status text, video count and videos. Its VIP,
 * ticket and pay checks scan every non-null video and answer true as soon as one video matches, so
 * a single paid episode marks the whole site. A null or empty video list counts as free and
 * matches none of them.
 */
package com.taobao.motou.common.mtop.model;

import android.text.TextUtils;

import com.taobao.motou.share.util.ListUtil;

import java.util.List;

public class SRSite {
	public SRApp app;
	public String completed;
	public String displayStatus;
	public String playSchemeUrl;
	public String siteId;
	public String siteLogo;
	public String siteName;
	public String videoCount;
	public List<SRVideo> videos;

	public boolean isFree() {
		if (!ListUtil.isEmpty(videos)) {
			for (SRVideo video:videos) {
				if (video != null) {
					if (video.isVip() || video.isTicket() || video.isPay()) {
						return false;
					}
				}
			}
		}
		return true;
	}

	public boolean isFree(String pkg) {
		// Finds the video whose vidStr equals pkg and returns that video's own isFree; an empty
		// pkg, no videos or no match all count as free.
		if (TextUtils.isEmpty(pkg) || !isValidateVideos()) {
			return true;
		}
		for (SRVideo video : videos) {
			if (video != null && pkg.equals(video.vidStr)) {
				return video.isFree();
			}
		}
		return true;
	}

	public boolean isVip () {
		if (!ListUtil.isEmpty(videos)) {
			for (SRVideo video:videos) {
				if (video != null && video.isVip()) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isTicket () {
		if (!ListUtil.isEmpty(videos)) {
			for (SRVideo video:videos) {
				if (video != null && video.isTicket()) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isPay () {
		if (!ListUtil.isEmpty(videos)) {
			for (SRVideo video:videos) {
				if (video != null && video.isPay()) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isYouKu () {
		return "14".equals(siteId);
	}

	public String getSourcePackageName () {
		// Returns the app's package, or an empty string when app is null; app.pkg itself may be
		// null.
		String pkg = "";
		if (app != null) {
			pkg = app.pkg;
		}
		return pkg;
	}

    private boolean isValidateVideos() {
        return ListUtil.isEmpty(videos) == false;
    }

}
