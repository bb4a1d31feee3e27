/*
 * Collects RankedSubclass entries keyed by URI. Only the first entry added for each URI is kept,
 * and later duplicates are ignored even if their rank differs. getList copies the values and sorts
 * them by ascending rank; toString and the lookups read the same map.
 */
package dfki.km.medico.semsearch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RankedSubclassList {

	private Map<String, RankedSubclass> map = new HashMap<String, RankedSubclass>();
	
	public void add(RankedSubclass rankedSubclass) {
		if (!map.containsKey(rankedSubclass.getUri())) {
			map.put(rankedSubclass.getUri(), rankedSubclass);
		}
	}
	
	public Collection<RankedSubclass> getList() {
		ArrayList<RankedSubclass> result = new ArrayList<RankedSubclass>();
		for (Iterator<RankedSubclass> it = map.values().iterator(); it.hasNext(); ) {
			result.add(it.next());
		}
		Collections.sort(result);
		return result;
	}
	
	public void addAll(Collection<RankedSubclass> subclasses) {
		for (RankedSubclass subclass : subclasses) {
			add(subclass);
		}
	}
	
	public int size() {
		return map.size();
	}
	
	public String toString() {
		String result = "";
		for (RankedSubclass c : getList()) {
			result += c.toString();
		}
		return result;
	}
	
	/**
	 * Throws IllegalArgumentException for an unknown URI, so callers can test containsUri first
	 * instead of catching it.
	 */
	public int getRank(String uri) {
		if (!map.containsKey(uri)) {
			throw new IllegalArgumentException("There is no such element in this RankedSubclassList.");
		} else {
			return map.get(uri).getRank();
		}
	}
	
	public boolean containsUri(String uri) {
		return map.containsKey(uri);
	}
}
