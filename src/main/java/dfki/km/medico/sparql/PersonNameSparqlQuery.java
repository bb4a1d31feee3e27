/*
 * Matches a person's mao surname against the search value with a case-insensitive SPARQL regex, so
 * the value can match anywhere inside the surname. It provides personInstance and requires the
 * patient, study, series and image variables.
 */
package dfki.km.medico.sparql;

import org.apache.log4j.Logger;

public class PersonNameSparqlQuery extends AbstractSparqlQuery implements SparqlQueryInterface {

	private static final Logger logger = Logger.getLogger(PersonNameSparqlQuery.class.getCanonicalName());

	public PersonNameSparqlQuery() {
		super();
		logger.debug("instantiated");
		keyword = "name";
		providedVariables.add("personInstance");
		requiredVariables.add("patientInstance");
		requiredVariables.add("studyInstance");
		requiredVariables.add("seriesInstance");
		requiredVariables.add("mdoImageInstance");
	}

	public String getPatterns() {
		buffer.append("?personInstance ");
		buffer.append("<http://www.ontologies.example/~curator/ontologies/medico/unified/mao#surname>");
		buffer.append(" ?patientName . \n");
		// Escaping only protects the string literal. Regex metacharacters in the value still act
		// as pattern syntax; for example, "M.ller" matches any character in the second position.
		buffer.append("FILTER (regex(?patientName, \"");
		buffer.append(escapeLiteral(value));
		buffer.append("\", \"i\")) .\n");

		return buffer.toString();
	}

	/** Escapes a value for use inside a SPARQL string literal */
	private static String escapeLiteral(String text) {
		if (text == null) {
			return null;
		}
		// Backslash is replaced first, so the escapes added for quotes and line breaks are not
		// doubled.
		return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
	}

}
