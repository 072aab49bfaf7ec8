/*
 * Turns the raw argument array into a map keyed by the Const option names: the source and target
 * path strings plus a Boolean for each of the eight switches. A switch is true only when it is
 * given with the value Y in any case. Given with another value or with no value, it is false. When
 * it is absent, its entry in DEFAULT_OPTION_VALUES is used instead. For example, "--dataFiles=y"
 * yields true, while a bare "--extFiles" yields false even though its default is true.
 */
package welvedor.migration.commands;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import joptsimple.OptionParser;
import joptsimple.OptionSet;

import welvedor.migration.misc.Const;

public class DefaultCommandParser implements ICommandParser
{
    private final OptionParser parser;
    
    // These are the optional parameter names
	private final String[] CMD_OPTIONS = 
		{ 
			Const.CMD_SERVER_CONFIG, Const.CMD_ZONE_CONFIG, Const.CMD_EXT_FILES, Const.CMD_DATA_FILES, Const.CMD_WEB_FILES,
			Const.CMD_LICENSE_CODE, Const.CMD_ANALYTICS_DB, Const.CMD_SSL_CERT
		};
	
	// These are the default optional parameters, "true" means that if the param
	// is missing than the task will be executed
	private final Map<String, Boolean> DEFAULT_OPTION_VALUES = Collections.unmodifiableMap(
			new HashMap<String, Boolean>()
			{{
				// With no switches given, server config, zones and extensions are migrated, and
				// data, web files, license, analytics DB and SSL cert are not.
				put(Const.CMD_SERVER_CONFIG, true);
				put(Const.CMD_ZONE_CONFIG, true);
				put(Const.CMD_EXT_FILES, true);
				put(Const.CMD_DATA_FILES, false);
				put(Const.CMD_WEB_FILES, false);
				put(Const.CMD_LICENSE_CODE, false);
				put(Const.CMD_ANALYTICS_DB, false);
				put(Const.CMD_SSL_CERT, false);
			}});

	public DefaultCommandParser()
	{
        parser = new OptionParser();
        
        // Static params
        parser.accepts(Const.CMD_SOURCE_PATH).withRequiredArg();
        // Options registered with accepts are optional to the parser itself, so the presence of
        // the paths is checked in parse.
        parser.accepts(Const.CMD_TARGET_PATH).withRequiredArg();
        
        // Optional params
	    for (String opt : CMD_OPTIONS)
	    {
	    	// An optional argument lets a switch appear without a value, which parse then reads as
	    	// false.
	    	parser.accepts(opt).withOptionalArg();
	    }
	}

	
	@Override
	public Map<String, Object> parse(String[] args)
	{
		HashMap<String, Object> commands = new HashMap<>();
		OptionSet opt = parser.parse(args);
		
        // IllegalArgumentException is what MigrationTool catches as invalid parameters.
        if (!opt.has(Const.CMD_SOURCE_PATH))
            throw new IllegalArgumentException("Missing parameter: path of source SmartFoxServer instance to migrate");
        if (!opt.has(Const.CMD_TARGET_PATH))
            throw new IllegalArgumentException("Missing parameter: path of target SmartFoxServer instance to migrate");

	    commands.put(Const.CMD_SOURCE_PATH, opt.valueOf(Const.CMD_SOURCE_PATH));
	    commands.put(Const.CMD_TARGET_PATH, opt.valueOf(Const.CMD_TARGET_PATH));

	    for (String cmdOption : CMD_OPTIONS)
	    {
	    	// If parameter defined, let's read its value
	    	if (opt.has(cmdOption))
	    	{
	    		// With no type converter, jopt-simple returns option values as strings; a missing
	    		// value is null, which equalsIgnoreCase treats as false.
	    		commands.put(cmdOption, "Y".equalsIgnoreCase((String)opt.valueOf(cmdOption)));
	    	}
	    	// otherwise, let's use the parameter default value
	    	else
	    	{
	    		commands.put(cmdOption, DEFAULT_OPTION_VALUES.get(cmdOption));
	    	}
	    }
			
		return commands;
	}

}
