/*
 * Copies the fixed set of server config files and the Jetty HTTP and SSL start settings from
 * source to target, then lets the base class run the config plugins. A failed copy of a single
 * config file is tolerated and reported once. A missing config folder or any failed Jetty copy is
 * reported and turned into an InterruptMigrationException, which makes the base run skip the
 * plugin steps.
 */
package welvedor.migration.tasks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;

import welvedor.migration.ServerMigrator;
import welvedor.migration.misc.Const;
import welvedor.migration.misc.ExceptionFormatter;
import welvedor.migration.misc.InterruptMigrationException;

public class ConfigMigrator extends BaseMigrator
{	
	/**
	 * Each name is resolved inside the config folder under the root folder on both sides and
	 * copied independently of the others.
	 */
	private final List<String> requiredFiles = Arrays.asList("core.xml", "server.xml", "wordsFile.txt", "log4j.properties", "keystore.jks");
	
	public ConfigMigrator(ServerMigrator sm)
	{
		super(sm, "Config Migration");
		
		// Active plugin
		pluginType = Const.PLUGIN_CONFIG;
	}

	@Override
	protected void executeMigration() throws InterruptMigrationException
	{
		try
		{
			copyFiles();
			migrateJettySettings();
		}
		catch (Exception ex)
		{
			ExceptionFormatter ef = new ExceptionFormatter(ex);
			ef.setDescription("Unexpected exception during migration of Server config");
			
			log.error(ef.toString());
			sm.getReport().increaseErrCount();
			sm.getReport().addMessage("Unexpected error during config migration phase");
			
			// Thrown so that BaseMigrator.run skips the versioned and postprocess plugins for this
			// phase.
			throw new InterruptMigrationException();
		}
	}
	
	private void copyFiles() throws IOException
	{
		Path configFolderPath = Paths.get(sourcePath, Const.WELVEDOR_ROOT_FOLDER, Const.WELVEDOR_CFG_FOLDER);
		File srcFolder = configFolderPath.toFile();
		
		if (!srcFolder.isDirectory())
			throw new IOException("Source config folder not found at: " + configFolderPath.toString());
		
		// Counts failed files so the report gets a single error however many fail: two missing
		// files give errCount 2 but only one increaseErrCount call.
		int errCount = 0;
		
		for (String item : requiredFiles)
		{
			try
			{
				File srcFile = Paths.get(sourcePath, Const.WELVEDOR_ROOT_FOLDER, Const.WELVEDOR_CFG_FOLDER, item).toFile();
				File dstFile = Paths.get(targetPath, Const.WELVEDOR_ROOT_FOLDER, Const.WELVEDOR_CFG_FOLDER, item).toFile();
	
				FileUtils.copyFile(srcFile, dstFile);
				// Logged after the copy, so only files that copied successfully appear in the log.
				log.info("Copying -> " + srcFile.getName());
			}
			catch (IOException ex)
			{
				log.error("Failed copying config file: " + ex.getMessage());
				errCount++;
			}
		}
		
		if (errCount > 0)
		{
			sm.getReport().increaseErrCount();
			sm.getReport().addMessage("Failed copying one or more configuration files");
		}
	}

	private void migrateJettySettings() throws IOException
	{
		File srcFile = Paths.get(sm.getSourcePath(), Const.WELVEDOR_ROOT_FOLDER, Const.JETTY_START, Const.JETTY_HTTP_INI).toFile();
		File dstFile = Paths.get(sm.getTargetPath(), Const.WELVEDOR_ROOT_FOLDER, Const.JETTY_START, Const.JETTY_HTTP_INI).toFile();
		
		FileUtils.copyFile(srcFile, dstFile);
		log.info("Jetty HTTP settings migrated");
		
		// Reached only if the HTTP copy succeeded; a failure in either copy propagates to
		// executeMigration and interrupts the phase.
		srcFile = Paths.get(sm.getSourcePath(), Const.WELVEDOR_ROOT_FOLDER, Const.JETTY_START, Const.JETTY_SSL_INI).toFile();
		dstFile = Paths.get(sm.getTargetPath(), Const.WELVEDOR_ROOT_FOLDER, Const.JETTY_START, Const.JETTY_SSL_INI).toFile();
		FileUtils.copyFile(srcFile, dstFile);
		log.info("Jetty SSL settings migrated");
	}
}
