/*
 * Static helpers for mail text: address parsing and formatting, header folding, encoded-word
 * handling, transfer decoding, date parsing, and assembly of an outgoing message. buildMessage
 * writes the top-level headers and then the body. The body is either a multipart/alternative text
 * and HTML block alone, or a multipart/mixed wrapper holding that block plus each attachment or
 * inline extra, with every part base64 encoded by writePart. Each output line goes to the
 * ContentSource through setMimeType, and boundary names come from the static partCounter, which
 * buildMessage resets on every call.
 */
package com.netease.mobimail.module.mime;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.Log;

import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailAddress;
import com.netease.mobimail.db.entity.MailAttachment;
import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.util.ContentSource;
import com.netease.mobimail.util.FileIconUtil;
import com.netease.mobimail.util.StringTextSink;
import com.netease.mobimail.util.TempFileBuffer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.james.mime4j.codec.Base64InputStream;
import org.apache.james.mime4j.codec.Base64OutputStream;
import org.apache.james.mime4j.codec.DecodeMonitor;
import org.apache.james.mime4j.codec.DecoderUtil;
import org.apache.james.mime4j.codec.EncoderUtil;
import org.apache.james.mime4j.codec.QuotedPrintableInputStream;

public final class MimeUtil {
    private static final Pattern stripPattern = Pattern.compile("\r|\n|\t");
    /**
     * The US locale keeps day and month names in English, as the RFC 822 Date header expects.
     */
    private static final SimpleDateFormat rfc822Format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
    private static int partCounter = 0;

    /**
     * Group 1 captures the word between the first two hyphens, which parseDate treats as a month
     * abbreviation from months.
     */
    private static final Pattern datePattern = Pattern.compile("\\d+-(\\w+)-.+");
    private static final String[] months = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    private static final SimpleDateFormat fileDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss z");

    private static final Random random = new Random();

    /**
     * Returns null for null or empty text. Otherwise it returns a list, possibly empty, of the
     * tokenized addresses that pass isValidAddress. With fixFormat, a display name has its encoded
     * words decoded. When there is no name, the address itself is decoded and split once at its
     * first space into name and address.
     */
    public static List parseAddresses(String text, boolean fixFormat){
        if(text == null || text.length() == 0) return null;

        Rfc822Token[] addresses = Rfc822Tokenizer.tokenize(text);
        ArrayList list = new ArrayList();

        for(Rfc822Token address : addresses){

            String addr = address.getAddress();

            if (TextUtils.isEmpty(addr)) continue;

            if (!isValidAddress(addr)) continue;

            String name = address.getName();

            if (fixFormat) {
                if (TextUtils.isEmpty(name)) {
                    addr = encodeHeader(addr);
                    String[] parts = addr.split(" ", 2);
                    if (parts.length > 1) {
                        name = parts[0];
                        addr = parts[1];
                    }
                } else
                    name = encodeHeader(name);
            }

            list.add(new MailAddress(name, addr));
        }

        return list;
    }

    public static List parseAddressesDefault(String addresses) {

        return parseAddresses(addresses, false);
    }

    static boolean isValidAddress(String address) {
        int len = address.length();
        int head = address.indexOf('@');
        int tail = address.lastIndexOf('@');
        int domain = address.indexOf('.', tail + 1);
        int lastnode = address.lastIndexOf('.');

        if (head <= 0 || head != tail
                || tail + 1 >= domain || domain > lastnode
                || lastnode >= len - 1)
            return false;

        return true;
    }

    /**
     * Encodes the text as an RFC 2047 encoded word for unstructured header text; null is treated
     * as empty.
     */
    public static String encodeText(String text) {
        return EncoderUtil.encodeEncodedWord(text == null ? "" : text, EncoderUtil.Usage.TEXT_TOKEN, 0);
    }

