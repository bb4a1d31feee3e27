/*
 * Links a patient to a study through mdo participatesStudies, with no value filter, so a null
 * value from the dispatcher's dependency step is harmless. It provides studyInstance and requires
 * patientInstance.
 */
package dfki.km.medico.sparql;

import org.apache.log4j.Logger;

public class StudySparqlQuery extends AbstractSparqlQuery implements SparqlQueryInterface {

	private static final Logger logger = Logger.getLogger(StudySparqlQuery.class.getCanonicalName());

	public StudySparqlQuery() {
		super();
		logger.debug("instantiated");
		providedVariables.add("studyInstance");
		requiredVariables.add("patientInstance");
	}

	public String getPatterns() {
	    buffer.append("?patientInstance ");
	    buffer.append("<http://www.ontologies.example/~curator/ontologies/medico/unified/mdo#participatesStudies> ");
	    buffer.append("?studyInstance .\n");
		return buffer.toString();
	}

}
