package org.apache.james.mime4j.codec;

import org.apache.james.mime4j.util.CharsetUtil;

class EncodedWordsItem {
    private String separator;
    private String mimeCharset;
    private String encoding;
    private String encodedText;
    private String originText;

    public EncodedWordsItem(String separator, String mimeCharset,
            String encoding, String encodedText, String originText) {
        this.separator = separator;
        this.mimeCharset = mimeCharset;
        this.encoding = encoding;
        this.encodedText = encodedText;
        this.originText = originText;
    }
    
    public String getSeparator() {
        return this.separator;
    }
    
    public String getMimeCharset() {
        return this.mimeCharset;
    }
    
    public String getEncoding() {
        return this.encoding;
    }
    
    public String getEncodedText() {
        return this.encodedText;
    }
    
    public String getOriginText() {
        return this.originText;
    }
    
    /**
     * True means the separator is not whitespace, so the words must stay apart.
     */
    public boolean isValidSeparator() {
        return !CharsetUtil.isWhitespace(separator);
    }
    
    /**
     * Examines whether the given encoded-word is separated from this one only
     * by whitespace and has the same charset and encoding.
     * @param other the following encoded-word
     * @return true if both encoded-words can be joined
     */
    public boolean canConcat(EncodedWordsItem other) {
        // Charset names match ignoring case, but encoding letters must match exactly, so "b" and
        // "B" words are never joined.
        boolean concatenable = !other.isValidSeparator() && 
                this.mimeCharset.equalsIgnoreCase(other.getMimeCharset())
                && this.encoding.equals(other.getEncoding());

        /**
         * Base64 text that already ends with the padding symbol "="
         * cannot be joined with the following text.
         */
        if (concatenable && this.encoding.equalsIgnoreCase("B")) {
            // Only Base64 words get this check; Q-encoded words are joined whatever they end with.
            concatenable = !this.encodedText.endsWith("=");
        }
        return concatenable;
    }
    
    public void concat(EncodedWordsItem other) {
        // The other word's separator is dropped, which suits the whitespace-only case canConcat
        // accepts; this item keeps its own separator.
        this.encodedText += other.getEncodedText();
        this.originText += other.getOriginText();
    }
}
