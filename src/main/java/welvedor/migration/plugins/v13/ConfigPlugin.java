package welvedor.migration.plugins.v13;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

import welvedor.migration.ServerMigrator;
import welvedor.migration.misc.Const;
import welvedor.migration.misc.ExceptionFormatter;
import welvedor.migration.misc.SSLCertTemplate;
import welvedor.migration.plugins.MigrationPlugin;

/**
 * Performs server.xml configuration migration and Jetty SSL certificate migration
 */
public class ConfigPlugin extends MigrationPlugin
{
	// XML Keys
	private static final String KEY_IS_ACTIVE = "isActive";
	private static final String KEY_TCP_PORT = "tcpPort";
	private static final String KEY_SSL_PORT = "sslPort";
	private static final String KEY_IS_SSL = "isSSL";

	/**
	 * extractValues expects every one of these tags inside webSocket; a missing one throws and
	 * stops the whole migration of the web settings.
	 */
	private final String[] KEYS = { KEY_IS_ACTIVE, KEY_TCP_PORT, KEY_SSL_PORT, KEY_IS_SSL };

	private final String JETTY_SSL_KEY_KEYSTORE = "keyStorePath=";
	private final String JETTY_SSL_KEY_TRUSTSTORE = "trustStorePath=";

	/**
	 * Path of the keystore that ships by default, relative to lib/jetty.
	 */
	private final String JETTY_SSL_DEFAULT_STORE = "etc/keystore";

	private final File serverCfg;

	public ConfigPlugin(ServerMigrator sm)
	{
		super(sm);
		serverCfg = Paths.get(sm.getTargetPath(), Const.WELVEDOR_ROOT_FOLDER, Const.WELVEDOR_CFG_FOLDER, "server.xml").toFile();
	}

	@Override
	public void execute()
	{
		migrateWebConfiguration();
		migrateJettySSLCertificate();
	}

	private void migrateWebConfiguration()
	{
		try
		{
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

			// root elements
			Document doc = docBuilder.parse(serverCfg);
			Element rootElement = doc.getDocumentElement();

			// get the old websocket settings
			NodeList nodeList = rootElement.getElementsByTagName("webSocket");
			// Throws if server.xml has no webSocket element, for instance when it has already been
			// migrated; the catch below then only logs a warning.
			Node node = nodeList.item(0);

			Map<String, String> xmlValues = extractValues(node);

			// Remove node;
			Element el = (Element) node;
			// The old webSocket block is removed before the new value is added under the first
			// webServer element.
			el.getParentNode().removeChild(el);
			doc.normalize();

			// Add new node -----------------------------------------------------

			NodeList servers = doc.getElementsByTagName("webServer");

			// IsWebsocketActive -----------------
			Text wsActiveValue = doc.createTextNode(xmlValues.get(KEY_IS_ACTIVE));
			Element wsActiveNode = doc.createElement("isWSActive");
			wsActiveNode.appendChild(wsActiveValue);

			servers.item(0).appendChild(wsActiveNode);

			// -----------------------------------

			// write the content into xml file
			TransformerFactory transformFactory = TransformerFactory.newInstance();
			Transformer transformer = transformFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(serverCfg);
			transformer.transform(source, result);

			log.info("WebSocket Settings migrated");
		}
		catch (Exception ex)
		{
			ExceptionFormatter ef = new ExceptionFormatter(ex);
			ef.setDescription("Unexpected error while running Config Migrator postprocess plugin");
			log.warn(ef.toString());
		}
	}

	/**
	 * Extracts the deprecated websocket settings from the old server.xml
	 */
	private Map<String, String> extractValues(Node node)
	{
	    Map<String, String> xmlValues = new HashMap<String, String>();
	    Element element = (Element) node;

	    for (String name: KEYS)
	    {
	    	NodeList nodeList = element.getElementsByTagName(name);
	    	xmlValues.put(name, nodeList.item(0).getTextContent());
	    }

	    return xmlValues;
	 }

