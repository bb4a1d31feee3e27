/*
 * Turns a "date" search value into an xsd:dateTime filter on a study's mdo studyDate by appending
 * T23:00:00.000Z to each date. One date gives an equality test, and "low:high" gives an inclusive
 * range. The class provides studyInstance and requires the series and image variables.
 */
package dfki.km.medico.sparql;

import org.apache.log4j.Logger;
import org.ontoware.rdf2go.model.node.impl.DatatypeLiteralImpl;
import org.ontoware.rdf2go.vocabulary.XSD;

public class StudyDateSparqlQuery extends AbstractSparqlQuery implements SparqlQueryInterface {

	private static final Logger logger = Logger.getLogger(StudyDateSparqlQuery.class.getCanonicalName());

	public StudyDateSparqlQuery() {
		super();
		logger.debug("instantiated");
		keyword = "date";
		providedVariables.add("studyInstance");
		requiredVariables.add("seriesInstance");
		requiredVariables.add("mdoImageInstance");
	}

	public String getPatterns() {
		buffer.append("?studyInstance ");
		buffer.append("<http://www.ontologies.example/~curator/ontologies/medico/unified/mdo#studyDate>");
		buffer.append(" ?studyDate . \n");

		// For example, "2008-05-01" becomes "2008-05-01T23:00:00.000Z", so equality holds only for
		// studies stored with exactly that time of day.
		if (value.indexOf(":") == -1) {
			// only one value is given: use "="
			String dateTimeStr = value+"T23:00:00.000Z";
			buffer.append("FILTER (?studyDate = ");
			buffer.append(new DatatypeLiteralImpl(dateTimeStr, XSD._dateTime).toSPARQL());
			buffer.append(" ) .\n");
		} else {
			// range of values is given
			String[] dates = value.split(":");
			String lowerDate = dates[0]+"T23:00:00.000Z";
			String upperDate = dates[1]+"T23:00:00.000Z";
			buffer.append("FILTER (?studyDate >= ");
			buffer.append(new DatatypeLiteralImpl(lowerDate, XSD._dateTime).toSPARQL());
			buffer.append(" && ?studyDate <= ");
			buffer.append(new DatatypeLiteralImpl(upperDate, XSD._dateTime).toSPARQL());
			buffer.append(" ) .\n");
		}

		return buffer.toString();
	}

}
