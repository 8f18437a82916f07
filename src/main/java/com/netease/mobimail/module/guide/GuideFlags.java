package com.netease.mobimail.module.guide;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.db.entity.AppSettings;
import com.netease.mobimail.error.MailException;

/**
 * Caches the AppSettings guide record once, at class load. Every set writes the whole record back
 * through DataManager.
 */
public final class GuideFlags {
    private static GuideFlags instance = new GuideFlags();
    private AppSettings settings = null;

    private GuideFlags() {
        try {
            // If loading throws, settings stays null.
            settings = DataManager.getInstance().getUserGuide();
        } catch (MailException e) {
            e.printStackTrace();
        }
    }

    public static GuideFlags getInstance() {
        return instance;
    }

    // Returns true while the guide for the given flag is still to be shown
    public boolean isGuidePending(int flag) {
        boolean result = true;
        switch (flag) {
            case 0xF0000000:
            {
                // the high four bits hold a counter, shown until it reaches three
                if((settings.getGuideFlags() & flag) >= 0x30000000)
                    result = false;
            }
            break;
            default:
                if ((settings.getGuideFlags() & flag) == 0) {
                    result = true;
                } else {
                    result = false;
                }
        }
        return result;
    }

    public void setFlag(int flag) {
        int flags = settings.getGuideFlags();
    	switch (flag) {
    		case 0xF0000000:
    			// increment the counter in the high four bits, keep the other bits
	            flags = ((flags + 0x10000000) & flag) | (~flag & flags);
    			break;
    		default:
    	        flags = flags | flag;
    			break;
    	}
        settings.setGuideFlags(flags);
        DataManager.getInstance().saveUserGuide(settings);
    }
}
