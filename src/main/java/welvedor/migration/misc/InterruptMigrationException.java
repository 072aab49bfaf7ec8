/*
 * A checked exception with an optional message, so code that throws it must declare or catch it.
 */
package welvedor.migration.misc;

/**
 * This exception interrupts the current migrator.
 */
public class InterruptMigrationException extends Exception
{
	private static final long serialVersionUID = -498557582236896714L;
	
	public InterruptMigrationException() {super();}
	public InterruptMigrationException(String message) {super(message);}
}
