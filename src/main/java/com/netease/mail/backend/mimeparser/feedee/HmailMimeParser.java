/*
 * Splits a MIME message in two stages that meet in a shared HmailSemiParsedObjectQueue.
 * feedLineBuf pushes each input line through a stack of AbstractStateMachine entities. A machine
 * may return a child to push, or reach its end state and be popped, and the bytes the machines
 * leave unconsumed are appended to the queue. split later drains that queue and turns MimeState
 * markers, fields and body buffers into IContentHandler callbacks, while tracking open bodies on a
 * descriptor stack. A handler must be set before split runs, and header-only mode may only be
 * changed before split first starts.
 */
package com.netease.mail.backend.mimeparser.feedee;

import com.netease.mail.backend.mimeparser.IField;
import com.netease.mail.backend.mimeparser.IMimeSplitter;
import com.netease.mail.backend.mimeparser.MimeParserConfig;
import com.netease.mail.backend.mimeparser.internal.MimeBodyDescriptor;
import com.netease.mail.backend.mimeparser.io.HmailSemiParsedObjectQueue;
import com.netease.mail.backend.mimeparser.io.HmailSemiParsedObjectQueue.PairObject;
import com.netease.mail.backend.mimeparser.io.IContentHandler;
import com.netease.mail.backend.mimeparser.utils.LineTerminator;
import com.netease.mail.backend.utils.ByteUtils;
import strings.codec.StringDecoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

public class HmailMimeParser implements IMimeSplitter {

    /**
     * Stack of open state machines, outermost first; the last element is the innermost entity
     * still open, and the root machine sits at the bottom until it ends.
     */
    private final Deque<AbstractStateMachine> entities = new ArrayDeque<AbstractStateMachine>(64);
    /**
     * Descriptors of bodies being reported. One is pushed when a queued item carries it and popped
     * when its body, a nested message's enclosing body or a multipart ends, so peek names the body
     * that receives the next chunk.
     */
    private final Deque<MimeBodyDescriptor> bodyDescStack = new ArrayDeque<MimeBodyDescriptor>(64);
    private IContentHandler handler = null;
    private boolean parsing = false;
    private MimeState state = MimeState.T_END_MESSAGE;
    /**
     * State that ends the whole parse: T_END_HEADER in header-only mode, otherwise T_END_MESSAGE.
     * split compares it with state when deciding what to return.
     */
    private MimeState endEntityState = MimeState.T_END_MESSAGE;

    private final MimeParserConfig entityConfig;
    private final HmailSemiParsedObjectQueue semiParsedQueue;

    private AbstractStateMachine mimeEntity;
    private boolean autoDetectDotLine = false;

    public HmailMimeParser(MimeParserConfig config) {
        this(config, new HmailSemiParsedObjectQueue());
    }

    protected HmailMimeParser(MimeParserConfig config, HmailSemiParsedObjectQueue queue) {
        if (config != null) {
            // Works on a clone of the config rather than on the caller's object.
            entityConfig = config.clone();
        } else {
            entityConfig = new MimeParserConfig();
        }

        this.recursionNestedLevel = entityConfig.getRecursionNestedLevel();
        if (queue == null) {
            throw new NullPointerException(StringDecoder.decode(""));
        }
        this.semiParsedQueue = queue;

        if (isOnlyMeassageHeader()) {
            mimeEntity = new DefaultMimeStateMachine(null, MimeState.T_START_MESSAGE, MimeState.T_END_HEADER, semiParsedQueue, entityConfig);
            mimeEntity.setRecursionMode(3);
        } else {
            mimeEntity = new DefaultMimeStateMachine(null, MimeState.T_START_MESSAGE, MimeState.T_END_MESSAGE, semiParsedQueue, entityConfig);
        }
        // With recursion mode 0 and no nesting limit the root machine is switched to mode 1;
        // otherwise it takes the configured mode, which replaces any mode set just above.
        if (getRecursionMode() == 0 && recursionNestedLevel == 0) {
            mimeEntity.setRecursionMode(1);
        } else {
            mimeEntity.setRecursionMode(entityConfig.getRecursionMode());
        }
        this.state = mimeEntity.getState();
        entities.add(mimeEntity);
        // Queues the root's start state, so the first split call emits startMessage before any
        // other event.
        semiParsedQueue.append(mimeEntity.getStartState());
        currentStateMachine = mimeEntity;
    }

    @Override
    public boolean isCompleted() {
        return completed;
    }

