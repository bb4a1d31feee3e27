/*
 * Links a patient instance to the person it refers to, providing ?patientInstance and requiring
 * ?personInstance from another fragment; it sets no keyword.
 */
package dfki.km.medico.sparql;

import org.apache.log4j.Logger;

public class PatientSparqlQuery extends AbstractSparqlQuery implements SparqlQueryInterface {
	private final static Logger logger = Logger.getLogger(PatientSparqlQuery.class.getCanonicalName());

	public PatientSparqlQuery() {
		logger.debug("instantiated");
		providedVariables.add("patientInstance");
		requiredVariables.add("personInstance");
	}

	@Override
	public String getPatterns() {

		this.buffer.append("?patientInstance ");
		this.buffer.append("<http://ontologies.example/medico/unified/mdo#referToPerson>");
		this.buffer.append(" ?personInstance .\n");
		
		return this.buffer.toString();
	}
}
