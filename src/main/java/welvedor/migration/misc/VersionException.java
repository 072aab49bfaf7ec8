package welvedor.migration.misc;

/**
 * This exception is raised when version checks fail
 */
public class VersionException extends Exception
{
	public VersionException() {super();}
	public VersionException(String message) {super(message);}
}
