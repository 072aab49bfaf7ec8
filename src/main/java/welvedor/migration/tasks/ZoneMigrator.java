/*
 * Copies every regular file with the zone suffix from the source zones folder to the same place
 * under the target, then the base class runs the zone plugins. Subfolders and other files are
 * ignored. Copy failures are reported but never interrupt the phase.
 */
package welvedor.migration.tasks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;

import welvedor.migration.ServerMigrator;
import welvedor.migration.misc.Const;

public class ZoneMigrator extends  BaseMigrator
{

	public ZoneMigrator(ServerMigrator sm)
	{
		super(sm, "Zone Migration");
		
		// Active plugin
		pluginType = Const.PLUGIN_ZONES;
	}

	@Override
	protected void executeMigration()
	{
		try
		{
			copyFiles();
		}
		catch (IOException ex)
		{
			// A missing source zones folder lands here and adds one report error, and the plugins
			// still run.
			log.error("Failed copying zone file: " + ex.getMessage());
			
			sm.getReport().increaseErrCount();
			sm.getReport().addMessage("Failure copying zone files");
		}
	}
	
	private void copyFiles() throws IOException
	{
		Path zonesFolderPath = Paths.get(sourcePath, Const.WELVEDOR_ROOT_FOLDER, Const.WELVEDOR_ZONES_FOLDER);
		File srcFolder = zonesFolderPath.toFile();
		
		// Check source Zones folder exist
		if (!srcFolder.isDirectory())
			throw new IOException("Source Zones folder not found at: " + zonesFolderPath.toString());
		
		// Failures are counted per file, but the report gets only one error for the whole folder.
		int errorCount = 0;
		
		// Copy all zone files
		for (File item : srcFolder.listFiles())
		{
			try
			{
				// Skip non-zone files
				if (item.isFile() && item.getName().endsWith(Const.ZONE_FILE_SUFFIX))
				{
					File dstFile = Paths.get(targetPath, Const.WELVEDOR_ROOT_FOLDER, Const.WELVEDOR_ZONES_FOLDER, item.getName()).toFile();
					FileUtils.copyFile(item, dstFile);
					log.info("Copying -> " + item.getName());
				}
			}
			catch (IOException ex)
			{
				log.error("Failed copying zone file: " + ex.getMessage());
				errorCount++;
			}
		}
		
		// One or more of the files failed copying
		if (errorCount > 0)
		{
			sm.getReport().increaseErrCount();
			sm.getReport().addMessage("Failure copying one or more zone file");
		}
	}
}