    /**
     * Inserts CRLF before a space or tab so lines stay within 76 characters, keeping the
     * whitespace at the start of the continuation line. With width 0, a 100-character value with
     * spaces at 70 and 80 folds once, before 70, because the span up to 80 exceeds 76; the
     * remaining 30 characters fit. A value with no whitespace is returned whole, whatever its
     * length.
     */
    public static String foldHeader(String header, int width) {
        if (header == null || header.length() == 0) {
            return "";
        }

        // count marks where the current line starts; starting at -width counts text already on the
        // first line, and Math.max clamps the substring start to 0.
        int count = -width;
        int limit = 76;
        int length = header.length();

        if (length + width <= limit) {
            return header;
        }

        StringBuilder sb = new StringBuilder();
        int next;
        for (int i = findFoldPoint(header, 0); i != length; i = next) {
            next = findFoldPoint(header, i + 1);
            if ((next - count) > limit) {
                sb.append(header.substring(Math.max(0, count), i)).append("\r\n");
                count = i;
            }
        }

        sb.append(header.substring(Math.max(0, count)));
        return sb.toString();
    }

    /**
     * Returns the index of the first space or tab at or after off, or the length when there is
     * none, which ends the fold loop.
     */
    private static int findFoldPoint(String header, int off) {
        int end = header.length();
        for (int i = off; i < end; ++i) {
            char c = header.charAt(i);
            if (c == ' ') {
                return i;
            }
            if (c == '\t') {
                return i;
            }
        }
        return end;
    }

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz012345";

    /**
     * Builds the ID from the current time in milliseconds, a dot, 24 characters from CHARS and a
     * fixed domain part, all in angle brackets. The 0x1f mask keeps each index in 0..31, matching
     * the 32 characters of CHARS.
     */
    public static String generateMessageId() {
        StringBuffer sb = new StringBuffer();
        sb.append("<").append(Long.toString(System.currentTimeMillis())).append(".");
        for (int j = 0; j < 24; ++j) {
            sb.append(CHARS.charAt(random.nextInt() & 0x1f));
        }
        sb.append("@android.mail.example>");
        return sb.toString();
    }

    /**
     * Removes every CR, LF and tab; when none occur the same instance is returned, and null stays
     * null.
     */
    public static String stripLineBreaks(String subject) {
        if (subject == null) return null;
        Matcher matcher = stripPattern.matcher(subject);
        if (matcher.find()) {
            matcher.reset();
            return matcher.replaceAll("");
        } else
            return subject;
    }

    /**
     * Copies to end of stream through a 16 KB buffer, flushing after every write; neither stream
     * is closed.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[16384];
        do {
            int numread = in.read(buf);
            if (-1 == numread)
                break;

            out.write(buf, 0, numread);
            out.flush();
        } while (true);
    }

    public static String encodeHeader(String header) {
        return header != null ? DecoderUtil.decodeEncodedWords(header, DecodeMonitor.SILENT) : null;
    }

    /**
     * Line breaks and tabs are removed first, so a folded encoded Subject is decoded as one line.
     */
    public static String stripAndEncode(String header) {
        return encodeHeader(stripLineBreaks(header));
    }

    @SuppressLint("NewApi")
    public static InputStream decodeTransferEncoding(InputStream input, String encoding) {
        if (encoding != null) {
            if ("quoted-printable".equalsIgnoreCase(encoding)) {
                return new QuotedPrintableInputStream(input);
            } else if ("base64".equalsIgnoreCase(encoding)) {
                return new Base64InputStream(input);
            }
        }
        return input;
    }

    /**
     * Null gives null; with a display name the result is the encoded name followed by the address
     * in angle brackets, otherwise it is the bare address.
     */
    public static String formatAddress(MailAddress address) {
        return address == null ? null
                : (address.getDisplayName() != null ? EncoderUtil.encodeAddressDisplayName(address.getDisplayName()) + " <" + address.getMailAddress() + ">"
                : address.getMailAddress());
    }

    /**
     * Joins formatted addresses with a comma and space; a null or empty list gives null, which
     * makes writeHeaders skip that header.
     */
    public static String formatAddressList(List addresses) {
        String ret = null;
        if (addresses != null && addresses.size() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(formatAddress((MailAddress) addresses.get(0)));
            for (int i = 1; i < addresses.size(); ++i) {
                sb.append(", ");
                sb.append(formatAddress((MailAddress) addresses.get(i)));
            }
            ret = sb.toString();
        }
        return ret;
    }

