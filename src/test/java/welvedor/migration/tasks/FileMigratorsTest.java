/*
 * Runs full migrations from the stub 2.11 source into the 2.13 target, with serverConfig turned
 * off, and checks which files under WELVEDOR reach the target and what the report records. Each
 * test writes only the source files it needs.
 */
package welvedor.migration.tasks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import welvedor.migration.MigrationTestSupport;
import welvedor.migration.ServerMigrator;
import welvedor.migration.misc.IReport;

/**
 * Zones, extensions, data and web files, and the report; server config is off.
 */
public class FileMigratorsTest extends MigrationTestSupport
{
	@Test
	public void zoneFilesOnly() throws Exception
	{
		// Only files ending in .zone.xml directly under zones are expected to copy; a plain .xml
		// file and a subfolder are left behind.
		write(source, "zones/Lobby.zone.xml", "zone");
		write(source, "zones/notes.xml", "notes");
		write(source, "zones/old/Old.zone.xml", "old");
		migrate("--serverConfig", "N", "--extFiles", "N");
		
		assertEquals("zone", read(target, "zones/Lobby.zone.xml"));
		assertFalse(exists(target, "zones/notes.xml"));
		assertFalse(exists(target, "zones/old"));
	}
	
	@Test
	public void extensionFoldersButLib() throws Exception
	{
		write(source, "extensions/MyGame/game.jar", "game");
		// __lib__ is the one extensions folder expected to be skipped.
		write(source, "extensions/__lib__/shared.jar", "lib");
		migrate("--serverConfig", "N", "--zoneConfig", "N");
		
		assertEquals("game", read(target, "extensions/MyGame/game.jar"));
		assertFalse(exists(target, "extensions/__lib__"));
	}
	
	@Test
	public void dataFoldersAndStatsdbOnlyWithAnalytics() throws Exception
	{
		for (String folder : new String[] { "bannedusers", "buddylists", "uploads", "roomData", "statsdb", "other" })
			write(source, "data/" + folder + "/item", folder);
		
		migrate("--serverConfig", "N", "--zoneConfig", "N", "--extFiles", "N", "--dataFiles", "Y");
		
		for (String folder : new String[] { "bannedusers", "buddylists", "uploads", "roomData" })
			assertEquals(folder, read(target, "data/" + folder + "/item"));
		// Without --analyticsDB, statsdb is skipped even though dataFiles is on; folders outside
		// the four listed, such as other, are not copied.
		assertFalse(exists(target, "data/statsdb"));
		assertFalse(exists(target, "data/other"));
		
		// Migrating again into the same target with --analyticsDB on is expected to add statsdb.
		migrate("--serverConfig", "N", "--zoneConfig", "N", "--extFiles", "N", "--dataFiles", "Y", "--analyticsDB", "Y");
		assertEquals("statsdb", read(target, "data/statsdb/item"));
	}
	
	@Test
	public void webFilesButExcludedNames() throws Exception
	{
		// Plain pages, nested ones too, should copy; the welvedor-ws war and xml and the
		// logsBackup and roomData folders should not.
		for (String item : new String[] { "index.html", "game/play.html", "welvedor-ws.war", "welvedor-ws.xml", "logsBackup/a.log", "roomData/r" })
			write(source, "www/" + item, item);
		
		migrate("--serverConfig", "N", "--zoneConfig", "N", "--extFiles", "N", "--webFiles", "Y");
		
		assertEquals("index.html", read(target, "www/index.html"));
		assertEquals("game/play.html", read(target, "www/game/play.html"));
		for (String item : new String[] { "welvedor-ws.war", "welvedor-ws.xml", "logsBackup", "roomData" })
			assertFalse(item, exists(target, "www/" + item));
	}
	
	@Test
	public void missingSourceFolderCountsOneError() throws Exception
	{
		// zoneConfig stays on by default with no zones folder in the source, so that task fails;
		// every other file task is off.
		ServerMigrator migrator = migrate("--serverConfig", "N", "--extFiles", "N");
		IReport report = migrator.getReport();
		
		assertFalse(report.isSuccess());
		assertEquals(1, report.getErrors());
		assertEquals(0, report.getWarns());
		assertArrayEquals(new String[] { "Failure copying zone files" }, report.getMessages());
	}
	
	@Test
	public void successWhenEveryTaskFindsItsFolder() throws Exception
	{
		write(source, "zones/Lobby.zone.xml", "zone");
		write(source, "extensions/MyGame/game.jar", "game");
		
		// Here both default-on file tasks find their folders, so the report shows success.
		assertTrue(migrate("--serverConfig", "N").getReport().isSuccess());
	}
}
