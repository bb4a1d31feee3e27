/*
 * On the first getInstance call, builds one SaytList for each entry of a mapping properties file
 * and keys it by the entry name. The mapping file's name comes from Config, with a fallback.
 * Lookups in either direction then scan the lists in name order and return the first non-null
 * answer.
 */
package dfki.km.medico.common.uriresolver;

import dfki.km.medico.common.config.Config;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Resolves labels to URIs and back through the search-as-you-type lists
 * that the file named by annotationOntologiesSet maps to their label files.
 */
public class UriResolver {

	/**
	 * This is a relative path, resolved against the working directory.
	 */
	private static final String configDirectory = "src/main/resources/config/";

	private static final Logger logger = Logger.getLogger(UriResolver.class.getCanonicalName());

	private static UriResolver instance = null;

	/**
	 * A TreeMap fixes the scan order by list name, and that order decides which list wins when a
	 * label or URI occurs in more than one list.
	 */
	private Map<String, SaytList> saytLists = new TreeMap<String, SaytList>();

	private UriResolver() {
		String mappingFileName = Config.getInstance().getProperty("annotationOntologiesSet");
		if (mappingFileName == null) {
			// Used when Config has no annotationOntologiesSet entry, including when the settings
			// file failed to load.
			mappingFileName = "saytMapping-fma.properties";
		}
		Properties mapping = new Properties();
		try {
			mapping.load(new FileInputStream(configDirectory + mappingFileName));
			for (String name : mapping.stringPropertyNames()) {
				// Each value is passed to SaytList unchanged, so label file paths resolve against
				// the working directory, not configDirectory.
				saytLists.put(name, new SaytList(mapping.getProperty(name)));
			}
		} catch (IOException e) {
			// A failing list stops the loop. Lists loaded before it stay, the rest are absent, and
			// the instance is still created.
			logger.error("Could not load the label lists of " + mappingFileName, e);
		}
	}

	public static synchronized UriResolver getInstance() {
		if (instance == null) {
			instance = new UriResolver();
		}
		return instance;
	}

	/**
	 * Returns null for a name that is not in the mapping file.
	 */
	public SaytList getSaytList(String name) {
		return saytLists.get(name);
	}

	/**
	 * Suppose lists "anatomy" and "disease" both contain the label; the URI from "anatomy" is
	 * returned. The result is null when no list has the label.
	 */
	public String getUriForLabel(String label) {
		for (SaytList saytList : saytLists.values()) {
			if (saytList.getUri(label) != null) {
				return saytList.getUri(label);
			}
		}
		return null;
	}

	public String getLabelForUri(String uri) {
		for (SaytList saytList : saytLists.values()) {
			if (saytList.getLabel(uri) != null) {
				return saytList.getLabel(uri);
			}
		}
		return null;
	}
}
