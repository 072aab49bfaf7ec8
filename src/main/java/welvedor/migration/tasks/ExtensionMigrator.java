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
 * Copies every folder under extensions but those in excludedItems; plain files there are ignored.
 */
public class ExtensionMigrator extends BaseMigrator
{
	/**
	 * Top-level folders that are never copied.
	 */
	private final List<String> excludedItems = Arrays.asList("__lib__");
	
	public ExtensionMigrator(ServerMigrator sm)
	{
		super(sm, "Extension Migration");
		
		// Active plugin
		pluginType = Const.PLUGIN_EXTENSION;
	}

	@Override
	protected void executeMigration()
	{
		// A missing extensions folder is reported but plugins still run.
		try
		{
			copyFolders();
		}
		catch (IOException ex)
		{
			log.error(ex.getMessage());
			sm.getReport().increaseErrCount();
			sm.getReport().addMessage("Failure copying extensions");
		}
	}
	
	private void copyFolders() throws IOException
	{
		Path extFolderPath = Paths.get(sourcePath, Const.WELVEDOR_ROOT_FOLDER, Const.WELVEDOR_EXT_FOLDER);
		File srcFolder = extFolderPath.toFile();
		
		// Check source Extensions folder exist
		if (!srcFolder.isDirectory())
			throw new IOException("Source Extension folder not found at: " + extFolderPath.toString());
		
		int errorCount = 0;
		
		// Copy all extension folders
		for (File item : srcFolder.listFiles())
		{
			try
			{
				if (item.isDirectory() && !excludedItems.contains(item.getName()))
				{
					File destDir = Paths.get(targetPath, Const.WELVEDOR_ROOT_FOLDER, Const.WELVEDOR_EXT_FOLDER, item.getName()).toFile();
					
					FileUtils.copyDirectory(item, destDir);
					log.info("Copying -> " + item.getName() + "/");
				}
			}
			catch (IOException ex)
			{
				log.error("Failed copying extension folder: " + ex.getMessage());
				errorCount++;
			}
		}
		
		// One or more of the folders failed copying
		if (errorCount > 0)
		{
			sm.getReport().increaseErrCount();
			sm.getReport().addMessage("Failure copying one or more extension folders");
		}
	}
}
