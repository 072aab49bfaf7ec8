package welvedor.migration.tasks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

import welvedor.migration.ServerMigrator;
import welvedor.migration.misc.Const;

/**
 * Copies the listed data folders; missing or failed folders never interrupt the phase.
 */
public class DataMigrator extends BaseMigrator
{
	private final List<String> requiredFolders = new ArrayList<String>();

	public DataMigrator(ServerMigrator sm)
	{
		super(sm, "Data Migration");
		
		// Active plugin
		pluginType = Const.PLUGIN_DATA;
		
		requiredFolders.add("bannedusers");
		requiredFolders.add("buddylists");
		requiredFolders.add("uploads");
		requiredFolders.add("roomData");
		// Listed twice, so roomData is copied twice when present; the second copy overwrites the
		// first.
		requiredFolders.add("roomData");
		
		// If analytics DB is enabled, add the folder
		if (sm.getParam(Const.CMD_ANALYTICS_DB))
			requiredFolders.add("statsdb");
	}

	@Override
	protected void executeMigration()
	{
		// Only a missing source data folder reaches this handler; per-folder failures are reported
		// by copyFolders.
		try
		{
			copyFolders();
		}
		catch (IOException ex)
		{
			log.error("Failed copying folder: " + ex.getMessage());
			
			sm.getReport().increaseErrCount();
			sm.getReport().addMessage("Failure copying data folders");
		}
	}
	
	private void copyFolders() throws IOException
	{
		Path dataFolderPath = Paths.get(sourcePath, Const.WELVEDOR_ROOT_FOLDER, Const.WELVEDOR_DATA_FOLDER);
		File srcFolder = dataFolderPath.toFile();
		
		// Check source Data folder exist
		if (!srcFolder.isDirectory())
			throw new IOException("Source Data folder not found at: " + dataFolderPath.toString());
		
		int errorCount = 0;
		
		// Copy required data folders
		for (String folderName : requiredFolders)
		{	
			// Attempt to copy the folder; a failure is counted and the loop goes on
			try
			{
				File sourceItem = Paths.get(sourcePath, Const.WELVEDOR_ROOT_FOLDER, Const.WELVEDOR_DATA_FOLDER, folderName).toFile();
				
				// Folders missing in the source are skipped
				if (sourceItem.isDirectory())
				{
					File destDir = Paths.get(targetPath, Const.WELVEDOR_ROOT_FOLDER, Const.WELVEDOR_DATA_FOLDER, folderName).toFile();
					
					FileUtils.copyDirectory(sourceItem, destDir);
					log.info("Copying -> " + folderName + "/");
				}
			}
			catch (IOException ex)
			{
				log.error("Failed copying data folder: " + ex.getMessage());
				errorCount++;
			}
		}
		
		// One or more of the folders failed copying
		if (errorCount > 0)
		{
			sm.getReport().increaseErrCount();
			sm.getReport().addMessage("Failure copying one or more data folders");
		}
	}
}
