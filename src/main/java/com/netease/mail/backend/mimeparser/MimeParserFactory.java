/*
 * Builds splitters that parse a MIME message and pass its parts to a DefaultMimeContentHandler,
 * which writes them through the given IMessageIOHandler. It also offers merge, which goes the
 * other way. Each splitter method checks its arguments and fills in a default config when none is
 * given. It then creates the parser, sets header-only mode, initializes the ioHandler for storing,
 * and attaches the content handler. The stream variants read from a supplied InputStream; the feed
 * variant takes no stream. merge initializes the ioHandler for reading and hands back the merged
 * stream.
 */
package com.netease.mail.backend.mimeparser;

import com.netease.mail.backend.mimeparser.feedee.HmailMimeParser;
import com.netease.mail.backend.mimeparser.feedee.HmailMimeStreamParser;
import com.netease.mail.backend.mimeparser.io.IMessageIOHandler;

import java.io.InputStream;

/**
 * 此工厂用来创建mime解析器。
 * 解析器需要若干协作类，比如：
 * {@link MimeParserConfig} {@link DefaultMimeContentHandler} {@link MessageDescriptor}
 * {@link IMessageIOHandler} 等，这些类之间存在装配关系，比如：
 * <ul>
 * <li>MimeParserConfig是个配置类，它的许多配置项是外部设置的，比如autoInvokeIoHandlerEndOutput
 * <li>DefaultMimeContentHandler对象是结合一个IMessageIOHandler实例和一个MessageDescriptor
 * 实例来创建的
 * </ul>
 * 为了方便外部代码得到一个可用的mime处理组件，此工厂类提供createXXX方法让外部只要需要提供给该处理组件它所需要的"配件"即可。
 * <p>
 * 此工厂还提供一个方法，可以将拆分存储的mime码流还原（合并）为原始码流
 */
public final class MimeParserFactory {

	/**
	 * @see {@link #createStreamSplitter(InputStream, MessageDescriptor, IMessageIOHandler, MimeParserConfig, boolean)},只是无指定MimeParserConfig，视为null，且不只解析头
	 */
	public static IMimeSplitter createStreamSplitter(InputStream in, MessageDescriptor msg, IMessageIOHandler ioHandler){
		// Goes through the four-argument overload, which passes a null config, so the default
		// config below applies.
		return createStreamSplitter(in, msg, ioHandler, false);	
	}
	/**
	 * @see {@link #createStreamSplitter(InputStream, MessageDescriptor, IMessageIOHandler, MimeParserConfig, boolean)},只是无指定MimeParserConfig，视为null
	 * @param onlyParseHeader 只解析头
	 */
	public static IMimeSplitter createStreamSplitter(InputStream in, MessageDescriptor msg, IMessageIOHandler ioHandler, boolean onlyParseHeader){
		return createStreamSplitter(in, msg, ioHandler, null, onlyParseHeader);	
	}
	/**
	 * 创建mime拆分器。
	 * 拆分器是一个实际的解析器
	 */
	public static IMimeSplitter createStreamSplitter(InputStream in, MessageDescriptor msg, IMessageIOHandler ioHandler, MimeParserConfig config, boolean onlyParseHeader){
		if(in == null)
			throw new NullPointerException(a.auu.a_2.c(""));
		
		if(msg == null)
			throw new NullPointerException(a.auu.a_2.c(""));
		
		if(ioHandler == null)
			throw new NullPointerException(a.auu.a_2.c(""));
		
		// The default config has no line-length limit and recursion mode 0. Its nested level stays
		// at its default of 1.
		if(config == null){
			config = new MimeParserConfig();
			config.setMaxLineLen(Integer.MAX_VALUE);
			config.setMaxFieldLineLen(Integer.MAX_VALUE);
			config.setRecursionMode(0);
		}

		HmailMimeStreamParser parser = new HmailMimeStreamParser(config, in);
		parser.setOnlyMeassageHeader(onlyParseHeader);
		
		// The ioHandler is prepared for storing before the content handler that writes through it
		// is built.
		ioHandler.initForStore();
		DefaultMimeContentHandler contentHandler = new DefaultMimeContentHandler(msg, ioHandler);
		// The auto-end-output flag is copied from the config, so with the default config it is
		// false.
		contentHandler.setAutoInvokeIoHandlerEndOutput(config.isAutoInvokeIoHandlerEndOutput());
		parser.setContentHandler(contentHandler);
		return parser;
	}
	
