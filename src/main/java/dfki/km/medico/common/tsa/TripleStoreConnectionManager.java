/*
 * Lazily creates one shared manager. When a store is first requested by name, it reads the file
 * name for that store from Config, builds a TripleStoreConnection from it and caches it. Later
 * requests for that name reuse the cached connection.
 */
package dfki.km.medico.common.tsa;

import dfki.km.medico.common.config.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one connection per store; the settings name the RDF file of each
 * store as tripleStore.NAME.
 */
public class TripleStoreConnectionManager {

	private static TripleStoreConnectionManager instance = null;

	private Map<String, TripleStoreConnection> connections = new HashMap<String, TripleStoreConnection>();

	public static synchronized TripleStoreConnectionManager getInstance() {
		if (instance == null) {
			instance = new TripleStoreConnectionManager();
		}
		return instance;
	}

	/**
	 * Synchronized, so two threads asking for a new name cannot both load its file. The file is
	 * read while the lock is held.
	 */
	public synchronized TripleStoreConnection getConnectionByName(String name) {
		if (!connections.containsKey(name)) {
			// For the name "images", this looks up the key "tripleStore.images".
			String fileName = Config.getInstance().getProperty("tripleStore." + name);
			if (fileName == null) {
				// Nothing is cached on this path, so a later call with the same name checks Config
				// again.
				throw new IllegalArgumentException("No triple store named '" + name + "' is configured");
			}
			// If the TripleStoreConnection constructor throws, nothing is stored, and the next
			// request retries the load.
			connections.put(name, new TripleStoreConnection(fileName));
		}
		return connections.get(name);
	}
}
