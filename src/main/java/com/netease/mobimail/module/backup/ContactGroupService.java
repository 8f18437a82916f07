/*
 * Finds each account's default group card by a fixed UID and maps the card's member addresses onto
 * local contact record ids. listGroups keeps accounts that have such a card, refreshMembers tags
 * the matching records plus the card through updateContactsGroup, and fetchMembers queries those
 * records and saves them through ContactsManager in batches with progress. syncGroup and
 * loadMembers hand this object to MailFacade as the MemberLoader.
 */
package com.netease.mobimail.module.backup;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.db.entity.ContactCard;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.vcard.property.TextValueProperty;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.sync.MailFacade;
import com.netease.mobimail.sync.ProgressCallback;
import com.netease.mobimail.carddav.vcard.VCardUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContactGroupService implements GroupManager, MemberLoader
{

	/**
	 * 检查默认group是否存在
	 */
	private boolean hasDefaultGroup(MailAccount group) throws MailException
	{
		return findDefaultGroup(group) != null;
	}

	/**
	 * 通过group的特定UID找到group
	 */
	private ContactCard findDefaultGroup(MailAccount group)
			throws MailException {
		DataManager dm = DataManager.getInstance();

		ContactCard result = null;
		// The first record whose UID equals DEFAULT_GROUP_UID or MAC_GROUP_UID is returned; null
		// when none matches.
		List<ContactCard> groups = dm.getMailRecords(group);
		for (ContactCard card : groups) {

			String uid = card.getUidProperty().getValue();

			if (DEFAULT_GROUP_UID.equals(uid) ||

			MAC_GROUP_UID.equals(uid)) {
				result = card;
				break;
			}
		}

		return result;
	}

	@Override
	public ContactCard createDefaultGroup() {
		// The card is built in memory only; its UID is DEFAULT_GROUP_UID, the value
		// findDefaultGroup matches, and its file name is that UID plus ".vcf".
		ContactCard card = new ContactCard();
		card.setPrimary(true);

		TextValueProperty uid = new TextValueProperty();

		uid.setData(DEFAULT_GROUP_UID);
		card.setUidProperty(uid);
		card.setFileName(DEFAULT_GROUP_UID + ".vcf");
		card.addCategory("N:手机通讯录");
		// vCard needs a formatted name too (FN); address-book servers refuse a card without one
		TextValueProperty name = new TextValueProperty();
		name.setData("手机通讯录");
		card.setPrimaryPhone(name);
		card.addCategory(VCardUtils.getGroupKindLine());
		card.addCategory(VCardUtils.getTypeGroupLine());

		return card;
	}

	public List listGroups() throws MailException {
		DataManager dm = DataManager.getInstance();
		List list = dm.getAccounts();

		List result = new ArrayList();

		for (MailAccount a : (List<MailAccount>) list) {
			if (hasDefaultGroup(a)) {
				result.add(a);
			}
		}

		return result;
	}

	public void syncGroup(MailAccount group, ProgressCallback cb)
			throws MailException {
		// Only an account for which isLoggedOut returns true goes on to MailFacade; any other gets
		// MailException(47).
		if (group.isLoggedOut()) {
			MailFacade.syncFolder(group, this, cb);
		} else {
			throw new MailException(47);
		}

	}

	public int loadMembers(MailAccount group, ProgressCallback cb)
			throws MailException {
		if (group.isLoggedOut()) {
			return MailFacade.countMails(group, this, cb);
		} else {
			throw new MailException(47);
		}
	}

	@Override
	public void refreshMembers(MailAccount group) throws MailException {
		ContactCard defaultGrp = findDefaultGroup(group);
		if(defaultGrp!=null) 
		{
			DataManager dm = DataManager.getInstance();
			
			List<TextValueProperty> addrList = defaultGrp.getAddresses();
			
            List<String> addrs = new ArrayList<String>();
            List<Long> ids = new ArrayList<Long>();
			
			for (TextValueProperty addr: addrList)
            {
                addrs.add(addr.getValue());
            }
            
            // Example: card addresses a, b, c with a→5 and c→9 in the local map give ids [5, 9,
            // cardId]; addresses with no local record are skipped, and the card's own id is
            // appended after them.
            Map<String, Long> localMap = dm.getMailRecordMap(group);
            for (String addr : addrs)
            {
                Long id = localMap.get(addr);
                if (id != null)
                {
                    ids.add(id);
                }
            }
            
            
            ids.add(defaultGrp.getId());
			dm.updateContactsGroup(group, ids, false);
		}
	}
	

	@Override
	public List listAllGroups() 
	{
		List result = ContactsManager.getInstance().loadContacts();	
		
		return result;
	}
	

	/**
	 * Number of contacts handed to each saveContacts call in saveInBatches.
	 */
	private static final int BATCH_SIZE = 20;

	private void saveInBatches(List contacts, ProgressCallback cb)
			throws MailException {
		ContactsManager dm = ContactsManager.getInstance();

		List recordBuf = new ArrayList();

		long r = 0;
		long c = contacts.size();
		// The buffer is flushed before element i is added whenever i is a positive multiple of
		// BATCH_SIZE, so each flush holds exactly 20. With 45 contacts the flushes come at i=20
		// (progress 20/45) and i=40 (40/45), then the tail of 5 gives 45/45. An empty list saves
		// nothing and reports nothing.
		for (int i = 0; i < contacts.size(); ++i) {
			if ((i > 0) && ((i % BATCH_SIZE) == 0)) {

				dm.saveContacts(recordBuf);
				// 保存结束后清空缓冲区
				r += recordBuf.size();

				recordBuf.clear();

				if (cb != null) {
					cb.onProgress(r, c);
				}

			}

			recordBuf.add(contacts.get(i));

		}

		// 处理剩下的记录

		if (recordBuf.size() > 0) {
			dm.saveContacts(recordBuf);
			r += recordBuf.size();
			if (cb != null) {
				cb.onProgress(r, c);
			}
		}

	}

	/**
	 * 读取默认组的成员并分批保存
	 * 
	 * @return 成员数量
	 */
	@Override
	public int fetchMembers(MailAccount group, ProgressCallback cb)
			throws MailException {
		ContactCard defaultGrp = findDefaultGroup(group);
		int result = 0;
		if (defaultGrp != null) {
			DataManager dm = DataManager.getInstance();

			List<TextValueProperty> addrList = defaultGrp.getAddresses();

			List<String> addrs = new ArrayList<String>();
			List<Long> ids = new ArrayList<Long>();

			for (TextValueProperty addr : addrList) {
				addrs.add(addr.getValue());
			}

			Map<String, Long> localMap = dm.getMailRecordMap(group);
			for (String addr : addrs) {
				Long id = localMap.get(addr);
				if (id != null) {
					ids.add(id);
				}
			}

			// The returned count is the number of records queried by id, not the number of
			// addresses on the card.
			List contacts = dm.queryContacts(group, ids, false);

			saveInBatches(contacts, cb);
			result = contacts.size();
		}

		return result;
	}
	
	/**
	 * UID that marks an account's default group card; MAC_GROUP_UID is the same value with a
	 * "MacGroup-" prefix, and findDefaultGroup accepts both.
	 */
	private static final String DEFAULT_GROUP_UID = "NEST-MAIL-CLIENT-10DFFC65-6CB0-4A4F-8389-E55360A7477E";

	private static final String MAC_GROUP_UID = "MacGroup-" + DEFAULT_GROUP_UID;

}
