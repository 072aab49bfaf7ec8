package welvedor.migration.tasks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;

import welvedor.migration.ServerMigrator;
import welvedor.migration.misc.Const;

/**
 * Copies the whole www folder, files and folders alike, except the names in excludedItems.
 */
public class WWWMigrator extends BaseMigrator
{
	/**
	 * Names are matched exactly against top-level entries only; nested items with these names are
	 * still copied.
	 */
	private final List<String> excludedItems = Arrays.asList("welvedor-ws.war", "welvedor-ws.xml", "logsBackup", "roomData");

	public WWWMigrator(ServerMigrator sm)
	{
		super(sm, "Web Migration");
		
		// Active plugin
		pluginType = Const.PLUGIN_WWW;
	}

	@Override
	protected void executeMigration()
	{
		// Copy the www folder, but skip the default items
		// Do not fail if a single folder fails copying
		try
		{
			copyItems();
		}
		catch (IOException ex)
		{
			log.error("Failed copying web files: " + ex.getMessage());
			sm.getReport().increaseErrCount();
			sm.getReport().addMessage("Failure copying web files");
		}
	}
	
	private void copyItems() throws IOException
	{
		Path wwwFolderPath = Paths.get(sourcePath, Const.WELVEDOR_ROOT_FOLDER, Const.WELVEDOR_WWW_FOLDER);
		File srcFolder = wwwFolderPath.toFile();
		
		// Check source WWW folder exist
		if (!srcFolder.isDirectory())
			throw new IOException("Source WWW folder not found at: " + wwwFolderPath.toString());
		
		int errorCount = 0;
		
		// Copy all www files and folders, but skip what's on the exclude list
		for (File sourceItem : srcFolder.listFiles())
		{
			try
			{
				String sourceItemName = sourceItem.getName();
				// Entries that are neither a regular file nor a directory are skipped silently.
				if (!excludedItems.contains(sourceItemName))
				{
					// Files
					if (sourceItem.isFile())
					{
						File dstFile = Paths.get(targetPath, Const.WELVEDOR_ROOT_FOLDER, Const.WELVEDOR_WWW_FOLDER, sourceItemName).toFile();
						
						FileUtils.copyFile(sourceItem, dstFile);
						log.info("Copying -> " + sourceItemName);
					}
				
					// Folders
					else if (sourceItem.isDirectory())
					{
						File destDir = Paths.get(targetPath, Const.WELVEDOR_ROOT_FOLDER, Const.WELVEDOR_WWW_FOLDER, sourceItemName).toFile();
						
						FileUtils.copyDirectory(sourceItem, destDir);
						log.info("Copying -> " + sourceItemName + "/");
					}
				}
			}
			catch (IOException ex)
			{
				// Do not throw, but log the error
				log.error("Failed copying web folder: " + ex.getMessage());
				errorCount++;
			}	
		}
		
		// One or more of the folders failed copying
		if (errorCount > 0)
		{
			sm.getReport().increaseErrCount();
			sm.getReport().addMessage("Failure copying one or more web folders");
		}
	}
}
