/*
 * Builds JDBC DataSources either from a properties file or from a ConfigNode. getDataSource()
 * checks that the default file exists and then calls getDataSource(path), which loads the
 * properties once and caches both the DataSource and its type in static fields under the class
 * lock. A missing or DDB type property produces a non-pooled DriverManagerDataSource, MYSQL
 * produces a pooled BasicDataSource, and any other type raises RuntimeException. createDataSource
 * copies node values into a fresh Properties object and uses the same two factories, but it caches
 * nothing. URLs pass through replaceMacros, which substitutes system properties.
 */
package com.netease.mail.backend.utils.jdbc;

import obfuscation.strings.StringDecoder;

import com.netease.mail.backend.utils.StringUtils;
import com.netease.mail.backend.utils.config.ConfigNode;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * 数据库连接创建工具类.
 */
public class DataSourceUtils {
	
	// 默认数据库配置项文件路径
	private static final String DEFAULT_DB_CONFIG_PATH = "";
	// MySQL驱动类
	private static final String DEFAULT_MYSQL_DRIVER_CLASS_NAME = "";
	// DDB默认驱动类
	private static final String DEFAULT_DDB_DRIVER_CLASS_NAME = "";

	// 属性名
	private static final String PROPERTY_NAME_DATABASE_TYPE = "";
	private static final String PROPERTY_NAME_JDBC_DRIVER = ""; 
	private static final String PROPERTY_NAME_JDBC_URL = "";
	private static final String PROPERTY_NAME_JDBC_USERNAME = "";
	private static final String PROPERTY_NAME_JDBC_PASSWORD = ""; 
	private static final String PROPERTY_NAME_JDBC_MAX_ACTIVE = "";
	private static final String PROPERTY_NAME_JDBC_MAX_WAIT = "";
	private static final String PROPERTY_NAME_JDBC_MAX_IDLE = "";
	private static final String PROPERTY_NAME_JDBC_MIN_IDLE = "";
	
	/**
	 * Set by the first successful getDataSource(path) call and never reset, so every caller shares
	 * this one instance.
	 */
	private static DataSource dataSource; // 存储的数据源
	/**
	 * Assigned together with dataSource, so it stays null until a data source has been loaded.
	 */
	private static DatabaseType databaseType; // 数据库类型
	
	public static final String CONF_DB_CONNECT_PARAMS_CHILD_JDBC_URL = "";
	public static final String CONF_DB_CONNECT_PARAMS_CHILD_USER = "";
	public static final String CONF_DB_CONNECT_PARAMS_CHILD_PASSWORD = "";
	public static final String CONF_DB_CONNECT_PARAMS_CHILD_TYPE = "";
	public static final String CONF_DB_CONNECT_PARAMS_CHILD_DRIVER_CLASS = "";
	public static final String CONF_DB_CONNECT_PARAMS_CHILD_MAX_ACTIVE = "";
	public static final String CONF_DB_CONNECT_PARAMS_CHILD_MAX_IDLE = "";
	public static final String CONF_DB_CONNECT_PARAMS_CHILD_MAX_WAIT = "";
	public static final String CONF_DB_CONNECT_PARAMS_CHILD_MIN_IDLE = "";
	
	/**
	 * 创建默认的数据源
	 * @return 数据源
	 */
	public static synchronized DataSource getDataSource() {
		File file = new File(StringDecoder.decode(""));
        // This check runs before the cached-instance check, so a call throws if the default file
        // is removed, even when a data source is already cached.
        if (!file.exists())
        	throw new RuntimeException(StringDecoder.decode("")
                    + file);

		return getDataSource(file.getAbsolutePath());
	}

