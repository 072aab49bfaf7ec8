package welvedor.migration.plugins;

/**
 * Defines the behavior of a Migrator Plugin
 */
public interface IMigrationPlugin
{
	/**
	 * Migration code written in this method will be executed by the Framework
	 */
	void execute();
}
