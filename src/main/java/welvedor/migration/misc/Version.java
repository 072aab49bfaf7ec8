package welvedor.migration.misc;

/**
 * Version info for this tool.
 * It shows up when the tool is launched, it's not related to the WELVEDOR server version.
 *
 */
public class Version
{
	/**
	 * Version of this tool only; the log banner shows it, and it is never compared with any server
	 * version.
	 */
	public String get()
	{
		return "1.0";
	}
}
