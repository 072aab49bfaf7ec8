/*
 * Holds the names and numbers shared across the tool: the log4j file path, the version bounds, the
 * instance folder names, the command-line option names, the plugin names, and the jar and class
 * used to read an installed server's version. The version bounds apply to the minor number only,
 * since ServerMigrator requires a source minor of 11 or more and a target minor exactly equal to
 * 13. The option strings are both the command-line option names and the keys of the parameter map,
 * so renaming one changes the accepted syntax.
 */
package welvedor.migration.misc;

public class Const
{
	// Logging configuration file
	public static final String LOGGER_CFG = "lib/log4j.properties";
	
	// Migration targets
	public static final int MIN_SUPPORTED_VERSION = 11; 
	/**
	 * It is also printed in the startup banner as "2." followed by this value.
	 */
	public static final int TARGET_VERSION = 13;
	
	// Constants
	public static final String WELVEDOR_ROOT_FOLDER = "WELVEDOR";
	/**
	 * The folders below are resolved relative to the WELVEDOR root folder of an instance.
	 */
	public static final String WELVEDOR_LIB_FOLDER = "lib";
	public static final String WELVEDOR_EXT_FOLDER = "extensions";
	public static final String WELVEDOR_CFG_FOLDER = "config";
	public static final String WELVEDOR_ZONES_FOLDER = "zones";
	public static final String WELVEDOR_DATA_FOLDER = "data";
	public static final String WELVEDOR_WWW_FOLDER = "www";
	public static final String JETTY_START = "lib/jetty/start.d/";
	public static final String JETTY_ROOT = "lib/jetty/";
	public static final String JETTY_HTTP_INI = "http.ini";
	public static final String JETTY_SSL_INI = "ssl.ini";
	
	/**
	 * Files whose names end with this suffix are treated as zone definitions.
	 */
	public static final String ZONE_FILE_SUFFIX = ".zone.xml";
	
	// Command Line Parameters
	public static final String CMD_SOURCE_PATH = "source";
	public static final String CMD_TARGET_PATH = "target";
	/**
	 * ServerMigrator.getParam reads these keys; a key missing from the map counts as false.
	 */
	public static final String CMD_SERVER_CONFIG = "serverConfig";
	public static final String CMD_ZONE_CONFIG = "zoneConfig";
	public static final String CMD_EXT_FILES = "extFiles";
	public static final String CMD_DATA_FILES = "dataFiles";
	public static final String CMD_WEB_FILES = "webFiles";
	public static final String CMD_LICENSE_CODE = "licenseCode";
	public static final String CMD_ANALYTICS_DB = "analyticsDB";
	public static final String CMD_SSL_CERT = "sslCert";
	
	// Available plugins
	public static final String PLUGIN_PACKAGE = "welvedor.migration.plugins";
	public static final String PLUGIN_PRE_PROCESS = "PreProcessPlugin";
	public static final String PLUGIN_POST_PROCESS = "PostProcessPlugin";
	public static final String PLUGIN_CONFIG = "ConfigPlugin";
	public static final String PLUGIN_ZONES = "ZonesPlugin";
	public static final String PLUGIN_EXTENSION = "ExtensionPlugin";
	public static final String PLUGIN_DATA = "DataPlugin";
	public static final String PLUGIN_WWW = "WebPlugin";
	
	/**
	 * It is looked up under the root and lib folders and loaded through a new URLClassLoader.
	 */
	public static final String WELVEDOR_JAR_FILE = "welvedor.jar";
	/**
	 * It is loaded reflectively and must have a public no-argument constructor and a get() method
	 * returning a String; if the lookup fails, the server version is reported as undeterminable.
	 */
	public static final String WELVEDOR_VERSION_CLASS = "com.smartfoxserver.v2.entities.WELVEDORVersion";
}
