/*
 * Joins a series to its study through mdo containedInStudy, with no value filter, so a null value
 * from the dispatcher's dependency step is harmless. It provides seriesInstance and requires
 * studyInstance.
 */
package dfki.km.medico.sparql;

import org.apache.log4j.Logger;

public class SeriesSparqlQuery extends AbstractSparqlQuery implements SparqlQueryInterface {

	private static final Logger logger = Logger.getLogger(SeriesSparqlQuery.class.getCanonicalName());

	public SeriesSparqlQuery() {
		super();
		logger.debug("instantiated");
		providedVariables.add("seriesInstance");
		requiredVariables.add("studyInstance");
	}

	public String getPatterns() {
	    buffer.append("?seriesInstance ");
	    buffer.append("<http://www.ontologies.example/~curator/ontologies/medico/unified/mdo#containedInStudy> ");
	    buffer.append("?studyInstance .\n");
		return buffer.toString();
	}

}