    /**
     * An IOException becomes MailException code 20 and a missing attachment file becomes code 30,
     * both thrown through sneakyThrow.
     */
    public static ContentSource buildMessage(MailAccount from, MailMessage message) throws MailException {
        try {
            // The reset makes each message number its boundaries from zero. The mixed boundary
            // gets 0 and the alternative one gets 1, or the alternative gets 0 when there is no
            // mixed wrapper.
            partCounter = 0;

            ContentSource content;
            int sum = totalAttachmentSize(message);
            String text = message.getDescription();
            // The estimate adds the attachment total to the description's byte length. Below
            // 1048576 a StringTextSink is used, otherwise a TempFileBuffer. For example, 900000
            // bytes of attachments plus a 200000-byte description gives 1100000, which picks the
            // TempFileBuffer.
            int estiSize = sum + (text != null ? text.getBytes().length : 0);

            if (estiSize < 1048576) {
                content = new StringTextSink();
            } else {
                content = new TempFileBuffer();
            }

            writeHeaders(from, message, content);

            // A zero total, even if zero-byte extras are listed, skips the mixed wrapper, so those
            // extras are not written.
            if (sum != 0) {
                String boundary = nextBoundary();
                writeHeader("Content-Type",
                        String.format("%s; %s=\"%s\"", "multipart/mixed", "boundary", boundary), content);
                content.setMimeType("");
                content.setMimeType("--" + boundary);
                writeAlternativeBody(message, content);
                for (MailAttachment attachment : (List<MailAttachment>) message.getExtras()) {
                    if (!attachment.isAttachment() && !attachment.isInline())
                        continue;

                    content.setMimeType("");
                    content.setMimeType("--" + boundary);

                    String contentType = String.format("%s; name=\"%s\"",
                            FileIconUtil.getMimeType(attachment.getLocalFileName()),
                            encodeText(attachment.getName()));
                    String disposition = String.format("%s; filename=\"%s\"", attachment.isAttachment() ?
                            "attachment" : "inline", encodeText(attachment.getFileName()));

                    String contentId = attachment.isInline() ?
                            String.format("<%s>", attachment.getContentId()) : null;

                    InputStream in;
                    try {
                        in = new FileInputStream(attachment.getLocalFileName());
                    } catch (FileNotFoundException ex) {
                        throw sneakyThrow(new MailException(30, ex.getMessage(), ex));
                    }

                    try {
                        writePart(in, content, contentType, disposition, contentId);
                    } finally {
                        in.close();
                    }
                }
                content.setMimeType("--" + boundary + "--");
            } else {
                writeAlternativeBody(message, content);
            }

            return content;
        } catch (IOException ex) {
            throw sneakyThrow(new MailException(20, ex.getMessage(), ex));
        }
    }

    private static String nextBoundary() {
        return "__MESSAGE_BODY_PART__" + (partCounter++);
    }

    /**
     * Writes the top-level headers in a fixed order. Sender is added, with the account's server
     * domain as its value, only when an account is given and that domain differs, ignoring case,
     * from the sender's address. Cc, To and Bcc come from getLinks, getAttachments and getLabels
     * and are written only when non-empty. Date is always the current time.
     */
    private static void writeHeaders(MailAccount from, MailMessage message, ContentSource content) throws IOException {
        writeHeader("Subject", encodeText(message.getSubject()), content);
        MailAddress sender = message.getSender();
        writeHeader("From", formatAddress(message.getSender()), content);
        if (from != null) {
            String domain = from.getServerDomain();
            if (!domain.equalsIgnoreCase(sender.getMailAddress()))
                writeHeader("Sender", domain, content);
        }

        String links = formatAddressList(message.getLinks());

        if (links != null)
            writeHeader("Cc", links, content);

        String attachments = formatAddressList(message.getAttachments());

        if (attachments != null)
            writeHeader("To", attachments, content);

        String labels = formatAddressList(message.getLabels());
        if (labels != null)
            writeHeader("Bcc", labels, content);

        String replyTo = formatAddress(message.getReplyTo());
        if (replyTo != null)
            writeHeader("Reply-To", replyTo, content);

        writeHeader("Date", rfc822Format.format(new Date()), content);

        writeHeader("MIME-Version", "1.0", content);
        writeHeader("X-Priority", String.valueOf(message.getPriority()), content);

        // getFrom supplies Message-ID, written only when non-empty; getTo and getCc supply
        // References and In-Reply-To, written only when non-null.
        String messageId = message.getFrom();
        if (!TextUtils.isEmpty(messageId)) {
            writeHeader("Message-ID", messageId, content);
        }

        String ref = message.getTo();
        if (ref != null) {
            writeHeader("References", ref, content);
        }

        String replyFrom = message.getCc();
        if (replyFrom != null) {
            writeHeader("In-Reply-To", replyFrom, content);
        }

        // Each extra header line is written folded as given, with no name prepended.
        List headers = message.getHeaders();
        for (Object obj : headers) {
            content.setMimeType(foldHeader((String) obj, 0));
        }
    }

