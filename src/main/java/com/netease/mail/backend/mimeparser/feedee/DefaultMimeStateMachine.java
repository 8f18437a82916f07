/*
 * Drives one MIME entity through its parse states line by line and records state changes, header
 * fields and raw lines on a shared HmailSemiParsedObjectQueue. feedLineBuf sends header lines
 * through parseField. Once the header ends, the MIME type and recursionMode choose body, multipart
 * or nested-message handling. At a multipart delimiter or an embedded message, a child machine
 * sharing the same queue is created and returned to the caller. goToEndState moves any remaining
 * state through to endState when input ends.
 */
package com.netease.mail.backend.mimeparser.feedee;

import com.netease.mail.backend.mimeparser.IField;
import com.netease.mail.backend.mimeparser.MimeParserConfig;
import com.netease.mail.backend.mimeparser.internal.HmailDefaultBodyDescriptor;
import com.netease.mail.backend.mimeparser.internal.MimeBodyDescriptor;
import com.netease.mail.backend.mimeparser.io.HmailSemiParsedObjectQueue;
import com.netease.mail.backend.mimeparser.io.HmailSemiParsedObjectQueue.PairObject;
import com.netease.mail.backend.mimeparser.utils.LineTerminator;
import com.netease.mail.backend.mimeparser.utils.MimeUtil;

import codec.strings.StringDecoder;

import java.nio.ByteBuffer;

public class DefaultMimeStateMachine extends AbstractStateMachine {

    /**
     * Set when the multipart preamble begins and cleared at T_END_MULTIPART or at the end state;
     * isNeedCheckBoundary reports exactly whether it is set.
     */
    private MimeBoundaryChecker boundaryChecker = null;
    /**
     * Shared with every child machine made here, so all events land on one queue in feed order.
     */
    private final HmailSemiParsedObjectQueue parsedQueue;

    public DefaultMimeStateMachine(AbstractStateMachine parent, MimeState startState,
                                   MimeState endState, HmailSemiParsedObjectQueue parsedQueue, MimeParserConfig config) {
        super(parent, startState, endState, config);
        this.parsedQueue = parsedQueue;
    }

    @Override
    public void setRecursionMode(int recursionMode) {
        // Mode 2 is rejected; children receive their mode through this setter too.
        if (recursionMode == 2) {
            throw new IllegalArgumentException(StringDecoder.decode(""));
        }
        super.setRecursionMode(recursionMode);
    }

    @Override
    protected int getLineNumber() {
        // A negative value makes message() leave out the line number.
        return -1;
    }

