package dfki.km.medico.common.uriresolver;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * A search-as-you-type list: the labels of one ontology and their URIs,
 * read from a file with one "label TAB URI" a line.
 */
public class SaytList {

	private Map<String, String> uriByLabel = new HashMap<String, String>();

	private Map<String, String> labelByUri = new HashMap<String, String>();

	public SaytList(String fileName) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] columns = line.split("\t");
				if (columns.length == 2) {
					uriByLabel.put(columns[0], columns[1]);
					labelByUri.put(columns[1], columns[0]);
				}
			}
		} finally {
			reader.close();
		}
	}

	public String getUri(String label) {
		return uriByLabel.get(label);
	}

	public String getLabel(String uri) {
		return labelByUri.get(uri);
	}
}
