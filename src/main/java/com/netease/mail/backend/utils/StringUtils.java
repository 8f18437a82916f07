package com.netease.mail.backend.utils;

import text.encoding.StringDecoder;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

public class StringUtils {
	public static final Charset CHARSET_UTF8 = Charset.forName(StringDecoder.decode(""));
	public static final Charset CHARSET_GBK = Charset.forName(StringDecoder.decode(""));
    public static final Charset CHARSET_ISO_8859_1 = Charset.forName(StringDecoder.decode(""));
    public static final String EMPTY = "".intern();

    public static final int SERACH_USE_SUNDAY_THRESHOLD_LENGTH = 1000;

    private static final ThreadLocal localCharsetEncoder = new ThreadLocal();

    private static final ThreadLocal localCharsetDecoder = new ThreadLocal();

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }
    
    public static boolean isEmpty(String value) {
        return (value == null) || value.isEmpty();
    }

    public static boolean isBlank(String value) {
        if (value == null)
            return true;

        int length;

        if ((length = value.length()) == 0) {
            return true;
        }

        for (int i = 0; i < length; i++) {
            if (!Character.isWhitespace(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static String capitalize(String value) {
        if (value == null || value.length() == 0) {
            return value;
        }

        StringBuilder builder = new StringBuilder(value.length());
        builder.append(Character.toTitleCase(value.charAt(0)));
        builder.append(value.substring(1));

        return builder.toString();
    }

    public static int strcspn(String contents, char... reject) {
        for (int i = 0; i < contents.length(); i++) {
            char c = contents.charAt(i);
            boolean contains = false;

            for (char r : reject) {
                if (r == c) {
                    contains = true;
                    break;
                }
            }

            if (contains) {
                return i;
            }
        }

        return contents.length();
    }

    public static String left(String str, int len) {
        if (str == null) {
            return null;
        }

        if (len < 0) {
            return EMPTY;
        }

        if (str.length() <= len) {
            return str;
        }

        return str.substring(0, len);
    }

    public static int indexOf(char[] array, char[] pattern, int arrayStart, int[] badCharShift) {
        if (arrayStart + pattern.length > array.length) {
            return -1;
        }

        final int arrayLength = array.length;
        final int patternLength = pattern.length;
        final int lastIndex = arrayLength - patternLength;

        // fast-search implemented based on Boyer-Moore algorithm and Sunday algorithm

        for (int matchStart = arrayStart; matchStart <= lastIndex; matchStart += badCharShift[array[matchStart + patternLength] & 0xFF]) {
            // check forward
            boolean inner = true;

            for (int j = 0; j < patternLength; j++) {
                if (array[matchStart + j] != pattern[j]) {
                    inner = false;
                    break;
                }
            }

            if (inner) {
                return matchStart;
            }

            if ((matchStart + patternLength) >= arrayLength) {
                return -1;
            }
        }

        return -1;
    }

    public static CharsetEncoder getCharsetEncoder(String charset) {
        return (charset == null) ? getCharsetEncoder((Charset) null) : getCharsetEncoder(Charset.forName(charset));
    }

    public static CharsetEncoder getCharsetEncoder(Charset charset) {
        if (charset == null) {
            charset = Charset.defaultCharset();
        }

        CharsetEncoder encoder = (CharsetEncoder) localCharsetEncoder.get();

        if ((encoder == null) || (encoder.charset().compareTo(charset) != 0)) {
            encoder = charset.newEncoder();
            localCharsetEncoder.set(encoder);
        } else {
            encoder.reset();
        }

        return encoder;
    }

    public static CharsetDecoder getCharsetDecoder(String charset) {
        return (charset == null) ? getCharsetDecoder((Charset) null) : getCharsetDecoder(Charset.forName(charset));
    }

    public static CharsetDecoder getCharsetDecoder(Charset charset) {
        if (charset == null) {
            charset = Charset.defaultCharset();
        }

        CharsetDecoder decoder = (CharsetDecoder) localCharsetDecoder.get();

        if ((decoder == null) || (decoder.charset().compareTo(charset) != 0)) {
            decoder = charset.newDecoder();
            localCharsetDecoder.set(decoder);
        } else {
            decoder.reset();
        }

        return decoder;
    }

    public static String stripControlCharacters(String str) {
        if (str == null) {
            return null;
        }

        int i = 0;
        char c;

        for (; i < str.length(); ++i) {
            c = str.charAt(i);

            if (((c < 32) && (c != '\t') && (c != '\n') && (c != '\r')) || (c == '\uFFFE') || (c == '\uFFFF') ||// XML
                    (c > '\uD7FF') && (c < '\uE000'))// UTF-16
            {
                break;
            }
        }

        if (i < str.length()) {
            StringBuilder sb = new StringBuilder(str.substring(0, i));

            for (; i < str.length(); ++i) {
                c = str.charAt(i);

                if (((c < 32) && (c != '\t') && (c != '\n') && (c != '\r')) || (c == '\uFFFE') || (c == '\uFFFF') ||// XML
                        (c > '\uD7FF') && (c < '\uE000'))// UTF-16
                {
                    continue;
                }

                sb.append(c);
            }

            str = sb.toString();
        }

        return str;
    }

    public static String stripControlAndWhiteSpaceChars(String str) {
        if (str == null) {
            return null;
        }

        int i = 0;
        char c;

        for (; i < str.length(); ++i) {
            c = str.charAt(i);

            if ((c <= ' ') || (c == '\uFFFE') || (c == '\uFFFF') ||// XML
                    (c > '\uD7FF') && (c < '\uE000'))// UTF-16
            {
                break;
            }
        }

        if (i < str.length()) {
            StringBuilder sb = new StringBuilder(str.substring(0, i));

            for (; i < str.length(); ++i) {
                c = str.charAt(i);

                if ((c <= ' ') || (c == '\uFFFE') || (c == '\uFFFF') ||// XML
                        (c > '\uD7FF') && (c < '\uE000'))// UTF-16
                {
                    continue;
                }

                sb.append(c);
            }

            str = sb.toString();
        }

        return str;
    }

    public static String compressWhitespace(String str) {
        if ((str == null) || str.equals("")) {
            return str;
        }

        StringBuilder sb = new StringBuilder();
        int strLength = str.length();
        int last = -1;
        char c;

        for (int i = 0; i < strLength; ++i) {
            c = str.charAt(i);

            if (c <= ' ') {
                // c is whitespace and last is whitespace
                if (' ' == last) {
                    continue;
                }

                c = ' ';
            }

            sb.append(c);
            last = c;
        }

        if (sb.charAt(sb.length() - 1) == ' ') {
            sb.setLength(sb.length() - 1);
        }

        return sb.toString();
    }

    public static String trimCharacter(String str, char ch) {
        if (str == null) {
            return null;
        }

        int start = 0;

        for (; start < str.length(); ++start) {
            if (str.charAt(start) != ch) {
                break;
            }
        }

        if (start >= str.length()) {
            return EMPTY;
        }

        int end = str.length() - 1;

        for (; end > start; --end) {
            if (str.charAt(end) != ch) {
                break;
            }
        }

        if ((start != 0) || (end != str.length() - 1)) {
            str = str.substring(start, end + 1);
        }

        return str;
    }

    public static int calculateUTFSize(CharSequence contents) {
        int size = 0;
        char c;

        for (int i = 0; i < contents.length(); ++i) {
            c = contents.charAt(i);

            if ((c >= '\u0001') && (c <= '\u007F')) {
                size += 1;
            } else if ((c >= '\u0800') && (c <= '\uFFFF')) {
                size += 3;
            } else if (c >= 0x10000) {
                size += 4;
            } else {
                size += 2;
            }
        }

        return size;
    }

    public static String binaryToString(ByteBuffer buffer) {
        if (buffer == null) {
            return null;
        }

        int remaining = buffer.remaining();

        if (remaining == 0) {
            return EMPTY;
        }

        char[] array = new char[remaining];

        for (int i = 0; i < array.length; ++i) {
            array[i] = (char) (buffer.get() & 0xFF);
        }

        return new String(array);
    }

    public static byte[] stringToBinary(String str) {
        if (str == null) {
            return null;
        }

        if (str.isEmpty()) {
            return ByteUtils.EMPTY;
        }

        byte[] array = new byte[str.length()];

        // optimization: fill a plain array while characters fit (avoid construct ResizableByteBuffer)
        int index = 0;

        while (index < str.length()) {
            char ch = str.charAt(index);

            if (ch <= 256) {
                array[index++] = (byte) ch;
            } else {
                break;
            }
        }

        if (index == str.length()) {
            return array;
        }

        // still not complete, process in ResizableByteBuffer way
        ResizableByteBuffer resizableBuffer = ResizableByteBuffer.allocate((str.length() * 2), false);

        resizableBuffer.put(array, 0, index);

        if ((str.charAt(index) >> 8) != 0) {
            resizableBuffer.put((byte) (str.charAt(index) >> 8));
        }

        resizableBuffer.put((byte) str.charAt(index));

        while (++index < str.length()) {
            char ch = str.charAt(index);

            if (ch > 256) {
                resizableBuffer.put((byte) (ch >> 8));
            }

            resizableBuffer.put((byte) ch);
        }

        return resizableBuffer.flip().getAsBytes();
    }

    public static String getString(ByteBuffer buffer, Charset charset) {
        if (buffer == null) {
            return null;
        }

        int remaining = buffer.remaining();

        if (remaining == 0) {
            return EMPTY;
        }

        CharsetDecoder decoder = getCharsetDecoder(charset);
        decoder.onMalformedInput(CodingErrorAction.REPLACE);
        decoder.onUnmappableCharacter(CodingErrorAction.REPLACE);

        CharBuffer charBuffer = CharBuffer.wrap(new char[(int) (remaining * decoder.maxCharsPerByte())]);

        decoder.reset();

        CoderResult result = decoder.decode(buffer, charBuffer, true);

        try {
            if (!result.isUnderflow()) {
                result.throwException();
            }

            result = decoder.flush(charBuffer);

            if (!result.isUnderflow()) {
                result.throwException();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            decoder.reset();
        }

        ((Buffer) buffer).position(buffer.limit());
        return ((Buffer) charBuffer).flip().toString();
    }
    
    public static String tryGetString(ByteBuffer buffer, Charset charset) throws CharacterCodingException {
        if (buffer == null) {
            return null;
        }

        int remaining = buffer.remaining();

        if (remaining == 0) {
            return EMPTY;
        }

        CharsetDecoder decoder = getCharsetDecoder(charset);
        decoder.onMalformedInput(CodingErrorAction.REPORT);
        decoder.onUnmappableCharacter(CodingErrorAction.REPORT);

        CharBuffer charBuffer = CharBuffer.wrap(new char[(int) (remaining * decoder.maxCharsPerByte())]);

        decoder.reset();

        CoderResult result = decoder.decode(buffer, charBuffer, true);

        try {
            if (!result.isError() && result.isUnderflow()) {
                result = decoder.flush(charBuffer);

                if (!result.isUnderflow()) {
                    result.throwException();
                }
            } else {
                result.throwException();
            }
        } finally {
            decoder.reset();
        }

        ((Buffer) buffer).position(buffer.limit());
        return ((Buffer) charBuffer).flip().toString();
    }


    public static boolean wildcardCompare(String str, int strIndex, String wildcard, int wildcardIndex) {
        boolean result = false;

        while (wildcardIndex < wildcard.length()) {
            if (strIndex >= str.length()) {
                break;
            }

            switch (str.charAt(strIndex)) {
            case '*':
                // skip all '*'
                while (strIndex < str.length() && str.charAt(strIndex) == '*') {
                    strIndex++;
                }

                if (strIndex == str.length()) {
                    return true;
                }

                // find first match at wildcard
                while (wildcardIndex < wildcard.length()) {
                    if (wildcard.charAt(wildcardIndex) == str.charAt(strIndex) || str.charAt(strIndex) == '?') {
                        break;
                    }

                    wildcardIndex++;
                }

                if (wildcardIndex == wildcard.length()) {
                    return false;
                }

                // recursive compare
                if (wildcardCompare(str, strIndex + 1, wildcard, wildcardIndex + 1)) {
                    return true;
                }

                // reset and retry
                strIndex--;

                if (wildcardIndex == wildcard.length() - 1) {
                    return false;
                }

                break;

            case '?':
                strIndex++;
                break;

            default:
                if (wildcard.charAt(wildcardIndex) == str.charAt(strIndex)) {
                    strIndex++;
                } else {
                    return false;
                }

                break;
            }

            wildcardIndex++;
        }

        // Only '*' may be left of the pattern, and nothing of the text.
        while (strIndex < str.length() && str.charAt(strIndex) == '*') {
            strIndex++;
        }

        if (strIndex == str.length() && wildcardIndex == wildcard.length()) {
            result = true;
        }

        return result;
    }

    public static boolean isAlpha(String str) {
        if (str == null) {
            return false;
        }

        int sz = str.length();

        for (int i = 0; i < sz; ++i) {
            if (Character.isLetter(str.charAt(i)) == false) {
                return false;
            }
        }

        return true;
    }
    
    /**
     * <p>Removes control characters (char <= 32) from both
     * ends of this String returning {@code null} if the String
     * is empty ("") after the trim or if it is {@code null}.</p>
     *
     * <p>The String is trimmed using {@link String#trim()}.
     * Trim removes start and end characters &lt;= 32.</p>
     *
     * <pre>
     * StringUtils.trimToNull(null)          = null
     * StringUtils.trimToNull("")            = null
     * StringUtils.trimToNull("     ")       = null
     * StringUtils.trimToNull("abc")         = "abc"
     * StringUtils.trimToNull("    abc    ") = "abc"
     * </pre>
     *
     * @param str  the String to be trimmed, may be null
     * @return the trimmed String, {@code null} if only whitespace, empty or null String input
     */
    public static String trimToNull(String str) {
        String ts = null;
        if (str != null)
            ts = str.trim();
        return isEmpty(ts) ? null : ts;
    }

    /**
     * <p>Removes control characters (char <= 32) from both
     * ends of this String returning an empty String ("") if the String
     * is empty ("") after the trim or if it is {@code null}.
     *
     * <p>The String is trimmed using {@link String#trim()}.
     * Trim removes start and end characters &lt;= 32.</p>
     *
     * <pre>
     * StringUtils.trimToEmpty(null)          = ""
     * StringUtils.trimToEmpty("")            = ""
     * StringUtils.trimToEmpty("     ")       = ""
     * StringUtils.trimToEmpty("abc")         = "abc"
     * StringUtils.trimToEmpty("    abc    ") = "abc"
     * </pre>
     *
     * @param str  the String to be trimmed, may be null
     * @return the trimmed String, or an empty String if {@code null} input
     */
    public static String trimToEmpty(String str) {
        return str == null ? EMPTY : str.trim();
    }

	public static final String CRLF = "\r\n";
	public static final int CR=13;
	public static final int LF=10;
    public static final int HT=0x0009;
    public static final int SP=0x0020;


}
