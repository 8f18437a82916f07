/*
 * Holds one parsed server response: its tag (null when untagged) and whether it is a continuation,
 * on top of the token list it extends. Status checks read the first token and match it, ignoring
 * case, against OK, BAD, NO, PREAUTH or BYE.
 */
package com.netease.mobimail.imap.folder;

public class ImapServerResponse extends ImapResponseList {
	private String tag;
	private boolean continuation = false;
	
	public ImapServerResponse(String tag,boolean continuation) {
		super();
		this.tag = tag;
		this.continuation = continuation;
	}

	private boolean isStatusKeyword(String word) {
		return "OK".equalsIgnoreCase(word) || "BAD".equalsIgnoreCase(word) || 
				"NO".equalsIgnoreCase(word) || "PREAUTH".equalsIgnoreCase(word) || 
				"BYE".equalsIgnoreCase(word);
	}

	public boolean hasTag() {
		return this.tag != null ;
	}

	public boolean matchesTag(String tag) {
		// Two null tags count as a match.
		return tag != null ? tag.equals(this.tag) : this.tag == null;
	}

	public boolean isContinuation() {
		return this.continuation;
	}

	public boolean isStatusResponse() {
		return isStatusKeyword(getString(0).getValue());
	}

	public boolean isOk() {
		return getString(0).matchesIgnoreCase("OK");
	}

	public boolean isUntaggedMatch(int position, String tag) {
        return !hasTag() && matchesAt(position, tag);
    }
}
