/*
 * Holds the parser's settings: line-length limits, whether to count line numbers, whether the
 * content handler ends the ioHandler's output by itself, and the recursion mode and nesting level.
 * clone() gives an independent copy because every field is a primitive.
 */
package com.netease.mail.backend.mimeparser;

public final class MimeParserConfig implements Cloneable {

	/**
	 * Default is 4096 (4 * 1024). The factory raises it to Integer.MAX_VALUE when it builds its
	 * own config.
	 */
	private int maxLineLen = 4 * 1024;

	private int maxFieldLineLen = 4 * 1024;
	
	private boolean countLineNumbers = false;

	/**
	 * 是否自动调用iohandler的结束输出方法。
	 */
	private boolean autoInvokeIoHandlerEndOutput = false;

	public void setMaxLineLen(int n) {
		this.maxLineLen = n;
	}

	public int getMaxLineLen() {
		return this.maxLineLen;
	}

	/**
	 * @return the maxFieldLineLen
	 */
	public int getMaxFieldLineLen() {
		return maxFieldLineLen;
	}

	/**
	 * @param maxFieldLineLen
	 *            the maxFieldLineLen to set
	 */
	public void setMaxFieldLineLen(int maxFieldLineLen) {
		this.maxFieldLineLen = maxFieldLineLen;
	}
	
	public void setCountLineNumbers(boolean countLineNumbers) {
		this.countLineNumbers = countLineNumbers;
	}
	
	public boolean isCountLineNumbers() {
		return countLineNumbers;
	}

	public boolean isAutoInvokeIoHandlerEndOutput() {
		return autoInvokeIoHandlerEndOutput;
	}

	public void setAutoInvokeIoHandlerEndOutput(
			boolean autoInvokeIoHandlerEndOutput) {
		this.autoInvokeIoHandlerEndOutput = autoInvokeIoHandlerEndOutput;
	}

	@Override
	public MimeParserConfig clone() {
		try {
			return (MimeParserConfig) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen, since the class implements Cloneable.
			throw new InternalError();
		}
	}

	private int recursionMode = 1;

	private int recursionNestedLevel = 1;

	public int getRecursionMode() {
		return recursionMode;
	}

	public void setRecursionMode(int recursionMode) {
		this.recursionMode = recursionMode;
		// Mode 0 with level 0 is corrected to level 1 only here. Calling
		// setRecursionNestedLevel(0) afterwards still stores 0.
		if (recursionMode == 0 && recursionNestedLevel == 0) {
			recursionNestedLevel = 1;
		}
	}

	public int getRecursionNestedLevel() {
		return recursionNestedLevel;
	}

	public void setRecursionNestedLevel(int recursionNestedLevel) {
		this.recursionNestedLevel = recursionNestedLevel;
	}

	@Override
	public String toString() {
		// Shows the line limits, the line-counting flag and the auto-end-output flag; the
		// recursion settings are left out.
		return a.auu.a_2.c("") + maxLineLen + a.auu.a_2.c("") + maxFieldLineLen + a.auu.a_2.c("")
				+ countLineNumbers + a.auu.a_2.c("") + autoInvokeIoHandlerEndOutput
				+ a.auu.a_2.c("");
	}
}
