/*
 * Assembles header fields from lines fed one at a time and tracks the parse state of one MIME
 * entity. Subclasses call parseField once per line. It calls fillFieldBuffer, which joins folded
 * lines that begin with a space or tab. It hands back the previous field's bytes when a non-folded
 * line, the blank line that ends the header, or end of input arrives. fieldLineBuf, lineCount,
 * endOfHeader and invalidFieldState carry state between calls, so lines must be fed in order.
 * Overlong fields and fields with no colon past index 0 become InvalidField instances; only the
 * other fields are added to the body descriptor.
 */
package com.netease.mail.backend.mimeparser.feedee;

import com.netease.mail.backend.mimeparser.IField;
import com.netease.mail.backend.mimeparser.MimeParserConfig;
import com.netease.mail.backend.mimeparser.internal.HmailBufferField;
import com.netease.mail.backend.mimeparser.internal.HmailDefaultBodyDescriptor;
import com.netease.mail.backend.mimeparser.internal.InvalidField;
import com.netease.mail.backend.mimeparser.internal.MimeBodyDescriptor;
import com.netease.mail.backend.mimeparser.utils.Event;
import com.netease.mail.backend.mimeparser.utils.LineTerminator;
import com.netease.mail.backend.utils.ResizableByteBuffer;

import codec.strings.StringDecoder;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractStateMachine {
    private static final Logger LOG = LoggerFactory
            .getLogger(AbstractStateMachine.class);

    /**
     * Starts at 1; child machines created by subclasses copy it from their parent.
     */
    protected int recursionMode = 1;

    private boolean nested = false;

    /**
     * Values used below: 0 normal; -1 or -2 when the current field first reaches maxFieldLen; 1 or
     * 2 while the rest of that overlong field is consumed; 100 when that rest is complete and must
     * be flushed.
     */
    private byte invalidFieldState = 0; // 不合法field的处理状态，最高位为1si异常，0为正常，值为正数为非法field状态

    protected MimeState state;

    protected final MimeState startState;
    protected final MimeState endState;

    protected final MimeBodyDescriptor parentBody;
    protected final MimeBodyDescriptor body;
    protected final MimeParserConfig config;

    /**
     * Holds the bytes of the field being assembled, terminators included; it is replaced by a
     * fresh 128-byte buffer whenever its contents are handed out.
     */
    private ResizableByteBuffer fieldLineBuf;
    /**
     * Counts terminated lines; the first one is always buffered and never tested as a folded line.
     */
    private int lineCount;
    private boolean endOfHeader;
    private boolean headerEndWithLFOnly;
    /**
     * A value of 0 or less turns the length checks off, since each check requires maxFieldLen > 0.
     */
    private int maxFieldLen;

    AbstractStateMachine(AbstractStateMachine parent, MimeState startState,
                         MimeState endState, MimeParserConfig config) {
        this.parentBody = parent == null ? null : parent.body;
        this.state = startState;
        this.startState = startState;
        this.endState = endState;
        this.config = config;
        // createBodyDesc is overridable and runs before any subclass constructor body, so an
        // override must not depend on subclass fields.
        this.body = createBodyDesc(parentBody);
        this.fieldLineBuf = ResizableByteBuffer.allocate(128, false);
        this.lineCount = 0;
        this.endOfHeader = false;
        this.headerEndWithLFOnly = false;
        this.maxFieldLen = config.getMaxFieldLineLen();
    }

    public MimeState getState() {
        return this.state;
    }

    public MimeState getStartState() {
        return this.startState;
    }

    public MimeState getEndState() {
        return this.endState;
    }

    protected boolean isEndOfHeader() {
        return this.endOfHeader;
    }

    protected boolean isHeaderEndWithLFOnly() {
        return this.headerEndWithLFOnly;
    }

    protected MimeBodyDescriptor createBodyDesc(MimeBodyDescriptor parent) {
        return new HmailDefaultBodyDescriptor(parent);
    }

    protected abstract AbstractStateMachine feedLineBuf(ByteBuffer buf, LineTerminator nextLteType,
                                                        boolean eof);

    protected abstract int getLineNumber();

    public abstract boolean isNeedCheckBoundary();

    public abstract boolean hitBoundary(ByteBuffer buf, LineTerminator terminateType);

    public int getRecursionMode() {
        return this.recursionMode;
    }

    public void setRecursionMode(int recursionMode) {
        this.recursionMode = recursionMode;
    }

    public boolean isNested() {
        return this.nested;
    }

    protected void setNested(boolean nested) {
        this.nested = nested;
    }

    /**
     * Returns one complete field's bytes, or null when more input is needed. Each line's last
     * nextLineTerminatorType.getCount() bytes are its terminator. For example, with "Subject:
     * a\r\n" and " b\r\n" buffered, feeding "To: x\r\n" returns the flipped 16-byte Subject
     * buffer, and the To line starts a new buffer.
     */
    private ByteBuffer fillFieldBuffer(ByteBuffer in, LineTerminator nextLineTerminatorType,
                                       boolean eof) {
        ByteBuffer result = null;
        boolean readyToClear = true;

        // Precondition: not called after the header ended; parseField checks this before calling.
        if (endOfHeader) {
            throw new IllegalStateException();
        }
        // The incoming line is not consumed here. readyToClear stays true, so the check below
        // flushes the oversize buffer, and the line then starts a new one. The sign or the 1/2
        // choice depends on how the terminator type orders against CR.
        if (maxFieldLen > 0 && fieldLineBuf.position() >= maxFieldLen) {
            if (invalidFieldState != 0) {
                invalidFieldState = (byte) (LineTerminator.CR.compareTo(nextLineTerminatorType) < 0 ? 2
                        : 1);
            } else {
                invalidFieldState = (byte) (LineTerminator.CR.compareTo(nextLineTerminatorType) >= 0 ? -1
                        : -2);
            }
        } else if (in.hasRemaining()) {
            boolean duplicateReset = false;
            // Equals in.limit() when the line has no terminator yet, and in.position() when the
            // line is only a terminator.
            int delimiterStartIndex = in.limit() - nextLineTerminatorType.getCount();

            // In state 1 the rest of the overlong line ends here: append it and set 100 so it is
            // flushed as an invalid field.
            if (invalidFieldState == 1 && delimiterStartIndex < in.limit()) {
                fieldLineBuf.put(in);
                invalidFieldState = 100;
            } else {
                if (delimiterStartIndex == in.position()) {
                    invalidFieldState = 0;
                    endOfHeader = true;
                    // A blank line of exactly one byte is recorded for the subclass.
                    headerEndWithLFOnly = in.remaining() == 1;
                    in.position(in.limit());
                } else if (delimiterStartIndex < in.limit()) {
                    ++lineCount;
                    if (lineCount > 1) { // 确保有字段已经解析
                        byte lineStartByte = in.get(in.position());
                        if (lineStartByte == ' ' || lineStartByte == '\t') { // 由空格或制表符开头，为折行
                            duplicateReset = true;
                            fieldLineBuf.put(in);
                        } else {
                            // A new field begins; in state 2 this completes the overlong field's
                            // remainder, so 100 forces it out.
                            if (invalidFieldState == 2) {
                                invalidFieldState = 100;
                            }
                        }
                    } else {
                        duplicateReset = true;
                        fieldLineBuf.put(in);
                    }
                } else {
                    // No terminator yet: buffer this partial line and wait for the rest.
                    duplicateReset = true;
                    fieldLineBuf.put(in);
                }
            }
            // True means keep accumulating; false means the buffered field must be handed out now.
            readyToClear = duplicateReset && endOfHeader == false && invalidFieldState != 100;
        } else if (eof) {
            monitor(Event.HEADERS_PREMATURE_END);
            invalidFieldState = 0;
            endOfHeader = true;
            readyToClear = false;
        } else {
            // header未结束，且in中没有数据block
            return result;
        }

        if (!readyToClear) {
            // An empty buffer yields null at end of header or in state 100; otherwise the new line
            // is simply buffered below.
            if (!fieldLineBuf.flip().hasRemaining()) {
                if (endOfHeader || invalidFieldState == 100) {
                    return result;
                } // else 空行，进行下一行处理
            } else {
                result = fieldLineBuf.buf();
                fieldLineBuf = ResizableByteBuffer.allocate(128, false);
            }
        } else {
            // The overlong buffer is handed out as one piece even though the field has not ended.
            if (invalidFieldState != 0 && maxFieldLen > 0 && fieldLineBuf.position() >= maxFieldLen) {
                result = fieldLineBuf.flip().buf();
                fieldLineBuf = ResizableByteBuffer.allocate(128, false);
            }
        }
        // The line that triggered a flush starts the next field's buffer.
        if (in.hasRemaining()) {
            fieldLineBuf.put(in);
        }
        return result;
    }

    /**
     * 解析一个header字段，遇到非法字段时返回InvalidField.
     *
     * @param in                    the input buffer
     * @param nextLineTerminatorTyp 行结束符类型
     * @param eof                   the end of file
     * @return a new Field instance or null if in isn't enough
     */
    protected IField parseField(ByteBuffer in, LineTerminator nextLineTerminatorTyp,
                                boolean eof) {
        IField field = null;
        if (!endOfHeader) {
            ByteBuffer newField = fillFieldBuffer(in, nextLineTerminatorTyp, eof);
            // Nothing complete yet; a pending 100 with nothing to return is simply cleared.
            if (newField == null) {
                if (invalidFieldState == 100) {
                    invalidFieldState = 0;
                }
            } else {
                // Pieces of an overlong field's remainder are reported as invalid. The state
                // returns to 0 only after the 100 flush, so states 1 and 2 keep marking later
                // pieces invalid.
                if (invalidFieldState > 0) {
                    monitor(Event.INALID_HEADER);
                    field = InvalidField.createInstance(newField, true);
                    if (invalidFieldState == 100) {
                        invalidFieldState = 0;
                    }
                } else {
                    field = new HmailBufferField(newField);
                    // A field with no colon, or a colon at index 0, is reported and never added to
                    // the body.
                    if (((HmailBufferField) field).getColonIdx() <= 0) {
                        monitor(Event.INALID_HEADER);
                        field = InvalidField.createInstance(newField, true);
                    } else {
                        // The first piece of an overlong field is kept but flagged truncated.
                        // Negating -1 or -2 to 1 or 2 makes the following pieces invalid.
                        if (invalidFieldState < 0) {
                            ((HmailBufferField) field).setTruncated(true);
                            invalidFieldState = (byte) (0 - invalidFieldState);
                        }
                        body.addField(field);
                    }
                }
            }
        }
        return field;
    }

    protected void monitor(Event event) {
        warn(event);
    }

    /**
     * Builds "[SimpleName]" plus the event text, and appends the line number only when
     * getLineNumber() is positive.
     */
    protected String message(Event event) {
        StringBuilder buf = new StringBuilder();
        buf.append('[').append(getClass().getSimpleName()).append(']');
        if (event == null) {
            buf.append(StringDecoder.decode(""));
        } else {
            buf.append(event.toString());
        }
        int lineNumber = getLineNumber();
        return lineNumber <= 0 ? buf.toString()
                : buf.append(StringDecoder.decode("")).append(lineNumber).toString();
    }

    protected void warn(Event event) {
        // The level check skips building the message when warnings are off.
        if (LOG.isWarnEnabled()) {
            LOG.warn(message(event));
        }
    }

    protected void debug(Event event) {
        if (LOG.isDebugEnabled()) {
            LOG.debug(message(event));
        }
    }

    @Override
    public String toString() {
        // Combines the class name, state description, MIME type and boundary of this machine's
        // body descriptor.
        return this.getClass().getName() + StringDecoder.decode("") + state.getDesc() + StringDecoder.decode("")
                + body.getMimeType() + StringDecoder.decode("") + body.getBoundary() + StringDecoder.decode("");
    }
}
