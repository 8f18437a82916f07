/*
 * Builds a sectioned contact picker as one flat list of FlaggedMailAddress entries. Each section
 * is a header entry, which isStarred marks, followed by its contacts, and an optional Recent
 * section of at most ten contacts comes first. A parallel array of section characters serves the
 * SectionIndexer methods. Selection is kept both on the entries and in a caller-owned list:
 * markSelected copies that list onto the entries, and onContactToggled updates the entry, the
 * list, the count and any duplicate entry together.
 */
package com.netease.mobimail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.mobimail.R;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.cache.ContactEntry;
import com.netease.mobimail.cache.ContactIndexFacade;
import com.netease.mobimail.db.entity.FlaggedMailAddress;
import com.netease.mobimail.util.IndexKeys;
import com.netease.mobimail.util.UiUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContactListAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * Headers and contacts in display order; null until setGroups or loadDefaults runs.
     */
    private List items;
    private Context context;

    private LayoutInflater inflater;
    /**
     * First characters of the sections in list order; the Recent section is listed as
     * IndexKeys.TOP_KEYS[0].
     */
    private Character sections[];
    /**
     * Number of Recent contacts, not counting their header, so they sit at indices 1..recentCount;
     * 0 when there is no Recent section.
     */
    private int recentCount;
    /**
     * Selected addresses matched to entries by markSelected, then moved up or down by
     * onContactToggled.
     */
    private int selectedCount;
    /**
     * The caller's selection list, kept by reference and changed in place when contacts are
     * toggled.
     */
    private List selectedItems;
    /**
     * Flags given to new entries and compared with selected addresses; 32 by default, and 64 gets
     * special handling for hidden contacts.
     */
    private int displayMode = 32;

    /**
     * Constructor
     * 
     * @param context
     */
    public ContactListAdapter(Context context) {
        // Leaves items and selectedItems null, so getCount is 0 until setGroups runs, and
        // setContacts must supply a selection list before onContactToggled can select anything.
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ContactListAdapter(Context context, List selectedItems) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The entries must exist before markSelected can flag them, so this order is required.
        loadDefaults();
        markSelected(selectedItems);
    }

    /**
     * Only entries built afterwards and later markSelected calls see the new mode; existing
     * entries keep their flags.
     */
    public void setDisplayMode(int flag) {
        displayMode = flag;
    }

    /**
     * Replaces the list with one section per index key found in the map, in IndexKeys.KEYS order.
     * There is no Recent section here, so recentCount returns to 0.
     */
    public void setGroups(Map folders) {
        if (items != null) {
            items.clear();
        }

        items = new ArrayList();
        recentCount = 0;
        ArrayList keys = new ArrayList();

        // Build a section for each index key that has contacts.
        for (int i = 0; i < IndexKeys.KEYS.length; i++) {
            char c = IndexKeys.KEYS[i];
            // The char key is boxed to Character, so the map must be keyed by Character for
            // lookups to succeed.
            List list = (List) folders.get(c);
            if (list != null) {
                addSection(String.valueOf(c), list);
                keys.add(Character.valueOf(c));
            }
        }

        sections = (Character[]) keys.toArray(new Character[0]);
        notifyDataSetChanged();
    }

    /**
     * Treats the given list as the selection and redraws; only entries that already exist can be
     * marked.
     */
    public void setContacts(List contacts) {
        markSelected(contacts);
        notifyDataSetChanged();
    }

    /**
     * Appends a header entry built from the section name, then one entry per contact in the given
     * order.
     */
    private void addSection(String name, List contacts) {
        FlaggedMailAddress groupItem = new FlaggedMailAddress(name, "", true);
        items.add(groupItem);
        FlaggedMailAddress item = null;
        Iterator it = contacts.iterator();

        while (it.hasNext()) {
            ContactEntry contact = (ContactEntry) it.next();
            item = new FlaggedMailAddress(contact.getAddress(),
                    contact.getName());
            // For example, in mode 64 a hidden contact gets flags 0x41 and any other contact gets
            // 64; in mode 32 every contact gets 32.
            if (displayMode == 64 && contact.isHidden()) {
                item.setFlags(0x41);
            } else {
                item.setFlags(displayMode);
            }

            items.add(item);
        }
    }

    /**
     * Rebuilds the list from the recent contacts first and then the contact index grouped by
     * initial, recording recentCount and the section keys.
     */
    private void loadDefaults() {
        if (items != null) {
            items.clear();
        }

        items = new ArrayList();
        ArrayList sections = new ArrayList();
        recentCount = 0;

        List list = UICommand.getRecentContacts();
        if (list != null && list.size() > 0) {
            if (list.size() > 10) {
                // For example, with 15 recent contacts only the first 10 are shown and recentCount
                // becomes 10.
                list = list.subList(0, 10);
            }
            // The Recent header lands at index 0 and its contacts at 1..recentCount, which
            // syncDuplicate and getPositionForSection rely on.
            addSection(context.getString(R.string.contactlist_recent), list);

            recentCount = list.size();
            sections.add(Character.valueOf(IndexKeys.TOP_KEYS[0]));
        }

        Map folders = ContactIndexFacade.groupByInitial();

        for (int i = 0; i < IndexKeys.KEYS.length; i++) {
            char c = IndexKeys.KEYS[i];
            list = (List) folders.get(Character.valueOf(c));

            if (list != null) {
                addSection(String.valueOf(c), list);
                sections.add(Character.valueOf(c));
            }
        }

        this.sections = (Character[]) sections.toArray(new Character[0]);
    }

    /**
     * Clears every entry's selection, then marks the entries that match each selected address and
     * counts each address at most once in selectedCount.
     */
    private void markSelected(List selectedItems) {
        selectedCount = 0;
        this.selectedItems = selectedItems;
        FlaggedMailAddress item;
        FlaggedMailAddress selectedItem;

        if (items != null) {
            for (Object old : items) {
                ((FlaggedMailAddress) old).setSelected(false);
            }
        }

        for (Object selectedItem2 : selectedItems) {
            selectedItem = (FlaggedMailAddress) selectedItem2;

            boolean synchronize = false;
            // A selected address for which hasFlags(16) is true, in mode 32, is matched by mail
            // address ignoring case and takes over the entry's display name and the current mode;
            // any other address must pass hasFlags(displayMode) and is matched by equals.
            if (selectedItem.hasFlags(16)
                    && displayMode == 32) {
                synchronize = true;

            } else if (!selectedItem.hasFlags(displayMode)) {
                continue; // Flags do not match the display mode.
            }

            // When synchronizing, a matching address takes over the list item's name and the display mode.
            boolean countAsSelected = false;
            for (int j = 0; j < items.size(); j++) {
                item = (FlaggedMailAddress) items.get(j);
                if (selectedItem.equals(item)
                        || (synchronize && selectedItem.getMailAddress().equalsIgnoreCase(
                                item.getMailAddress()))) {

                    // synchronize is cleared after the first match, so any later duplicate of the
                    // address must match by equals.
                    if (synchronize) {
                        selectedItem.setDisplayName(item.getDisplayName());
                        selectedItem.setFlags(displayMode);
                        synchronize = false;
                    }

                    item.setSelected(true);
                    countAsSelected = true;

                    // With a Recent section, a match at index recentCount or below keeps the scan
                    // going so a duplicate in the letter sections is marked too, and a match past
                    // it stops the scan. For example, with recentCount 3 a match at 2 continues
                    // and a match at 5 stops.
                    if (recentCount <= 0) {
                        break; // No recent group, so no duplicate to look for.
                    }

                    if (j > recentCount) {
                        break;
                    }
                }
            }
            if (countAsSelected) {
                selectedCount++;
            }
        }
    }

    /**
     * Searches the caller's selection by mail address, ignoring case; selectedItems must be
     * non-null.
     */
    private boolean containsAddress(String address) {
        FlaggedMailAddress item;
        for (int i = 0; i < selectedItems.size(); i++) {
            item = (FlaggedMailAddress) selectedItems.get(i);
            if (item.getMailAddress().equalsIgnoreCase(address)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the selection of an item to its duplicate in the Recent group or the other sections.
     * 
     * @param index
     */
    private void syncDuplicate(int index) {
        // Searches the other part of the list: an index at or below recentCount scans from
        // recentCount+1 to the end, and any other index scans the Recent contacts at
        // 1..recentCount. For example, with recentCount 3, index 2 scans 4 onward and index 7
        // scans 1..3. Only the first equal entry is updated.
        if (recentCount <= 0) {
            return;
        }

        FlaggedMailAddress item = null;
        FlaggedMailAddress other = null;

        int start = 1;
        int end = recentCount + 1;

        if (index <= recentCount) {
            start = recentCount + 1;
            end = items.size();
        }

        item = (FlaggedMailAddress) items.get(index);

        for (int i = start; i < end; i++) {
            other = (FlaggedMailAddress) items.get(i);
            if (item.equals(other)) {
                other.setSelected(item.isSelected());
                break;
            }
        }
    }

    /**
     * Ignores out-of-range indices, null views and headers. The view's tag must be a
     * ContactListViewHolder.
     */
    public void onContactToggled(View view, int index) {
        if(index < 0 || index >= this.getCount() || view == null){
            return;
        }
        
        FlaggedMailAddress address = (FlaggedMailAddress) items.get(index);
        if (address.isStarred()) {
            return;
        }
        ContactListViewHolder holder = (ContactListViewHolder) view.getTag();
        if (!address.isSelected()) {
            // An address already in the caller's list, compared ignoring case, shows a toast and
            // changes nothing, so the same address cannot be selected twice.
            if (containsAddress(address.getMailAddress())) {
                UiUtils.showToast(context, R.string.contact_add_exists_already, Toast.LENGTH_SHORT);
                return;
            }
            address.setSelected(true);
            selectedItems.add(address);
            selectedCount++;
            syncDuplicate(index);
        } else {
            // remove finds the entry in the caller's list through the entry's equals.
            selectedItems.remove(address);
            selectedCount--;
            address.setSelected(false);
            syncDuplicate(index);
        }
        // The checkbox is set directly as well as through the redraw that follows.
        holder.checkBox.setChecked(address.isSelected());
        notifyDataSetChanged();
    }

    /**
     * Get number of selected emails;
     * 
     * @return int;
     */
    public int getSelectedCount() {
        return selectedCount;
    }

    /*
     * 
     * @see android.widget.Adapter#getCount()
     */
    public int getCount() {
        // A null list counts as empty, which protects the one-argument constructor's state.
        return items == null ? 0 : items.size();
    }

    /*
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    public Object getItem(int position) {
        return items.get(position);
    }

    /*
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    public long getItemId(int position) {
        return position;
    }

    /*
     * 
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        // Headers show only the group name and disable the row; contacts show name, address, the
        // phone field and the checkbox.
        FlaggedMailAddress item = (FlaggedMailAddress) items.get(position);

        View view = convertView;
        ContactListViewHolder holder = null;

        if (view == null) {
            view = (View) inflater.inflate(R.layout.contact_list_item, parent,
                    false);

            holder = new ContactListViewHolder(this);

            holder.groupName = (TextView) view
                    .findViewById(R.id.contact_list_item_group_name);
            holder.detailView = view
                    .findViewById(R.id.contact_list_item_detail);

            holder.nameView = (TextView) view
                    .findViewById(R.id.contact_list_item_detail_name);
            holder.addressView = (TextView) view
                    .findViewById(R.id.contact_list_item_detail_address);
            holder.phoneView = (TextView) view
                    .findViewById(R.id.contact_list_item_detail_phonenum);

            holder.checkBox = (CheckBox) view
                    .findViewById(R.id.contact_list_item_detail_selected);

            view.setTag(holder);
        }

        holder = (ContactListViewHolder) view.getTag();

        if (item.isStarred()) {
            holder.groupName.setVisibility(View.VISIBLE);
            holder.detailView.setVisibility(View.GONE);

            holder.groupName.setText(item.getDisplayName());

            // Section headers are not clickable
            view.setEnabled(false);
        } else {
            holder.groupName.setVisibility(View.GONE);
            holder.detailView.setVisibility(View.VISIBLE);
            // The row is re-enabled because a recycled row may have been a header.
            view.setEnabled(true);

            holder.nameView.setText(item.getDisplayName());
            holder.addressView.setText(item.getMailAddress());
            // The phone field is reset on every bind so a recycled row does not keep the previous
            // row's text.
            holder.phoneView.setText("");

            // When isFlag65Set is true, the address is split at the first '@' if that is not the
            // first character: for example "abc@host" shows "abc" in the phone field and "@host"
            // as the address. An address without '@' or starting with it stays whole.
            if (item.isFlag65Set()) {
                String address = item.getMailAddress();
                if (address != null) {
                    int pos = address.indexOf("@");
                    if (pos > 0) {
                        String tmp = address.substring(0, pos);
                        address = address.substring(pos);
                        holder.phoneView.setText(tmp);
                        holder.addressView.setText(address);
                    }
                }
            }

            holder.checkBox.setChecked(item.isSelected());
        }

        return view;
    }

    /**
     * Index the first position for given section.
     * 
     * @param section
     * @return int: position or INVALID_POSITION when out of scope.
     */
    public int getPositionForSection(int section) {
        // TOP_KEYS[0] maps to the top of the list. '#' returns the last header whose first
        // character is '#', or 0 if there is none. Any other key returns the first header whose
        // first character is at or after it, or -1; for example 'C' with headers A and D returns
        // D's index.
        int position = 0;

        if (section == IndexKeys.TOP_KEYS[0]) {
            // This key points at the top of the list
            position = 0;
        } else if (section == '#') {
            // '#' is searched from the end of the list.
            for (position = items.size() - 1; position >= 0; position--) {
                if (!((FlaggedMailAddress) items.get(position)).isStarred()) {
                    continue;
                }

                FlaggedMailAddress item = (FlaggedMailAddress) items
                        .get(position);
                char c = item.getDisplayName().charAt(0);
                if (c == section) {
                    return position;
                }
            }
            position = 0;
        } else {
            // Regular letter, just find it in the list.
            for (position = recentCount; position < items.size(); position++) {
                // Starting the scan at recentCount skips the Recent header at index 0 when that
                // section exists.
                if (!((FlaggedMailAddress) items.get(position)).isStarred()) {
                    continue;
                }

                FlaggedMailAddress item = (FlaggedMailAddress) items
                        .get(position);
                char c = item.getDisplayName().charAt(0);
                if (c >= section) {
                    return position;
                }
            }

            return -1;
        }
        return position;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.SectionIndexer#getSectionForPosition(int)
     */
    public int getSectionForPosition(int position) {
        // Returns the first character of the header at the given position, or of the nearest
        // header above it; a position with no header above it falls back to KEYS[0].
        FlaggedMailAddress item = (FlaggedMailAddress) items.get(position);
        if (item.isStarred()) {
            return item.getDisplayName().charAt(0);
        } else {
            char def = IndexKeys.KEYS[0];
            for (position--; position >= 0; position--) {
                if (!((FlaggedMailAddress) items.get(position)).isStarred()) {
                    continue;
                }

                item = (FlaggedMailAddress) items.get(position);
                def = item.getDisplayName().charAt(0);
                return def;
            }
        }
        return IndexKeys.KEYS[0];
    }

    /*
     * (non-Javadoc)
     * @see android.widget.SectionIndexer#getSections()
     */
    public Object[] getSections() {
        return sections;
    }
}
