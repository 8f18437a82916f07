/*
 * A partial javax.sql.DataSource base class. Its log writer and login timeout calls pass straight
 * to the JVM-wide DriverManager settings, so a change made through one instance is seen by every
 * DriverManager user. Its unwrap and isWrapperFor methods accept only the DataSource interface.
 */
package com.netease.mail.backend.utils.jdbc;

import obfuscation.strings.StringDecoder;

import java.io.PrintWriter;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.sql.DataSource;

public abstract class AbstractDataSource implements DataSource {

	public PrintWriter getLogWriter() {
		return DriverManager.getLogWriter();
	}

	public void setLogWriter(PrintWriter out) {
		DriverManager.setLogWriter(out);
	}

	public void setLoginTimeout(int seconds) {
		DriverManager.setLoginTimeout(seconds);
	}

	public int getLoginTimeout() {
		return DriverManager.getLoginTimeout();
	}

	@SuppressWarnings("unchecked")
	public Object unwrap(Class iface) throws SQLException {
		if (iface == null) {
			throw new SQLException(StringDecoder.decode(""));
		}

		// The match is exact, so a subinterface of DataSource or the concrete subclass itself is
		// rejected here.
		if (!DataSource.class.equals(iface)) {
			throw new SQLException(StringDecoder.decode("")
					+ getClass().getName() + StringDecoder.decode("")
					+ iface.getName());
		}

		return this;
	}

	@SuppressWarnings("unchecked")
	public boolean isWrapperFor(Class iface) {
		return DataSource.class.equals(iface);
	}

}
