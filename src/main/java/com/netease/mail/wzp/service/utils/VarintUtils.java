/*
 * Writes and reads 32-bit integers as base-128 varints: seven bits per byte, lowest bits first,
 * with the top bit of each byte set when another byte follows. The three encoders share one loop
 * and differ only in where the bytes go. The DataInput decoder reads straight through, while the
 * ByteBuf decoder can also cope with a buffer that does not yet hold the whole value.
 */
package com.netease.mail.wzp.service.utils;

import com.netease.mail.backend.utils.ByteUtils;
import com.netease.mail.backend.utils.ResizableByteBuffer;
import com.netease.mail.backend.utils.codec.HexUtils;

import io.netty.buffer.ByteBuf;

import java.io.DataInput;
import java.io.IOException;
import java.io.OutputStream;

public class VarintUtils {

	public static void encodeVarint32(int value, ResizableByteBuffer buffer) {
		while (true) {
	      // The mask is a long, so a negative int sign-extends and fails this test until the
	      // unsigned shift has cleared its top bits, which means negative values always take five
	      // bytes. Example: 300 is written as 0xAC, then 0x02.
	      if ((value & ~0x7fL) == 0) {
	    	buffer.put((byte)value);
	        return;
	      } else {
	    	buffer.put((byte)((value & 0x7F) | 0x80));
	        value >>>= 7;
	      }
	    }
	}
	
	public static void encodeVarint32(int value, ByteBuf buf) {
		while (true) {
	      if ((value & ~0x7fL) == 0) {
	    	  buf.writeByte((byte)value);
	        return;
	      } else {
	    	  buf.writeByte((byte)((value & 0x7F) | 0x80));
	        value >>>= 7;
	      }
	    }
	}
	
	public static void encodeVarint32(int value, OutputStream stream) throws IOException {
		while (true) {
	      if ((value & ~0x7fL) == 0) {
	    	  stream.write((byte)value);
	        return;
	      } else {
	    	  stream.write((byte)((value & 0x7F) | 0x80));
	        value >>>= 7;
	      }
	    }
	}
	
	public static int decodeVarint32(DataInput input) throws IOException {
		byte tmp = input.readByte();
    	if (tmp >= 0) {
    	    return tmp;
    	}
	    // A negative byte has its continuation bit set. Reading 0xAC then 0x02 gives 44 here, then
	    // returns 2 << 7 | 44 = 300.
	    int result = tmp & 0x7f;
	    // At most five bytes make up a 32-bit varint
	    for (int shift = 7; shift <= 28; shift += 7) {
	      tmp = input.readByte();
	      if (tmp >= 0) {
	        return tmp << shift | result;
	      }
	      result |= (tmp & 0x7f) << shift;
	    }
	    // Reached only when the fifth byte still has its continuation bit set.
	    throw new IOException(a.auu.a_2.c(""));
	}
	
	/**
	 * Returns null and restores the reader index when the buffer does not yet
	 * hold a complete varint.
	 */
	public static Integer decodeVarint32(ByteBuf buf) {
		if (!buf.isReadable()) {
	        return null;
	    }
		// The mark lets the reader index be rewound on a partial value, so the caller can retry
		// once more bytes arrive.
		buf.markReaderIndex();
		byte tmp = buf.readByte();
    	if (tmp >= 0) {
    	    return (int)tmp;
    	}
	    int result = tmp & 0x7f;
	    for (int shift = 7; shift <= 28; shift += 7) {
	      if (!buf.isReadable()) {
	        buf.resetReaderIndex();
	        return null;
	      }
	      tmp = buf.readByte();
	      if (tmp >= 0) {
	        return tmp << shift | result;
	      }
	      result |= (tmp & 0x7f) << shift;
	    }
	    // sneakyThrow never returns; the throw only lets the method end without a return
	    // statement. The reader index is not reset here, so the bytes already read stay consumed.
	    throw sneakyThrow(new IOException(a.auu.a_2.c("")));
	}
	
	public static void main(String[] args) {
		byte[] data = ByteUtils.getAsBytes(-1212);
		
		int len = data.length;
		int pos = 0;
		// Skips leading zero bytes but always keeps the last byte, so at least one byte is
		// printed.
		while (pos < len - 1 && data[pos] == 0) {
			pos ++;
		}
		
		System.out.println(HexUtils.toHexString(data, pos, len - pos, a.auu.a_2.c("")));
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
