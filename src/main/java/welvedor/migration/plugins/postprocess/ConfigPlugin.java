package welvedor.migration.plugins.postprocess;

import java.io.File;
import java.nio.file.Paths;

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

import welvedor.migration.ServerMigrator;
import welvedor.migration.misc.Const;
import welvedor.migration.misc.ExceptionFormatter;
import welvedor.migration.plugins.MigrationPlugin;

/**
 * This Plugin executes a post-process Config Migration.
 * It carries out these tasks:
 * <ul>
 * <li>Removes any previously configured license code, unless the license code is to be migrated</li>
 * <li>Removes the ExtensionManagerLock file from the target when the source installation has none</li>
 * </ul>
 */
public class ConfigPlugin extends MigrationPlugin
{
	private final String TAG_LICENSE_CODE = "licenseCode";
	
	private final String EXT_MANAGER_LOCK = "ExtensionManagerLock.txt";

	private final File serverCfg;

	public ConfigPlugin(ServerMigrator sm)
	{
		super(sm);
		serverCfg = Paths.get(sm.getTargetPath(), Const.WELVEDOR_ROOT_FOLDER, Const.WELVEDOR_CFG_FOLDER, "server.xml").toFile();
	}

	@Override
	public void execute()
	{
		// The license code is blanked only when the licenseCode parameter is false; otherwise the
		// migrated value stays.
		if (sm.getParam(Const.CMD_LICENSE_CODE) == false)
			removeLicenseCode();

		// removes the target ExtensionManagerLock file unless the source installation has one
		migrateExtensionLock();
	}

	/**
	 * Remove previous license code
	 */
	private void removeLicenseCode()
	{
		try
		{
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			// External entities are turned off so parsing server.xml never pulls in outside
			// content.
			docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

			// root elements
			Document doc = docBuilder.parse(serverCfg);
			Element rootElement = doc.getDocumentElement();
			
			// license code
			Node node = rootElement.getElementsByTagName(TAG_LICENSE_CODE).item(0);
			// Throws if server.xml has no licenseCode element; the catch below then turns that
			// into a warning.
			node.setTextContent("");
			
			// write the content into xml file
			TransformerFactory transformFactory = TransformerFactory.newInstance();
			Transformer transformer = transformFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			// Writes back over the same server.xml it read, so a failure part way through can
			// leave the file incomplete.
			StreamResult result = new StreamResult(serverCfg);
			transformer.transform(source, result);			

			log.info("Previous license code removed");
		}
		catch (Exception ex)
		{
			// Any failure here is counted as a warning, not an error, and the migration goes on.
			sm.getReport().increaseWarnCount();
			ExceptionFormatter ef = new ExceptionFormatter(ex);
			ef.setDescription("Unexpected error while running Config Migrator postprocess plugin");
			log.warn(ef.toString());
		}
	}
	
	
	private void migrateExtensionLock()
	{
		File sourceFile = Paths.get(sm.getSourcePath(), Const.WELVEDOR_ROOT_FOLDER, Const.WELVEDOR_CFG_FOLDER, EXT_MANAGER_LOCK).toFile();
		
		// A lock file in the source installation means the target's lock file is kept.
		if (sourceFile.exists())
			return;
		
		File targetFile = Paths.get(sm.getTargetPath(), Const.WELVEDOR_ROOT_FOLDER, Const.WELVEDOR_CFG_FOLDER, EXT_MANAGER_LOCK).toFile();
			
		// A target without the lock file has nothing to remove.
		if (!targetFile.exists())
			return;
		
		// deleteQuietly returns false when the deletion fails, which is reported as a warning.
		boolean ok = FileUtils.deleteQuietly(targetFile);
		
		if (ok)
			log.info("ExtensionManagerLock file removed");
		else
		{
			log.warn("Could not remove ExtensionManagerLock file");
			sm.getReport().increaseWarnCount();
			sm.getReport().addMessage("Could not remove ExtensionManagerLock file");
		}
	}
}
