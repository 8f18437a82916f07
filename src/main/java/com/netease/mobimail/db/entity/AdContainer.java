/*
 * Holds a list of PushMessage ads that is read from and written to JSON under the "ads" key, with
 * lookups by message id or by type. parseJson replaces the whole list, while addAds and removeAds
 * change it in place.
 */
package com.netease.mobimail.db.entity;

import com.netease.mobimail.model.ad.PushMessage;
import com.netease.mobimail.error.MailException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdContainer extends JsonModel {
	/**
	 * The lookups cast every element to PushMessage, so anything else added here throws
	 * ClassCastException there.
	 */
	private List ads = new ArrayList();

	@SuppressWarnings("rawtypes")
	public List getAds() {
		return ads;
	}
	public PushMessage findAd(int adsId){
		for (Object object: ads) {
			PushMessage pm = (PushMessage)object;
			if (pm.getMessageId() == adsId)
				return pm;
		}
		return null;
	}
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void addAds(List ads){
		this.ads.addAll(ads);
	}
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void removeAds(List ads) {
		this.ads.removeAll(ads);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void parseJson(JSONObject obj) throws MailException {
		try {
			JSONArray array = obj.getJSONArray("ads");
			if (array != null) {
				// Replaces rather than merges, so ads added earlier are dropped.
				this.ads = JsonUtils.fromJsonArray(PushMessage.class, array);
			}

		} catch (Exception e) {
			throw wrapException(e);
		}
	}

	@Override
	public JSONObject toJson(JSONObject obj) {
		try {
			obj.put("ads", JsonUtils.toJsonArray(this.ads));
		} catch (JSONException e) {
			throw sneakyThrow(wrapException(e));
		}
		return obj;
	}

	/**
	 * Returns the first ad of the given type that is not marked for removal, or null when none
	 * qualifies.
	 */
	public PushMessage findActiveAd(int type) {
		for(Object ad : ads) {
			PushMessage checked = (PushMessage)ad;
			boolean matched = type == checked.getType();
			if (matched && !checked.isNeedRemove())
				return checked;
		}
		return null;
	}

	// toJson does not declare MailException, so it is rethrown unchecked
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