    /**
	 * 根据指定配置项路径创建数据源
	 * @param path 配置项路径
	 * @return 数据源
	 */
	static synchronized DataSource getDataSource(String path) {
		// Only the first call loads anything; once dataSource is set, later calls return it and
		// ignore the path they were given.
		if (dataSource == null) {
            File file = new File(path);
            FileInputStream fis = null;
            Properties properties;
            try {
                fis = new FileInputStream(file);
                properties = new Properties();
                properties.load(fis);
            } catch (Exception ex) {
                throw new RuntimeException(StringDecoder.decode(""), ex);
            } finally {
                try {
                    if (fis != null)
                        fis.close();
                } catch (Exception ignoex) {
                }
            }
            // A missing type selects DDB, and the comparison ignores case, so "mysql" and "MySQL"
            // both pick MYSQL.
            Object databaseType = properties.get(StringDecoder.decode(""));
            if (databaseType == null
                    || ((String) databaseType).equalsIgnoreCase(DatabaseType.DDB.name())) {
                // DDB as default
                DataSourceUtils.dataSource = createDdbDataSource(properties);
                DataSourceUtils.databaseType = DatabaseType.DDB;
            } else if (((String) databaseType).equalsIgnoreCase(DatabaseType.MYSQL.name())) {
                DataSourceUtils.dataSource = createMysqlDataSource(properties);
                DataSourceUtils.databaseType = DatabaseType.MYSQL;
            }
        }
        // dataSource is null here only when the type matched neither DDB nor MYSQL; nothing is
        // cached in that case, so a later call reads the file again.
        if (dataSource == null) {
            throw new RuntimeException(StringDecoder.decode(""));
        }
        return dataSource;
	}
	/**
	 * 根据指定的配置项节点创建数据源
	 * @param child 配置项foler
	 * @return 数据源
	 */
	public static DataSource createDataSource(ConfigNode child) {
		// Rejects a null node before any lookup.
		if(child==null){
			throw new IllegalArgumentException(StringDecoder.decode(""));
		}
		String databaseType = child.getNonEmptyString(StringDecoder.decode(""),null);
        Properties properties = new Properties();       
        String driverClass = child.getNonEmptyString(StringDecoder.decode(""),null);
        // The driver is put in only when configured, so otherwise the getProperty default in the
        // chosen factory applies.
        if(driverClass!=null){
        	properties.setProperty(StringDecoder.decode(""), driverClass);
        }
        
        // Absent node values become empty strings rather than null, so the factories get "" for
        // them instead of their getProperty defaults.
        properties.setProperty(StringDecoder.decode(""), 
        		child.getString(StringDecoder.decode(""),""));
        properties.setProperty(StringDecoder.decode(""), 
        		child.getString(StringDecoder.decode(""),""));
        properties.setProperty(StringDecoder.decode(""), 
        		child.getString(StringDecoder.decode(""),""));
        properties.setProperty(StringDecoder.decode(""), 
        		child.getString(StringDecoder.decode(""),""));
        properties.setProperty(StringDecoder.decode(""), 
        		child.getString(StringDecoder.decode(""),""));
        properties.setProperty(StringDecoder.decode(""), 
        		child.getString(StringDecoder.decode(""),""));
        properties.setProperty(StringDecoder.decode(""), 
        		child.getString(StringDecoder.decode(""),""));
        
        // Unlike getDataSource, this result is neither cached nor recorded in databaseType, so
        // each call builds a new instance, and for MySQL a new pool.
        DataSource dataSource = null;
        if (databaseType == null
                || databaseType.equalsIgnoreCase(DatabaseType.DDB.name())) {
            // DDB as default
            dataSource = createDdbDataSource(properties);
        } else if (databaseType.equalsIgnoreCase(DatabaseType.MYSQL.name())) {
        	dataSource = createMysqlDataSource(properties);
        }
        if(dataSource==null) {
        		throw new RuntimeException(StringDecoder.decode(""));
        }
        return dataSource;
	}
	
	/**
	 * 获取当前数据库类型.
	 * 
	 * @return 数据库类型
	 */
	public static synchronized DatabaseType getDatabaseType() {
		// Loads lazily only when the default file exists; without it this returns null instead of
		// throwing.
		if (databaseType == null) {
			File file = new File(StringDecoder.decode(""));
			if (file.exists()) {
				getDataSource();
			}
		}
		return databaseType;
	}

	/**
	 * 获取数据库URL
	 * @param includeArguments 是否包含参数
	 * @return 数据库URL
	 */
	public static String getDataSourceUrl(boolean includeArguments) {
		// Reads the file again on every call and does not use the cached data source.
		String databaseURL = null;
		File file = new File(StringDecoder.decode(""));
		if (!file.exists())
			throw new RuntimeException(StringDecoder.decode("")
					+ file);

		FileInputStream fis = null;
		Properties properties;
		try {
			fis = new FileInputStream(file);
			properties = new Properties();
			properties.load(fis);
		} catch (Exception ex) {
			throw new RuntimeException(StringDecoder.decode(""), ex);
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (Exception ignoex) {
			}
		}

		// 数据库地址
		databaseURL = properties.getProperty(StringDecoder.decode(""));
		if (StringUtils.isNotEmpty(databaseURL))
			databaseURL = replaceMacros(databaseURL);

		// This branch needs the URL property to be present, because databaseURL.length() and
		// indexOf are called on it.
		if (includeArguments) {
			// 追加两个参数
			String arg1 = properties
					.getProperty(StringDecoder.decode(""));
			String arg2 = properties
					.getProperty(StringDecoder.decode(""));

			StringBuilder sb = new StringBuilder(databaseURL.length() + 32);
			int pos = databaseURL.indexOf('?');
			if (pos < 0) {
				sb.append(databaseURL).append('?');
			} else {
				sb.append(databaseURL);
				if (pos != databaseURL.length() - 1) {
					sb.append('&');
				}
			}
			sb.append(StringDecoder.decode(""))
					.append(arg1);
			sb.append(
					StringDecoder.decode(""))
					.append(arg2);
			databaseURL = sb.toString();
		}
		return databaseURL;
	}
	
