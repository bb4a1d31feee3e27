/*
 * Holds the state and helpers shared by this package's query fragments. Each subclass fills
 * keyword and its two variable sets in its constructor, receives the search term through setValue,
 * and appends SPARQL patterns to buffer from getPatterns. providedVariables names the variables a
 * fragment binds, and requiredVariables names the ones it expects another fragment to bind.
 */
package dfki.km.medico.sparql;

import dfki.km.medico.semsearch.RankedSubclassList;

import java.util.HashSet;
import java.util.Set;

/**
 * This class is inherited by all sparql queries 
 */
public abstract class AbstractSparqlQuery {
	
	protected String keyword;

	protected Set<String> providedVariables = new HashSet<String>();

	protected Set<String> requiredVariables = new HashSet<String>();

	/**
	 * The value -1 stands for a confidence not yet set through setConfidence.
	 */
	protected float confidence = -1;

	protected boolean useQueryExpansion = false;

	protected RankedSubclassList queryExpansionSubclassList = null;

	protected String value;
	
	/**
	 * Nothing here clears the buffer, so each getPatterns call returns everything appended to it
	 * so far.
	 */
	protected StringBuffer buffer = new StringBuffer();
	
	public String getKeyword() {
		return keyword;
	}

	public Set<String> getProvidedVariables() {
		return providedVariables;
	}

	public Set<String> getRequiredVariables() {
		return requiredVariables;
	}

	public float getConfidence() {
		return confidence;
	}

	public void setConfidence(float confidence) {
		this.confidence = confidence;
	}

	public boolean getUseQueryExpansion() {
		return useQueryExpansion;
	}

	public void setUseQueryExpansion(boolean useQueryExpansion) {
		this.useQueryExpansion = useQueryExpansion;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	/**
	 * Only the first character is upper-cased, so "liver" becomes "Liver". An empty label makes
	 * substring(0,1) throw, and so does a null label.
	 */
	protected String fixConceptLabel( String label ) {
		// upper-case the first character
		String firstChar = label.substring(0,1);
		label = firstChar.toUpperCase() + label.substring(1,label.length());
		return label;
	}

	public RankedSubclassList getQueryExpansionSubclassList() {
		return queryExpansionSubclassList;
	}
}
