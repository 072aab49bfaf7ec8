/*
 * Runs one migration phase as a Runnable: the subclass copies its files in executeMigration, then
 * plugins are loaded by class name and run once per minor version between source and target, and
 * finally an optional postprocess plugin runs. Subclass constructors set pluginType, which picks
 * both the versioned and the postprocess plugin classes. Plugin failures are logged and never stop
 * the phase. An InterruptMigrationException from executeMigration skips both plugin steps but
 * still logs the end banner.
 */
package welvedor.migration.tasks;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import welvedor.migration.ServerMigrator;
import welvedor.migration.misc.Const;
import welvedor.migration.misc.ExceptionFormatter;
import welvedor.migration.misc.InterruptMigrationException;
import welvedor.migration.plugins.MigrationPlugin;

public abstract class BaseMigrator implements Runnable
{
	protected final Logger log = LoggerFactory.getLogger(this.getClass());
	
	protected final ServerMigrator sm;
	protected final String sourcePath;
	protected final String targetPath;
	/**
	 * Set by subclass constructors after super returns; null makes executePlugins skip the
	 * versioned step.
	 */
	protected String pluginType;
	private final String serviceName;
	protected static final String dashes = "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~";
	
	public BaseMigrator(ServerMigrator sm, String serviceName)
	{
		this.sm = sm;
		this.serviceName = serviceName;
		
		sourcePath = sm.getSourcePath();
		targetPath = sm.getTargetPath();
	}
	
	@Override
	public void run()
	{
		logBegin(serviceName);

		try
		{
			executeMigration();
			executePlugins();
			executePostProcessPlugin();
		}
		catch (InterruptMigrationException ex)
		{
			log.info("Migration phase interrupted");
		}
		
		logEnd(serviceName);
	}
	
	protected abstract void executeMigration() throws InterruptMigrationException;

	/**
	 * Pads a message with tildes up to the length of dashes, so a 20-character message gets
	 * dashes.length() - 20 tildes; messages at least that long are returned unchanged.
	 */
	private String trailingDashes(String message)
	{
		if (message.length() >= dashes.length())
			return message;
		else
		{
			return message + dashes.substring(0, dashes.length() - message.length());
		}
	}
	
	protected void logBegin(String message)
	{
		// Builds "[Begin] ~~~~ <message> " before padding, so begin and end banners shorter than
		// dashes come out the same width.
		String logMsg = String.format("[Begin] %s %s ", dashes.subSequence(0, 4), message);
		log.info(trailingDashes(logMsg));
	}
	
	protected void logEnd(String message)
	{
		String logMsg = String.format("[End  ] %s %s ", dashes.subSequence(0, 4), message);
		log.info(trailingDashes(logMsg) + "\n");
	}
	
	protected void executePlugins()
	{
		if (pluginType == null)
		{
			log.info("No plugins configured for " + getClass().getName() + " -- Skipping plugin step");
			return;
		}
		
		// Only minor numbers are compared: with source minor 2 and target minor 5 the loop tries
		// v3, v4 and v5, and if the target minor is not above the source minor no plugin is tried.
		int currVersion = sm.getSourceVer().getMinor() + 1;
		int targetVersion = sm.getTargetVer().getMinor();

		// Iterate all possible migration plugins between current and target versions
		for (; currVersion <= targetVersion; currVersion++)
		{
			// Load upgrade plugin
			try
			{
				MigrationPlugin plugin = getPlugin(currVersion);
				
				if (plugin != null)
				{
					log.info("Running plugin: " + pluginType + " v" + currVersion);
					plugin.execute();
				}
				else
					log.debug("No available plugin: " + pluginType + " v" + currVersion + " - Skipped");
			}
			catch (Exception ex)
			{
				// A failing plugin is logged and the loop moves on to the next version instead of
				// aborting the phase.
				ExceptionFormatter ef = new ExceptionFormatter(ex, true);
				ef.setDescription("Unexpected error while running plugin: " + pluginType + " v" + currVersion);
				
				log.error(ef.toString());
			}
		}
	}
	
	/**
	 * Each migrator can have a postprocess task, common to all minor versions. 
	 * Definitions are stored in the 'postprocess' package
	 */
	private void executePostProcessPlugin()
	{
		// Unlike the versioned plugins, this class name has no version segment, so at most one
		// postprocess plugin runs per phase.
		String pluginClassName = Const.PLUGIN_PACKAGE + ".postprocess." + pluginType;
		MigrationPlugin plugin = instantiatePlugin(pluginClassName);

		try
		{
			if (plugin != null)
			{
				log.info("Running postprocess plugin: " + pluginType);
				plugin.execute();
			}
			else
				log.debug("No postprocess plugin found: " + pluginType + " - Skipped");
		}
		catch (Exception ex)
		{
			ExceptionFormatter ef = new ExceptionFormatter(ex, true);
			ef.setDescription("Unexpected eror in postprocess plugin: " + pluginType);
			
			log.error(ef.toString());
		}
	}
	
	protected MigrationPlugin getPlugin(int version)
	{
		String pluginClassName = Const.PLUGIN_PACKAGE + ".v" + version + "." + pluginType;
		return instantiatePlugin(pluginClassName);
	}
	
	/**
	 * Loads the class by name and calls its public constructor taking ServerMigrator. Any of the
	 * caught reflection errors, including an exception thrown inside that constructor, gives null,
	 * which callers log as a skipped plugin.
	 */
	private MigrationPlugin instantiatePlugin(String pluginClassName)
	{
		MigrationPlugin plugin = null;

		try
		{
			Class<?> cl = Class.forName(pluginClassName);
			Constructor<?> cnst = cl.getConstructor(ServerMigrator.class);
			plugin = (MigrationPlugin) cnst.newInstance(sm);
		}
		catch (ClassNotFoundException | NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) 
		{
		}
		
		return plugin;
	}
}
