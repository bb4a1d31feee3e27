/*
 * Test helper shared by the semsearch and sparql tests. It turns a result list into file names
 * sorted alphabetically with their ranks, and runs a search while one rdf:type statement is taken
 * out of the store.
 */
package dfki.km.medico.semsearch;

import dfki.km.medico.common.tsa.TripleStoreConnectionManager;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;
import org.ontoware.rdf2go.vocabulary.RDF;

/**
 * Test helper: the hits of a result list as file name to rank.
 */
public class Hits {

	public static Map<String, Integer> ranks(QueryResultList queryResultList) {
		Map<String, Integer> result = new TreeMap<String, Integer>();
		for (QueryResult queryResult : queryResultList.getList()) {
			String fileUri = queryResult.getFileUri().toString();
			// The key is the text after the last '/', so "file:/medico/images/ct-heart-01.dcm"
			// becomes "ct-heart-01.dcm"; files with equal names in different folders would
			// collapse into one entry.
			result.put(fileUri.substring(fileUri.lastIndexOf('/') + 1), queryResult.getRank());
		}
		return result;
	}

	public static String files(QueryResultList queryResultList) {
		// The keys come from a TreeMap, so the names print alphabetically and the ranks are
		// dropped.
		return ranks(queryResultList).keySet().toString();
	}

	/** the files that the search finds while the region of ct-spine-05.dcm has no rdf:type */
	public static String filesWithUntypedRegion(Callable<QueryResultList> search) throws Exception {
		Model model = TripleStoreConnectionManager.getInstance().getConnectionByName("ImageAnnotations")
				.getModelSet().getDefaultModel();
		URI region = new URIImpl("http://ontologies.example/medico/sample#region5");
		URI type = new URIImpl("http://ontologies.example/medico/unified/mano#ImageRegion2D");
		// The default model is shared with every later test that uses this connection; the finally
		// puts the statement back even when the search throws.
		model.removeStatement(region, RDF.type, type);
		try {
			return files(search.call());
		} finally {
			model.addStatement(region, RDF.type, type);
		}
	}
}
