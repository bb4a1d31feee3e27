/*
 * Contract between SparqlQueryDispatcher and its query classes. The dispatcher sets the value,
 * confidence and expansion, then reads the provided and required variables, the SPARQL patterns
 * and an expansion subclass list, which may be null.
 */
package dfki.km.medico.sparql;

import dfki.km.medico.semsearch.RankedSubclassList;

import java.util.Set;

public interface SparqlQueryInterface {
	String getKeyword();
	Set<String> getProvidedVariables();
	Set<String> getRequiredVariables();
	String getPatterns();
	float getConfidence();
	void setConfidence(float confidence);
	boolean getUseQueryExpansion();
	void setUseQueryExpansion(boolean useQueryExpansion);
	void setValue(String value);
	RankedSubclassList getQueryExpansionSubclassList();
}
