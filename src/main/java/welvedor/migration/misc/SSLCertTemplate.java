package welvedor.migration.misc;

import java.util.Arrays;
import java.util.List;

public class SSLCertTemplate
{	
	// Default keystore settings for the Jetty ssl.ini
	private final static List<String> template = Arrays.asList(
			new String[] {
					"",
					"jetty.sslContext.keyStorePath=etc/keystore",
					"jetty.sslContext.trustStorePath=etc/keystore",
					"",
					"# Note that OBF passwords are not secure, just protected from casual observation",
					"# See http://www.eclipse.org/jetty/documentation/current/configuring-security-secure-passwords.html",
					"jetty.sslContext.keyStorePassword=OBF:1vny1zlo1x8e1vnw1vn61x8g1zlu1vn4",
					"jetty.sslContext.keyManagerPassword=OBF:1u2u1wml1z7s1z7a1wnl1u2g",
					"jetty.sslContext.trustStorePassword=OBF:1vny1zlo1x8e1vnw1vn61x8g1zlu1vn4"
			}
	);
	
	
	/**
	 * Return the default content of the ssl.ini to be added to the new Jetty configuration
	 * @return ssl.ini default content
	 */
	public static List<String> getDefault()
	{
		// Arrays.asList returns a fixed-size list, so adding to or removing from it throws;
		// however, set() on an element would change the shared template.
		return template;
	}

}
