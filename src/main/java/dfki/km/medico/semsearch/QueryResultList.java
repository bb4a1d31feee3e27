package dfki.km.medico.semsearch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;

/**
 * <p/>
 * <p/>
 * The ResultList can handle instances of all types of hits (in general any
 * class that implements the QueryResult interface). The result list determines
 * by positioning the instances within the list how individual hits are
 * presented to the user and how dominant instances will be.
 */
public class QueryResultList {

    /**
     * Keyed by file URI. The first result added for a URI is kept and later ones are dropped.
     */
    private Map<URI, QueryResult> map = new HashMap<URI, QueryResult>();
    
    private ArrayList<QueryResult> arraylist;

	/**
	 * Add an element to this list. The element is ignored if one with
	 * the same URI is already present.
	 */
    public void add(QueryResult queryResult) {
		if (!map.containsKey(queryResult.getFileUri())) {
			map.put(queryResult.getFileUri(),queryResult);
		}
    }

    /**
     * Returns a new list sorted by compareTo, so changes to it leave this list unchanged. Hits of
     * equal rank keep map iteration order.
     */
    public Collection<QueryResult> getList() {
        ArrayList<QueryResult> result = new ArrayList<QueryResult>();
		Iterator<QueryResult> it = map.values().iterator();
		while( it.hasNext() ) {
			result.add(it.next());
		}
		Collections.sort(result);
		return result;
    }

    /**
     * The sorted array is rebuilt on every call, so an index refers to rank order at the time of
     * the call. An index out of range throws IndexOutOfBoundsException.
     */
    public QueryResult get(int index) {
    	generateArray();
        return arraylist.get(index);
    }

	/**
	 * Get the QueryResult with the specified URI.
	 * Returns null if not found.
	 */
	public QueryResult get(String uriString) {
		if (uriString == null) {
			return null;
		}
		URI uri = new URIImpl(uriString);
		if (map.get(uri) == null) {
			return null;
		}
		return (map.get(uri));
	}

	/**
	 * Builds a sorted Arraylist that is backing for index access.
	 */
	private void generateArray() {
		arraylist = new ArrayList<QueryResult>();
		for( QueryResult q : map.values() ) {
			arraylist.add(q);
		}
		Collections.sort(arraylist);
	}

    public String toString() {
        StringBuffer buffer = new StringBuffer();
    	generateArray();
        for (QueryResult q : arraylist) {
            buffer.append(q.toString());
        }
        return buffer.toString();
    }

}
