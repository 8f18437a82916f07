/*
 * Reads, downloads and changes the mail in one IMAP folder over a shared connection. Most public
 * entry points call connect(session), let onConnected select the folder, run their IMAP commands
 * and call release() in a finally block; the private helpers assume the folder is already
 * selected. Reads go through searchUids, which collects numbers from SEARCH replies, and
 * fetchMessageData, which sends one UID FETCH and writes flags, headers, body structure and
 * decoded parts into MailMessage objects keyed by UID. Write paths store flags, copy, expunge and
 * append drafts, then report results to DataManager or a MailActionListener. The IMAP \ANSWERED,
 * \SEEN and \FLAGGED flags map to starred, read and encrypted in both directions.
 */
package com.netease.mobimail.imap.folder;

import android.text.TextUtils;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.data.FileManager;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailAddress;
import com.netease.mobimail.db.entity.MailAttachment;
import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.db.entity.MailRef;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.module.io.ChunkDecoder;
import com.netease.mobimail.module.mime.MimeHeaders;
import com.netease.mobimail.module.mime.MimeUtil;
import com.netease.mobimail.policy.MailRotation;
import com.netease.mobimail.policy.PolicyProvider;
import com.netease.mobimail.sync.FetchCallback;
import com.netease.mobimail.sync.MailActionListener;
import com.netease.mobimail.util.CharsetConverter;
import com.netease.mobimail.util.ContentSource;
import com.netease.mobimail.util.HtmlTextUtils;
import com.netease.mobimail.util.MailUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * this class manage a imap folder`s status and structure
 */
public class ImapFolder extends AbstractImapSession {
    /**
     * Client for the account this folder belongs to. It supplies the MailAccount, its domain and
     * the account id used for DataManager lookups and for the inline-file directory. It is set
     * through setSession and must be set before any method that calls connect(session).
     */
    private ImapFolderClient session;

    /**
     * Name of the folder. It is used to select the folder on the server and as the key under which
     * DataManager keeps cached ids and account flags.
     */
    private String folderName;

    /**
     * Strips one optional pair of angle brackets from a Content-ID, so "<img1@host>" becomes
     * "img1@host" and "img1@host" stays as it is.
     */
    private static final Pattern ANGLE_BRACKET_PATTERN = Pattern
            .compile("^<?([^>]+)>?$");

    /**
     * save session instance
     * @param session
     */
    public void setSession(ImapFolderClient session) {
        this.session = session;
    }

    /**
     * create a instance with folder name { folderName } and connection instance {connection}
     * @param folderName folder name
     * @param connection connection instance
     */
    public ImapFolder(String folderName, ImapConnection connection) {
        this.folderName = folderName;
        // The connection field is inherited. The second instance built in copyToFolder reuses the
        // caller's connection, so selecting a folder through either instance changes which folder
        // the other addresses.
        this.connection = connection;
    }

    /**
     * get all mail uids by condition {query}
     * @param query search condition
     * @param useUid (true): "UID SEARCH" or (false): "SEARCH"
     * @return all mail uids meet the condition
     */
    List searchUids(String query, boolean useUid) throws MailException {
        // With useUid the server returns UIDs, otherwise message sequence numbers; for example,
        // query "1:50" with useUid becomes "UID SEARCH 1:50". findUid passes false but prefixes
        // the query with "UID", which makes the search key a UID set.
        String command = (new StringBuilder()).append(useUid ? "UID SEARCH" : "SEARCH").append(" ").append(query).toString();
        List responses = connection.executeCommand(command, null);
        List uids = new ArrayList();
        for (Iterator i = responses.iterator(); i.hasNext();) {
            ImapServerResponse response = (ImapServerResponse) i.next();
            // Only untagged "* SEARCH n n ..." lines contribute; tagged completion lines and other
            // untagged data are skipped. Element 0 is the SEARCH keyword, so the numbers start at
            // index 1.
            if (response.isUntaggedMatch(0, "SEARCH")) {
                for (int j = 1; j < response.size(); j++) {
                    ImapValue v = response.getString(j);
                    if (!v.isString() || v.isEmptyValue() ) {
                        continue;
                    }
                    String idstr = v.getValue();
                    // A token with a colon after its first character is treated as a range and
                    // expanded by ImapUtil.parseSequenceSet; any other token is parsed as a single
                    // number. Results keep server order, and repeated ids are not removed.
                    if (idstr.indexOf(':') > 0)
                        uids.addAll(ImapUtil.parseSequenceSet(idstr));
                    else
                        uids.add(v.getNumber());
                }

            }
        }

        return uids;
    }

    /**
     * 计算邮箱邮件数
     * @return
     */
    private Long getMessageCount() throws MailException {
        // Only the one domain tested here uses HighestUidFinder; every other account uses
        // LastUidFinder. selectUids uses the returned value as the upper end of the UID range it
        // searches.
        Long count = null;
        if ("139.com".equalsIgnoreCase(session.getAccount().getDomain())) {
            HighestUidFinder finder = new HighestUidFinder(this);
            count = finder.findMaxUid();
        } else {
            LastUidFinder finder = new LastUidFinder(this);
            count = finder.getLastUid();
        }
        return count;
    }

    /**
     * search with "UID " + {query}
     * @param query query string
     * @return first UID of the result
     */
    Long findUid(String query) throws MailException {
        // find uid of query message
        query = "UID " + query;
        // Runs "SEARCH UID <query>", so a set such as "40" or "40:45" is matched against UIDs. It
        // returns 0 when nothing matches; in selectUids mode 1 such a miss gives end = -1, which
        // the later clamp turns into the range 1:1.
        List cacheIds = searchUids(query, false);
        int size = cacheIds.size();
        Long ret = 0l;
        if (size > 0) {
            // only get the first uid
            ret = (Long) cacheIds.get(0);
        }
        return ret;
    }

    /**
     * search with {query}
     * @param query query string
     * @return first UID of the result
     */
    private Long findFirstUid(String query) throws MailException {
        // find first uid of query message
        List cacheIds = searchUids(query, false);
        // Unlike findUid, the query is sent unchanged to a plain SEARCH. The result is therefore a
        // sequence number unless the query itself names UIDs, and 0 means no match.
        int size = cacheIds.size();
        Long ret = 0l;
        if (size > 0) {
            // only get the first uid
            ret = (Long) cacheIds.get(0);
        }
        return ret;
    }

    /**
     * read message data by query condition =request= and write data in =messageMap=
     * @param messageMap mail indexes
     * @param cacheList cached uids
     * @param request fetch request
     * @param decoder chunk data decoder
     */
    private void fetchMessageData(HashMap messageMap, List cacheList, FetchRequest request, ChunkDecoder decoder) throws MailException {
        // Builds one UID FETCH for all UIDs in cacheList. The item list always starts with UID,
        // because each reply is matched back to its MailMessage through that value.
        List query = new ArrayList();
        query.add("UID");
        List decodeItems = request.getResults();
        List bodyNames = new ArrayList();
        // HEADERS asks for the raw header block with PEEK, which leaves the \Seen flag untouched.
        // It also asks for the size and the arrival date.
        if (request.hasItem(FetchItem.HEADERS)) {
            query.add("BODY.PEEK[HEADER]");
            query.add("RFC822.SIZE");
            query.add("INTERNALDATE");
        }
        if (request.hasItem(FetchItem.FLAGS))
            query.add("FLAGS");
        if (request.hasItem(FetchItem.STRUCT))
            query.add("BODYSTRUCTURE");
        // Adds one BODY.PEEK[partId] item per requested part; for example, part ids "1.2" and "2"
        // give BODY.PEEK[1.2] BODY.PEEK[2]. bodyNames keeps the same order as decodeItems, so
        // index j later finds the reply section for item j.
        if (request.hasItem(FetchItem.PART)) {
            for (Iterator i = decodeItems.iterator(); i.hasNext();) {
                MailAttachment item = (MailAttachment) i.next();
                String partId = "[" + item.getPartId() + "]";
                query.add("BODY.PEEK" + partId);
                bodyNames.add(partId);
            }
        }
        // ImapUtil.toSequenceSet turns the UID list into a set, and the items are joined with
        // spaces. For example: "UID FETCH 12 (UID BODY.PEEK[HEADER] RFC822.SIZE INTERNALDATE
        // FLAGS)".
        String command = String.format("UID FETCH %s (%s)", ImapUtil.toSequenceSet(cacheList),
                HtmlTextUtils.join(query, ' '));
        // When a decoder is given, it is passed to the connection along with the command; only
        // fetchPart supplies one.
        List responses = connection.executeCommand(command, decoder);
        for (Iterator i = responses.iterator(); i.hasNext();) {
            ImapServerResponse response = (ImapServerResponse) i.next();
            // Replies look like "* 12 FETCH (...)": element 1 is FETCH and element 2 is the
            // attribute list. Replies whose UID is not in messageMap are ignored.
            if (!response.isUntaggedMatch(1, "FETCH")) {
                continue;
            }
            ImapResponseList response2 = response.getList(2);
            String uid = response2.findString("UID").getValue();
            Long uidOfL = Long.valueOf(uid);
            MailMessage msg = (MailMessage) messageMap.get(uidOfL);
            if (msg == null) {
                continue;
            }
            if (request.hasItem(FetchItem.FLAGS)) {
                ImapResponseList rspList = response2.findList("FLAGS");
                int rspListSize = rspList.size();
                for (int j = 0; j < rspListSize; j++) {
                    ImapValue flag = rspList.getString(j);
                    // Flags are only ever switched on here. A flag missing from the reply leaves
                    // the field as it was before the fetch.
                    if (flag.matchesIgnoreCase("\\ANSWERED")) {
                        msg.setStarred(true);
                    }
                    if (flag.matchesIgnoreCase("\\SEEN")) {
                        msg.setRead(true);
                    }
                    if (flag.matchesIgnoreCase("\\FLAGGED")) {
                        msg.setEncrypted(true);
                    }

                }

            }
            if (request.hasItem(FetchItem.HEADERS)) {
                msg.setSize(response2.findString("RFC822.SIZE").getNumber());
                ImapValue internalDateVal = response2.findString("INTERNALDATE");
                Date internalDate = null;
                // A missing or unparsable INTERNALDATE falls back to the current time, so the
                // received date is never null after a header fetch.
                if (!internalDateVal.isEmptyValue()) {
                    String strInternalDate = internalDateVal.getValue();
                    internalDate = MimeUtil.parseDate(strInternalDate);
                }
                if (internalDate == null) {
                    internalDate = new Date();
                }
                msg.setReceivedDate(internalDate);
                // The server labels the section BODY[HEADER] even though it was requested with
                // PEEK, so the lookup key leaves out ".PEEK".
                String rfc822 = response2.findString("BODY[HEADER]").getValue();
                parseEnvelope(msg, rfc822);
            }
            if (request.hasItem(FetchItem.STRUCT)) {
                ImapResponseList bodyStructure = response2.findList("BODYSTRUCTURE");
                // An empty BODYSTRUCTURE leaves the message's extras untouched.
                if (!bodyStructure.isEmpty()) {
                    ListingState ls = new ListingState(this);
                    parseBodyStructure(bodyStructure, null, ls);
                    List listing = ls.getItems();
                    // When parseBodyStructure met no ALTERNATIVE subtype, no body has been chosen
                    // yet, so the first HTML and first plain-text parts of the whole listing are
                    // marked here. cleanupAttachments then runs on the marked list.
                    if (!ls.isComplete()) {
                        markPreferredBodies(listing);
                    }
                    cleanupAttachments(listing);
                    for (Iterator i2 = listing.iterator(); i2.hasNext();) {
                        MailAttachment item = (MailAttachment) i2.next();
                        // An attached message with neither a file name nor a name is named
                        // "<subject>.eml". This costs one extra FETCH per such part and happens
                        // before the listing is stored on the message.
                        if (item.getContentType().equals("message/rfc822") &&
                            TextUtils.isEmpty(item.getFileName()) &&
                            TextUtils.isEmpty(item.getName())) {
                            fetchSubjectName(item, uid);
                        }
                    }

                    msg.setExtras(listing);
                }
            }
            if (request.hasItem(FetchItem.PART)) {
                // Items with size 0 are not read from the reply; they are only marked downloaded.
                // A non-empty part whose section has no stream raises MailException(4), and the
                // stream is closed even if saving fails.
                for (int j = 0; j < decodeItems.size();) {
                    MailAttachment item = (MailAttachment) decodeItems.get(j);
                    if (item != null && item.getSize() > 0) {
                        InputStream inputstream = response2.findString(
                                "BODY" + (String) bodyNames.get(j)).openStream();
                        if (inputstream == null)
                            throw new MailException(4);
                        try {
                            saveBodyPart(item, msg, inputstream);
                        } finally {
                            try {
                                inputstream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        item.setDownloaded(true);
                    }
                    j++;
                }

            }
        }

    }

    /**
     * 查询包含在响应中的服务器邮件唯一id
     * @param uid mail uid
     * @return mail server message id
     */
    private String fetchServerMessageId(long uid) throws MailException {
        // Returns null at once, without sending anything, when the connection lacks capability 32.
        // Otherwise it fetches the X-CM-MSGID item for one UID and returns the first non-empty
        // value.
        if (!connection.hasCapability(32)) return null;
        String messageIdKey = "X-CM-MSGID";
        String command = String.format("UID FETCH %s (%s)", String.valueOf(uid), messageIdKey);
        List query = connection.executeCommand(command, null);
        for (Iterator i = query.iterator(); i.hasNext();) {
            ImapServerResponse response = (ImapServerResponse) i.next();
            if (!response.isUntaggedMatch(1, "FETCH"))
                continue;
            ImapResponseList response2 = response.getList(2);
            ImapValue serverMessageId = response2.findString(messageIdKey);
            if (!serverMessageId.isEmptyValue())
                return serverMessageId.getValue();
        }
        return null;
    }

    /**
     * Wraps fetchServerMessageId with connect and release. A null result means either the
     * capability is absent or no reply carried the id.
     */
    public String getServerMessageId(long uid) throws MailException {
        String str = null;
        try {
            connect(session);
            str = fetchServerMessageId(uid);
        } finally {
            release();
        }
        return str;
    }

    /**
     * 对附件的正常处理
     * @param listing 附件信息
     */
    private void cleanupAttachments(List listing) {
        // Parts of unknown type also become attachments. Inline parts that carry a Content-ID are
        // left as they are.
        for (int i = 0; i < listing.size(); i++) {
            MailAttachment item = (MailAttachment) listing.get(i);
            // inline parts without a Content-ID are treated as attachments
            if (TextUtils.isEmpty(item.getContentId()) && item.isInline()) {
                item.setAttachment();
            } else if (item.isUnknownType()) {
                item.setAttachment();
            }
        }
    }



    /**
     * Fetch a name of a message part from the subject.
     * @param part
     * @param uid
     */
    private void fetchSubjectName(MailAttachment part, String uid) throws MailException {
        // Requests only the Subject header of the embedded message; for example, part "2" of UID
        // 12 gives "UID FETCH 12 (BODY.PEEK[2.HEADER.FIELDS (SUBJECT)])". The reply key leaves out
        // ".PEEK", as in fetchMessageData.
        String subjectPart = "[" + part.getPartId() + ".HEADER.FIELDS (SUBJECT)]";
        String command = String.format("UID FETCH %s (%s)", uid, "BODY.PEEK" + subjectPart);
        List query = connection.executeCommand(command, null);
        for (Iterator i = query.iterator(); i.hasNext();) {
            ImapServerResponse response = (ImapServerResponse) i.next();
            if (!response.isUntaggedMatch(1, "FETCH")) {
                continue;
            }
            ImapValue subject = response.getList(2).findString("BODY" + subjectPart);
            String subjectStr = null;
            if (!subject.isEmptyValue()) {
                MimeHeaders accessor = new MimeHeaders();
                accessor.parse(new ByteArrayInputStream(subject.getValue().getBytes()));
                // A Subject of "Report" gives the name "Report.eml"; an empty section sets the
                // name to null. In both cases the part becomes an attachment, and only the first
                // FETCH reply is used.
                subjectStr = accessor.getHeaderValue("Subject") + ".eml";
            }
            part.setName(subjectStr);
            part.setAttachment();
            break;
        }
    }

    /**
     * 解码邮件内容并保存到文件或邮件正文
     * @param part
     * @param msg
     * @param is
     */
    private void saveBodyPart(MailAttachment part, MailMessage msg, InputStream is) throws MailException {
        // Removes the Content-Transfer-Encoding before the bytes are used. Text and HTML bodies
        // are stored on the message itself, and every other part is written to a file.
        InputStream in = MimeUtil.decodeTransferEncoding(is, part.getEncoding());
        if (part.isHtmlContent() || part.isTextContent()) {
            String charset = MailUtils.normalizeCharset(part.getCharset());
            // Bodies of 51200 bytes or more, by the size taken from BODYSTRUCTURE, are streamed
            // through MailUtils.attachBodyContent instead of being buffered in memory.
            if (part.getSize() >= 50 * 1024) {// 50K
                MailUtils.attachBodyContent(msg, in, session.getAccountId(),
                        part.isTextContent(), charset);
            } else {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                try {
                    MimeUtil.copyStream(in, os);
                } catch (IOException e) {
                    throw new MailException(4);
                }
                byte[] data = os.toByteArray();
                // Without a declared charset, the charset comes from CharsetConverter.decodeGb2312
                // applied to the raw bytes. If the JVM does not support the chosen name, the body
                // stays an empty string.
                if (charset == null) {
                    charset = CharsetConverter.decodeGb2312(data);
                }
                String body = "";
                try {
                    body = new String(data, charset);
                } catch (UnsupportedEncodingException e) {
                    // ignore now
                }
                // The HTML body is stored through setDescription and the plain-text body through
                // setName.
                if (part.isHtmlContent()) {
                    msg.setDescription(body);
                } else if (part.isTextContent()) {
                    msg.setName(body);
                }
            }
        } else {
            // The name falls back to the file name and then to the current time in milliseconds.
            // sign records that a fallback was used, so the name is written back only in that
            // case.
            String fileName = part.getName();
            boolean sign = false;
            if (fileName == null) {
                fileName = part.getFileName();
                if (fileName == null)
                    fileName = String.valueOf(new Date().getTime());
                sign = true;
            }
            if (sign) part.setName(fileName);
            // Attachments go to the shared mail directory and inline parts to the account's
            // inlines directory. baseFileName keeps only the last path component, so a name such
            // as "../x.png" still lands in the chosen directory; FileManager.uniqueFilePath
            // derives the final path.
            String fullName = FileManager.uniqueFilePath((part.isAttachment() ? FileManager.getMailDir() : FileManager
                    .getInlinesDir(session.getAccountId())) + baseFileName(fileName));
            FileManager.writeStream(fullName, in);
            part.setLocalFileName(fullName);
        }
        // Both branches reach this line, so a part counts as downloaded only after its content was
        // stored without an exception.
        part.setDownloaded(true);
    }

    /**
     * Returns the last path component of a file name, so that it names a
     * file directly inside the target directory.
     * @param name file name
     * @return base file name
     */
    private static String baseFileName(String name) {
        // Cuts at the last slash or backslash, so "a/b\c.pdf" gives "c.pdf". An empty result, as
        // for "dir/", and the names "." and ".." are replaced by the current time in milliseconds.
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if (base.length() == 0 || ".".equals(base) || "..".equals(base)) {
            return String.valueOf(new Date().getTime());
        }
        return base;
    }

    /**
     * 解析邮件头
     * @param msg
     * @param rfc822
     */
    private void parseEnvelope(MailMessage msg, String rfc822) {
        MimeHeaders headers = new MimeHeaders();
        // The header string is turned back into bytes with CharsetConverter.toLatin1Bytes so that
        // MimeHeaders can parse it from a stream.
        headers.parse(new ByteArrayInputStream(CharsetConverter.toLatin1Bytes(rfc822)));
        // Fields are filled as the code stands: Message-ID through setFrom, In-Reply-To through
        // setCc and References through setTo. copyToFolder and appendDraft search the Message-ID
        // header with the value returned by getFrom.
        msg.setSubject(headers.getHeaderValue("Subject"));
        msg.setFrom(headers.getHeaderValue("Message-ID"));
        msg.setCc(headers.getHeaderValue("In-Reply-To"));
        msg.setTo(headers.getHeaderValue("References"));

        // Line breaks are removed so that folded header lines parse as one list. Only the first
        // From and the first Reply-To address are kept. The To, Cc and Bcc lists go to
        // setAttachments, setLinks and setLabels. A null parse result leaves the field unchanged.
        List a0 = MimeUtil.parseAddresses(
                MimeUtil.stripLineBreaks(headers.getHeaderValue("From")), true);
        if (a0 != null && a0.size() > 0)
            msg.setSender((MailAddress) a0.get(0));
        a0 = MimeUtil.parseAddresses(
                MimeUtil.stripLineBreaks(headers.getHeaderValue("To")), true);
        if (a0 != null)
            msg.setAttachments(a0);
        a0 = MimeUtil.parseAddresses(
                MimeUtil.stripLineBreaks(headers.getHeaderValue("Cc")), true);
        if (a0 != null)
            msg.setLinks(a0);
        a0 = MimeUtil.parseAddresses(
                MimeUtil.stripLineBreaks(headers.getHeaderValue("Bcc")), true);
        if (a0 != null)
            msg.setLabels(a0);
        a0 = MimeUtil
                .parseAddresses(MimeUtil
                        .stripLineBreaks(headers.getHeaderValue("Reply-To")), true);
        if (a0 != null && a0.size() > 0)
            msg.setReplyTo((MailAddress) a0.get(0));
        a0 = MimeUtil.parseAddresses(
                MimeUtil.stripLineBreaks(headers.getHeaderValue("Disposition-Notification-To")), true);
        // A non-null Disposition-Notification-To list is stored through setTags, and the message
        // is marked pinned.
        if (a0 != null) {
            msg.setTags(a0);
            msg.setPinned(true);
        }
        // Date
        Date headerDate = (Date) headers.getHeader("Date");
        // A missing Date header falls back to the current time.
        msg.setSentDate(headerDate != null ? headerDate : new Date());

        String ss = headers.getHeaderValue("X-Priority");
        if (ss != null) {
            // A non-numeric X-Priority such as "1 (Highest)" makes Integer.valueOf throw, so the
            // priority becomes 3, while "1" gives 1. With no X-Priority header the priority is not
            // set.
            int priority = 3;
            try {
                priority = Integer.valueOf(ss);
            } catch(NumberFormatException e) {
                // ignore
            }
            msg.setPriority(priority);
        }

        msg.setHeaders(headers.getCustomHeaders());
    }

    /**
     * 加载邮件
     * @param messages 需要添加的message
     * @param mode 加载模式
     * @param max 加载的数量
     */
    public void loadRecentMessages(List messages, int mode, int max) throws MailException {
        // Chooses UIDs with selectUids, creates one placeholder message per UID and fetches flags
        // and headers in a single UID FETCH. The UID is kept in the thread id field, which the
        // other methods read back as the UID. Placeholders are added to messages before the fetch,
        // so a UID the server does not answer for keeps only its id, folder and current received
        // date.
        try {
            connect(session);
            List uids = selectUids(mode, max);

            FetchRequest request = new FetchRequest(this);
            request.addItem(FetchItem.FLAGS);
            request.addItem(FetchItem.HEADERS);

            HashMap messageMap = new HashMap();
            for (Iterator i = uids.iterator(); i.hasNext();) {
                Long uidOfL = (Long) i.next();
                MailMessage msg = new MailMessage();
                msg.setThreadId(uidOfL);
                msg.setMailboxKey(folderName);
                msg.setReceivedDate(new Date());
                messages.add(msg);
                messageMap.put(uidOfL, msg);
            }
            // No command is sent when nothing was selected.
            if (uids.size() > 0)
                fetchMessageData(messageMap, uids, request, null);
        } finally {
            release();
        }
    }

    /**
     * 根据uid加载邮件
     * @param messages 邮件集合
     * @param uids id
     */
    public void loadMessagesByUid(List messages, List uids) throws MailException {
        // Same flow as loadRecentMessages, but for UIDs chosen by the caller; these are not
        // checked against the local cache.
        try {
            connect(session);

            FetchRequest request = new FetchRequest(this);
            request.addItem(FetchItem.FLAGS);
            request.addItem(FetchItem.HEADERS);

            HashMap messageMap = new HashMap();
            for (Iterator i = uids.iterator(); i.hasNext();) {
                Long uidOfL = (Long) i.next();
                MailMessage msg = new MailMessage();
                msg.setThreadId(uidOfL);
                msg.setMailboxKey(folderName);
                msg.setReceivedDate(new Date());
                messages.add(msg);
                messageMap.put(uidOfL, msg);
            }
            if (uids.size() > 0)
                fetchMessageData(messageMap, uids, request, null);
        } finally {
            release();
        }
    }

    /**
     * 同步邮件
     * @param messages 邮件集合
     * @param callback 邮箱数据改变通知
     */
    public void syncMessages(List messages, FetchCallback callback) throws MailException {
        // Sorts the messages with MessageDateComparator, hands them to a MailRotation from
        // PolicyProvider and processes them one at a time as the rotation yields them. Each
        // message costs two round trips: one for BODYSTRUCTURE and one for the chosen body part.
        try {
            connect(session);

            FetchRequest request = new FetchRequest(this);
            Collections.sort(messages, new MessageDateComparator(this));
            MailRotation rotation = PolicyProvider.newRotation(messages);
            if (callback != null) callback.onSyncEvent(rotation);
            MailMessage msg;
            while ((msg = rotation.next()) != null) {
                request.clear();
                // The request is cleared before each fetch so that items from the previous step do
                // not carry over into this one.
                fetchStructure(msg, request);

                request.clear();
                request.addItem(FetchItem.PART);
                MailAttachment textPart = null, htmlPart = null;
                // Scans the listing that fetchStructure just stored. The last HTML part wins, and
                // any attachment marks the message hidden.
                for (Iterator i = msg.getExtras().iterator(); i.hasNext();) {
                    MailAttachment item = (MailAttachment) i.next();
                    // html is first priority
                    if (item.isHtmlContent()) {
                        htmlPart = item;
                    } else if (item.isAttachment()){
                        msg.setHidden(true);
                    } else if (item.isTextContent()) {
                        textPart = item;
                    }
                }
                // Plain text is used only when no HTML part exists.
                if (htmlPart == null) htmlPart = textPart;
                if (htmlPart != null) {
                    request.addResult(htmlPart);
                    fetchMessageDetails(msg, request, null);
                    // set finish flag only when downloaded.
                    if (htmlPart.isDownloaded()) {
                        msg.setState(2);
                    }
                } else {
                    // A message with no text or HTML body gets the same state without any body
                    // fetch.
                    msg.setState(2);
                }
                callback.onMailChanged(msg);
            }
        } finally {
            release();
        }
    }

    /**
     * 获取邮件结构
     * @param msg 需要获取数据的信息
     * @param request 获取请求
     */
    private void fetchStructure(MailMessage msg, FetchRequest request) throws MailException {
        // Adds STRUCT to the caller's request and fetches one message, which replaces its extras
        // with the parsed part listing.
        HashMap messageMap = new HashMap();
        List cacheList = new ArrayList();
        request.addItem(FetchItem.STRUCT);
        Long uidOfL = msg.getThreadId();
        messageMap.put(uidOfL, msg);
        cacheList.add(uidOfL);
        fetchMessageData(messageMap, cacheList, request, null);
    }

    /**
     * 获取详细信息
     * @param msg 需要获取详细信息的缓存信息
     * @param request 获取内容请求
     * @param decoder 解码器
     */
    private void fetchMessageDetails(MailMessage msg, FetchRequest request, ChunkDecoder decoder) throws MailException {
        // Single-message wrapper around fetchMessageData that keeps the caller's request and
        // decoder.
        Long uidOfL = msg.getThreadId();
        HashMap messageMap = new HashMap();
        List cacheList = new ArrayList();
        cacheList.add(uidOfL);
        messageMap.put(uidOfL, msg);
        fetchMessageData(messageMap, cacheList, request, decoder);
    }

    /**
     * 获取信息内容
     * @param msg 信息
     * @param results 结果集
     */
    public void fetchMessageParts(MailMessage msg, List results) throws MailException {
        // Fetches the listed parts of one message. Each entry of results must be a MailAttachment
        // with a part id, because fetchMessageData casts the entries and builds BODY.PEEK[partId]
        // from them.
        FetchRequest request = new FetchRequest(this);
        request.addItem(FetchItem.PART);
        request.setResults(results);
        try {
            connect(session);
            fetchMessageDetails(msg, request, null);
        } finally {
            release();
        }
    }

    /**
     * 获取邮件内容
     * @param msg 邮件
     * @param item 缓存内容
     * @param decoder 解码写内容
     */
    public void fetchPart(MailMessage msg, MailAttachment item, ChunkDecoder decoder) throws MailException {
        // Fetches a single part and passes the decoder to the connection along with the command.
        FetchRequest request = new FetchRequest(this);
        request.addItem(FetchItem.PART);
        request.addResult(item);
        try {
            connect(session);
            fetchMessageDetails(msg, request, decoder);
        } finally {
            release();
        }
    }

    /**
     * 获取uids
     * @param mode 邮箱加载模式
     * @param max 需要加载的邮件数
     * @return 邮件uids
     */
    private List selectUids(int mode, int max) throws MailException {
        // Mode 0 searches from the last cached id up to the highest UID, mode 2 re-searches the
        // cached range, and any other mode searches below the first cached id. max caps the number
        // of UIDs in each case.
        List uids = new ArrayList();
        DataManager dataMgr = DataManager.getInstance();
        MailAccount account = session.getAccount();
        List uidlist = null;
        if (mode == 2) {
            Long lastId = dataMgr.getLastMailId(account, folderName);
            Long firstId = dataMgr.getFirstMailId(account, folderName);
            // both ids must be known
            if (lastId != -1 && firstId != -1) {
                uidlist = fetchUidRange(firstId, lastId);
            }
        } else {
            // needRead is max - 1 because the range is inclusive: max 20 gives needRead 19 and a
            // range of 20 UIDs such as 81:100.
            int needRead = max - 1;
            Long begin = 0L, end = begin;
            if (mode == 0) {
                begin = DataManager.getInstance().getLastMailId(session.getAccount(), folderName);
            } else {
                begin = DataManager.getInstance().getFirstMailId(session.getAccount(), folderName);
            }
            String minId = (begin == -1 ? null : begin.toString());
            if (mode == 0) {
                end = getMessageCount();
                // Example: the highest UID is 100 and max is 20. With an empty cache, begin is 81
                // and the range is 81:100. With a last cached UID of 40, begin is the first match
                // of "UID 40"; if that is 40, end - begin = 60 exceeds 19, so begin moves to 81
                // and the account flag is set to true.
                if (minId != null) {
                    begin = (long) findUid(minId);
                } else {
                    begin = Math.max(1, end - needRead);
                }
                if (end - begin > (needRead)) {
                    begin = end - (needRead);
                    dataMgr.setAccountFlag(account, folderName, true);
                }

            } else {
                // there are messages in cache, fetch before it
                end = findUid(minId) - 1;
                // Example: a first cached UID of 81 with max 20 gives end 80 and begin 61, so
                // "61:80" is searched.
                begin = Math.max(1, end - (needRead));
            }
            // Both bounds are clamped to at least 1, because UID 0 is not valid in IMAP.
            String setString = String.format("%d:%d", Math.max(1, begin), Math.max(1, end));
            uidlist = searchUids(setString, true);
        }

        // cache uids in local
        List cacheIds = DataManager.getInstance().getMailCacheIndex(session.getAccount(), folderName).getIds();
        // Server UIDs already present in the local cache index are dropped, and the order of
        // uidlist is kept.
        if (uidlist != null) {
            // skip those uids in cache
            for (Iterator i = uidlist.iterator(); i.hasNext();) {
                Long id = (Long) i.next();
                if (!cacheIds.contains(id)) {
                    uids.add(id);
                }
            }
        }
        // In mode 2 the account flag is cleared only when every new UID fits. Otherwise the list
        // is sorted with UidDescComparator and cut to its first max entries.
        if (mode == 2) {
            // clear account flag when all uids fit
            if (uids.size() <= max) dataMgr.setAccountFlag(account, folderName, false);
            else {
                // keep max mails
                Collections.sort(uids, new UidDescComparator(this));
                // subList returns a view backed by the sorted list, and that view is what the
                // caller receives.
                uids = uids.subList(0, max);
            }
        }

        return uids;
    }

    /**
     * Parse a BODYSTRUCTURE list into parts, picking preferred text parts
     * for alternatives and taking the filename from the disposition.
     * @param bodyStructure
     * @param parent
     * @param ls
     */
    private void parseBodyStructure(ImapResponseList bodyStructure, String parent, ListingState ls) {
        // Walks a BODYSTRUCTURE list recursively and appends every leaf part, with its dotted part
        // id, to ls.getItems(). A list whose first child is itself a list is multipart: its
        // children are the sub-parts, followed by the subtype string.
        List items = ls.getItems();
        if (bodyStructure.getChild(0).isList()) {
            for (int i = 0; i < bodyStructure.size(); i++) {
                ImapResponse r = bodyStructure.getChild(i);
                if (!r.isList()) {
                    // The first non-list child ends the sub-parts. If that subtype is ALTERNATIVE,
                    // the parts collected so far are marked once and the state is set complete, so
                    // later alternatives and the pass in fetchMessageData mark nothing more.
                    // Example: mixed(alternative(text/plain, text/html), application/pdf) yields
                    // 1.1, 1.2 and 2, with 1.1 marked text and 1.2 marked HTML.
                    if (r.isString() && !ls.isComplete() && ((ImapValue) r).matchesIgnoreCase("ALTERNATIVE")) {
                        markPreferredBodies(items);
                        ls.setComplete(true);
                    }
                    break;
                }
                // Top-level children are numbered "1", "2" and so on; deeper children append ".n"
                // to the parent id, giving ids such as "1.2".
                if (parent == null) {
                    parseBodyStructure((ImapResponseList) r, Integer.toString(i + 1), ls);
                } else {
                    parseBodyStructure((ImapResponseList) r, parent + "." + (i + 1), ls);
                }
            }

        } else {
            // A message that is a single part gets the part id "1".
            String id = parent;
            if (id == null) id = "1";

            MailAttachment part = new MailAttachment();
            ImapValue mimeType = bodyStructure.getString(0);
            ImapValue mimeSubType = bodyStructure.getString(1);
            // Fields by position: 0 type, 1 subtype, 2 parameters, 3 Content-ID, 5 transfer
            // encoding, 6 size in octets. The content type is lower-cased, so "TEXT" and "HTML"
            // give "text/html".
            String contentType = (mimeType.getValue() + "/" + mimeSubType.getValue()).toLowerCase();
            ImapResponseList params = bodyStructure.getList(2);
            ImapValue contentId = bodyStructure.getString(3);
            ImapValue transferEncoding = bodyStructure.getString(5);
            long size = bodyStructure.getString(6).getNumber();
            part.setSize(size);

            StringBuilder fixedContentType = new StringBuilder(contentType);
            // Parameters come as name/value pairs. For example, ("CHARSET" "utf-8" "NAME" "a.txt")
            // sets the charset to utf-8 and the name to "a.txt", after MimeUtil.stripAndEncode.
            for (int i = 0, count = params.size(); i < count; i += 2) {
                if (params.getString(i).matchesIgnoreCase("name")) {
                    part.setName(MimeUtil.stripAndEncode(params.getString(i + 1).getValue()));
                } else if (params.getString(i).matchesIgnoreCase("charset")) {
                    part.setCharset(params.getString(i + 1).getValue());
                }
            }
            part.setContentType(fixedContentType.toString());

            ImapResponseList disposition;
            // Text parts carry an extra line-count field after the size, which moves the
            // disposition from index 8 to 9.
            if (mimeType.matchesIgnoreCase("TEXT")) {
                disposition = bodyStructure.getList(9);
            } else {
                disposition = bodyStructure.getList(8);
            }

            // A disposition looks like ("attachment" ("filename" "a.pdf")). Its type sets the part
            // inline or attachment. A filename parameter sets the file name, and also the name
            // when the parameters gave none.
            if (disposition.size() > 0) {
                if (disposition.getString(0).matchesIgnoreCase("inline")) {
                    part.setInline();
                } else if (disposition.getString(0).matchesIgnoreCase("attachment")) {
                    part.setAttachment();
                }
                ImapResponseList dispositionList = disposition.getList(1);
                if (!dispositionList.isEmpty()) {
                    for (int i = 0, count = dispositionList.size(); i < count; i += 2) {
                        if (dispositionList.getString(i).matchesIgnoreCase("filename")) {
                            String filename = MimeUtil.stripAndEncode(dispositionList.getString(i + 1).getValue());
                            part.setFileName(filename);
                            if (TextUtils.isEmpty(part.getName())) part.setName(filename);
                        }
                    }
                }
            }
            if (!transferEncoding.isEmptyValue()) {
                part.setEncoding(transferEncoding.getValue());
            }
            // Any Content-ID makes the part inline. Because this runs after the disposition, it
            // overrides an attachment disposition read above.
            if (!contentId.isEmptyValue()) {
                String value = contentId.getValue();
                Matcher m = ANGLE_BRACKET_PATTERN.matcher(value.toString());
                value = m.replaceAll("$1");
                part.setContentId(value);
                part.setInline();
            }
            part.setPartId(id);
            items.add(part);
        }
    }

    /**
     * Marks the first non-attachment text/html part as the HTML body and the first non-attachment
     * text/plain part as the text body; later matches are left alone.
     */
    private void markPreferredBodies(List items) {
        boolean foundHtml = false, foundText = false;
        MailAttachment item = null;
        for (int i = 0; i < items.size(); i++) {
            item = (MailAttachment) items.get(i);
            if (!item.isAttachment()) {
                if (!foundHtml && item.getContentType().startsWith("text/html")) {
                    item.setHtmlContent();
                    foundHtml = true;
                } else if (!foundText && item.getContentType().startsWith("text/plain")) {
                    item.setTextContent();
                    foundText = true;
                }
            }
        }
    }

    /**
     * Selects this folder on the connection, so the UID commands that follow address it.
     */
    @Override
    protected void onConnected() throws MailException {
        connection.selectFolder(folderName);
    }

    /**
     * Moves one message by sending UID COPY to dest, then setting \DELETED and running EXPUNGE in
     * this folder. It returns the UID in dest, or null when dest is empty or no UID could be
     * found.
     */
    private Long copyToFolder(MailMessage message, String dest) throws MailException {
        Long destUid = null;
        if (!TextUtils.isEmpty(dest)) {
            List query = new ArrayList();
            query.add("UID");
            query.add("COPY");
            query.add(message.getThreadId().toString());
            // dest is encoded with ImapUtil.encodeFolderName and quoted, for example UID COPY 42
            // "Archive".
            query.add(ImapUtil.quote(ImapUtil.encodeFolderName(dest)));
            String command = HtmlTextUtils.join(query, ' ');
            // A NO to the COPY itself (code 8) is not swallowed: the move did not happen.
            List query2 = connection.executeCommand(command, null);
            try {
                // With capability 2, the tagged reply may carry a COPYUID code laid out as
                // COPYUID, validity, source UIDs, destination UIDs. Index 3 is the new UID, and 0
                // is treated as not found.
                if (connection.hasCapability(2)) {
                    for (Iterator i = query2.iterator(); i.hasNext();) {
                        ImapServerResponse response = (ImapServerResponse) i.next();
                        if (!response.hasTag())
                            continue;
                        ImapResponseList responseCopy = response.getList(1);
                        if (responseCopy.getString(0).matchesIgnoreCase("COPYUID")) {
                            destUid = responseCopy.getString(3).getNumber();
                            if (destUid == 0)
                                destUid = null;
                        }
                    }

                }
                // The source message is deleted whatever the COPYUID scan found, which completes
                // the move.
                List flagList = new ArrayList();
                flagList.add("\\DELETED");
                setFlags(message.getThreadId(), flagList, true);
                expunge();
                // Fallback lookup: closeFolder on a second instance selects dest on the shared
                // connection, and the search uses getFrom as the Message-Id. The finally block
                // reselects this folder so that later commands address it again.
                if (destUid == null) {
                    ImapFolder destFolder = new ImapFolder(dest, connection);
                    try {
                        destFolder.closeFolder();
                        List results = destFolder.searchUids("HEADER Message-Id \"" + message.getFrom() + "\"", true);
                        if (results.size() > 0) destUid = (Long) results.get(0);
                    } finally {
                        closeFolder();
                    }

                }
            } catch (MailException e) {
                // Error code 8 after the copy is swallowed, and destUid is then returned as
                // whatever was found before the failure, possibly null.
                if (e.getErrorCode() != 8) {
                    throw e;
                }
            }
        }
        return destUid;
    }

    /**
     * Uses sequence numbers: 1:* covers every message in the selected folder, and FLAGS.SILENT
     * suppresses the untagged FETCH replies.
     */
    public void markAllDeleted() throws MailException {
        try {
            connect(session);
            connection.executeCommand("STORE 1:* +FLAGS.SILENT (\\DELETED)", null);
            expunge();
        } finally {
            release();
        }
    }

    private void closeFolder() throws MailException {
        if (connection != null) connection.selectFolder(folderName);
    }

    /**
     * Works on whichever folder is currently selected, without connecting. A MailException with
     * error code 8 is ignored; any other is rethrown.
     */
    public void expunge() throws MailException {
        try {
            connection.executeCommand("EXPUNGE", null);
        } catch (MailException e) {
            if (e.getErrorCode() != 8) {
                throw e;
            }
        }
    }

    /**
     * Builds one UID STORE for all flags: id 42 with ["\SEEN", "\FLAGGED"] and true gives "UID
     * STORE 42 +FLAGS.SILENT (\SEEN \FLAGGED)", and false uses "-FLAGS.SILENT". An empty list
     * sends nothing, and error code 8 is ignored as in expunge.
     */
    public void setFlags(Long id, List flags, boolean value) throws MailException {
        if (flags.size() > 0) {
            StringBuilder flagList = new StringBuilder();
            boolean first = true;
            for (Iterator i = flags.iterator(); i.hasNext();) {
                String s = (String) i.next();
                if (!first) flagList.append(" ");
                first = false;
                flagList.append(s);
            }
            String command = "UID STORE " + id.toString() + " " + (value ? "+" : "-") + "FLAGS.SILENT (" + flagList.toString() + ")";
            try {
                connection.executeCommand(command, null);
            } catch (MailException e) {
                if (e.getErrorCode() != 8) {
                    throw e;
                }
            }
        }
    }

    /**
     * Move each referenced mail to its target folder and report the new uid.
     * @param refs MailRef
     */
    public void reportMessageIds(List refs, MailActionListener listener) throws MailException {
        // For each ref, looks the mail up by its source mail id and, when its UID is known, moves
        // it to the folder named by ref.getSourceKey(). The listener is called for every ref, with
        // a null UID when the mail is missing, has UID -1 or no destination UID was found.
        try {
            connect(session);
            DataManager dataManager = DataManager.getInstance();
            MailAccount account = session.getAccount();
            for (Iterator i = refs.iterator(); i.hasNext();) {
                MailRef ref = (MailRef) i.next();
                MailMessage msg = dataManager.getMail(account, ref.getSource().getSourceMailId());
                Long destUid = null;

                if (msg != null) {
                    if (-1 != msg.getThreadId()) {
                        destUid = copyToFolder(msg, ref.getSourceKey());
                    }
                }
                listener.onFolderChanged(ref, destUid);
            }

        } finally {
            release();
        }
    }

    /**
     * Pushes the local flag state of each referenced mail to the server. seen collects flags to
     * add and flagged collects flags to remove. Both are rebuilt for each mail, so every mail not
     * deleted gets one add store and one remove store that together cover all three flags.
     */
    public void updateFlags(List refs, MailActionListener listener) throws MailException {
        try {
            connect(session);

            DataManager dataManager = DataManager.getInstance();
            MailAccount account = session.getAccount();

            List seen = new ArrayList(), flagged = new ArrayList(), deleted = new ArrayList();
            // deleted is built once and reused for every deleted mail.
            deleted.add("\\DELETED");
            for (Iterator i = refs.iterator(); i.hasNext();) {
                MailRef ref = (MailRef) i.next();
                MailMessage msg = dataManager.getMail(account, ref.getParentId());
                if (msg != null) {
                    // clear first time
                    seen.clear();
                    flagged.clear();
                    // A deleted mail is flagged and expunged only if its UID is known. The
                    // listener is then told true, and the mail's other flags are skipped.
                    if (msg.isDeleted()) {
                        if (-1 != msg.getThreadId()) {
                            setFlags(msg.getThreadId(), deleted, true);
                            expunge();
                        }
                        listener.onFolderFlagged(ref, true);
                        continue;
                    }
                    // Example: a mail that is read but neither encrypted nor starred gets +FLAGS
                    // (\SEEN) and -FLAGS (\FLAGGED \ANSWERED).
                    if (msg.isRead()) {
                        seen.add("\\SEEN");
                    } else {
                        flagged.add("\\SEEN");
                    }
                    if (msg.isEncrypted()) {
                        seen.add("\\FLAGGED");
                    } else {
                        flagged.add("\\FLAGGED");
                    }
                    if (msg.isStarred()) {
                        seen.add("\\ANSWERED");
                    } else {
                        flagged.add("\\ANSWERED");
                    }
                    setFlags(msg.getThreadId(), seen, true);
                    setFlags(msg.getThreadId(), flagged, false);
                    listener.onFolderFlagged(ref, false);
                }
            }
        } finally {
            release();
        }
    }

    /**
     * Bounds below 1 are raised to 1, so 0 and 5 become "UID SEARCH UID 1:5".
     */
    private List fetchUidRange(Long min, Long max) throws MailException {
        min = Math.max(1, min);
        max = Math.max(1, max);
        return searchUids("UID " + min + ":" + max, true);
    }

    /**
     * Wraps fetchUidRange with connect and release.
     */
    public List getUidRange(Long min, Long max) throws MailException {
        try {
            connect(session);
            return fetchUidRange(min, max);
        } finally {
            release();
        }
    }

    /**
     * Reconciles the local cache with the server for this folder. The first and last cached ids
     * bound one UID SEARCH. Cached ids missing from the result go to onMailsChanged, any server
     * UID that is not cached sets the account flag, and the remaining ids get a flags-only fetch
     * before being passed to onMailsRemoved.
     */
    public void syncUids(MailActionListener listener) throws MailException {
        try {
            connect(session);

            DataManager dataManager = DataManager.getInstance();
            MailAccount account = session.getAccount();

            List cacheIds = dataManager.getMailCacheIndex(account, folderName).getIds();
            // An empty cache returns early; release still runs in the finally block.
            if (cacheIds.size() <= 0)
                return;
            List uidlist = fetchUidRange((Long) cacheIds.get(0), (Long) cacheIds.get(cacheIds.size() - 1));
            List flagged = new ArrayList();
            for (Iterator i = cacheIds.iterator(); i.hasNext();) {
                Long uid = (Long) i.next();
                if (!uidlist.contains(uid)) {
                    flagged.add(uid);
                }
            }
            if (flagged.size() > 0) {
                listener.onMailsChanged(folderName, flagged);
            }
            // removeAll works on the list returned by getMailCacheIndex(...).getIds(). Afterwards
            // that list holds only the ids the server still reported.
            cacheIds.removeAll(flagged);
            for (Iterator i = uidlist.iterator(); i.hasNext();) {
                Long uid = (Long) i.next();
                if (!cacheIds.contains(uid)) {
                    dataManager.setAccountFlag(account, folderName, true);
                    break;
                }
            }
            if (cacheIds.size() > 0) {
                FetchRequest request = new FetchRequest(this);
                request.addItem(FetchItem.FLAGS);
                HashMap messageMap = new HashMap();
                List removed = new ArrayList();
                for (Iterator i = cacheIds.iterator(); i.hasNext();) {
                    Long uidOfL = (Long) i.next();
                    MailMessage msg = new MailMessage();
                    msg.setThreadId(uidOfL);
                    msg.setMailboxKey(folderName);
                    removed.add(msg);
                    messageMap.put(uidOfL, msg);
                }
                fetchMessageData(messageMap, cacheIds, request, null);
                listener.onMailsRemoved(folderName, removed);
            }
        } finally {
            release();
        }
    }

    /**
     * Builds the MIME message from the draft, appends it with the \DRAFT flag and records the
     * resulting UID. The message is built before connecting, and the stream is closed after
     * release in the finally block.
     */
    public void appendDraft(MailMessage draft) throws MailException {
        InputStream in = null;
        try {
            ContentSource ms = MimeUtil.buildMessage(session.getAccount(), draft);
            in = ms.openInputStream();
            StringBuilder flags = new StringBuilder();
            flags.append("\\DRAFT");
            connect(session);
            long uid = connection.appendMessage(folderName, flags.toString(), in, (int) ms.getSize());
            // A positive UID from appendMessage is used as is. Otherwise the folder is searched
            // for the draft's Message-ID, read from getFrom, and 0 is stored when that id is empty
            // or not found.
            if (uid > 0) {
                draft.setThreadId(uid);
            } else {
                uid = 0;
                // look the appended draft up by its Message-ID
                List cacheIds = null;
                String msgId = draft.getFrom();
                if (!TextUtils.isEmpty(msgId)
                        && (cacheIds = searchUids("HEADER MESSAGE-ID \"" + msgId + "\"", true)).size() > 0) {
                    uid = (Long) cacheIds.get(0);
                }
                draft.setThreadId(uid);
            }
            // DataManager.moveMail receives the UID, which may be 0, and the account flag for this
            // folder is then set to true.
            DataManager.getInstance().moveMail(session.getAccount(), folderName, draft.getId(), uid);
            DataManager.getInstance().setAccountFlag(session.getAccount(), folderName, true);
        } finally {
            release();
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
