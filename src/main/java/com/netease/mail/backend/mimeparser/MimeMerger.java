/*
 * Rebuilds the original MIME stream for a message whose plain body, HTML body or attachments may
 * be stored apart from the rest of the mail. merge() runs once and collects every part that is
 * stored apart and has a known offset into bpList, sorted by offset. getInputStream() then returns
 * a MergedInputStream. That stream reads the message's own raw bytes and, when its byte count
 * reaches the next part's offset, reads that part's stored stream instead, going back to the
 * message when the part ends. If no part was collected, the message stream is returned unchanged.
 */
package com.netease.mail.backend.mimeparser;

import com.netease.mail.backend.mimeparser.io.IMessageIOHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 合并实例试图将各独立存储的邮件内容片段合并回原始mime码流。
 * 这里真正实现合并的是其{@link #getInputStream() getInputStream}方法所返回的InputStream。
 * <p>
 * 虽然其中{@link #getInputStream() getInputStream}方法是可以多次调用的，并且每次都会根据各
 * 独立存储的内容片段在邮件中的偏移量(offsets)创建一个新的merged内容流，
 * 但是其中提供的{@link #merge() merge}方法只能调用一次。
 * 因而，此合并器并不是可复用(recycle)的。
 */
public class MimeMerger implements IMimeMerger {

	/**
	 * Stays null until doMerge finds a stored-apart part; after that it is kept in ascending
	 * offsetInMsg order, with equal offsets kept in insertion order.
	 */
	protected List/* IsolatedBodyPosition */bpList = null;

	private boolean merged = false;

	protected final MessageDescriptor msg;

	protected final IMessageIOHandler ioHandler;

	public MimeMerger(MessageDescriptor msg, IMessageIOHandler ioHandler) {
		if (msg == null || ioHandler == null)
			throw new NullPointerException(a.auu.a_2.c(""));

		this.msg = msg;
		this.ioHandler = ioHandler;
	}

	/**
	 * Offers the plain body, then the HTML body, then every attached part. A part joins the list
	 * only if it is stored apart and its offset is not -1.
	 */
	protected void doMerge() {
		bpList = null;

		BodyDescriptor bd = msg.getPlainBodyPart();
		if (bd != null && bd.isStoreApart() && bd.getOffsetInMail() != -1) {
			insertToIsolatedBodyList(new IsolatedBodyPosition(bd
					.getOffsetInMail(), bd));
		}

		bd = msg.getHtmlBodyPart();
		if (bd != null && bd.isStoreApart() && bd.getOffsetInMail() != -1) {
			insertToIsolatedBodyList(new IsolatedBodyPosition(bd
					.getOffsetInMail(), bd));
		}

		for (Iterator it = msg.getAttachedbodyList().iterator(); it.hasNext();) {
			bd = (BodyDescriptor) it.next();
			if (bd.isStoreApart() && bd.getOffsetInMail() != -1) {
				insertToIsolatedBodyList(new IsolatedBodyPosition(bd
						.getOffsetInMail(), bd));
			}
		}
	}

	@Override
	public final void merge() {
		// The flag is set only after doMerge returns, so a doMerge that throws leaves the merger
		// able to merge again.
		if (merged)
			throw new IllegalStateException(a.auu.a_2.c(""));

		this.doMerge();
		merged = true;
	}

	@Override
	public InputStream getInputStream() {
		// Before merge() has run, or when no part is stored apart, this is just the message stream
		// from the ioHandler. Each call opens a new stream.
		if (bpList != null && !bpList.isEmpty()) {
			return new MergedInputStream(this);
		}

		return ioHandler.readFromMessage(msg);
	}

	/**
	 * Scans from the end and inserts after the last entry whose offset is not greater than the new
	 * one. For example, with offsets [100, 300], inserting 200 stops at index 0 (100 <= 200) and
	 * gives [100, 200, 300].
	 */
	private void insertToIsolatedBodyList(IsolatedBodyPosition bp) {
		if (bpList != null) {
			for (int i = bpList.size() - 1; i >= 0; --i) {
				IsolatedBodyPosition cur = (IsolatedBodyPosition) bpList.get(i);
				if (cur.offsetInMsg <= bp.offsetInMsg) {
					bpList.add(i + 1, bp);
					return;
				}
			}

			bpList.add(0, bp);
		} else {
			bpList = new ArrayList();
			bpList.add(bp);
		}
	}

	public static class IsolatedBodyPosition {

		final long offsetInMsg;

		final BodyDescriptor bd;

		public IsolatedBodyPosition(long offsetInMsg, BodyDescriptor bd) {
			this.offsetInMsg = offsetInMsg;
			this.bd = bd;
		}

	}

	/**
	 * totalReaded counts every byte handed to the caller, from the message and from the parts
	 * alike. So it matches a position in the rebuilt mail, which is what the parts' offsets are
	 * compared against.
	 */
	static class MergedInputStream extends InputStream {

		final MimeMerger merger;

		long totalReaded = 0;

		private boolean eof = false;

		final InputStream msgRaw;

		InputStream currRaw;

		int nextBodyPositionIndex;

		IsolatedBodyPosition nextBodyPosition;

		/**
		 * Needs a non-empty bpList, which getInputStream checks before constructing this.
		 */
		public MergedInputStream(MimeMerger merger) {
			super();
			this.merger = merger;
			this.msgRaw = merger.ioHandler.readFromMessage(merger.msg);
			this.currRaw = this.msgRaw;
			this.nextBodyPositionIndex = 0;
			this.nextBodyPosition = (IsolatedBodyPosition) merger.bpList
					.get(nextBodyPositionIndex);
		}

		@Override
		public int read() throws IOException {
			int ret = -1;
			if (eof)
				return ret;

			// When a part ends, the loop switches back and reads again, so the end of a part never
			// reaches the caller as -1. Only the end of the message sets eof.
			do {
				if (currRaw == msgRaw) {
					ret = readMessage();
				} else {
					ret = currRaw.read();
					if (ret == -1) {
						switchToMessage();
					} else {
						totalReaded++;
					}
				}
			} while (ret == -1 && !eof);

			return ret;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			int ret = -1;
			if (eof)
				return ret;

			if (currRaw == msgRaw) {
				// in Message
				ret = readMessage(b, off, len);
			} else {
				// in Body
				ret = currRaw.read(b, off, len);
				if (ret == -1) {
					switchToMessage();
					// A finished part gives way to message bytes within the same call.
					ret = readMessage(b, off, len);
				} else {
					totalReaded += ret;
				}
			}

			return ret;
		}

		@Override
		public void close() throws IOException {
			try {
				// Errors while closing the message stream are ignored so that an open part stream
				// still gets closed.
				msgRaw.close();
			} catch (Exception e) {
			}
			if (currRaw != msgRaw) {

				currRaw.close();
			}
		}

		private int readMessage() throws IOException {
			int ret = -1;

			ret = msgRaw.read();
			if (ret == -1) {
				eof = true;
			} else {
				totalReaded++;
				// The switch happens right after the byte that brings totalReaded up to the
				// offset, so the part's bytes follow that byte directly.
				if (nextBodyPosition != null
						&& totalReaded == nextBodyPosition.offsetInMsg) {
					currRaw = merger.ioHandler.readFromBody(nextBodyPosition.bd);
					nextBodyPositionIndex++;
					if (nextBodyPositionIndex >= merger.bpList.size()) {
						nextBodyPosition = null;
					} else {
						nextBodyPosition = (IsolatedBodyPosition) merger.bpList
								.get(nextBodyPositionIndex);
					}

				}
			}

			return ret;
		}

		private int readMessage(byte[] b, int off, int len) throws IOException {
			int ret = -1;

			if (nextBodyPosition == null) {
				ret = msgRaw.read(b, off, len);
				totalReaded += ret;
			} else {
				// Caps the read at the distance to the next offset, so a switch lands exactly on
				// it. For example, with totalReaded 90, offset 100 and len 4096, at most 10 bytes
				// are read.
				ret = msgRaw.read(b, off, (int) Math.min(len,
						nextBodyPosition.offsetInMsg - totalReaded));
				totalReaded += ret;
				if (totalReaded == nextBodyPosition.offsetInMsg && ret != -1) {
					currRaw = merger.ioHandler.readFromBody(nextBodyPosition.bd);
					nextBodyPositionIndex++;
					if (nextBodyPositionIndex >= merger.bpList.size()) {
						nextBodyPosition = null;
					} else {
						nextBodyPosition = (IsolatedBodyPosition) merger.bpList
								.get(nextBodyPositionIndex);
					}

				}
			}
			if (ret == -1) {
				eof = true;
			}
			return ret;
		}

		private void switchToMessage() {

			try {
				currRaw.close();
			} catch (Exception e) {

			} finally {
				// Reset in finally so the stream goes back to message bytes even if closing the
				// part fails.
				currRaw = msgRaw;
			}

		}

	}
}