    @Override
    public boolean split(boolean endOfInput) throws IOException {
        if (!completed) {
            parsing = true;
            parseLoop:
            for(;;) {
                // A null poll means nothing more is queued yet, not that input has ended; eof is
                // checked after the loop.
                Object data = semiParsedQueue.pollObject();
                if (data == null) {
                    break;
                }
                MimeState dataState = state;
                Object extra = null;
                boolean firstAfter = false;
                // A PairObject carries extra data with the item: a body descriptor, boundary bytes
                // for part and multipart events, or the all-fields flag for T_END_HEADER.
                if (data instanceof PairObject) {
                    extra = ((PairObject)data).getSecond();
                    data = ((PairObject)data).getFirst();
                }
                // Any non-buffer item while in T_BODY ends the current body. If no chunk was
                // delivered since the body state began, an empty first chunk is sent so the
                // handler still sees the body open; the terminator held back from the last chunk
                // then goes to endBody.
                if (dataState == MimeState.T_BODY && !(data instanceof ByteBuffer)) {
                    if (this.useStateFirstTime) {
                        handler.body(bodyDescStack.peek(), ByteUtils.EMPTY_BYTE_BUFFER, true);
                    }
                    handler.endBody(savingLT.getBytes());
                    this.savingLT = LineTerminator.NONE;
                    bodyDescStack.poll();
                }
                if (data instanceof MimeState) {
                    dataState = (MimeState) data;
                    state = dataState;
                    // Marks the new state as fresh, so the first body chunk after it is flagged as
                    // first.
                    this.useStateFirstTime = true;
                }
                if (extra instanceof MimeBodyDescriptor) {
                    bodyDescStack.push((MimeBodyDescriptor)extra);
                    // A descriptor arriving with T_START_MESSAGE means a message nested inside a
                    // body, which is announced with startNestedBody before startMessage.
                    firstAfter = ( state == MimeState.T_START_MESSAGE && this.useStateFirstTime);
                    extra = null;
                }
                switch(dataState) {
                    case T_START_MESSAGE:
                        if (firstAfter) {
                            handler.startNestedBody(bodyDescStack.peek());
                        }
                        handler.startMessage();
                        break;
                    case T_END_MESSAGE:
                        handler.endMessage(ByteUtils.EMPTY);
                        // A remaining descriptor means this message was nested inside a body, so
                        // that body is closed here as well.
                        if (!bodyDescStack.isEmpty()) {
                            handler.endBody(savingLT.getBytes());
                            this.savingLT = LineTerminator.NONE;
                            bodyDescStack.poll();
                        }
                        break;
                    case T_START_BODYPART:
                        handler.startBodyPart(notNullBytes((byte[])extra));
                        break;
                    case T_END_BODYPART:
                        handler.endBodyPart();
                        break;
                    case T_START_HEADER:
                        handler.startHeader();
                        break;
                    case T_END_HEADER:
                        boolean isAllFields = Boolean.TRUE.equals(extra);
                        handler.endHeader(isAllFields);
                        // In header-only mode parsing stops at the first header end: the message
                        // and the stream are closed, and the loop is left with the rest of the
                        // queue unread.
                        if (isOnlyMeassageHeader()) {
                            handler.endMessage(ByteUtils.EMPTY);
                            handler.endDataStream();
                            completed = true;
                            break parseLoop;
                        }
                        break;
                    case T_FIELD:
                        if (data instanceof IField) {
                            handler.field((IField)data);
                        } else if (data instanceof MimeState) {
                            // IGNORED
                        } else {
                            throw new IllegalArgumentException(StringDecoder.decode("") + state
                                    + StringDecoder.decode("") + data);
                        }
                        break;
                    case T_PREAMBLE:
                        if (data instanceof ByteBuffer) {
                            handler.preamble((ByteBuffer)data);
                        }
                        break;
                    case T_EPILOGUE:
                        if (data instanceof ByteBuffer) {
                            handler.epilogue((ByteBuffer)data);
                        }
                        break;
                    case T_START_MULTIPART:
                        handler.startMultipart(bodyDescStack.peek());
                        break;
                    case T_END_MULTIPART:
                        handler.endMultipart(notNullBytes((byte[])extra));
                        // Drops the descriptor pushed for this multipart; ArrayDeque.pop throws if
                        // the stack is empty.
                        bodyDescStack.pop();
                        break;
                    case T_BODY:
                        if (data instanceof ByteBuffer)  {
                            // A terminator trimmed from the previous chunk has turned out to be
                            // body content, so it is delivered before the new bytes.
                            if (savingLT != LineTerminator.NONE) {
                                handler.body(bodyDescStack.peek(), ByteBuffer.wrap(savingLT.getBytes()), false);
                                this.savingLT = LineTerminator.NONE;
                            }
                            // Runs over consecutive queued buffers, sending each one once the next
                            // item is known to be another buffer. When more than one descriptor is
                            // open, the last buffer of the run has its trailing terminator cut and
                            // saved, because the next item may end the body and the terminator
                            // then goes to endBody. For a last buffer ending in CRLF, the limit
                            // drops by that terminator's count and savingLT holds CRLF.
                            do {
                                ByteBuffer buffer = (ByteBuffer) data;
                                if (semiParsedQueue.peekObject() instanceof ByteBuffer) {
                                    data = semiParsedQueue.pollObject();
                                    firstAfter = true;
                                } else {
                                    firstAfter = false;
                                    if (bodyDescStack.size() > 1) {
                                        LineTerminator terminator = LineTerminator.checkByteBuffer(buffer);
                                        this.savingLT = terminator;
                                        buffer.limit(buffer.limit() - terminator.getCount());
                                    }
                                }
                                handler.body(bodyDescStack.peek(), buffer, this.useStateFirstTime);
                                this.useStateFirstTime = false;
                            } while(firstAfter);
                        }
                        break;
                    default:
                        throw new IllegalStateException(StringDecoder.decode("") + dataState);
                }
            }
            // Once the queue is drained and reports eof, endDataStream is sent a single time and
            // completed blocks any further work.
            if (!completed && semiParsedQueue.isEof()) {
                completed = true;
                handler.endDataStream();
            }
            // True only when every descriptor is closed and the last state seen equals the end
            // state; the argument's value is overwritten.
            endOfInput = bodyDescStack.isEmpty() && state == endEntityState;
            return endOfInput;
        } else {
            return endOfInput;
        }
    }

