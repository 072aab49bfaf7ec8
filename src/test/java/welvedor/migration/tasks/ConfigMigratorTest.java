package welvedor.migration.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

import welvedor.migration.MigrationTestSupport;
import welvedor.migration.ServerMigrator;
import welvedor.migration.misc.SSLCertTemplate;

/**
 * Server config, SSL certificate and license code, migrated from a 2.11 source.
 */
public class ConfigMigratorTest extends MigrationTestSupport
{
	private static final String SSL_INI = "lib/jetty/start.d/ssl.ini";
	private static final String SERVER_XML = "config/server.xml";
	private static final String LOCK = "config/ExtensionManagerLock.txt";
	
	@Before
	public void layConfig() throws Exception
	{
		// Each file holds its own name, so a copy can be traced to the source.
		for (String name : new String[] { "core.xml", "wordsFile.txt", "log4j.properties", "keystore.jks" })
			write(source, "config/" + name, "source " + name);
		
		// A 2.11 layout with a separate webSocket block, which the target form folds into
		// webServer.
		write(source, SERVER_XML, "<serverSettings><licenseCode>ABC-123</licenseCode>"
				+ "<webServer><isActive>true</isActive></webServer>"
				+ "<webSocket><isActive>false</isActive><tcpPort>8888</tcpPort><sslPort>8843</sslPort><isSSL>false</isSSL></webSocket>"
				+ "</serverSettings>");
		write(source, "lib/jetty/start.d/http.ini", "jetty.http.port=8080\n");
		// The target starts with a lock that a default run must remove.
		write(target, LOCK, "lock");
	}
	
	private void writeSslIni(String store) throws Exception
	{
		// Writes the 2.11 keys jetty.keystore and jetty.truststore, which become the
		// jetty.sslContext path keys in the target.
		write(source, SSL_INI, "--module=ssl\njetty.ssl.port=8443\njetty.keystore=" + store + "\njetty.truststore=" + store + "\n");
		write(source, "lib/jetty/" + store, "store");
	}
	
	@Test
	public void configFilesAndPluginsFromAn11Source() throws Exception
	{
		// etc/keystore is the default store, so its path is kept without --sslCert.
		writeSslIni("etc/keystore");
		migrate();
		
		assertEquals("source core.xml", read(target, "config/core.xml"));
		assertEquals("source keystore.jks", read(target, "config/keystore.jks"));
		assertEquals("jetty.http.port=8080\n", read(target, "lib/jetty/start.d/http.ini"));
		
		String ssl = read(target, SSL_INI);
		assertTrue(ssl, ssl.contains("jetty.sslContext.keyStorePath=etc/keystore"));
		assertTrue(ssl, ssl.contains("jetty.sslContext.trustStorePath=etc/keystore"));
		
		String xml = read(target, SERVER_XML);
		assertTrue(xml, xml.contains("<isWSActive>false</isWSActive></webServer>"));
		assertFalse(xml, xml.contains("webSocket"));
		// The license code is dropped unless --licenseCode is given.
		assertFalse(xml, xml.contains("ABC-123"));
		
		assertFalse(exists(target, LOCK));
	}
	
	@Test
	public void licenseCodeAndLockKeptWhenAskedFor() throws Exception
	{
		writeSslIni("etc/keystore");
		write(source, LOCK, "lock");
		migrate("--licenseCode", "Y");
		
		assertTrue(read(target, SERVER_XML).contains("<licenseCode>ABC-123</licenseCode>"));
		assertTrue(exists(target, LOCK));
	}
	
	@Test
	public void noLockInEitherInstallationIsNoWarning() throws Exception
	{
		writeSslIni("etc/keystore");
		// Neither installation has a lock, which must not count as a warning.
		new File(target, "WELVEDOR/" + LOCK).delete();
		
		assertEquals(0, migrate().getReport().getWarns());
	}
	
	@Test
	public void sslIniWithoutKeystoreLineCountsAnError() throws Exception
	{
		// No keystore line. Zones and extensions are off, so their missing folders add no errors
		// and this is the only one.
		write(source, SSL_INI, "--module=ssl\njetty.ssl.port=8443\n");
		ServerMigrator migrator = migrate("--sslCert", "Y", "--zoneConfig", "N", "--extFiles", "N");
		
		assertEquals(1, migrator.getReport().getErrors());
		assertEquals("Error migrating SSL certificate", migrator.getReport().getMessages()[0]);
	}
	
	@Test
	public void customKeystoreCopiedWithSslCert() throws Exception
	{
		writeSslIni("etc/custom.jks");
		migrate("--sslCert", "Y");
		
		assertEquals("store", read(target, "lib/jetty/etc/custom.jks"));
		assertTrue(read(target, SSL_INI).contains("keyStorePath=etc/custom.jks"));
	}
	
	@Test
	public void customKeystoreResetWithoutSslCert() throws Exception
	{
		// A custom store without --sslCert: the store is not copied and its lines are replaced.
		writeSslIni("etc/custom.jks");
		migrate();
		
		assertFalse(exists(target, "lib/jetty/etc/custom.jks"));
		// Source lines without a store are kept, followed by the default template lines. Line
		// separators are normalised because the written file uses the platform one.
		String expected = "--module=ssl\njetty.ssl.port=8443\n" + String.join("\n", SSLCertTemplate.getDefault()) + "\n";
		assertEquals(expected, read(target, SSL_INI).replace(System.lineSeparator(), "\n"));
	}
}