	/**
	 * 创建 DDB 连接
	 * @param properties 配置项集合
	 * @return 返回DDB连接
	 */
	private static DataSource createDdbDataSource(Properties properties) {
		// The second argument supplies the driver class used when the property is absent.
		String driverClass = properties.getProperty(StringDecoder.decode(""),
				StringDecoder.decode(""));
		String JDBC_URL = properties.getProperty(StringDecoder.decode(""));
		if (StringUtils.isNotEmpty(JDBC_URL))
			JDBC_URL = replaceMacros(JDBC_URL);
		String JDBC_USERNAME = properties
				.getProperty(StringDecoder.decode(""));
		String JDBC_PASSWORD = properties
				.getProperty(StringDecoder.decode(""));
		
		// Non-pooled: the DriverManagerDataSource constructor loads the driver class at once, and
		// each connection request goes to DriverManager.getConnection.
		return new DriverManagerDataSource(driverClass, JDBC_URL, JDBC_USERNAME,
				JDBC_PASSWORD);
	}

	/**
	 * 创建 MySQL 数据库连接
	 * @param properties 配置项集合
	 * @return 返回MySQL数据库连接
	 */
	private static DataSource createMysqlDataSource(Properties properties) {
		String driverClass = properties.getProperty(StringDecoder.decode(""),
				StringDecoder.decode(""));
		String JDBC_URL = properties.getProperty(StringDecoder.decode(""));
		if (StringUtils.isNotEmpty(JDBC_URL))
			JDBC_URL = replaceMacros(JDBC_URL);
		String JDBC_USERNAME = properties
				.getProperty(StringDecoder.decode(""));
		String JDBC_PASSWORD = properties
				.getProperty(StringDecoder.decode(""));

		// Pooled source; settings not given below keep BasicDataSource's own defaults.
		BasicDataSource dataSource = new BasicDataSource();
		dataSource.setDriverClassName(driverClass);
		dataSource.setUsername(JDBC_USERNAME);
		dataSource.setPassword(JDBC_PASSWORD);
		dataSource.setUrl(JDBC_URL);

		// Each pool setting is applied only when non-empty; text that is not a number makes
		// Integer.valueOf throw NumberFormatException.
		if (StringUtils
				.isNotEmpty(properties.getProperty(StringDecoder.decode("")))) {
			dataSource.setMaxActive(Integer.valueOf(
					properties.getProperty(StringDecoder.decode(""))));
		}
		if (StringUtils.isNotEmpty(properties.getProperty(StringDecoder.decode("")))) {
			dataSource.setMaxWait(Integer.valueOf(properties
					.getProperty(StringDecoder.decode(""))).intValue());
		}
		if (StringUtils.isNotEmpty(properties.getProperty(StringDecoder.decode("")))) {
			dataSource.setMaxIdle(Integer.valueOf(
					properties.getProperty(StringDecoder.decode(""))));
		}
		if (StringUtils.isNotEmpty(properties.getProperty(StringDecoder.decode("")))) {
			dataSource.setMinIdle(Integer.valueOf(
					properties.getProperty(StringDecoder.decode(""))));
		}

		return dataSource;
	}

	/**
	 * 替换宏定义，宏定义为系统属性（System.getProperties()）.
	 * 
	 * @param value
	 *            带宏定义字符串
	 * @return 替换宏定义后的字符串
	 */
	private static String replaceMacros(String value) {
		// Null or empty input is returned unchanged.
		if (value == null || value.length() <= 0)
			return value;

		int position = 0;
		StringBuilder sb = null;

		while (position < value.length()) {
			// The substring taken from start + 2 assumes this opening marker is two characters
			// long.
			int start = value.indexOf(StringDecoder.decode(""), position);
			if (start == -1) {
				// With no marker at all, the original string is returned and nothing is copied.
				if (sb == null)
					return value;

				sb.append(value.substring(position));
				return sb.toString();
			}
			if (sb == null)
				sb = new StringBuilder(value.length() * 2);

			sb.append(value.substring(position, start));

			// The closing marker is searched from start, and position = end + 1 assumes it is one
			// character long.
			int end = value.indexOf(StringDecoder.decode(""), start);
			// An unclosed marker is copied literally along with the rest of the string, and the
			// loop ends.
			if (end == -1) {
				sb.append(value.substring(start));
				position = value.length();
			} else {
				String str = value.substring(start + 2, end);

				String dv = null;
				// Text after the first colon is the default: "db.host:localhost" with db.host
				// unset gives "localhost", while "db.host:" gives an empty default. Without a
				// colon, System.getProperty receives a null default.
				int pos = str.indexOf(':');
				if (pos >= 0) {
					if ((pos + 1) < str.length()) {
						dv = str.substring(pos + 1);
					} else {
						dv = "";
					}
					str = str.substring(0, pos);
				}

				sb.append(System.getProperty(str, dv));
				position = end + 1;
			}
		}

		// Reached when the last marker closes on the final character or is left unclosed, which
		// ends the loop.
		return sb.toString();
	}
}
