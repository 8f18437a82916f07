/*
 * Reuses ContactDao's column mapping against the per-account Ent_Contact table, which has the same
 * schema as Contact.
 */
package com.netease.mobimail.database;

public class EntContactDao extends ContactDao {

    public EntContactDao(Long accountId) {
        super(accountId);
    }

    @Override
    protected String tableName() {
        return "Ent_Contact_" + accountId;
    }
}
