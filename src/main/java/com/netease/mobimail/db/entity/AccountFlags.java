/*
 * Holds per-account settings that are stored as JSON: a bit field of connection and security
 * options, a sort position and a last-backup timestamp. Each boolean getter tests one bit of
 * sslFlags, and each setter sets or clears only that bit, leaving the others intact. parseJson and
 * toJson move the three values under the keys sslFlag, position and last_backup_time.
 */
package com.netease.mobimail.db.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountFlags extends JsonModel {
	/**
	 * Bit 0 is SSL, bit 1 STARTTLS, bit 2 compression, bit 3 S/MIME and bit 4 PGP; all are off by
	 * default.
	 */
	private int sslFlags=0;
	private int position=0;
	private long lastBackupTime = 0;

	public void setSslFlags(int flags){
		sslFlags=flags;
	}
	public long getLastBackupTime() {
		return lastBackupTime;
	}

	public void setLastBackupTime(long lastBackupTime) {
		this.lastBackupTime = lastBackupTime;
	}

	public boolean isSsl(){
		return (this.sslFlags & 0x1) != 0;
	}
	public void setSsl(boolean ssl){
		 // The masks -2 and -3 here are ~1 and ~2 in two's complement, so clearing keeps the other
		 // bits: flags 7 with setSsl(false) become 6.
		 if (ssl)
			 this.sslFlags |= 1;
			    else
			      this.sslFlags &= -2;
	}
	public boolean isStartTls(){
		 return (this.sslFlags & 0x2) != 0;
	}
	public void setStartTls(boolean startTls){
		 if (startTls)
		 	this.sslFlags |= 2;
		    else
		  	this.sslFlags &= -3;
	}

	public boolean isCompressed() {
		return (this.sslFlags & 0x4) != 0;
	}
	public void setCompressed(boolean compressed) {
		if(compressed) {
			this.sslFlags |= 0x4;
		} else {
			this.sslFlags &= 0xFFFFFFFB;
		}
	}

	public boolean isSmimeEnabled() {
		return (this.sslFlags & 0x8) != 0;
	}
	public void setSmimeEnabled(boolean smimeEnabled) {
		if(smimeEnabled) {
			this.sslFlags |= 0x8;
		} else {
			this.sslFlags &= 0xFFFFFFF7;
		}
	}

	public boolean isPgpEnabled() {
		return (this.sslFlags & 0x10) != 0;
	}
	public void setPgpEnabled(boolean pgpEnabled) {
		if(pgpEnabled) {
			this.sslFlags |= 0x10;
		} else {
			this.sslFlags &= 0xFFFFFFEF;
		}
	}

	public void setPosition(int position){
		this.position=position;
	}

	public int getPosition() {
		return position;
	}
	
	@Override
	public void parseJson(JSONObject json) {
		if(json!=null){
			// optInt and optLong return 0 for absent keys, so a record missing these fields turns
			// every flag off and sets position and time to 0.
			setSslFlags(json.optInt("sslFlag"));
			setPosition(json.optInt("position"));
			setLastBackupTime(json.optLong("last_backup_time"));
		}
	}
	
	@Override
	public JSONObject toJson(JSONObject json) {
		try{
			json.put("sslFlag", this.sslFlags);
			json.put("position", this.position);
			json.put("last_backup_time", this.lastBackupTime);
		}catch (JSONException e){
			throw sneakyThrow(wrapException(e));
		}
		
		return json;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