	/**
	 * Searches for customized ssl keystore/truststore and migrate them to the new installation folder
	 * otherwise resets the ssl certs config
	 */
	private void migrateJettySSLCertificate()
	{
		try
		{
			File sslCfg = Paths.get(sm.getTargetPath(), Const.WELVEDOR_ROOT_FOLDER, Const.JETTY_START, Const.JETTY_SSL_INI).toFile();

			List<String> sslData = FileUtils.readLines(sslCfg);
			String keyStore = extractJettyValue(JETTY_SSL_KEY_KEYSTORE, sslData);
			String trustStore = extractJettyValue(JETTY_SSL_KEY_TRUSTSTORE, sslData);
			boolean migrateSSLCert = sm.getParam(Const.CMD_SSL_CERT);

			// The certificate is reset only when its migration is off and the keystore is not the
			// default; keyStore is null when no keyStorePath line exists, and equals then throws,
			// which the catch below counts as an error.
			boolean needResetSSLCertificate = migrateSSLCert == false && (keyStore.equals(JETTY_SSL_DEFAULT_STORE) == false || keyStore.equals(JETTY_SSL_KEY_KEYSTORE));

			if (needResetSSLCertificate == true)
			{
				resetSSLCertificate(sslData);
			}
			else
			{
				// migrate keystore
				File srcFile = Paths.get(sm.getSourcePath(), Const.WELVEDOR_ROOT_FOLDER, Const.JETTY_ROOT, keyStore).toFile();
				File dstFile = Paths.get(sm.getTargetPath(), Const.WELVEDOR_ROOT_FOLDER, Const.JETTY_ROOT, keyStore).toFile();

				// If either store file is missing in the source, copyFile throws and the error
				// count is raised.
				FileUtils.copyFile(srcFile, dstFile);
				log.info("Jetty KeyStore migrated: " + keyStore);

				// migrate truststore
				srcFile = Paths.get(sm.getSourcePath(), Const.WELVEDOR_ROOT_FOLDER, Const.JETTY_ROOT, trustStore).toFile();
				dstFile = Paths.get(sm.getTargetPath(), Const.WELVEDOR_ROOT_FOLDER, Const.JETTY_ROOT, trustStore).toFile();

				FileUtils.copyFile(srcFile, dstFile);
				log.info("Jetty TrustStore migrated: " + trustStore);
			}
		}
		catch (Exception ex)
		{
			ExceptionFormatter ef = new ExceptionFormatter(ex);
			ef.setDescription("Failure while migrating SSL certificate");

			log.error(ef.toString());

			sm.getReport().increaseErrCount();
			sm.getReport().addMessage("Error migrating SSL certificate");
		}
	}

	/**
	 * Scan each line of the array looking for the configured key and extracting its value
	 */
	private String extractJettyValue(String key, List<String> data)
	{
		for (String line : data)
		{
			// The key must not be at the start of the line
			int pos = line.indexOf(key);

			// The key must come after at least one character, for example the "jetty.sslContext."
			// prefix, so a line starting with the bare key is skipped.
			if (pos > 0)
				return line.substring(pos+key.length());
		}

		return null;
	}

	/**
	 * Appends the Default JETTY configuration to the accepted parts of the input ssl.ini file
	 */
	private void resetSSLCertificate(List<String> data) throws IOException
	{
		List<String> newData = new ArrayList<String>();

		// Read lines to the last useful line before the ssl config section
		for (String line : data)
		{
			newData.add(line);
			// Lines are kept up to and including the first port setting; if none has one, the
			// whole file is kept and the template is appended after it.
			if (line.indexOf(".port=") > 0)
				break;
		}

		// Insert the default ssl config
		newData.addAll(SSLCertTemplate.getDefault());

		// Rewrite the file
		File sslCfg = Paths.get(sm.getTargetPath(), Const.WELVEDOR_ROOT_FOLDER, Const.JETTY_START, Const.JETTY_SSL_INI).toFile();
		// Written with the platform line separator.
		FileUtils.writeLines(sslCfg, newData, System.lineSeparator());
		log.info("SSL Certificate config has been reset");
	}

	@SuppressWarnings("unused")
	private List<String> replaceValueOf(String key, String newValue, List<String> data)
	{
		List<String> newData = new ArrayList<String>();

		for (String line : data)
		{
			// The key must not be at the start of the line
			int pos = line.indexOf(key);

			if (pos > 0)
				line = line.substring(0, pos+key.length()) + newValue;

			newData.add(line);
		}

		return newData;
	}
}