    private static byte[] notNullBytes(byte[] in) {
        return in == null ? ByteUtils.EMPTY : in;
    }

    @Override
    public void feedLineBuf(ByteBuffer lineBuf, LineTerminator lineTerminator, boolean continues) {
        feedLineBuf(lineBuf, lineTerminator, false, continues);
    }

    /**
     * Feeds one line to the innermost machine, letting it open child machines or finish and hand
     * control back to its parent until the line is used up. Bytes left over go to the queue for
     * split.
     */
    @Override
    public void feedLineBuf(ByteBuffer lineBuf, LineTerminator lineTerminator, boolean ignored, boolean endOfInput) {
        if (lineTerminator == null) {
            lineTerminator = LineTerminator.checkByteBuffer(lineBuf);
        }
        // Only the first line beginning with '.' sets the flag, and only when auto-detection is
        // on.
        if (autoDetectDotLine && lineBuf.hasRemaining() && !this.dotLineExist && lineBuf.get(lineBuf.position()) == '.') {
            setDotLineExist(true);
        }
        try {
            // A boundary can only start a new line, so it is checked only after a line that had a
            // terminator. A match resumes the machine that owns the boundary, with any inner
            // machines already closed.
            if (checkCount > 0 && this.latestDataLT != LineTerminator.NONE && checkForBounary(lineBuf, lineTerminator) ) {
                currentStateMachine = entities.getLast();
                this.latestState = null;
            } else if (!endOfInput && this.latestState == MimeState.T_BODY) {
                semiParsedQueue.append(lineBuf);
                return;
            }
            while(currentStateMachine != null) {
                // A non-null result is a new child machine for an entity that begins on this line.
                AbstractStateMachine stateMachine = currentStateMachine.feedLineBuf(lineBuf, lineTerminator, endOfInput);
                if (stateMachine != null) {
                    // The parent is recorded for boundary checks, and the array doubles when full,
                    // for example from 64 to 128 slots.
                    if (currentStateMachine.isNeedCheckBoundary()) {
                        if (checkCount >= checkArrays.length) {
                            checkArrays = Arrays.copyOf(checkArrays, checkArrays.length * 2);
                        }
                        checkArrays[checkCount++] = currentStateMachine;
                    }
                    entities.add(stateMachine);
                    currentStateMachine = stateMachine;
                    if (stateMachine.isNested()) {
                        this.currentNestedCount++;
                    }
                    // Once the nesting depth reaches recursionNestedLevel, a new child in mode 0
                    // is switched to mode 1; a level of 0 disables this.
                    if (stateMachine.getRecursionMode() == 0 && recursionNestedLevel > 0 && this.currentNestedCount >= recursionNestedLevel) {
                        stateMachine.setRecursionMode(1);
                    }
                }
                this.latestState = this.currentStateMachine.getState();
                // A machine that reached its end state is popped and its nesting and
                // boundary-check entries are undone. Its parent then resumes on the same line.
                if (this.latestState == this.currentStateMachine.getEndState()) {
                    if (this.currentStateMachine.isNested()) {
                        this.currentNestedCount--;
                    }
                    entities.removeLast();
                    if (checkCount > 0 && checkArrays[checkCount - 1] == currentStateMachine) {
                        --checkCount;
                        checkArrays[checkCount] = null;
                    }
                    if (entities.isEmpty()) {
                        this.currentStateMachine = null;
                        this.latestState = null;
                        break;
                    } else {
                        this.currentStateMachine = entities.getLast();
                        this.latestState = currentStateMachine.getState();
                    }
                }
                // Without end of input the loop stops once the line is consumed; at end of input
                // it runs until the stack is empty.
                if (!endOfInput && !lineBuf.hasRemaining()) {
                    break;
                }
            }
            // In header-only mode unconsumed bytes are dropped rather than queued.
            if (lineBuf.hasRemaining() && !isOnlyMeassageHeader()) {
                semiParsedQueue.append(lineBuf);
            }
        } finally {
            // Saved even when feeding throws, because the next call's boundary check depends on
            // it; end of input also closes the queue for writing.
            this.latestDataLT = lineTerminator;
            if (endOfInput) {
                semiParsedQueue.closeWrite();
            }
        }
    }

