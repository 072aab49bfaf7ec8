package welvedor.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;

import welvedor.migration.misc.WELVEDORVersion;

/**
 * Starts the tool as a user does, in a child JVM whose folder holds lib/log4j.properties, since
 * an early stop ends the process.
 */
public class MigrationToolTest extends MigrationTestSupport
{
	private int exitStatus;
	private File workDir;
	
	private String runTool(String... args) throws Exception
	{
		// Named "work", so runTool can be called only once per test.
		workDir = temp.newFolder("work");
		FileUtils.copyFile(new File("lib/log4j.properties"), new File(workDir, "lib/log4j.properties"));
		
		// Same java binary and class path as the test run, so the child sees the tool, the test
		// classes and the stubs.
		List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), MigrationTool.class.getName()));
		command.addAll(Arrays.asList(args));
		
		// The child runs in workDir, so its lib and logs folders resolve inside the temp folder.
		// stderr is merged so one stream holds all output.
		Process p = new ProcessBuilder(command).directory(workDir).redirectErrorStream(true).start();
		// The output is read to its end before waitFor, so a full pipe cannot block the child.
		String output = IOUtils.toString(p.getInputStream(), StandardCharsets.UTF_8);
		exitStatus = p.waitFor();
		return output;
	}
	
	@Test
	public void startLogsBannerAndParamsToConsoleAndDatedLogFile() throws Exception
	{
		String output = runTool("--source", source.getPath(), "--target", target.getPath());
		
		assertTrue(output, output.contains("WELVEDOR Migration Tool 1.0"));
		assertTrue(output, output.contains("MIGRATION TARGET -->> 2.13 <<--"));
		assertTrue(output, output.contains("Input Params: {"));
		assertTrue(output, output.contains("Migration Status Report: "));
		
		File[] logs = new File(workDir, "logs").listFiles();
		assertEquals(1, logs.length);
		// One log per run, named with the date and a six-digit time of day.
		assertTrue(logs[0].getName(), logs[0].getName().matches("migration_\\d{4}-\\d{2}-\\d{2}_\\d{6}\\.log"));
		String logged = FileUtils.readFileToString(logs[0], StandardCharsets.UTF_8);
		assertTrue(logged, logged.contains("WELVEDOR Migration Tool 1.0") && logged.contains("Input Params: {"));
	}
	
	@Test
	public void targetThatIsNotTheTargetVersionStopsTheProcess() throws Exception
	{
		// A 2.12 target fails the version check, which compares the minor version to 13.
		File wrongTarget = install("wrong", "2.12.0");
		String output = runTool("--source", source.getPath(), "--target", wrongTarget.getPath());
		
		assertEquals(255, exitStatus);
		assertTrue(output, output.contains("Target server version mismatch. Expected: 2.13, found 2.12.0"));
		assertTrue(output, output.contains("Process stopped"));
		// Its absence proves the stop came before any task ran.
		assertTrue(output, !output.contains("Migration process begins"));
	}
	
	@Test
	public void missingTargetLogsTheParameterAndTheDocsHint() throws Exception
	{
		String output = runTool("--source", source.getPath());
		
		assertEquals(255, exitStatus);
		assertTrue(output, output.contains("Missing parameter: path of target"));
		assertTrue(output, output.contains("please consult the docs"));
		// The stop comes during parsing, before the parameters are logged.
		assertTrue(output, !output.contains("Input Params"));
	}
	
	@Test
	public void versionStringsParseOrThrow()
	{
		assertEquals(12, WELVEDORVersion.fromString("2.12.1").getMinor());
		assertEquals("2.12.1", WELVEDORVersion.fromString("2.12.1").toString());
		
		// null is included because fromString must turn it into an IllegalArgumentException too.
		for (String bad : new String[] { null, "2.13", "2.x.0" })
		{
			try
			{
				WELVEDORVersion.fromString(bad);
				// An AssertionError escapes the catch below, so a string that parses fails the
				// test.
				throw new AssertionError("parsed: " + bad);
			}
			catch (IllegalArgumentException expected)
			{
			}
		}
	}
}
