/*
 * Renames the old keystore and truststore keys in the target's Jetty ssl.ini to their sslContext
 * path forms. Each line is read, every occurrence of an old key is replaced, and the whole file is
 * written back; an IOException is logged and counted as a report error, not thrown.
 */
package welvedor.migration.plugins.v12;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

import welvedor.migration.ServerMigrator;
import welvedor.migration.misc.Const;
import welvedor.migration.misc.ExceptionFormatter;
import welvedor.migration.plugins.MigrationPlugin;

/**
 * Migrates Jetty configuration settings
 */
public class ConfigPlugin extends MigrationPlugin
{
	// Jetty config keys
	private final String JETTY_SSL_KEY_KEYSTORE = "jetty.keystore=";
	private final String JETTY_SSL_KEY_TRUSTSTORE = "jetty.truststore=";
	/**
	 * Replacements keep the trailing '=', so the value after it stays as is:
	 * jetty.keystore=etc/keystore becomes jetty.sslContext.keyStorePath=etc/keystore.
	 */
	private final String JETTY_SSL_KEY_KEYSTORE_PATH = "jetty.sslContext.keyStorePath=";
	private final String JETTY_SSL_KEY_TRUSTSTORE_PATH = "jetty.sslContext.trustStorePath=";

	public ConfigPlugin(ServerMigrator sm)
	{
		super(sm);
	}

	@Override
	public void execute()
	{
		transformJettyConfig();
	}
	
	/**
	 * Renames the keystore/truststore keys in Jetty's start.d/ssl.ini
	 */
	private void transformJettyConfig()
	{
		try
		{
			File sslCfg = Paths.get(sm.getTargetPath(), Const.WELVEDOR_ROOT_FOLDER, Const.JETTY_START, Const.JETTY_SSL_INI).toFile();
			
			List<String> sslData = FileUtils.readLines(sslCfg);
			List<String> newData = new ArrayList<>();
			
			for (String line : sslData)
			{
				// Matches anywhere in a line, commented lines included; the keystore replacement
				// never yields the truststore text, so the next check is unaffected.
				if (line.indexOf(JETTY_SSL_KEY_KEYSTORE) > -1)
					line = line.replace(JETTY_SSL_KEY_KEYSTORE, JETTY_SSL_KEY_KEYSTORE_PATH);
				
				if (line.indexOf(JETTY_SSL_KEY_TRUSTSTORE) > -1)
					line = line.replace(JETTY_SSL_KEY_TRUSTSTORE, JETTY_SSL_KEY_TRUSTSTORE_PATH);
				
				newData.add(line);
			}
			
			// Overwrites the file with every line, changed or not.
			FileUtils.writeLines(sslCfg, newData);
		}
		catch (IOException ex)
		{
			ExceptionFormatter ef = new ExceptionFormatter(ex);
			ef.setDescription("Failure while processing Jetty start.d/ssl.ini");
			ef.addInfo("Config Plugin v12");
			
			log.error(ef.toString());
			
			sm.getReport().increaseErrCount();
			sm.getReport().addMessage("Failure while processing Jetty start.d/ssl.ini (config plugin v12)");
		}
	}

}
