package welvedor.migration;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.FileSystemException;
import java.nio.file.NotDirectoryException;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import welvedor.migration.misc.ActivityReport;
import welvedor.migration.misc.Const;
import welvedor.migration.misc.ExceptionFormatter;
import welvedor.migration.misc.IReport;
import welvedor.migration.misc.ReportGenerator;
import welvedor.migration.misc.WELVEDORVersion;
import welvedor.migration.misc.VersionException;
import welvedor.migration.tasks.ConfigMigrator;
import welvedor.migration.tasks.DataMigrator;
import welvedor.migration.tasks.ExtensionMigrator;
import welvedor.migration.tasks.WWWMigrator;
import welvedor.migration.tasks.ZoneMigrator;

/**
 * Checks the source and target installations, then runs each enabled migration task in a fixed
 * order and logs a report at the end.
 */
public class ServerMigrator
{
	private final Logger log = LoggerFactory.getLogger(getClass());
	private String sourcePath;
	private String targetPath;
	private WELVEDORVersion sourceVer;
	private WELVEDORVersion targetVer;
	private final IReport report = new ActivityReport();
	private Map<String, Object> params;
	
	/**
	 * Start server migration from source to target
	 * @param params command line parameters
	 */
	public void start(Map<String, Object> params)
	{
		// Store input data
		this.params = params;
		// Both paths are always present, because the parser throws before returning when either
		// one is missing.
		sourcePath = (String) params.get(Const.CMD_SOURCE_PATH);
		targetPath = (String) params.get(Const.CMD_TARGET_PATH);
		
		log.info("Input Params: " + params.toString());
		
		// Verify paths
		String checkedItem = "Source";
		
		try
		{
			verifySource(sourcePath);
			checkedItem = "Target";
			verifyTarget(targetPath);
		}
		catch(FileSystemException ex)
		{
			log.error("Provided " + checkedItem + " " + ex.getMessage());
			MigrationTool.exit();
		}
		catch(VersionException ex)
		{
			log.error(checkedItem + " " + ex.getMessage());
			MigrationTool.exit();
		}
		catch(Exception ex)
		{
			ExceptionFormatter ef = new ExceptionFormatter(ex, false);
			ef.setDescription("Cannot determine " + checkedItem + " server version. The server is likely too old to be migrated.");
			log.error(ef.toString());
			MigrationTool.exit();
		}
		
		// Check versions
		checkVersions();
		
		log.info("Source server version " + sourceVer.toString() + " @ " + sourcePath);
		log.info("Target server version " + targetVer.toString() + " @ " + targetPath);
		
		log.info("Migration process begins...\n");
		
		// First of all...
		startMigrationProcess();
	}
	
	/**
	 * @return source folder
	 */
	public String getSourcePath()
	{
		return sourcePath;
	}
	
	/**
	 * @return target folder
	 */
	public String getTargetPath()
	{
		return targetPath;
	}
	
	/**
	 * @return source server version
	 */
	public WELVEDORVersion getSourceVer()
	{
		return sourceVer;
	}
	
	/**
	 * @return target server version
	 */
	public WELVEDORVersion getTargetVer()
	{
		return targetVer;
	}
	
	/**
	 * @return the migration report object
	 */
	public IReport getReport()
	{
		return report;
	}
	
	/**
	 * Return the state of a command parameter. Valid command params are defined in {@see Const} class.
	 * Use this method to query the current state of command params from tasks (Extension, Config, Data, etc/).
	 * For example: <pre>
	 * {@code 
	 * public void run() 
	 * {
	 *     // proceed if license-code parameter is ON
	 *     if (getParam(Const.CMD_LICENSE_CODE)
	 *     {
	 *         // do something
	 *     }
	 * }
	 * </pre>
	 * 
	 * @param paramName the name of the parameter
	 * @return the state of the parameter
	 */
	public boolean getParam(String paramName)
	{
		// A missing key counts as off; any value that is present must be a Boolean, or the cast
		// fails.
		Object value = params.get(paramName);
		
		if (value == null)
		{
			return false;
		}
		else
		{
			return (Boolean)value;
		}
	}


	
	/**
	 * Main dispatcher method
	 */
	private void startMigrationProcess()
	{
		// The LinkedHashMap keeps insertion order, so enabled tasks always run in this order:
		// server config, zones, extensions, data, then web files.
		Map<String, Runnable> taskMap = Collections.unmodifiableMap(
				
				new LinkedHashMap<String, Runnable>() 
				{{ 
					put(Const.CMD_SERVER_CONFIG, new ConfigMigrator(ServerMigrator.this));
					put(Const.CMD_ZONE_CONFIG, new ZoneMigrator(ServerMigrator.this));
					put(Const.CMD_EXT_FILES, new ExtensionMigrator(ServerMigrator.this));
					put(Const.CMD_DATA_FILES, new DataMigrator(ServerMigrator.this));
					put(Const.CMD_WEB_FILES, new WWWMigrator(ServerMigrator.this));
				}}
			);
		
		
		// Start tasks sequence
		for (Map.Entry<String, Runnable> task : taskMap.entrySet())
		{
			try
			{
				String cmd = task.getKey();
				Runnable migrator = task.getValue();
				
				// Is parameter ON?
				if (getParam(cmd))
				{
					migrator.run();
				}
			}
			catch (Exception ex)
			{
				ExceptionFormatter ef = new ExceptionFormatter(ex, true);
				ef.setDescription("Critical error during migration process");
				log.error(ef.toString());
			}
		}
		
		log.info("Migration process ends");
		
		// Show report
		generateReport();
	}
	
