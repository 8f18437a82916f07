/*
 * Merges the contacts of every account in a list into one ContactIndex and returns it grouped by
 * initial.
 */
package com.netease.mobimail.module.backup;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.cache.ContactIndex;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.error.MailException;

import java.util.List;
import java.util.Map;

public class ContactListLoader implements ContactLoader
{
    public ContactListLoader(List contacts)
    {
       this.contacts = contacts;
    }

    @Override
    public Map loadMap() throws MailException
    {
        ContactIndex m = new ContactIndex();
        DataManager dm = DataManager.getInstance();

        for (Object obj : contacts)
        {
            // Each element must be a MailAccount or the cast throws ClassCastException; an empty
            // list yields the grouping of an empty index.
            MailAccount asset = (MailAccount) obj;

            dm.loadContacts(asset, m);
        }

        return m.groupByInitial();

    }
    
    @Override
    public int countContacts() {return 0;}

    private List contacts = null;

}