    /**
     * Returns true when the line ends in a terminator ordered after CR, starts with "--" and
     * matches the boundary of a recorded machine. Machines are tried outermost first. On a hit,
     * every machine above the owner is popped and fed an empty end-of-input line so it finishes,
     * and the nesting count drops for each. checkCount is then cut to the owner's slot plus one,
     * discarding inner entries.
     */
    private boolean checkForBounary(ByteBuffer lineBuf, LineTerminator lineTerminator) {
        if (lineTerminator.compareTo(LineTerminator.CR) > 0) {
            if ( lineBuf.remaining() >= 2 ) {
                int pos = lineBuf.position();
                if (lineBuf.get(pos) == '-' &&
                    lineBuf.get(pos + 1) == '-') {

                    for(int i=0; i < checkCount; ++i) {
                        AbstractStateMachine parentMachine = checkArrays[i];
                        if (parentMachine.hitBoundary(lineBuf, lineTerminator)) {
                            while(entities.getLast() != parentMachine) {
                                AbstractStateMachine machine = entities.removeLast();
                                if (machine.isNested()) {
                                    this.currentNestedCount--;
                                }
                                machine.feedLineBuf(ByteUtils.EMPTY_BYTE_BUFFER, LineTerminator.NONE, true);
                            }
                            checkCount = i + 1;
                            return true;
                        }
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Machine that receives the next line; null once the root machine has ended.
     */
    private AbstractStateMachine currentStateMachine = null;
    private boolean completed = false;
    /**
     * True from a state change until the first body chunk after it is sent; passed to the handler
     * as the first-chunk flag.
     */
    private boolean useStateFirstTime = false;

    /**
     * Terminator cut from the end of the last body chunk, pending until it proves to be content or
     * the end of the body.
     */
    private LineTerminator savingLT = LineTerminator.NONE;
    /**
     * Terminator of the previous fed line; NONE means that line was incomplete, so the current
     * line cannot start a boundary.
     */
    private LineTerminator latestDataLT = LineTerminator.NONE;
    /**
     * State of the innermost machine after the last line; T_BODY enables the direct-to-queue path.
     */
    private MimeState latestState = null;
    private boolean dotLineExist;
    /**
     * Machines whose boundaries are checked on each line, in the order they opened; only the first
     * checkCount slots are live.
     */
    private AbstractStateMachine[] checkArrays = new AbstractStateMachine[64];
    private int checkCount = 0;
    private int recursionNestedLevel = 0;
    /**
     * Depth of open nested machines, compared with recursionNestedLevel.
     */
    private int currentNestedCount = 0;

    public int getRecursionMode() {
        return entityConfig.getRecursionMode();
    }

    public int getRecursionNestedLevel() {
        return recursionNestedLevel;
    }

    public void setContentHandler(IContentHandler handler) {
        this.handler = handler;
    }

    @Override
    public boolean isOnlyMeassageHeader() {
        return endEntityState == MimeState.T_END_HEADER;
    }

    @Override
    public void setOnlyMeassageHeader(boolean onlyMsgHeader) {
        // Changes are rejected once split has started; feedLineBuf does not set this flag.
        if (parsing) {
            throw new IllegalStateException(StringDecoder.decode(""));
        }
        if (onlyMsgHeader) {
            endEntityState = MimeState.T_END_HEADER;
        } else {
            endEntityState = MimeState.T_END_MESSAGE;
        }
    }

    @Override
    public boolean hasData() {
        return semiParsedQueue.hasData();
    }

    @Override
    public void close() {
        semiParsedQueue.closeWrite();
    }

    @Override
    public int getMaxLineLen() {
        return entityConfig.getMaxLineLen();
    }

    public boolean isAutoDetectDotLine() {
        return autoDetectDotLine;
    }

    public void setAutoDetectDotLine(boolean autoDetectDotLine) {
        this.autoDetectDotLine = autoDetectDotLine;
    }

    @Override
    public boolean isDotLineExist() {
        return dotLineExist;
    }

    @Override
    public void setDotLineExist(boolean dotLineExist) {
        this.dotLineExist = dotLineExist;
    }

    @Override
    public void flush() {
        semiParsedQueue.flush();
    }
}
