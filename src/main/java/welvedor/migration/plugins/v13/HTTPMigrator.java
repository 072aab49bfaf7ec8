/*
 * Targets Jetty's start http.ini, building the source and target file paths once in the
 * constructor. execute reads the source file and then calls writeTargetSettings; an IOException
 * from the read is printed to standard error and not passed to the caller or the report.
 */
package welvedor.migration.plugins.v13;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;

import welvedor.migration.ServerMigrator;
import welvedor.migration.misc.Const;
import welvedor.migration.plugins.MigrationPlugin;

public class HTTPMigrator extends MigrationPlugin
{
	private final String JETTY_HTTP = "http.ini";
	
	private final File srcFile;
	private final File dstFile;
	
	int httpPort = 8080;
	boolean isModuleActive = true;
	
	public HTTPMigrator(ServerMigrator sm)
	{
		super(sm);
		
		// Both paths share the same relative layout under the source and target roots.
		srcFile = Paths.get(sm.getSourcePath(), Const.WELVEDOR_ROOT_FOLDER, Const.JETTY_START, JETTY_HTTP).toFile();
		dstFile = Paths.get(sm.getTargetPath(), Const.WELVEDOR_ROOT_FOLDER, Const.JETTY_START, JETTY_HTTP).toFile();
	}

	@Override
	public void execute()
	{
		try
		{
			readSourceSettings();
			writeTargetSettings();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	private void readSourceSettings() throws IOException
	{
		FileUtils.readLines(srcFile);
	}
	
	private void writeTargetSettings()
	{
	}
}