    /**
     * Width 0 is passed, so the name and colon prefix is not counted toward the 76-character fold
     * limit.
     */
    private static void writeHeader(String key, String value, ContentSource content) throws IOException {
        content.setMimeType(key + ": " + foldHeader(value, 0));
    }

    /**
     * Writes a multipart/alternative block with its own boundary, with getName as the text/plain
     * part and getDescription as the text/html part, then the closing delimiter.
     */
    private static void writeAlternativeBody(MailMessage message, ContentSource content) throws IOException {
        String boundary = nextBoundary();
        writeHeader("Content-Type", "multipart/alternative; boundary=\"" + boundary + "\"", content);

        content.setMimeType("");

        ByteArrayInputStream in;

        in = new ByteArrayInputStream(message.getName().getBytes());
        content.setMimeType("--" + boundary);
        writePart(in, content, "text/plain; charset=UTF-8", null, null);

        in = new ByteArrayInputStream(message.getDescription().getBytes());
        content.setMimeType("--" + boundary);
        writePart(in, content, "text/html; charset=UTF-8", null, null);

        content.setMimeType("--" + boundary + "--");
    }

    /**
     * Writes the part's headers, a blank line, the base64 body into the content's output stream
     * and a trailing blank line; Content-Disposition and Content-ID are written only when
     * non-null.
     */
    private static void writePart(InputStream in, ContentSource content, String mimeType, String disposition, String contentId) throws IOException {
        writeHeader("Content-Type", mimeType, content);
        writeHeader("Content-Transfer-Encoding", "base64", content);
        if (disposition != null)
            writeHeader("Content-Disposition", disposition, content);

        if (contentId != null)
            writeHeader("Content-ID", contentId, content);

        content.setMimeType("");
        Base64OutputStream out = new Base64OutputStream(content.openOutputStream());
        copyStream(in, out);
        // Closing the encoder writes its last buffered bytes, so it has to come before the
        // trailing blank line.
        out.close();
        content.setMimeType("");
    }

    /**
     * Sums getSize, in a long, over extras flagged as attachment or inline, and returns the sum
     * narrowed to int.
     */
    private static int totalAttachmentSize(MailMessage message) {
        long diff = 0;
        for (MailAttachment attachment : (List<MailAttachment>) message.getExtras()) {
            if (!attachment.isAttachment() && !attachment.isInline())
                continue;

            diff += attachment.getSize();
        }
        return (int)diff;
    }

    /**
     * The value must not be null. A matching value has its month abbreviation, matched
     * case-sensitively, replaced by its number, so Mar becomes 3, and the result is parsed as
     * dd-MM-yyyy HH:mm:ss z. A non-matching shape, an unknown month or a parse failure, which is
     * also logged, returns the current time.
     */
    public static Date parseDate(String value) {
        String date = value.trim();
        Matcher matcher = datePattern.matcher(date);
        if(matcher.matches()) {
            String month = matcher.group(1);
            int dt = findMonthIndex(month);
            if(dt != -1) {
                month = months[dt];
                String date2 = date.replace(month, "" + (dt + 1));
                try {
                    return fileDateFormat.parse(date2);
                } catch(ParseException ex) {
                    Log.w("MimeUtil", "parse date error, the date string is " + date2);
                }
            }
        }

        return new Date();
    }

    /**
     * Returns the month's index in months, 0 for Jan, or -1 when there is no exact match.
     */
    private static int findMonthIndex(String month) {
        for(int i = 0; i < months.length; ++i) {
            String m = months[i];
            if(m.equals(month)) {
                return i;
            }
        }

        return -1;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
