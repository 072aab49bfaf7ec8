/*
 * Checks the option map that DefaultCommandParser.parse builds from command-line arguments: its
 * defaults, how yes/no flag values are read, and which exception each kind of bad input raises.
 */
package welvedor.migration.commands;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import joptsimple.OptionException;

import org.junit.Test;

public class DefaultCommandParserTest
{
	private final DefaultCommandParser parser = new DefaultCommandParser();
	
	@Test
	public void defaultsAndFlagValues()
	{
		Map<String, Object> params = parser.parse(new String[] { "--source", "s", "--target", "t" });
		
		assertEquals("s", params.get("source"));
		assertEquals("t", params.get("target"));
		assertEquals(true, params.get("serverConfig"));
		assertEquals(true, params.get("zoneConfig"));
		assertEquals(true, params.get("extFiles"));
		assertEquals(false, params.get("dataFiles"));
		assertEquals(false, params.get("webFiles"));
		assertEquals(false, params.get("licenseCode"));
		assertEquals(false, params.get("analyticsDB"));
		assertEquals(false, params.get("sslCert"));
		
		// Lowercase y and uppercase Y both turn a flag on, and --extFiles given last with no value
		// is expected to read as off rather than on.
		params = parser.parse(new String[] { "--source", "s", "--target", "t", "--dataFiles", "y", "--webFiles", "Y", "--zoneConfig", "n", "--extFiles" });
		
		assertEquals(true, params.get("dataFiles"));
		assertEquals(true, params.get("webFiles"));
		assertEquals(false, params.get("zoneConfig"));
		assertEquals(false, params.get("extFiles"));
	}
	
	@Test(expected = IllegalArgumentException.class)
	public void missingSourceThrows()
	{
		// A missing --source is expected to surface as IllegalArgumentException, not as a
		// joptsimple OptionException.
		parser.parse(new String[] { "--target", "t" });
	}
	
	@Test(expected = OptionException.class)
	public void unknownOptionThrows()
	{
		parser.parse(new String[] { "--source", "s", "--target", "t", "--zones", "Y" });
	}
}
