/*
 * Turns an "age" search value given in years into SPARQL that matches a study's mdo age property,
 * comparing it as a day count of years times 365. A single value yields an equality filter. A
 * value "low:high", as the dispatcher builds from a range query, yields an inclusive range filter.
 * The class provides studyInstance and requires the series and image variables.
 */
package dfki.km.medico.sparql;

import org.apache.log4j.Logger;
import org.ontoware.rdf2go.model.node.impl.DatatypeLiteralImpl;
import org.ontoware.rdf2go.vocabulary.XSD;

public class PersonAgeSparqlQuery extends AbstractSparqlQuery implements SparqlQueryInterface {

	private static final Logger logger = Logger.getLogger(PersonAgeSparqlQuery.class.getCanonicalName());

	public PersonAgeSparqlQuery() {
		super();
		logger.debug("instantiated");
		keyword = "age";
		providedVariables.add("studyInstance");
		requiredVariables.add("seriesInstance");
		requiredVariables.add("mdoImageInstance");
	}

	public String getPatterns() {
		buffer.append("?studyInstance ");
		buffer.append("<http://www.ontologies.example/~curator/ontologies/medico/unified/mdo#age>");
		buffer.append(" ?patientAge . \n");

		// No colon means one age. For example, "30" becomes 30*365 = 10950, and the filter tests
		// ?patientAge = 10950 as an xsd:int literal. A non-numeric value throws
		// NumberFormatException from parseInt.
		if (value.indexOf(":") == -1) {
			// only one value is given: use "="
			String ageInDays = String.valueOf(Integer.parseInt(value) * 365);
			buffer.append("FILTER (?patientAge = ");
			buffer.append(new DatatypeLiteralImpl(ageInDays, XSD._int).toSPARQL());
			buffer.append(" ) .\n");
		} else {
			// range of values is given
			String[] values = value.split(":");
			String lowerValue = String.valueOf(Integer.parseInt(values[0]) * 365);
			String upperValue = String.valueOf(Integer.parseInt(values[1]) * 365);
			buffer.append("FILTER (?patientAge >= ");
			buffer.append(new DatatypeLiteralImpl(lowerValue, XSD._int).toSPARQL());
			buffer.append(" && ?patientAge <= ");
			buffer.append(new DatatypeLiteralImpl(upperValue, XSD._int).toSPARQL());
			buffer.append(" ) .\n");
		}

		return buffer.toString();
	}

}
