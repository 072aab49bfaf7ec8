package welvedor.migration;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import welvedor.migration.commands.DefaultCommandParser;

/**
 * Lays down a 2.11 source and a 2.13 target in a temporary folder, each with a welvedor.jar made
 * by stubs/make-server.sh, and runs the tool on them.
 */
public abstract class MigrationTestSupport
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	
	protected File source;
	protected File target;
	
	@Before
	public void layInstallations() throws Exception
	{
		source = install("source", "2.11.0");
		target = install("target", "2.13.0");
	}
	
	/**
	 * A folder holding WELVEDOR/lib/welvedor.jar at the given version; the jars are made once per
	 * version under target/stub-servers.
	 */
	protected File install(String name, String version) throws Exception
	{
		// Resolved against the working folder, so tests must run from the project root where
		// stubs/make-server.sh lies. A jar already made is reused across runs and never rebuilt.
		File made = new File("target/stub-servers/" + version);
		File jar = new File(made, "WELVEDOR/lib/welvedor.jar");
		
		if (!jar.exists())
		{
			// The script's output shows in the test log, and a non-zero exit fails the install.
			Process p = new ProcessBuilder("bash", "stubs/make-server.sh", made.getPath(), version).inheritIO().start();
			
			if (p.waitFor() != 0)
				throw new IOException("make-server.sh failed for " + version);
		}
		
		// TemporaryFolder refuses a name it already holds, so each name can be installed only once
		// per test.
		File dir = temp.newFolder(name);
		FileUtils.copyFile(jar, new File(dir, "WELVEDOR/lib/welvedor.jar"));
		return dir;
	}
	
	protected void write(File installation, String path, String content) throws IOException
	{
		// Paths are relative to the WELVEDOR folder of the installation, and missing parent
		// folders are created.
		FileUtils.writeStringToFile(new File(installation, "WELVEDOR/" + path), content, StandardCharsets.UTF_8);
	}
	
	protected String read(File installation, String path) throws IOException
	{
		return FileUtils.readFileToString(new File(installation, "WELVEDOR/" + path), StandardCharsets.UTF_8);
	}
	
	protected boolean exists(File installation, String path)
	{
		return new File(installation, "WELVEDOR/" + path).exists();
	}
	
	/**
	 * Runs the migration of source into target as the tool joins it, with the given options.
	 */
	protected ServerMigrator migrate(String... options)
	{
		// Options go after source and target, so a test passes only the switches it varies.
		List<String> args = new ArrayList<>(Arrays.asList("--source", source.getPath(), "--target", target.getPath()));
		args.addAll(Arrays.asList(options));
		
		ServerMigrator migrator = new ServerMigrator();
		// Runs in this JVM and returns the migrator, so tests can read its report.
		migrator.start(new DefaultCommandParser().parse(args.toArray(new String[0])));
		return migrator;
	}
}