	/**
	 * Show tasks outcome
	 */
	private void generateReport()
	{
		new ReportGenerator(getReport()).run();
	}
	
	/**
	 * Check if the source is a valid WELVEDOR folder
	 * @param path String the source path
	 * @throws Exception
	 */
	private void verifySource(String path) throws Exception
	{
		File sourceDir = new File(path);
		
		if (!sourceDir.isDirectory())
		{
			throw new NotDirectoryException("path is not a directory: " + path);
		}
		
		// The instance is expected to contain an WELVEDOR subfolder; a missing one fails with
		// NotDirectoryException, which the start method reports as a file-system error.
		File welvedorDir = Paths.get(path, Const.WELVEDOR_ROOT_FOLDER).toFile();
		
		if (!welvedorDir.isDirectory())
		{
			throw new NotDirectoryException("path does not contain an " + Const.WELVEDOR_ROOT_FOLDER + "/ directory: " + path);
		}
		
		// Check version of the source instance
		sourceVer = verifyServerVersion(path);
	}
	
	/**
	 * Check if the target is a valid WELVEDOR instance
	 * @param path String target folder
	 * @throws Exception
	 */
	private void verifyTarget(String path) throws Exception
	{
		File targetDir = new File(path);
		
		if (!targetDir.isDirectory())
		{
			throw new NotDirectoryException("path is not a directory: " + path);
		}
		
		File welvedorDir = Paths.get(path, Const.WELVEDOR_ROOT_FOLDER).toFile();
		
		if (!welvedorDir.isDirectory())
		{
			throw new NotDirectoryException("path does not contain an " + Const.WELVEDOR_ROOT_FOLDER + "/ directory: " + path);
		}
		
		// Check version of the target instance
		targetVer = verifyServerVersion(path);
	}
	
	/**
	 * Load welvedor.jar and read the version using new classloader
	 * @param path welvedor server path
	 * @return WELVEDORVersion object
	 * @throws Exception
	 */
	private WELVEDORVersion verifyServerVersion(String path) throws Exception
	{
		// Fetch WELVEDOR.jar
		File welvedorJarFile = Paths.get(path, Const.WELVEDOR_ROOT_FOLDER, Const.WELVEDOR_LIB_FOLDER, Const.WELVEDOR_JAR_FILE).toFile();
		
		// A missing jar raises VersionException, which the start method logs without a stack
		// trace.
		if (!welvedorJarFile.exists())
		{
			throw new VersionException("path is missing " + Const.WELVEDOR_ROOT_FOLDER + "/" + Const.WELVEDOR_LIB_FOLDER + "/" + Const.WELVEDOR_JAR_FILE + ": " + path);
		}
		
		// Load the welvedor jar
		@SuppressWarnings("resource")
		ClassLoader cLoader = new URLClassLoader(new URL[] {welvedorJarFile.toURI().toURL()});
		
		// This class holds the server version info
		Class<?> clazz = cLoader.loadClass(Const.WELVEDOR_VERSION_CLASS);
		
		// Create a "WELVEDORVersion" instance and call "get()"
		Object welvedorVersion = clazz.newInstance();
		Method getMethod = clazz.getMethod("get");
		String result = (String)getMethod.invoke(welvedorVersion);
		
		return WELVEDORVersion.fromString(result);
	}
	
	/**
	 * Validate source and target versions against constants
	 */
	private void checkVersions()
	{
		// ---------------------------------------------------------------------------
		// Validate source version
		
		if (sourceVer.getMinor() < Const.MIN_SUPPORTED_VERSION)
		{
			MigrationTool.exit("Source server version must be 2." + Const.MIN_SUPPORTED_VERSION + " or higher. Found " + sourceVer.toString() + " @ " + sourcePath);
		}
		
		// ---------------------------------------------------------------------------
		// Validate target version
		
		if (targetVer.getMinor() != Const.TARGET_VERSION)
		{
			MigrationTool.exit("Target server version mismatch. Expected: 2." + Const.TARGET_VERSION + ", found " + targetVer.toString() + "\u00a0@\u00a0" + targetPath);
		}
	}
}
