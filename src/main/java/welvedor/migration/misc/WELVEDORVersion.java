package welvedor.migration.misc;

/**
 * A server version in its dotted form major.minor.sub, as an installation's version class
 * reports it.
 */
public class WELVEDORVersion
{
	private final int major;
	private final int minor;
	private final int sub;
	
	private WELVEDORVersion(int major, int minor, int sub)
	{
		this.major = major;
		this.minor = minor;
		this.sub = sub;
	}
	
	/**
	 * Parses a version string such as "2.13.0"; anything else throws IllegalArgumentException.
	 */
	public static WELVEDORVersion fromString(String version)
	{
		// A null version becomes "null", one part, so it throws IllegalArgumentException rather
		// than NullPointerException.
		String[] parts = String.valueOf(version).trim().split("\\.");
		
		if (parts.length != 3)
			throw new IllegalArgumentException("Invalid server version: " + version);
		
		// A non-numeric part throws NumberFormatException, itself an IllegalArgumentException, so
		// "2.x.0" fails like a wrong part count.
		return new WELVEDORVersion(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
	}
	
	public int getMinor()
	{
		return minor;
	}
	
	@Override
	public String toString()
	{
		return major + "." + minor + "." + sub;
	}
}