    @Override
    public AbstractStateMachine feedLineBuf(ByteBuffer in, LineTerminator nextLTType, boolean eof) {
        AbstractStateMachine nextMachineObject = null;
        IField field_obj = null;
        try {
            // Body lines skip the switch and are queued as raw buffers.
            if (state == MimeState.T_BODY) {
                parsedQueue.append(in);
                return nextMachineObject;
            }
            switch (state) {
                case T_START_HEADER:
                case T_FIELD:
                    field_obj = parseField(in, nextLTType, eof);
                    if (field_obj != null) {
                        // Non-null data always appends a pair, so each field is preceded by a
                        // (T_FIELD, queue) pair, even when already in T_FIELD.
                        changeMimeState(MimeState.T_FIELD, parsedQueue);
                        parsedQueue.append(field_obj);
                    } else {
                        if (isEndOfHeader()) {
                            // The Boolean records whether the ending blank line was a single byte.
                            changeMimeState(MimeState.T_END_HEADER, isHeaderEndWithLFOnly());
                        } else if (eof) {
                            // Input ended before any blank line: jump straight to the end state.
                            changeMimeState(endState, parsedQueue);
                        }
                    }
                    break;
                case T_END_HEADER:
                    // This branch runs on the call after the blank line and chooses what follows
                    // the header.
                    String mimeType = this.body.getMimeType();
                    if (recursionMode == 3) {
                        /*
                         * mode 3, as body
                         */
                        changeMimeState(MimeState.T_BODY, snapshotBodyDesc());
                    } else if (MimeUtil.isMultipart(mimeType)) {
                        changeMimeState(MimeState.T_START_MULTIPART, snapshotBodyDesc());
                    } else if (recursionMode == 0
                            && MimeUtil.isMessage(mimeType)
                            && MimeUtil.isIdentityEncoded(body.getTransferEncoding())) {
                        /*
                         * 模式0下，遇到message类型，创建嵌套的状态机解析内嵌邮件
                         */
                        state = MimeState.T_BODY;
                        nextMachineObject = nextMimeEntity(MimeState.T_START_MESSAGE,
                                MimeState.T_END_MESSAGE, snapshotBodyDesc());
                        nextMachineObject.setNested(true);
                    } else {
                        changeMimeState(MimeState.T_BODY, snapshotBodyDesc());
                    }
                    break;
                case T_START_MULTIPART:
                    changeMimeState(MimeState.T_PREAMBLE);
                    // The checker is built before the fall-through, so a non-empty line is tested
                    // against the boundary in this same call.
                    prepareMimeBoundary();
                    if (!in.hasRemaining()) {
                        break;
                    }
                case T_PREAMBLE:
                    if (!boundaryChecker.isDelimiterLine(in, nextLTType, eof)) {
                        // Lines that are not delimiters are preamble content.
                        parsedQueue.append(in);
                    } else {
                        if (boundaryChecker.isLastPart()) {
                            // A closing delimiter ends the multipart, and the delimiter line is
                            // attached to the event.
                            changeMimeState(MimeState.T_END_MULTIPART, in);
                        } else {
                            // Any other delimiter starts a child body part whose start event
                            // carries that line; this machine stays in T_PREAMBLE.
                            nextMachineObject = nextMimeEntity(in);
                        }
                    }
                    break;
                case T_START_MESSAGE:
                    // Only records the move to T_START_HEADER; header lines are parsed from the
                    // next call on.
                    changeMimeState(MimeState.T_START_HEADER);
                    break;
                case T_END_MULTIPART:
                    // Dropping the checker makes hitBoundary return false from here on.
                    boundaryChecker = null;
                    changeMimeState(MimeState.T_EPILOGUE);
                    break;
                case T_EPILOGUE:
                    parsedQueue.append(in);
                    break;
                case T_START_BODYPART:
                    changeMimeState(MimeState.T_START_HEADER);
                    break;
                default:
                    // Already at the end state: further calls are accepted and do nothing else.
                    if (state == endState) {
                        boundaryChecker = null;
                        break;
                    }
                    throw new IllegalStateException(StringDecoder.decode("") + state.getDesc());
            }
        } finally {
            // Runs even if a branch throws: once input has ended and the line is used up, the
            // machine is driven to its end state.
            if (!in.hasRemaining() && eof) {
                goToEndState();
            }
        }
        return nextMachineObject;
    }

    /**
     * Moves from any state to endState, queueing the steps a normal run would take, using switch
     * fall-through. For example, going from T_START_HEADER to T_END_BODYPART with a text part
     * queues (T_END_HEADER, Boolean) and (T_BODY, snapshot). The default branch then sets
     * endState, and the finally block queues (T_END_BODYPART, queue).
     */
    public void goToEndState() {
        try {
            // The early return still runs the finally block, which queues the end pair.
            if (state == MimeState.T_BODY) {
                state = endState;
                return;
            } else {
                while (state != endState) {
                    switch (state) {
                        case T_START_HEADER:
                        case T_FIELD:
                            // Falls into T_END_HEADER. There is no nested-message branch there, so
                            // a message part ends as a plain body.
                            changeMimeState(MimeState.T_END_HEADER, isHeaderEndWithLFOnly());
                        case T_END_HEADER:
                            String mimeType = body.getMimeType();
                            if (recursionMode == 3) {
                                /*
                                 * mode 3, as body
                                 */
                                changeMimeState(MimeState.T_BODY, snapshotBodyDesc());
                            } else if (MimeUtil.isMultipart(mimeType)) {
                                changeMimeState(MimeState.T_START_MULTIPART, snapshotBodyDesc());
                            } else {
                                changeMimeState(MimeState.T_BODY, snapshotBodyDesc());
                            }
                            break;
                        case T_START_BODYPART:
                            // The loop goes round again; unless endState is T_END_BODYPART, the
                            // default branch finishes the job.
                            changeMimeState(MimeState.T_END_BODYPART);
                            break;
                        case T_START_MULTIPART:
                        case T_PREAMBLE:
                            // Falls into default, which sets endState directly.
                            changeMimeState(MimeState.T_END_MULTIPART);
                        default:
                            state = endState;
                            boundaryChecker = null;
                            break;
                    }
                }
            }
        } finally {
            // Whatever the loop did, this clears the checker and queues an (endState, queue) pair.
            // If the state already equals endState, the unchanged-state branch still appends it.
            boundaryChecker = null;
            changeMimeState(endState, this.parsedQueue);
        }
    }

