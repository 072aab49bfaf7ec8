package welvedor.migration.commands;

import java.util.Map;

/**
 * This interface specifies methods to parse command line parameters
 */
public interface ICommandParser
{
	/**
	 * Parse command line parameters
	 * 
	 * @param args
	 * @return a Map object with all parsed parameters
	 */
	public Map<String, Object> parse(String[] args);
}
