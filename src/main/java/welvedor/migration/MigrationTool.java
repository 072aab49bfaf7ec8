/*
 * Command-line entry point for the migration tool: main configures log4j, logs a banner, then
 * parses the arguments and hands the resulting map to ServerMigrator.start. The order matters,
 * because configureLogger sets the current.date system property before the log4j file is read, so
 * every later message goes through that setup. Invalid arguments and unexpected failures both end
 * the JVM with status -1. The static exit methods are the shared abort path, which ServerMigrator
 * also calls when path or version checks fail.
 */
package welvedor.migration;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import joptsimple.OptionException;

import org.apache.log4j.PropertyConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import welvedor.migration.commands.DefaultCommandParser;
import welvedor.migration.commands.ICommandParser;
import welvedor.migration.misc.Const;
import welvedor.migration.misc.ExceptionFormatter;
import welvedor.migration.misc.Version;

public class MigrationTool
{
	private static final Logger log = LoggerFactory.getLogger(MigrationTool.class);
	private static ICommandParser parser;
	
	/**
	 * Entry point
	 */
	public static void main(String[] args)
	{
		// Must run first so the banner below is written through the configured appenders.
		configureLogger();
		welcome();
		parseCmdLine(args);
	}
	
	/**
	 * First app info
	 */
	private static void welcome()
	{
		log.info("------------------------------------------------------");
		log.info("| WELVEDOR Migration Tool " + new Version().get() + "                           |");
		log.info("------------------------------------------------------");
		log.info("| (c) 2009-2017 Acme Software                        |");
		log.info("| www.smartfoxserver.com                             |");
		log.info("------------------------------------------------------");
		// Only the minor number is stored, so Const.TARGET_VERSION 13 prints as "2.13".
		log.info("MIGRATION TARGET -->> 2." + Const.TARGET_VERSION + " <<--");
		log.info("Starting up...");
	}
	
	/**
	 * Configure log4j
	 */
	private static void configureLogger()
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_hhmmss");
		// Set before configure() so the properties file can use the timestamp when it is loaded.
		System.setProperty("current.date", dateFormat.format(new Date()));
		PropertyConfigurator.configure(Const.LOGGER_CFG);
	}
	
	/**
	 * Command line parser
	 */
	private static void parseCmdLine(String[] args)
	{
		parser = new DefaultCommandParser();
		
	    // The try covers the whole migration run as well as parsing, so exceptions escaping
	    // ServerMigrator.start also reach these handlers.
	    try
	    {
	        // Extract option values
	    	Map<String, Object> params = parser.parse(args);
	    	ServerMigrator migrator = new ServerMigrator();
	    	migrator.start(params);
	    }
	    //------------------------------------------------------------------
	    // Invalid Parameters
	    catch (OptionException | IllegalArgumentException argEx)
	    {
	    	// Covers jopt-simple errors (for example an unknown option) and the missing
	    	// source/target check in DefaultCommandParser; only the message is logged.
	    	log.error(argEx.getMessage());
	    	log.info("\nIf you need help with the command line parameters, please consult the docs at:\nhttp://docs2x.smartfoxserver.com/GettingStarted/migration-tool");
	    	System.exit(-1);
	    }
	    // Unexpected error while parsing parameters
		catch (Exception ex)
		{
			ExceptionFormatter form = new ExceptionFormatter(ex);
			form.setDescription("Unexpected error while parsing parameters");
			log.error(form.toString());
			System.exit(-1);
		}
	}
	
	/**
	 * End migration process
	 * @param message final message
	 */
	public static void exit(String message)
	{
		// A null message skips this line; either way "Process stopped" is logged and the JVM
		// exits, so callers never get control back.
		if (message != null)
		{
			log.error(message);
		}
		
		log.error("Process stopped");
		System.exit(-1);
	}
	
	/**
	 * End migration process
	 */
	public static void exit()
	{
		exit(null);
	}
}
