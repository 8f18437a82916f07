/*
 * Loads the contact map or count for one account. When that account equals the current one it
 * reads the shared ContactIndexFacade; otherwise it loads from DataManager into a fresh index.
 */
package com.netease.mobimail.module.backup;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.cache.ContactIndex;
import com.netease.mobimail.cache.ContactIndexFacade;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.error.MailException;

import java.util.Map;

public class ContactGroupLoader implements ContactLoader
{

	public ContactGroupLoader(MailAccount group)
	{
		this.group = group;
	}

	@Override
	public Map loadMap() throws MailException 
	{		
	    DataManager dm = DataManager.getInstance();
	    
	    Map map;
		// The current account's contacts come from ContactIndexFacade without a reload; any other
		// account gets a new ContactIndex filled by loadContacts and then grouped.
		if(dm.getCurrentAccount().equals(group))
		{
		    map = ContactIndexFacade.groupByInitial();
		}
		else
		{
		    ContactIndex m = new ContactIndex();
		    dm.loadContacts(group, m);
		    map = m.groupByInitial();
		}
		
		return map;
	}
	
	@Override
	public int countContacts()
	{
	    int count = 0;
	    DataManager dm = DataManager.getInstance();
        if (dm.getCurrentAccount().equals(group))
        {
            return ContactIndexFacade.size();
        }
        else
        {
            count = dm.countAllMails(group);
        }
	    
	    return count;
	}

	private MailAccount group;

}
