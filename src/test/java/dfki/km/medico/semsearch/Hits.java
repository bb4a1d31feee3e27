package dfki.km.medico.semsearch;

import java.util.Map;
import java.util.TreeMap;

/**
 * Test helper: the hits of a result list as file name to rank.
 */
public class Hits {

	public static Map<String, Integer> ranks(QueryResultList queryResultList) {
		Map<String, Integer> result = new TreeMap<String, Integer>();
		for (QueryResult queryResult : queryResultList.getList()) {
			String fileUri = queryResult.getFileUri().toString();
			result.put(fileUri.substring(fileUri.lastIndexOf('/') + 1), queryResult.getRank());
		}
		return result;
	}

	public static String files(QueryResultList queryResultList) {
		return ranks(queryResultList).keySet().toString();
	}
}