    private boolean changeMimeState(MimeState newState) {
        return changeMimeState(newState, null);
    }

    /**
     * 切换到新状态并将状态（及附带数据）加入解析队列
     *
     * @return true if the state changed
     */
    private boolean changeMimeState(MimeState newState, Object data) {
        // Rules: a new state with null data queues the bare state; any non-null data queues a
        // PairObject, even when the state is unchanged; the same state with null data queues
        // nothing.
        boolean changed = this.state != newState;
        if (changed) {
            this.state = newState;
            if (data == null) {
                parsedQueue.append(this.state);
            } else {
                parsedQueue.append(PairObject.getInstance(this.state, data));
            }
        } else if (data != null) {
            parsedQueue.append(PairObject.getInstance(this.state, data));
        }
        return changed;
    }

    private void prepareMimeBoundary() {
        // Uses the boundary parameter of this entity's own header.
        boundaryChecker = new MimeBoundaryChecker(this.body.getBoundary());
    }

    /**
     * 创建下一个body part的状态机，并将其起始状态加入解析队列
     *
     * @return the next machine of concrete type
     */
    private AbstractStateMachine nextMimeEntity(ByteBuffer remaining) {
        // The child shares the queue and inherits the recursion mode; its start event carries the
        // delimiter line when one is given.
        AbstractStateMachine nextMachine = new DefaultMimeStateMachine(this,
                MimeState.T_START_BODYPART, MimeState.T_END_BODYPART, parsedQueue, config);
        nextMachine.setRecursionMode(this.recursionMode);
        if (remaining == null) {
            parsedQueue.append(nextMachine.getStartState());
        } else {
            parsedQueue.append(PairObject.getInstance(nextMachine.getStartState(), remaining));
        }
        return nextMachine;
    }

    private AbstractStateMachine nextMimeEntity(MimeState startState, MimeState endState,
                                                Object bodyObject) {
        AbstractStateMachine nextMachine = new DefaultMimeStateMachine(this, startState, endState,
                parsedQueue, config);
        nextMachine.setRecursionMode(this.recursionMode);
        if (bodyObject == null) {
            parsedQueue.append(nextMachine.getStartState());
        } else {
            parsedQueue.append(PairObject.getInstance(nextMachine.getStartState(), bodyObject));
        }
        return nextMachine;
    }

    private MimeBodyDescriptor snapshotBodyDesc() {
        MimeBodyDescriptor snapshot = null;
        // A snapshot exists only in these states; any other state leaves it null, and a
        // NullPointerException is thrown.
        switch (getState()) {
            case T_END_HEADER:
            case T_START_MULTIPART:
            case T_PREAMBLE:
            case T_EPILOGUE:
            case T_BODY:
                snapshot = this.body;
                break;
        }

        if (snapshot instanceof HmailDefaultBodyDescriptor) {
            // A clone is queued rather than the live descriptor this machine keeps using.
            return ((HmailDefaultBodyDescriptor) snapshot).clone();
        } else if (snapshot == null) {
            throw new NullPointerException(StringDecoder.decode(""));
        } else {
            throw new RuntimeException(StringDecoder.decode("") + snapshot.getClass());
        }
    }

    @Override
    public boolean isNeedCheckBoundary() {
        return boundaryChecker != null;
    }

    @Override
    public boolean hitBoundary(ByteBuffer buf, LineTerminator terminateType) {
        if (boundaryChecker != null) {
            // Passes eof as false, so the check treats the line as mid-stream.
            return boundaryChecker.isDelimiterLine(buf, terminateType, false);
        }
        return false;
    }

}
