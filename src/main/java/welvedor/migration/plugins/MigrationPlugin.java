/*
 * Base for migration plugins; holds the ServerMigrator that subclasses read paths, parameters and
 * the report from.
 */
package welvedor.migration.plugins;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import welvedor.migration.ServerMigrator;

/**
 * The base class for migrator Plugins
 */
public abstract class MigrationPlugin implements IMigrationPlugin
{
	/**
	 * getClass() names the logger after the concrete subclass.
	 */
	protected final Logger log = LoggerFactory.getLogger(getClass());
	
	protected ServerMigrator sm;

	public MigrationPlugin(ServerMigrator sm)
	{
		this.sm = sm;
	}
}
