/*
 * Builds a contact map grouped by initial from everything ContactsManager.loadContacts returns,
 * and counts contacts through the same manager.
 */
package com.netease.mobimail.module.backup;

import com.netease.mobimail.cache.ContactIndex;

import java.util.List;
import java.util.Map;

public class AllGroupsLoader implements ContactLoader
{
	public AllGroupsLoader()
	{
		
	}

	@Override
	public Map loadMap()
	{
		 ContactsManager dm = ContactsManager.getInstance();
		
         // A new ContactIndex is made on each call, so repeated loadMap calls share no index
         // state.
         ContactIndex map = new ContactIndex();
			
			List groups = dm.loadContacts();
			
			map.addContacts(groups, false, true);

		return map.groupByInitial();

	}


	@Override
	public int countContacts() 
	{
		return ContactsManager.getInstance().getContactCount();
	}

}