	/**
	 * Same as createStreamSplitter except that the ioHandler is prepared with
	 * initForStoreByVolumeId(volumeId) instead of initForStore().
	 */
	public static IMimeSplitter createStreamSplitterByVolumeId(InputStream in, MessageDescriptor msg, IMessageIOHandler ioHandler, MimeParserConfig config, boolean onlyParseHeader, int volumeId){
		if(in == null)
			throw new NullPointerException(a.auu.a_2.c(""));
		
		if(msg == null)
			throw new NullPointerException(a.auu.a_2.c(""));
		
		if(ioHandler == null)
			throw new NullPointerException(a.auu.a_2.c(""));
		
		if(config == null){
			config = new MimeParserConfig();
			config.setMaxLineLen(Integer.MAX_VALUE);
			config.setMaxFieldLineLen(Integer.MAX_VALUE);
			config.setRecursionMode(0);
		}

		HmailMimeStreamParser parser = new HmailMimeStreamParser(config, in);
		parser.setOnlyMeassageHeader(onlyParseHeader);
		
		ioHandler.initForStoreByVolumeId(volumeId);
		DefaultMimeContentHandler contentHandler = new DefaultMimeContentHandler(msg, ioHandler);
		contentHandler.setAutoInvokeIoHandlerEndOutput(config.isAutoInvokeIoHandlerEndOutput());
		parser.setContentHandler(contentHandler);
		return parser;
	}
	
	/**
	 * @see {@link #createFeedSplitter(MessageDescriptor, IMessageIOHandler, MimeParserConfig, boolean)},只是无指定MimeParserConfig，视为null，且不只解析头
	 */
	public static IMimeSplitter createFeedSplitter(MessageDescriptor msg, IMessageIOHandler ioHandler){
		return createFeedSplitter(msg, ioHandler, null,false);	
	}
	
	/**
	 * @param onlyParseHeader 只解析头
	 */
	public static IMimeSplitter createFeedSplitter(MessageDescriptor msg, IMessageIOHandler ioHandler, MimeParserConfig config, boolean onlyParseHeader){
		if(msg == null)
			throw new NullPointerException(a.auu.a_2.c(""));
		
		if(ioHandler == null)
			throw new NullPointerException(a.auu.a_2.c(""));
		
		if(config == null){
			config = new MimeParserConfig();
			config.setMaxLineLen(Integer.MAX_VALUE);
			config.setMaxFieldLineLen(Integer.MAX_VALUE);
			config.setRecursionMode(0);
		}

		// Built without an input stream, unlike the stream splitters.
		HmailMimeParser parser = new HmailMimeParser(config);
		parser.setOnlyMeassageHeader(onlyParseHeader);
		
		ioHandler.initForStore();
		DefaultMimeContentHandler contentHandler = new DefaultMimeContentHandler(msg, ioHandler);
		contentHandler.setAutoInvokeIoHandlerEndOutput(config.isAutoInvokeIoHandlerEndOutput());
		parser.setContentHandler(contentHandler);
		return parser;
	}
	
	public static InputStream merge(MessageDescriptor msg, IMessageIOHandler ioHandler){
		if (msg == null)
			throw new NullPointerException(a.auu.a_2.c(""));
		
		if (ioHandler == null)
			throw new NullPointerException(a.auu.a_2.c(""));
		
		// Prepared for reading before the merger opens the message and part streams through it.
		ioHandler.initForRead();
		IMimeMerger merger = new MimeMerger(msg, ioHandler);
		// merge() is called exactly once on this new merger, as MimeMerger requires. If no part is
		// stored apart, the returned stream is just the message's own stream.
		merger.merge();
		
		return merger.getInputStream();
	}
	
}
