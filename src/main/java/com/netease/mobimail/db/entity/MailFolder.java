/*
 * Describes a mail folder by key, display name, type and flags, and serialises these to and from
 * JSON. Equality goes by key, ignoring case. resolveDisplayName takes the shown name from a fixed
 * label per type or from the last segment of the key. parseJson reads each field through
 * JsonUtils.getJsonValue, so absent fields become null or fall back to defaults.
 */
package com.netease.mobimail.db.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class MailFolder extends JsonModel {
    private String key = "";
    private String displayName = "";
    private FolderType type = FolderType.CUSTOM_BOX;
    private String uidValidity = "";
    private boolean canSelect = true;
    private ItemState flags = new StatusItem();

    public MailFolder() {
    	// Only the no-argument constructor clears the flags; the key-and-type constructor leaves
    	// the StatusItem as newly built.
    	this.flags.clear();
    }

    public MailFolder(String key, FolderType type) {
        this.key = key;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public FolderType getType() {
        return type;
    }

    public void setType(FolderType type) {
        this.type = type;
    }

    public void setUidValidity(String uidValidity) {
        this.uidValidity = uidValidity;
    }

    public boolean isCanSelect() {
        return canSelect;
    }

    public void setCanSelect(boolean canSelect) {
        this.canSelect = canSelect;
    }

    public void clearFlags() {
		flags.clear();
	}

	public boolean isFlagsEmpty() {
		return flags.isActive();
	}

	public void setAllFlags() {
		flags.commit();
	}

	public void resolveDisplayName(String delimiter) {
		switch (this.type) {
		case IN_BOX:
			setDisplayName("收件箱");
			break;
		case SENT_BOX:
			setDisplayName("已发送");
			break;
		case DRAFT_BOX:
			setDisplayName("草稿箱");
			break;
		case OUT_BOX:
			setDisplayName("发件箱");
			break;
		case AD_BOX:
			setDisplayName("广告邮件");
			break;
		case SPAM_BOX:
			setDisplayName("垃圾邮件");
			break;
		case TRASH_BOX:
			setDisplayName("已删除");
			break;
		case SUB_BOX:
			setDisplayName("订阅邮件");
			break;
		// STARRED_BOX, CUSTOM_BOX, NE_VIRUS_BOX and UNSPECITIED_BOX all take this branch.
		default:
			// custom folders show the last segment of their hierarchical key
			String folderName = this.key;
			if (delimiter != null) {
				// With delimiter "/", the key "Work/Projects" gives "Projects"; a null delimiter
				// keeps the whole key.
				String[] elms = this.key.split(escapeSplitPattern(delimiter));
				folderName = elms[elms.length -1];
			}
			setDisplayName(folderName);
			break;
		}
	}

	private String escapeSplitPattern(String delimiter) {
		// Only . and | are escaped; any other delimiter reaches String.split as a regex unchanged.
		if (".".equals(delimiter) || "|".equals(delimiter))
			return "\\" + delimiter;
		else
			return delimiter;
	}

	@Override
	public int hashCode() {
		// A constant hash keeps hashCode consistent with the case-insensitive equals, at the cost
		// of every folder sharing one hash bucket.
		return -1;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || (!(obj instanceof MailFolder))) {
			return false;
		}

		// The keys "INBOX" and "inbox" make two folders equal.
		return this.key.equalsIgnoreCase(((MailFolder)obj).key);
	}

	@Override
	public void parseJson(JSONObject json) {
		if (json == null)
			return;

		setKey((String)JsonUtils.getJsonValue(json, "key", JsonValueType.STRING));
		setDisplayName((String)JsonUtils.getJsonValue(json, "displayName", JsonValueType.STRING));
		Object val = JsonUtils.getJsonValue(json,"type", JsonValueType.INT);
		if(val == null){
			// A missing or non-integer type falls back to CUSTOM_BOX, matching the field default.
			setType(FolderType.CUSTOM_BOX);
		}else{
			setType(FolderType.fromCode(((Integer)val).intValue()));
		}
		setUidValidity((String)JsonUtils.getJsonValue(json,"uidValidity", JsonValueType.STRING));

		val = JsonUtils.getJsonValue(json, "canSelect", JsonValueType.BOOLEAN);
		if(val == null){
			// A missing canSelect reads as false, unlike the field default of true.
			setCanSelect(false);
		}else{
			setCanSelect(((Boolean)val).booleanValue());
		}
		val = JsonUtils.getJsonValue(json, "flag", JsonValueType.INT);
		if(val != null){
			// The flag value is parsed from its string form and applied only when present;
			// otherwise the flags keep their prior state.
			flags.setState((Integer.valueOf(val.toString())).intValue());
		}
	}

	@Override
	public JSONObject toJson(JSONObject json) {
		try {
			json.put("key", key);
			json.put("displayName", displayName);
			// Stores the numeric code so that parseJson can restore the type through
			// FolderType.fromCode.
			json.put("type", type.getCode());
			json.put("uidValidity", uidValidity);
			json.put("canSelect", canSelect);
			json.put("flag", flags.getState());
		} catch (JSONException e) {
			throw sneakyThrow(wrapException(e));
		}
		return json;
	}

	// toJson does not declare MailException, so it is rethrown unchecked
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
