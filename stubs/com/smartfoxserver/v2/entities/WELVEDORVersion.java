package com.smartfoxserver.v2.entities;

/**
 * Stand-in for the server's own version class, which this project does not rebuild: it reports
 * the Implementation-Version of the jar it is packed in (see stubs/make-server.sh).
 */
public class WELVEDORVersion
{
	public String get()
	{
		return getClass().getPackage().getImplementationVersion();
	}
}
