/*
 * Stores and loads mail messages in a per-account SQLite table, mapping MailMessage fields to
 * columns and back. Every full write goes through toValues, which first runs prepareContent to
 * move a large HTML body out, extract plain text into the name field and cut a 128-character
 * summary. Reads go through populateMailData, and fromCursor adds the body columns and the part
 * list on top. List and search queries build their SQL with buildSelect and return MailMessageData
 * items that carry no body columns. The accountId given to the constructor picks the table, so it
 * must be non-null before any method runs.
 */
package com.netease.mobimail.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.netease.mobimail.data.FileManager;
import com.netease.mobimail.db.entity.JsonUtils;
import com.netease.mobimail.db.entity.MailAddress;
import com.netease.mobimail.db.entity.MailAttachment;
import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.db.entity.MailMessageData;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.util.MailUtils;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public final class MailDao extends BaseTable {
    /**
     * Used as the table-name suffix and passed to MailUtils.attachBodyContent; calling toString on
     * a null id throws a NullPointerException.
     */
    private Long accountId;

    // Unclosed tag endings that get completed after a body is cut off
    private static final String[] TAG_SUFFIXES = new String[] { "</", "<" };

    public MailDao(Long aid) {
        accountId = aid;
    }

    @Override
    public void insert(SQLiteDatabase db, Object dao) throws MailException {
        updateMail(db, (MailMessage) dao);

    }

    @Override
    public void update(SQLiteDatabase db, Object dao) throws MailException {
        insertMail(db, (MailMessage) dao);
    }

    @Override
    public Object read(Cursor cursor) throws MailException, IllegalAccessException,
            InstantiationException, JSONException {
        return fromCursor(cursor);
    }

    /**
     * toValues runs prepareContent first, so the passed MailMessage itself has its text, HTML and
     * summary rewritten before the row is inserted.
     */
    public void insertMail(SQLiteDatabase db, MailMessage mail) throws MailException {
        db.insert(tableName(), null, toValues(mail));
    }

    /**
     * Rewrites every mapped column, after the same content preparation, on the row whose localId
     * equals the mail id; getId must be non-null.
     */
    public void updateMail(SQLiteDatabase db, MailMessage mail) throws MailException {
        super.updateByField(db, "localId", mail.getId().toString(),
                toValues(mail));
    }

    /**
     * Changes one column of the row with this localId, storing the value as a string.
     */
    public void updateField(SQLiteDatabase db, Long id, String key, String value) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(key, value);
        super.updateByField(db, "localId", id.toString(),
                contentValues);
    }

    /**
     * Keys and values are paired by index, so values must be at least as long as keys or the loop
     * throws ArrayIndexOutOfBoundsException.
     */
    public void updateFields(SQLiteDatabase db, Long id, String[] keys, String[] values) {
        ContentValues contentValues = new ContentValues();
        for (int i = 0; i < keys.length; i++) {
            contentValues.put(keys[i], values[i]);
        }
        super.updateByField(db, "localId", id.toString(),
                contentValues);
    }

    /**
     * Runs the content preparation, then writes only the body-related columns instead of the whole
     * row.
     */
    public void updateContent(SQLiteDatabase db, MailMessage mail) throws MailException {
        prepareContent(mail);
        String fieldnames[] = new String[] { "textContent", "htmlContent", "summary",
                "contentDownloadState", "allParts", "hasAttach", "contentCharset" };
        // Order must match fieldnames: name goes to textContent, description to htmlContent, note
        // to contentCharset, extras as JSON to allParts, and the hidden flag to hasAttach as "1"
        // or "0".
        String values[] = new String[] { mail.getName(), mail.getDescription(),
                mail.getSummary(), String.valueOf(mail.getState()),
                JsonUtils.toJsonString(mail.getExtras()), mail.isHidden() ? "1" : "0",
                mail.getNote() };
        updateFields(db, mail.getId(), fieldnames, values);
    }

    /**
     * Matches on serverId (threadId) within the mail's mailbox (subject), since IMAP UIDs repeat
     * across mailboxes. Flags are written as "1" or "0", and populateMailData compares them
     * against 1.
     */
    public void updateFlags(SQLiteDatabase db, MailMessage mail) {
        // Paired by position: the encrypted flag fills isMarked, read fills isRead, and starred
        // fills isReplied.
        String fieldnames[] = new String[] { "isMarked", "isRead", "isReplied" };
        String values[] = new String[] { mail.isEncrypted() ? "1" : "0", mail.isRead() ? "1" : "0",
                mail.isStarred() ? "1" : "0" };
        ContentValues contentValues = new ContentValues();
        for (int i = 0; i < fieldnames.length; i++) {
            contentValues.put(fieldnames[i], values[i]);
        }
        // Every row with this serverId in this mailbox gets the same flags; getThreadId must be
        // non-null.
        db.update(tableName(), contentValues, "serverId=? AND mailboxKey=?",
                new String[] { mail.getThreadId().toString(), mail.getMailboxKey() });
    }

    public void updateAllParts(SQLiteDatabase db, MailMessage mail) {

        // Serialises only the part list into allParts, without running the content preparation.
        updateField(db, mail.getId(), "allParts",
                JsonUtils.toJsonString(mail.getExtras()));
    }

    public void deleteMail(SQLiteDatabase db, MailMessage mail) {

        // Deletes by localId alone, whatever mailbox the row is in.
        deleteByField(db, "localId", mail.getId().toString());
    }

    /**
     * The field-to-column mapping here must stay aligned with populateMailData and fromCursor,
     * since the column names differ from the getter names and a change on one side breaks the
     * round trip.
     */
    public ContentValues toValues(MailMessage mail) throws MailException {
        ContentValues contentValues = new ContentValues();
        // Must run before the puts below, because it rewrites the summary, name and description
        // that they read.
        prepareContent(mail);
        contentValues.put("localId", mail.getId());
        contentValues.put("serverId", mail.getThreadId());
        contentValues.put("mailboxKey", mail.getMailboxKey());
        contentValues.put("messageId", mail.getFrom());
        contentValues.put("referenceIds", mail.getTo());
        contentValues.put("inReplyTo", mail.getCc());
        // Dates are only put when present, so on update a null date leaves the stored value
        // untouched and on insert the column is left out of the values.
        if (mail.getSentDate() != null) {
            contentValues.put("sendDate", mail.getSentDate().getTime());
        }
        if (mail.getReceivedDate() != null) {
            contentValues.put("recvDate", mail.getReceivedDate()
                    .getTime());
        }
        contentValues.put("mailSize", mail.getSize());
        contentValues.put("xHeader",
                JsonUtils.toJsonString(mail.getHeaders()));

        MailAddress sender = mail.getSender();
        // Sender and replyTo are stored as single JSON objects; a null column on read skips the
        // matching setter.
        if (sender != null) {
            contentValues.put("mailFrom", sender
                    .toJson(new JSONObject()).toString());
        }
        MailAddress replyTo = mail.getReplyTo();
        if (replyTo != null) {
            contentValues.put("replyTo", replyTo
                    .toJson(new JSONObject()).toString());
        }
        // The attachment, label, link and tag lists are stored as JSON strings, and
        // populateMailData reads them back as MailAddress lists.
        contentValues.put("mailTo",
                JsonUtils.toJsonString(mail.getAttachments()));
        contentValues.put("mailBCC",
                JsonUtils.toJsonString(mail.getLabels()));
        contentValues.put("mailCC",
                JsonUtils.toJsonString(mail.getLinks()));
        contentValues.put("subject", mail.getSubject());
        contentValues.put("summary", mail.getSummary());
        contentValues.put("textContent", mail.getName());
        contentValues.put("htmlContent", mail.getDescription());
        contentValues.put("contentCharset", mail.getNote());
        contentValues.put("priority", mail.getPriority());
        // Boolean flags are bound as 1 or 0, which populateMailData turns back into booleans by
        // comparing each with 1.
        contentValues.put("isRead", mail.isRead());
        contentValues.put("isReplied", mail.isStarred());
        contentValues.put("isForwarded", mail.isAnswered());
        contentValues.put("isDeleted", mail.isDeleted());
        contentValues.put("contentDownloadState", mail.getState());
        contentValues.put("isLocalOnly", mail.isDraft());
        contentValues.put("isMarked", mail.isEncrypted());
        contentValues.put("isShowImage", mail.isSigned());
        contentValues.put("notificationTo",
                JsonUtils.toJsonString(mail.getTags()));
        contentValues.put("needRequestReceipt", mail.isPinned());
        contentValues.put("hasAttach", mail.isHidden());
        contentValues.put("allParts",
                JsonUtils.toJsonString(mail.getExtras()));

        return contentValues;
    }

    /**
     * Full read of one row: the shared columns go into the object returned by getDelegate, then
     * the body columns and the allParts list are added, so the cursor must include textContent,
     * htmlContent, contentCharset and allParts, which queryMails does not select.
     */
    public MailMessage fromCursor(Cursor cursor) throws MailException, IllegalAccessException,
            InstantiationException, JSONException {
        MailMessage mail = new MailMessage();
        populateMailData(cursor, mail.getDelegate());
        mail.setName(cursor.getString(cursor
                .getColumnIndex("textContent")));
        mail.setDescription(cursor.getString(cursor
                .getColumnIndex("htmlContent")));
        mail.setNote(cursor.getString(cursor
                .getColumnIndex("contentCharset")));
        mail.setExtras(JsonUtils.fromJsonString(MailAttachment.class, cursor.getString(cursor
                .getColumnIndex("allParts"))));
        return mail;
    }

    @Override
    protected String tableName() {
        // One table per account; for example account id 7 gives Mail_7.
        return "Mail_" + accountId.toString();
    }

    /**
     * Only list columns are selected, so the returned MailMessageData items have no text, HTML,
     * charset or part list. Where and params are bound by rawQuery, while sort, limit and offset
     * are written into the SQL text by buildSelect.
     */
    public List queryMails(SQLiteDatabase db, String where, String[] params, String sort,
            boolean desc, int limit, int offset) throws MailException, IllegalAccessException,
            InstantiationException, JSONException {
        Cursor cursor = db.rawQuery(buildSelect(new String[] { "localId",
                "serverId", "mailboxKey", "messageId",
                "referenceIds", "inReplyTo", "sendDate",
                "recvDate", "xHeader", "mailFrom",
                "mailTo", "mailCC", "mailBCC",
                "mailSize", "replyTo", "subject",
                "summary", "priority", "isRead",
                "isReplied", "isForwarded", "isDeleted",
                "isLocalOnly", "isMarked",
                "isShowImage", "contentDownloadState",
                "needRequestReceipt", "notificationTo",
                "hasAttach" }, where, sort, desc, String.valueOf(limit),
                String.valueOf(offset)), params);
        List mails = new ArrayList();
        while (cursor.moveToNext()) {
            MailMessageData mail = new MailMessageData();
            populateMailData(cursor, mail);
            mails.add(mail);
        }
        cursor.close();
        return mails;
    }

    public List queryMailsByBox(SQLiteDatabase db, String boxId, String sort, boolean desc,
            int limit, int offset) throws MailException, IllegalAccessException,
            InstantiationException, JSONException {

        // Rows flagged as deleted are left out; the two params fill the placeholders in order.
        return queryMails(db, "mailboxKey = ? AND isDeleted <> ?", new String[] { boxId, "1" },
                sort, desc, limit, offset);
    }

    public List searchMails(SQLiteDatabase db, String boxId, String sort, boolean desc, int limit,
            int offset, String keywords) throws MailException, IllegalAccessException,
            InstantiationException, JSONException {
        // escapeLikePattern escapes the keyword so the backslash ESCAPE clause treats its
        // characters literally, and the % wrapping makes a substring match: "ab" becomes %ab%.
        String pattern = "%" + SqlUtils.escapeLikePattern(keywords) + "%";
        String where = "mailboxKey = ? AND isDeleted <> ? AND (mailFrom LIKE ? ESCAPE '\\' OR mailTo LIKE ? ESCAPE '\\' OR textContent LIKE ? ESCAPE '\\' OR subject LIKE ? ESCAPE '\\' OR allParts LIKE ? ESCAPE '\\')";
        // The last argument wraps the pattern again, giving %"name":"%ab%"%, so allParts only
        // matches when the keyword appears after a "name":" key in the part JSON.
        return queryMails(db, where, new String[] { boxId, "1", pattern, pattern, pattern, pattern,
                "%\"name\":\"" + pattern + "\"%" }, sort, desc, limit, offset);
    }

    public List searchMarkedMails(SQLiteDatabase db, String sort, boolean desc, int limit,
            int offset, String keywords) throws MailException, IllegalAccessException,
            InstantiationException, JSONException {
        // Same search as searchMails but across all mailboxes, limited to rows whose isMarked
        // column, filled from the encrypted flag, is 1.
        String pattern = "%" + SqlUtils.escapeLikePattern(keywords) + "%";
        String where = "isMarked = ? AND isDeleted <> ? AND (mailFrom LIKE ? ESCAPE '\\' OR mailTo LIKE ? ESCAPE '\\' OR textContent LIKE ? ESCAPE '\\' OR subject LIKE ? ESCAPE '\\' OR allParts LIKE ? ESCAPE '\\')";
        return queryMails(db, where,
                new String[] { "1", "1", pattern, pattern, pattern, pattern,
                        "%\"name\":\"" + pattern + "\"%" }, sort, desc, limit, offset);
    }

    public List queryMailsByIds(SQLiteDatabase db, String boxId, List ids, String sort, boolean desc)
            throws MailException, IllegalAccessException, InstantiationException, JSONException {
        // The ids are written into an IN list as numbers rather than bound; for example [5, 9]
        // gives serverId in (5,9). Each element must be a Long or the cast throws.
        String where = "mailboxKey = ? AND isDeleted <> ? AND serverId in " + "(";
        boolean first = true;
        for (Iterator it = ids.iterator(); it.hasNext();) {
            Long id = (Long) it.next();
            if (!first) {
                where = where + ",";
            } else {
                first = false;
            }
            where = where + id.toString();
        }
        where = where + ")";
        // The limit equals the number of ids, so an empty list gives in () with limit 0 and no
        // rows.
        return queryMails(db, where, new String[] { boxId, "1" }, sort, desc, ids.size(), 0);
    }

    /**
     * Reads the columns shared by list and full reads; it must stay aligned with toValues because
     * column and setter names differ, for example messageId fills from and mailTo fills the
     * attachment list.
     */
    private void populateMailData(Cursor cursor, MailMessageData mail) throws MailException,
            IllegalAccessException, InstantiationException, JSONException {
        mail.setId(Long.valueOf(cursor.getLong(cursor
                .getColumnIndex("localId"))));
        mail.setThreadId(Long.valueOf(cursor.getLong(cursor
                .getColumnIndex("serverId"))));
        mail.setMailboxKey(cursor.getString(cursor
                .getColumnIndex("mailboxKey")));
        mail.setFrom(cursor.getString(cursor.getColumnIndex("messageId")));
        mail.setTo(cursor
                .getString(cursor.getColumnIndex("referenceIds")));
        mail.setCc(cursor
                .getString(cursor.getColumnIndex("inReplyTo")));
        mail.setSentDate(new Date(cursor.getLong(cursor
                .getColumnIndex("sendDate"))));
        mail.setReceivedDate(new Date(cursor.getLong(cursor
                .getColumnIndex("recvDate"))));
        mail.setSize(Long.valueOf(cursor.getLong(cursor
                .getColumnIndex("mailSize"))));
        mail.setHeaders(JsonUtils.fromJsonString(String.class, cursor.getString(cursor
                .getColumnIndex("xHeader"))));
        String senderString = cursor.getString(cursor
                .getColumnIndex("mailFrom"));
        // Only parsed when the column holds a value; otherwise the sender is left as the new
        // object had it.
        if (senderString != null) {
            MailAddress sender = new MailAddress();
            sender.parseJson(JsonUtils.parseJsonObject(senderString));
            mail.setSender(sender);
        }
        String replyToString = cursor.getString(cursor
                .getColumnIndex("replyTo"));
        if (replyToString != null) {
            MailAddress replyTo = new MailAddress();
            replyTo.parseJson(JsonUtils.parseJsonObject(replyToString));
            mail.setReplyTo(replyTo);
        }
        mail.setAttachments(JsonUtils.fromJsonString(MailAddress.class, cursor.getString(cursor
                .getColumnIndex("mailTo"))) );
        mail.setLabels(JsonUtils.fromJsonString(MailAddress.class, cursor.getString(cursor
                .getColumnIndex("mailBCC"))));
        mail.setLinks(JsonUtils.fromJsonString(MailAddress.class, cursor.getString(cursor
                .getColumnIndex("mailCC"))));
        mail.setSubject(cursor
                .getString(cursor.getColumnIndex("subject")));
        mail.setSummary(cursor
                .getString(cursor.getColumnIndex("summary")));

        mail.setPriority(cursor.getInt(cursor
                .getColumnIndex("priority")));
        // A flag is true only when the stored integer is exactly 1; any other value reads as
        // false.
        mail.setRead(cursor.getInt(cursor.getColumnIndex("isRead")) == 1);
        mail.setStarred(cursor.getInt(cursor
                .getColumnIndex("isReplied")) == 1);
        mail.setAnswered(cursor.getInt(cursor
                .getColumnIndex("isForwarded")) == 1);
        mail.setDeleted(cursor.getInt(cursor
                .getColumnIndex("isDeleted")) == 1);
        mail.setDraft(cursor.getInt(cursor
                .getColumnIndex("isLocalOnly")) == 1);
        mail.setEncrypted(cursor.getInt(cursor
                .getColumnIndex("isMarked")) == 1);
        mail.setSigned(cursor.getInt(cursor
                .getColumnIndex("isShowImage")) == 1);
        mail.setState(cursor.getInt(cursor
                .getColumnIndex("contentDownloadState")));
        mail.setTags(JsonUtils.fromJsonString(MailAddress.class, cursor.getString(cursor
                .getColumnIndex("notificationTo"))));
        mail.setPinned(cursor.getInt(cursor
                .getColumnIndex("needRequestReceipt")) == 1);
        mail.setHidden(cursor
                .getInt(cursor.getColumnIndex("hasAttach")) == 1);
    }

    /**
     * Hands back whatever nextId returns for the localId column.
     */
    public Long getMaxLocalId(SQLiteDatabase db) {
        return super.nextId(db, "localId");
    }

    public List listServerIds(SQLiteDatabase db, String boxId) {
        String columns[] = new String[] { "serverId" };
        // The lower bound -1 keeps rows with serverId 0; deleted rows are included, and results
        // come back in ascending serverId order.
        String selection = "serverId > ? AND mailboxKey = ?";
        String selectionArgs[] = new String[] { "-1", boxId };
        Cursor cursor = db.query(tableName(), columns, selection, selectionArgs, null, null,
                "serverId");
        List ids = new ArrayList();
        while (cursor.moveToNext()) {
            ids.add(Long.valueOf(cursor.getLong(0)));
        }
        cursor.close();
        return ids;
    }

    /**
     * Unlike listServerIds, this skips serverId 0 and deleted rows and sorts by the caller's
     * column, with sort and offset written into the SQL text.
     */
    public List listServerIdsAbove(SQLiteDatabase db, String boxId, String sort, boolean desc,
            int offset) {
        String columns[] = new String[] { "serverId" };
        String sector = "serverId > ? AND mailboxKey = ? AND isDeleted <> ?";
        String args[] = new String[] { "0", boxId, "1" };
        // No row limit; skips the first "offset" rows
        Cursor cursor = db.rawQuery(buildSelect(columns, sector, sort, desc, "-1",
                String.valueOf(offset)), args);
        List ids = new ArrayList();
        while (cursor.moveToNext()) {
            ids.add(Long.valueOf(cursor.getLong(0)));
        }
        cursor.close();
        return ids;
    }

    public List listServerIdsByLocalIds(SQLiteDatabase db, List ids) {
        String columns[] = new String[] { "serverId" };
        // The local ids are inlined the same way as in queryMailsByIds; only rows with a positive
        // serverId are returned, ordered by serverId rather than by input order.
        String selection = "serverId > 0 AND localId in " + "(";
        boolean first = true;
        for (Iterator it = ids.iterator(); it.hasNext();) {
            Long id = (Long) it.next();
            if (!first) {
                selection = selection + ",";
            } else {
                first = false;
            }
            selection = selection + id.toString();
        }

        selection = selection + ")";
        Cursor cursor = db.query(tableName(), columns, selection, null, null, null,
                "serverId");
        List serverIds = new ArrayList();
        while (cursor.moveToNext()) {
            serverIds.add(Long.valueOf(cursor.getLong(0)));
        }
        cursor.close();
        return serverIds;
    }

    /**
     * The sort is passed as the orderBy clause, so null leaves the order to the database.
     */
    public List listLocalIds(SQLiteDatabase db, String boxId, String sort, boolean includeDeleted) {
        String columns[] = new String[] { "localId" };

        String selection = "mailboxKey = ?";
        String selectionArgs[] = new String[] { boxId };

        if (!includeDeleted) {
            selection = selection + " AND isDeleted=0";
        }
        Cursor cursor = db.query(tableName(), columns, selection, selectionArgs, null, null, sort);
        List localIds = new ArrayList();
        while (cursor.moveToNext()) {
            localIds.add(Long.valueOf(cursor.getLong(0)));
        }
        cursor.close();
        return localIds;
    }

    /**
     * True when some downloaded inline part has content type androidmail/html or androidmail/text,
     * compared case-insensitively; the same test picks the part in loadBodyContent.
     */
    private boolean hasTextBody(MailMessage mail) {
        boolean hasTextBody = false;
        List parts = getDisplayParts(mail);
        for (int i = 0; i < parts.size(); i++) {
            MailAttachment part = (MailAttachment) parts.get(i);
            if (!part.isDownloaded()) {
                continue;
            }
            if (part.getContentType().equalsIgnoreCase("androidmail/html")
                    || part.getContentType().equalsIgnoreCase("androidmail/text")) {
                hasTextBody = true;
                break;
            }
        }

        return hasTextBody;
    }

    /**
     * For example, a 60000-character HTML body exceeds 51200, so it is handed to attachBodyContent
     * and dropped; the text then comes from loadBodyContent and htmlContent is stored empty. A
     * 2000-character body with no downloaded text part stays inline and its text is extracted
     * directly.
     */
    private void prepareContent(MailMessage mail) throws MailException {
        String htmlBody = mail.getDescription();
        String body = mail.getName();
        // A null body counts as length 0, so it never enters the offload branch.
        int length = htmlBody != null ? htmlBody.length() : 0;
        if (length > 51200 || (length > 0 && hasTextBody(mail))) {
            try {
                MailUtils
                        .attachBodyContent(mail, new ByteArrayInputStream(htmlBody.getBytes("UTF-8")),
                                accountId.longValue(), false, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a standard charset on every Java platform, so this catch is not
                // expected to run.
                e.printStackTrace();
            }
            htmlBody = null;
        }
        if (htmlBody != null && htmlBody.length() > 0) {
            extractTextFromHtml(mail);
        } else {
            // Reads up to 10240 from the first downloaded text part and extracts its text into
            // name; with no such part, name keeps its old value.
            loadBodyContent(mail, true, 10240);
            // Clears the HTML loaded just above, so only the extracted text and the summary are
            // stored from it.
            mail.setDescription("");
        }
        body = mail.getName();
        if (body != null) {
            // Line breaks and tabs are removed without a space, so "Hi\r\nthere" becomes
            // "Hithere", then at most 128 characters are kept.
            body = body.replaceAll("\\r|\\n|\\t", "");
            body = body.substring(0, Math.min(128, body.length()));
            mail.setSummary(body);
        }
    }

    /**
     * Parses the description, drops title elements and elements of class netease-attDown so their
     * text stays out of the body text, then stores the page text, capped at 16384 characters, as
     * the name.
     */
    private void extractTextFromHtml(MailMessage mail) {
        Document document = Jsoup.parse(mail.getDescription());
        Elements elements = document.getElementsByTag("title");
        if (elements != null) {
            for (Iterator it = elements.iterator(); it.hasNext();) {
                Element element = (Element) it.next();
                element.remove();
            }

        }
        elements = document.getElementsByClass("netease-attDown");
        if (elements != null) {
            for (Iterator it = elements.iterator(); it.hasNext();) {
                Element element = (Element) it.next();
                element.remove();
            }

        }
        String text = document.text();
        if (text.length() > 16384) {
            text = text.substring(0, 16384);
        }
        mail.setName(text);
    }

    /**
     * Keeps the inline parts of the extras list in their original order; extras must be non-null.
     */
    private List getDisplayParts(MailMessage mail) {
        List parts = mail.getExtras();
        List displayParts = new ArrayList();
        for (Iterator it = parts.iterator(); it.hasNext();) {
            MailAttachment part = (MailAttachment) it.next();
            if (part.isInline()) {
                displayParts.add(part);
            }
        }
        return displayParts;
    }

    private void loadPartContent(MailMessage mail, MailAttachment part, boolean forDisplay, long limit)
            throws MailException {
        // Reads up to limit from the part's local file in its charset; a cut-off read can end
        // inside a tag.
        String content = FileManager.readText(part.getLocalFileName(), limit, part.getCharset());
        // Content of two characters or fewer is ignored and the description is left unchanged.
        if (!TextUtils.isEmpty(content) && content.length() > 2) {
            String suffix = content.substring(content.length() - 2);
            // For example "...<p>hi</" gets ">" to become "...<p>hi</>", and "...<" gets "/>"; the
            // else keeps a "</" tail from being handled twice.
            if (suffix.equals(TAG_SUFFIXES[0])) {
                content = (new StringBuilder()).append(content).append(">").toString();
            } else if (suffix.endsWith(TAG_SUFFIXES[1])) {
                content = (new StringBuilder()).append(content).append("/>").toString();
            }
            mail.setDescription(content);
            if (forDisplay) {
                extractTextFromHtml(mail);
            }
        }
    }

    /**
     * Loads only the first downloaded inline part typed androidmail/html or androidmail/text; with
     * no match the mail is left unchanged.
     */
    private void loadBodyContent(MailMessage mail, boolean forDisplay, long limit) throws MailException {
        int index = -1;
        List parts = getDisplayParts(mail);
        for (int i = 0; i < parts.size(); i++) {
            MailAttachment part = (MailAttachment) parts.get(i);
            if (!part.isDownloaded()) {
                continue;
            }
            if (part.getContentType().equalsIgnoreCase("androidmail/html")
                    || part.getContentType().equalsIgnoreCase("androidmail/text")) {
                index = i;
                break;
            }
        }

        if (-1 != index) {
            loadPartContent(mail, (MailAttachment) parts.get(index), forDisplay, limit);
        }
    }

    /**
     * Null or empty columns give *, so {"a","b"} with sort recvDate and desc gives SELECT a, b
     * FROM Mail_7 WHERE ... order by recvDate DESC limit 20 offset 0. Selection and sort are
     * always written in, so callers must supply both; SQLite reads limit -1 as no limit.
     */
    private String buildSelect(String columns[], String selection, String sort, boolean desc,
            String limit, String offset) {
        String sql = "SELECT ";
        if (columns != null) {
            String columnList = columns.length <= 0 ? "*" : columns[0];
            for (int i = 1; i < columns.length; i++) {
                columnList = columnList + ", ";
                columnList = columnList + columns[i];
            }

            sql = sql + columnList;
        } else {
            sql = sql + "*";
        }
        sql = sql + " FROM " + tableName() + " WHERE " + selection;
        sql = sql + " order by " + sort;
        if (desc) {
            sql = sql + " DESC ";
        }
        sql = sql + " limit " + limit + " offset " + offset;
        return sql;
    }

    /**
     * Moves every row from the fixed local draft mailbox key into boxId, which is bound as a
     * parameter.
     */
    public void updateMailbox(SQLiteDatabase db, String boxId) {
        StringBuffer sql = new StringBuffer();
        sql.append("UPDATE ").append(tableName()).append(" SET mailboxKey = ?")
                .append(" WHERE mailboxKey = '163ANDROID-LOCAL-DRAFT-BOX'");
        db.execSQL(sql.toString(), new Object[] { boxId });
    }

}
