/*
 * Loads a properties file once, on the first getInstance call, and answers every later lookup from
 * that same shared instance; getProperty returns null for any key the file lacks.
 */
package dfki.km.medico.common.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The MEDICO settings, read once from medico.properties.
 */
public class Config {

	/**
	 * This relative path resolves against the process's working directory, so the file is found
	 * only when the program starts in the directory that holds src.
	 */
	private static final String configFilePath = "src/main/resources/config/medico.properties";

	private static final Logger logger = Logger.getLogger(Config.class.getCanonicalName());

	private static Config instance = null;

	private Properties properties = new Properties();

	private Config() {
		try {
			properties.load(new FileInputStream(configFilePath));
		} catch (IOException e) {
			// The error is only logged, so the instance still exists with empty properties and
			// every lookup then returns null.
			logger.error("Could not load " + configFilePath, e);
		}
	}

	public static synchronized Config getInstance() {
		if (instance == null) {
			instance = new Config();
		}
		return instance;
	}

	public String getProperty(String key) {
		return properties.getProperty(key);
	}
}
