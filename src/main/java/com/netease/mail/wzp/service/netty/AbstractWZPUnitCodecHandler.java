/*
 * Netty codec that turns WZPUnit messages into a binary frame and parses such frames back, one
 * partial read at a time. Encoding writes a magic byte carrying a 2-bit version, four 16-bit
 * fields, an optional response code, varint lengths for the extra-header and body segments, and
 * then the segments; tag bits tell the reader which optional parts follow. Decoding is a resumable
 * state machine whose stage, partial unit and pending lengths live in instance fields, so each
 * channel needs its own instance. Oversized segments are skipped while a deferred exception is
 * recorded and thrown once the frame is fully consumed. Subclasses supply createEmptyUnit and may
 * drop decoded units through onBeforeDecodedMsgOut.
 */
package com.netease.mail.wzp.service.netty;

import com.netease.mail.backend.utils.ByteUtils;
import com.netease.mail.backend.utils.ResizableByteBuffer;
import com.netease.mail.backend.utils.StringUtils;
import com.netease.mail.wzp.entity.CompressType;
import com.netease.mail.wzp.entity.WZPCommEHCode;
import com.netease.mail.wzp.entity.WZPExtraHeader;
import com.netease.mail.wzp.entity.WZPTag;
import com.netease.mail.wzp.entity.WZPUnit;
import com.netease.mail.wzp.entity.WZPUnitAware;
import com.netease.mail.wzp.exception.WZPDecodeException;
import com.netease.mail.wzp.service.utils.CrcFreeLZ4BlockInputStream;
import com.netease.mail.wzp.service.utils.CrcFreeLZ4BlockOutputStream;
import com.netease.mail.wzp.service.utils.VarintUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.CorruptedFrameException;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractWZPUnitCodecHandler extends ByteToMessageCodec {
	private static final Logger LOG = LoggerFactory.getLogger(AbstractWZPUnitCodecHandler.class);

	/**
	 * Limits are one less than a power of two: 16383 bytes for the extra-header segment and
	 * 2097151 bytes for the body.
	 */
	public static final int DEFAULT_EXTRA_HEADER_SEGMENT_LENGTH_LIMIT = 16 * 1024 - 1;
	public static final int DEFAULT_BODY_SEGMENT_LENGTH_LIMIT = 2 * 1024 * 1024 - 1;

	private int maxExtraHeaderSegmentLength = DEFAULT_EXTRA_HEADER_SEGMENT_LENGTH_LIMIT;
	private int maxBodySegmentLength = DEFAULT_BODY_SEGMENT_LENGTH_LIMIT;
	/**
	 * Set once a bad magic byte is seen; from then on decode drops every incoming byte while the
	 * channel closes.
	 */
	private boolean discardOnClosing = false;

	// relates to decoding process
	private transient WZPUnit currentUnit = null;
	/**
	 * Declared extra-header length; while an oversized segment is being skipped it counts down the
	 * bytes still to discard.
	 */
	private transient int ehsLength = 0;
	private transient int bodyLength = 0;
	/**
	 * 0 means no frame in progress; 1, 2, 3, 4, 10 and 20 are the resume points of the switch in
	 * decode.
	 */
	private int decodeStage = 0;
	/**
	 * Deferred error for the current frame, thrown only after the rest of the frame has been
	 * skipped, so the next frame starts at a clean boundary.
	 */
	private WZPDecodeException currentDecodeException = null;

	public AbstractWZPUnitCodecHandler() {
		// Only WZPUnit messages reach encode; false asks for heap rather than direct output
		// buffers.
		super(WZPUnit.class, false);
	}

	protected abstract WZPUnit createEmptyUnit();

	public int getMaxExtraHeaderSegmentLength() {
		return maxExtraHeaderSegmentLength;
	}

	public void setMaxExtraHeaderSegmentLength(int maxExtraHeaderSegmentLength) {
		this.maxExtraHeaderSegmentLength = maxExtraHeaderSegmentLength;
	}

	public int getMaxBodySegmentLength() {
		return maxBodySegmentLength;
	}

	public void setMaxBodySegmentLength(int maxBodySegmentLength) {
		this.maxBodySegmentLength = maxBodySegmentLength;
	}

	public boolean isDiscardOnClosing() {
		return discardOnClosing;
	}

	protected WZPUnit getCurrentUnit() {
		return currentUnit;
	}

	protected int getDecodeStage() {
		return decodeStage;
	}

	protected int getEhsLength() {
		return ehsLength;
	}

	protected int getBodyLength() {
		return bodyLength;
	}

	protected Throwable getCurrentDecodeException() {
		return currentDecodeException;
	}

	/**
	 * Called after a frame is finished so the next byte is read as a magic byte; discardOnClosing
	 * is deliberately left untouched.
	 */
	protected void resetAllDecodeTempVars() {
		currentUnit = null;
		ehsLength = 0;
		bodyLength = 0;
		decodeStage = 0;
		currentDecodeException = null;
	}

	@Override
	protected void encode(ChannelHandlerContext ctx, Object msg, ByteBuf out) throws IOException {
		// Only WZPUnit instances reach this point because of the type given to the constructor.
		encode(ctx, (WZPUnit)msg, out);
	}

	/**
	 * For LZ4 an existing COMPRESS_TYPE header must say "lz4", but none is added, since the
	 * decoder assumes LZ4 when COMPRESSED is set and the header is absent. Other types add the
	 * header, fill an empty one, or reject a conflicting value.
	 */
	protected void encode(ChannelHandlerContext ctx, WZPUnit unit, ByteBuf out) throws IOException {
		// standardize EHS and BODY
		if (unit.getNeedCompressType() != null) {
			String compressType = unit.getNeedCompressType().name().toLowerCase();
			WZPExtraHeader ehCompType = unit.getExtraHeader(WZPCommEHCode.COMPRESS_TYPE);
			if (unit.getNeedCompressType() == CompressType.LZ4) {
				if ((ehCompType != null) && !ehCompType.isEmpty()) {
					if (!compressType.equalsIgnoreCase(ehCompType.getValue(0).toString())) {
						throw new IOException("compress type mismatch");
					}
				}
			}
			else {
				if (ehCompType == null) {
					ehCompType = new WZPExtraHeader(WZPCommEHCode.COMPRESS_TYPE, compressType);
					unit.addExtraHeader(ehCompType);
				}
				else if (ehCompType.isEmpty()) {
					ehCompType.addValue(compressType);
				}
				else if (!compressType.equalsIgnoreCase(ehCompType.getValue(0).toString())) {
					throw new IOException("compress type mismatch");
				}
				// else ignored - regard as equality
			}
		}

		// Cleared first because only createSegmentEncodeOutStream sets it again, and only when a
		// compressing stream is really created; a flag left over on a reused unit would otherwise
		// make the peer try to decompress plain bytes.
		unit.unmarkTag(WZPTag.COMPRESSED);
		ByteBuffer segEhs = encodeExtraHeaderSegment(unit);
		ByteBuffer segBody = encodeBody(unit);

		// calculate tag and length and write
		if (unit.getResponseCode() != 0) {
			unit.markTag(WZPTag.HAS_RESPONSE_CODE);
		}
		else {
			unit.unmarkTag(WZPTag.HAS_RESPONSE_CODE);
		}
		if ((segEhs != null) && segEhs.hasRemaining()) {
			unit.markTag(WZPTag.HAS_EXTRA_HEADER);
		}
		else {
			unit.unmarkTag(WZPTag.HAS_EXTRA_HEADER);
		}
		if ((segBody != null) && segBody.hasRemaining()) {
			unit.markTag(WZPTag.HAS_BODY);
		}
		else {
			unit.unmarkTag(WZPTag.HAS_BODY);
		}

		// well, write to output
		out.writeByte(0xffffffd0 | (unit.getVersion() & 0x03)); // Magic
		out.writeShort(unit.getTag()); // Tag
		out.writeShort(unit.getAppId()); // App_Id
		out.writeShort(unit.getServiceId()); // Service_Id
		out.writeShort(unit.getSerialId()); // Serial_Id
		// optional attributes
		if (unit.getResponseCode() != 0) {
			out.writeShort(unit.getResponseCode());
		}
		if ((segEhs != null) && segEhs.hasRemaining()) {
			VarintUtils.encodeVarint32(segEhs.remaining(), out);
		}
		if ((segBody != null) && segBody.hasRemaining()) {
			VarintUtils.encodeVarint32(segBody.remaining(), out);
		}
		// variable-length segments
		if ((segEhs != null) && segEhs.hasRemaining()) {
			out.writeBytes(segEhs);
		}
		if ((segBody != null) && segBody.hasRemaining()) {
			out.writeBytes(segBody);
		}
	}

	/**
	 * bodyOrEhs is true for the body; extra headers are always passed false, so only the body is
	 * ever compressed. COMPRESSED is marked only when a wrapping stream replaces out.
	 */
	protected OutputStream createSegmentEncodeOutStream(WZPUnit unit, OutputStream out, boolean bodyOrEhs) throws IOException {
		if (bodyOrEhs && (unit.getNeedCompressType() != null)) {
			OutputStream result = out;
			switch (unit.getNeedCompressType()) {
			case LZ4:
				result = new CrcFreeLZ4BlockOutputStream(out);
				break;
			case DEFLATE:
				result = new DeflaterOutputStream(out);
				break;
			case GZIP:
				result = new GZIPOutputStream(out);
				break;
			}
			if (result != out) {
				unit.markTag(WZPTag.COMPRESSED);
				return result;
			}
		}
		return out;
	}

	/**
	 * Each entry is a 2-byte code, a varint length and the value bytes. A header with no values or
	 * a null first value is written as its code plus a single zero length byte. Non-common codes,
	 * CLIENT_IP and the default branch write one entry per value; the other common codes write
	 * only the first value.
	 */
	protected ByteBuffer encodeExtraHeaderSegment(WZPUnit unit) throws IOException {
		if ((unit.getExtraHeaders() == null) || (unit.getExtraHeaders().isEmpty())) {
			return null;
		}
		ResizableByteBuffer buf = ResizableByteBuffer.allocate(16 * 1024, false);
		OutputStream out = this.createSegmentEncodeOutStream(unit, buf.asOutputStream(), false);
		DataOutputStream dout = new DataOutputStream(out);

		// A unit implementing WZPUnitAware turns its own non-common header values into bytes;
		// otherwise only byte[] and ByteBuffer values can be written.
		WZPUnitAware unitAware = (unit instanceof WZPUnitAware) ? (WZPUnitAware)unit : null;
		for (WZPExtraHeader header : (Collection<WZPExtraHeader>)unit.getExtraHeaders().headers()) {
			if (header.isEmpty() || (header.getValue(0) == null)) {
				dout.writeShort(header.getCode());
				dout.writeByte(0);
				continue;
			}

			// A null result marks a code outside the common set.
			final WZPCommEHCode code = WZPCommEHCode.valueOf(header.getCode());
			if (code == null) { // non-common EH
				if (unitAware != null) {
					for (Object value : header.values()) {
						dout.writeShort(header.getCode());
						byte[] bytes = unitAware.encodeExtraHeaderValue(header.getCode(), value);
						VarintUtils.encodeVarint32(bytes.length, dout);
						dout.write(bytes);
					}
				}
				else { // treated as byte[]
					for (Object value : header.values()) {
						if (value == null) {
							continue;
						}
						byte[] bytes;
						if (value instanceof byte[]) {
							bytes = (byte[])value;
						}
						else if (value instanceof ByteBuffer) {
							ByteBuffer bb = (ByteBuffer)value;
							bytes = new byte[bb.remaining()];
							bb.get(bytes);
						}
						else {
							throw new IOException("unknown codec for HEADER_VALUE class: " + value.getClass());
						}
						dout.writeShort(header.getCode());
						VarintUtils.encodeVarint32(bytes.length, dout);
						dout.write(bytes);
					}
				}
				continue;
			}

			switch (code) {
			case AUTHED_USER:
			case COMPRESS_TYPE:
			case SUPPORTED_COMPRESS_TYPE:
				dout.writeShort(header.getCode());
				byte[] bytes = header.getValue(0).toString().getBytes(StringUtils.CHARSET_UTF8);
				VarintUtils.encodeVarint32(bytes.length, dout);
				dout.write(bytes);
				break;
			case EXPIRED_TIME:
				dout.writeShort(header.getCode());
				// The decoder accepts only a length of 8 for this code.
				byte[] valExpTime = ByteUtils.getAsBytes(((Number)header.getValue(0)).longValue());
				VarintUtils.encodeVarint32(valExpTime.length, dout);
				dout.write(valExpTime);
				break;
			case STREAM_UID:
			case CHUNKED_SEQ_NUM:
			case CHUNKED_STATUS_FLAG:
			case RSA_PUBKEY_VERSION:
				dout.writeShort(header.getCode());
				// The narrowest form is chosen; 300 is at most 0xffff and so goes out as 2 bytes,
				// which the decoder reassembles big-endian for any length up to 8.
				long lv = ((Number)header.getValue(0)).longValue();
				byte[] valInt;
				if (lv <= 0xffff) {
					valInt = ByteUtils.getAsBytes((short)lv);
				}
				else if (lv <= 0xffffffff) {
					valInt = ByteUtils.getAsBytes((int)lv);
				}
				else {
					valInt = ByteUtils.getAsBytes(lv);
				}
				VarintUtils.encodeVarint32(valInt.length, dout);
				dout.write(valInt);
				break;
			case CLIENT_IP:
				for (Object value : header.values()) {
					if (value == null) {
						continue;
					}
					if (value instanceof byte[]) {
						bytes = (byte[])value;
					}
					else if (value instanceof InetAddress) {
						bytes = ((InetAddress)value).getAddress();
					}
					else {
						throw new IOException("unknown codec for CLIENT_IP class: " + value.getClass());
					}
					dout.writeShort(header.getCode());
					VarintUtils.encodeVarint32(bytes.length, dout);
					dout.write(bytes);
				}
				break;
			case PRIORITY:
				// Always written with a length of 1; the decoder reads the first byte and skips
				// any extra.
				dout.writeShort(header.getCode());
				byte valPri = ((Number)header.getValue(0)).byteValue();
				VarintUtils.encodeVarint32(1, dout);
				dout.writeByte(valPri);
				break;
			default: // treated as byte[]
				for (Object value : header.values()) {
					if (value == null) {
						continue;
					}
					if (value instanceof byte[]) {
						bytes = (byte[])value;
					}
					else if (value instanceof ByteBuffer) {
						ByteBuffer bb = (ByteBuffer)value;
						bytes = new byte[bb.remaining()];
						bb.get(bytes);
					}
					else {
						throw new IOException("unknown codec for HEADER_VALUE class: " + value.getClass());
					}
					dout.writeShort(header.getCode());
					VarintUtils.encodeVarint32(bytes.length, dout);
					dout.write(bytes);
				}
				break;
			}
		}

		// Closing flushes everything into buf; flip then yields the written bytes, or null when
		// nothing was written.
		dout.close();
		return buf.flip().hasRemaining() ? buf.buf() : null;
	}

	/**
	 * A WZPUnitAware unit streams its own body through the possibly compressing stream. A byte[]
	 * or ByteBuffer body is returned as is when empty or uncompressed, so encode's writeBytes
	 * advances that very buffer's position and the unit's body is consumed by encoding.
	 */
	protected ByteBuffer encodeBody(WZPUnit unit) throws IOException {
		if (unit.getBody() == null) {
			return null;
		}
		else if (unit instanceof WZPUnitAware) {
			ResizableByteBuffer buf = ResizableByteBuffer.allocate(16 * 1024, false);
			OutputStream out = createSegmentEncodeOutStream(unit, buf.asOutputStream(), true);
			((WZPUnitAware)unit).encodeBody(out);
			out.close();
			return buf.flip().hasRemaining() ? buf.buf() : null;
		}

		ByteBuffer in;
		if (unit.getBody() instanceof byte[]) {
			in = ByteBuffer.wrap((byte[])unit.getBody());
		}
		else if (unit.getBody() instanceof ByteBuffer) {
			in = (ByteBuffer)unit.getBody();
		}
		else {
			throw new IOException("unknown codec for body class: " + unit.getBody().getClass());
		}

		// An empty body is returned unchanged; encode then leaves HAS_BODY clear.
		if (!in.hasRemaining()) {
			return in;
		}

		ResizableByteBuffer buf = ResizableByteBuffer.allocate(0, false);
		OutputStream rawout = buf.asOutputStream();
		OutputStream out = createSegmentEncodeOutStream(unit, buf.asOutputStream(), true);
		if (out == rawout) { // not compressed
			rawout.close();
			return in; // return the raw buffer, care should be taken!!!
		}
		buf.capacity(in.remaining() + 16);
		// Array-backed input is written in one call from its backing array, and its position is
		// moved to the limit so both paths leave the buffer consumed; other buffers are copied
		// through a 128 KiB scratch array.
		if (in.hasArray()) {
			final byte[] array = in.array();
			out.write(array, in.arrayOffset() + in.position(), in.remaining());
			((Buffer)in).position(in.limit());
		}
		else {
			final byte[] tmp = new byte[128 * 1024];
			while (in.hasRemaining()) {
				int ln = tmp.length > in.remaining() ? in.remaining() : tmp.length;
				in.get(tmp, 0, ln);
				out.write(tmp, 0, ln);
			}
		}
		out.close();
		return buf.flip().hasRemaining() ? buf.buf() : null;
	}

	@Override
	@SneakyThrows
	protected void decode(final ChannelHandlerContext ctx, ByteBuf in, List out) {
		if (discardOnClosing) {
			in.readerIndex(in.writerIndex());
			return;
		}
		else if (!in.isReadable()) {
			return;
		}

		// simple state machine
		if (currentUnit == null) {
			byte magic = in.readByte();
			// The byte is sign-extended, so the test needs the high bit and all 0xD0 bits set:
			// 0xD2 passes with version 2, 0xF1 also passes, 0x50 fails.
			if ((magic & 0xffffffd0) != 0xffffffd0) {
				LOG.debug("illegal WZP Magic value={}", magic);
				discardOnClosing = true; // automatic close
				ctx.close();
				return;
			}
			currentUnit = createEmptyUnit();
			currentUnit.setVersion((byte)(magic & 0x03));
			decodeStage = 1;
		}

		// Cases fall through on purpose. Each returns early when bytes are missing, leaving
		// decodeStage at its own value so the next call resumes right there.
		switch (decodeStage) {
		case 1: // decode common fields without variable-length attributes
			// Tag, App_Id, Service_Id and Serial_Id are four unsigned shorts, 8 bytes in all.
			if (in.readableBytes() < 8) {
				return;
			}
			else {
				currentUnit.setTag(in.readUnsignedShort());
				currentUnit.setAppId(in.readUnsignedShort());
				currentUnit.setServiceId(in.readUnsignedShort());
				currentUnit.setSerialId(in.readUnsignedShort());
				decodeStage = 2;
			}
		case 2: // HAS_RESPONSE_CODE
			if (WZPTag.HAS_RESPONSE_CODE.isTagged(currentUnit.getTag())) {
				if (in.readableBytes() < 2) {
					return;
				}
				else {
					currentUnit.setResponseCode(in.readUnsignedShort());
				}
			}
			decodeStage = 3;
		case 3: // HAS_EXTRA_HEADER
			if (WZPTag.HAS_EXTRA_HEADER.isTagged(currentUnit.getTag())) {
				// Null means the varint is not yet complete; stage 3 is kept so it is retried on
				// the next call.
				final Integer ehsLengthVal = VarintUtils.decodeVarint32(in);
				if (ehsLengthVal == null) {
					return;
				}
				ehsLength = ehsLengthVal;
				// A negative length leaves no way to find the frame's end, so it is thrown at
				// once; a length over the limit only records a 431 and lets the segment be
				// skipped.
				if (ehsLength < 0) {
					throw new WZPDecodeException(400, "illegal ehs-len=" + ehsLength); // VERY DANGEROUS, IRRECOVERABLE!!!
				}
				else if (ehsLength > this.getMaxExtraHeaderSegmentLength()) {
					this.currentDecodeException = new WZPDecodeException(431, "current-ehs-len=" + ehsLength + ",max-len=" + this.getMaxExtraHeaderSegmentLength());
				}
			}
			decodeStage = 4;
		case 4: // HAS_BODY
			if (WZPTag.HAS_BODY.isTagged(currentUnit.getTag())) {
				final Integer bdLengthVal = VarintUtils.decodeVarint32(in);
				if (bdLengthVal == null) {
					return;
				}
				bodyLength = bdLengthVal;
				// Same split as for the extra headers: negative is fatal, over the limit records a
				// 413.
				if (bodyLength < 0) {
					throw new WZPDecodeException(400, "illegal body-len=" + bodyLength); // VERY DANGEROUS, IRRECOVERABLE!!!!
				}
				else if (bodyLength > this.getMaxBodySegmentLength()) {
					this.currentDecodeException = new WZPDecodeException(413, "current-body-len=" + bodyLength + ",max-len=" + this.getMaxBodySegmentLength());
				}
			}
			decodeStage = 10;
		case 10:
			// Extra headers are decoded before the body because createSegmentDecodeInStream reads
			// COMPRESS_TYPE from them.
			if (WZPTag.HAS_EXTRA_HEADER.isTagged(currentUnit.getTag())) {
				if (!this.decodeExtraHeaderSegment(in, currentUnit)) {
					return;
				}
			}
			decodeStage = 20;
		case 20:
			if (WZPTag.HAS_BODY.isTagged(currentUnit.getTag())) {
				if (!this.decodeBody(in, currentUnit)) {
					return;
				}
			}
			// Reached only after both segments have been consumed or skipped.
			if (currentDecodeException != null) {
				LOG.debug("decode pu={}, cause:", currentUnit, currentDecodeException);
				throw currentDecodeException;
			}
			// A unit vetoed by the hook is dropped, but the state is reset either way.
			if (onBeforeDecodedMsgOut(ctx, currentUnit)) {
				out.add(currentUnit);
			}
			resetAllDecodeTempVars();
			break;
		default:
			return;
		}
	}

	/**
	 * Only a body whose tag has COMPRESSED is wrapped. The header value is trimmed and
	 * upper-cased, so " gzip " selects GZIP; a name outside CompressType throws 499.
	 */
	protected InputStream createSegmentDecodeInStream(WZPUnit unit, InputStream in, boolean bodyOrEhs) throws IOException {
		if (!bodyOrEhs || !WZPTag.COMPRESSED.isTagged(unit.getTag())) {
			return in;
		}

		// treated as LZ4 default compression type
		CompressType compType = CompressType.LZ4;
		WZPExtraHeader ehCompType = unit.getExtraHeader(WZPCommEHCode.COMPRESS_TYPE);
		if ((ehCompType != null) && !ehCompType.isEmpty()) {
			try {
				compType = CompressType.valueOf(ehCompType.getValue(0).toString().trim().toUpperCase());
			}
			catch (IllegalArgumentException e) {
				compType = null;
			}
			if (compType == null) {
				throw new WZPDecodeException(499, "unknown compress-type: " + ehCompType);
			}
		}
		InputStream result = in;
		switch (compType) {
		case LZ4:
			result = new CrcFreeLZ4BlockInputStream(in);
			break;
		case DEFLATE:
			result = new InflaterInputStream(in);
			break;
		case GZIP:
			result = new GZIPInputStream(in);
			break;
		}
		if (result != in) {
			unit.markTag(WZPTag.COMPRESSED);
			return result;
		}
		return in;
	}

	@SneakyThrows
	@SuppressWarnings("rawtypes")
	protected boolean decodeBody(ByteBuf in, WZPUnit unit) {
		boolean allDecoded = false;
		if (currentDecodeException != null) {
			if (in.readableBytes() < bodyLength) {
				bodyLength -= in.readableBytes();
				in.readerIndex(in.writerIndex());
			}
			else { // all discarded
				in.readerIndex(in.readerIndex() + bodyLength);
				bodyLength = 0;
				allDecoded = true;
			}
		}
		else if (in.readableBytes() < bodyLength) {
			// do nothing and try next time
		}
		else if (bodyLength == 0) {
			allDecoded = true;
		}
		else {
			// The writer index is clamped to the body's end so the stream cannot read into the
			// next frame; finally restores it and moves the reader past the whole body, however
			// much the stream read.
			in.markWriterIndex();
			in.writerIndex(in.readerIndex() + bodyLength);
			InputStream is = null;
			try {
				is = createSegmentDecodeInStream(unit, new ByteBufInputStream(in), true);
				if (unit instanceof WZPUnitAware) {
					((WZPUnitAware)unit).decodeBody(is);
				}
				else if (is instanceof ByteBufInputStream) {
					// Uncompressed case copies exactly bodyLength bytes.
					byte[] barr = new byte[bodyLength];
					((ByteBufInputStream)is).readFully(barr);
					unit.setBody(ByteBuffer.wrap(barr)); // FIXME: use ref instead of memory-copy?
				}
				else {
					// Decompressed output is counted, and passing the body limit is reported as
					// 413 even when the compressed length was within it.
					ResizableByteBuffer buf = ResizableByteBuffer.allocate(bodyLength, false);
					OutputStream bout = buf.asOutputStream();
					final byte[] tmp = new byte[8192];
					final int maxLength = this.getMaxBodySegmentLength();
					long total = 0;
					int n;
					while ((n = is.read(tmp)) != -1) {
						total += n;
						if (total > maxLength) {
							throw new WZPDecodeException(413, "decompressed-body-len exceeds max-len=" + maxLength);
						}
						bout.write(tmp, 0, n);
					}
					unit.setBody(buf.flip().buf());
				}
			}
			catch (WZPDecodeException e) {
				this.currentDecodeException = e;
			}
			catch (Throwable e) {
				this.currentDecodeException = new WZPDecodeException(500, e);
			}
			finally {
				if (is != null) {
					is.close();
				}
				in.readerIndex(in.writerIndex());
				in.resetWriterIndex();
			}
			allDecoded = true;
		}
		return allDecoded;
	}

	@SneakyThrows
	@SuppressWarnings("rawtypes")
	protected boolean decodeExtraHeaderSegment(ByteBuf in, WZPUnit unit) {
		boolean allDecoded = false;
		if (currentDecodeException != null) {
			if (in.readableBytes() < ehsLength) {
				ehsLength -= in.readableBytes();
				in.readerIndex(in.writerIndex());
			}
			else { // all discarded
				in.readerIndex(in.readerIndex() + ehsLength);
				ehsLength = 0;
				allDecoded = true;
			}
		}
		else if (in.readableBytes() < ehsLength) {
			// do nothing and try next time
		}
		else if (ehsLength == 0) {
			allDecoded = true;
		}
		else {
			in.markWriterIndex();
			in.writerIndex(in.readerIndex() + ehsLength);
			InputStream is = null;
			try {
				is = createSegmentDecodeInStream(unit, new ByteBufInputStream(in), false);
				// Extra headers are never decompressed, since false is passed for bodyOrEhs.
				DataInput din = (is instanceof DataInput) ? (DataInput)is : new DataInputStream(is);
				WZPUnitAware unitAware = (unit instanceof WZPUnitAware) ? (WZPUnitAware)unit : null;
				
				while (true) {
					byte bhcode;
					try {
						bhcode = din.readByte();
					}
					catch (EOFException e) {
						break;
					}
					
					int hcode = ((int)bhcode << 8) | (din.readByte() & 0xff);
					hcode &= 0xffff;
					int hlen = VarintUtils.decodeVarint32(din);
					WZPCommEHCode cmnCode = WZPCommEHCode.valueOf(hcode);
					WZPExtraHeader eh;
					if (cmnCode == null) { // non-common EH
						// A zero length yields a header with no values, the mirror of the single
						// zero byte written for empty headers.
						eh = new WZPExtraHeader(hcode, null);
						if (hlen > 0) {
							byte[] bvalue = new byte[hlen];
							din.readFully(bvalue);
							if (unitAware != null) {
								eh.addValue(unitAware.decodeExtraHeader(hcode, bvalue));
							}
							else {
								eh.addValue(bvalue);
							}
						}
					}
					else {
						eh = new WZPExtraHeader(cmnCode.getCode(), cmnCode.name());
						if (hlen > 0) {
							Object hvalue;
							switch (cmnCode) {
							case RSA_PUBKEY_MD5:
							case BODY_DIGEST:
							case CLIENT_IP: // byte[]
								byte[] bvalue = new byte[hlen];
								din.readFully(bvalue);
								hvalue = bvalue;
								break;
							case AUTHED_USER:
							case COMPRESS_TYPE:
							case SUPPORTED_COMPRESS_TYPE: // String
								bvalue = new byte[hlen];
								din.readFully(bvalue);
								hvalue = new String(bvalue, StringUtils.CHARSET_UTF8);
								break;
							case EXPIRED_TIME: // long
								if (hlen != 8) {
									throw new CorruptedFrameException("length wider than 32-bit");
								}
								hvalue = Long.valueOf(din.readLong());
								break;
							case STREAM_UID:
							case CHUNKED_SEQ_NUM:
							case CHUNKED_STATUS_FLAG:
							case RSA_PUBKEY_VERSION: // int/long BE
								if (hlen > 8) {
									throw new CorruptedFrameException("length wider than 32-bit");
								}
								long lvalue = 0;
								// Big-endian fold: bytes 01 2C give (1 << 8) | 0x2C = 300.
								for (int i = 0; i < hlen; ++i) {
									lvalue = (lvalue << 8) | ((long)din.readByte() & 0xff);
								}
								hvalue = Long.valueOf(lvalue);
								break;
							case PRIORITY: // byte
								hvalue = Byte.valueOf(din.readByte());
								if (hlen > 1) {
									din.skipBytes(hlen - 1);
								}
								break;
							default: // treated as byte[]
								hvalue = bvalue = new byte[hlen];
								din.readFully(bvalue);
								if (unitAware != null) {
									hvalue = unitAware.decodeExtraHeader(hcode, bvalue);
								}
								break;
							}
							eh.addValue(hvalue);
						}
					}

					// Each entry is added separately, so a code repeated in the stream reaches
					// addExtraHeader once per occurrence.
					unit.addExtraHeader(eh);
				}
			}
			catch (Throwable e) {
				this.currentDecodeException = new WZPDecodeException(500, e);
			}
			finally {
				if (is != null) {
					is.close();
				}
				in.readerIndex(in.writerIndex());
				in.resetWriterIndex();
			}
			allDecoded = true;
		}
		return allDecoded;
	}

	/**
	 * Default passes every decoded unit on; overriding lets subclasses drop a unit.
	 */
	protected boolean onBeforeDecodedMsgOut(ChannelHandlerContext ctx, WZPUnit msg) {
		return true;
	}
	
	protected final void respondAndFlush(Channel ch, WZPUnit unit, int rspcode) {
		this.respondAndFlush(ch, unit, rspcode, null);
	}

	/**
	 * Writes a raw response frame echoing the request's version, App_Id, Service_Id and Serial_Id.
	 * Zero is refused because encode and decode both treat response code 0 as absent. The frame is
	 * a ByteBuf, so this codec's encoder passes it through untouched, and a failed write fires
	 * exceptionCaught.
	 */
	protected final void respondAndFlush(final Channel ch, final WZPUnit unit, int rspcode, byte[] body) {
		if (rspcode == 0) {
			throw new IllegalArgumentException("can not write response-code=0");
		}

		ByteBuf out = ch.alloc().buffer(32);
		out.writeByte(0xffffffd0 | (unit.getVersion() & 0x03)); // Magic
		int tag = WZPTag.HAS_RESPONSE_CODE.getMask();
		if ((body != null) && (body.length > 0)) {
			tag |= WZPTag.HAS_BODY.getMask();
		}
		out.writeShort(tag); // Tag
		out.writeShort(unit.getAppId()); // App_Id
		out.writeShort(unit.getServiceId()); // Service_Id
		out.writeShort(unit.getSerialId()); // Serial_Id
		out.writeShort(rspcode);
		if (WZPTag.HAS_BODY.isTagged(tag)) {
			VarintUtils.encodeVarint32(body.length, out);
			out.writeBytes(body);
		}
		ch.writeAndFlush(out).addListener(ChannelFutureListener.FIRE_EXCEPTION_ON_FAILURE);
	}
}
