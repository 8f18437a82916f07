package com.netease.mail.backend.utils.jdbc;

import obfuscation.strings.StringDecoder;

import com.netease.mail.backend.utils.StringUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DriverManagerDataSource extends AbstractDriverBasedDataSource {

	/** Logger available to subclasses */
	protected final Logger logger = LoggerFactory.getLogger(getClass());

	public DriverManagerDataSource() {
	}

	/**
	 * 创建指定URL的数据源.
	 * 
	 * @param url
	 *            URL
	 */
	public DriverManagerDataSource(String url) {
		setUrl(url);
	}

	/**
	 * 创建指定URL、用户与密码的数据源.
	 * 
	 * @param url
	 *            URL
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 */
	public DriverManagerDataSource(String url, String username,
			String password) {
		setUrl(url);
		setUsername(username);
		setPassword(password);
	}

	/**
	 * 创建驱动类名称、URL、用户名与密码的数据源.
	 * 
	 * @param driverClassName
	 *            驱动类名称
	 * @param url
	 *            URL
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 */
	public DriverManagerDataSource(String driverClassName, String url,
			String username, String password) {
		setDriverClassName(driverClassName);
		setUrl(url);
		setUsername(username);
		setPassword(password);
	}

	/**
	 * 创建URL与连接参数的数据源.
	 * 
	 * @param url
	 *            URL
	 * @param connectionProperties
	 *            连接参数
	 */
	public DriverManagerDataSource(String url,
			Properties connectionProperties) {
		setUrl(url);
		setConnectionProperties(connectionProperties);
	}

	/**
	 * 显式设置使用的JDBC驱动类名称，并加载该驱动类.
	 * 
	 * @param driverClassName
	 *            驱动类名称，不能为空
	 */
	public void setDriverClassName(String driverClassName) {
		if (StringUtils.isEmpty(driverClassName))
			throw new RuntimeException(StringDecoder.decode(""));

		driverClassName = driverClassName.trim();
		try {
			Class.forName(driverClassName);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(
					StringDecoder.decode("") + driverClassName
							+ StringDecoder.decode(""), e);
		}

		if (logger.isInfoEnabled()) {
			logger.info(StringDecoder.decode("") + driverClassName);
		}
	}

	/**
	 * 通过连接参数创建数据库连接.
	 * 
	 * @param props
	 *            连接参数
	 * @return 数据库连接
	 * @throws SQLException
	 *             数据异常
	 */
	@Override
	protected Connection getConnectionFromDriver(Properties props)
			throws SQLException {
		String url = getUrl();
		if (logger.isDebugEnabled()) {
			logger.debug(StringDecoder.decode("")
					+ url + StringDecoder.decode(""));
		}
		return getConnectionFromDriverManager(url, props);
	}

	/**
	 * 通过数据库驱动创建数据库连接.
	 * 
	 * @param url
	 *            数据库URL
	 * @param props
	 *            连接参数
	 * @return 数据库连接
	 * @throws SQLException
	 *             数据库异常
	 */
	protected Connection getConnectionFromDriverManager(String url,
			Properties props) throws SQLException {
		return DriverManager.getConnection(url, props);
	}

}
