/*
 * Builds the anatomy pattern for a search term and narrows it by an index range when the
 * annotation index search knows one. getPatterns resolves the term to a concept URI through
 * getConceptUri and separately to a RadLex URI. It then asks AnnotationIndexSearch for a "min:max"
 * string for the RadLex URI. From that answer it emits either a fixed concept type or a range
 * filter on the instance's index values.
 */
package dfki.km.medico.sparql;

import com.siemens.scr.ids.indexsearch.AnnotationIndexSearch;

import dfki.km.medico.common.uriresolver.UriResolver;

import org.apache.log4j.Logger;
import org.ontoware.rdf2go.model.node.impl.DatatypeLiteralImpl;
import org.ontoware.rdf2go.vocabulary.OWL;
import org.ontoware.rdf2go.vocabulary.RDF;
import org.ontoware.rdf2go.vocabulary.XSD;

public class AnatomySearchIndexSparqlQuery extends AbstractSparqlQuery implements SparqlQueryInterface {

	private final static Logger	logger	= Logger.getLogger(AnatomySearchIndexSparqlQuery.class.getSimpleName());

	public AnatomySearchIndexSparqlQuery() {
		keyword = "anatomyWithIndex";
		providedVariables.add("anatomyInstanceType");
		providedVariables.add("anatomyMinIndex");
		providedVariables.add("anatomyMaxIndex");
		requiredVariables.add("imageAnnotation");
		requiredVariables.add("imageRegion");
		requiredVariables.add("confidence");
		
	}

	@Override
	public String getPatterns() {
		String conceptURI = getConceptUri();

		// The RadLex lookup uses value unchanged, while getConceptUri also tries a form with a
		// capitalised first letter.
		String radLexURI = UriResolver.getInstance().getSaytList("radLexAnatomy").getUri(this.value);

		AnnotationIndexSearch searchIndex = new AnnotationIndexSearch();
		// The returned string must contain a colon; without one, indexes has a single element and
		// reading indexes[1] below throws.
		String[] indexes = searchIndex.getIndexForAnnotation(radLexURI).split(":");

		buffer.append("?imageAnnotation ");
		buffer.append("<http://ontologies.example/medico/unified/mano#hasAnatomicalAnnotation>");
		buffer.append(" ?anatomyInstance .\n");

		// no range was found
		if (indexes[0].equals("-1") && indexes[1].equals("-1")) {
			buffer.append("?anatomyInstance ");
			buffer.append(RDF.type.toSPARQL());
			buffer.append(" <");
			buffer.append(conceptURI);
			buffer.append("> . \n");
			buffer.append("?anatomyInstance ");
			buffer.append(RDF.type.toSPARQL());
			buffer.append(" ?anatomyInstanceType .\n");
		}
		else {
			// When a range is found, the type is left open and the instance's min and max
			// cardinality values must lie inside that range. For example, "12:40" yields FILTER (
			// ?anatomyMinIndex >= 12 && ?anatomyMaxIndex <= 40 ), with both bounds written as
			// xsd:int literals.
			buffer.append("?anatomyInstance ");
			buffer.append(RDF.type.toSPARQL());
			buffer.append(" ?anatomyInstanceType .\n");
			buffer.append("?anatomyInstance " + OWL.minCardinality.toSPARQL() + " ?anatomyMinIndex . \n");
			buffer.append("?anatomyInstance " + OWL.maxCardinality.toSPARQL() + " ?anatomyMaxIndex . \n");
			buffer.append("FILTER ( ?anatomyMinIndex >= ");
			buffer.append(new DatatypeLiteralImpl(indexes[0],XSD._int).toSPARQL());
			buffer.append(" && ?anatomyMaxIndex <=");
			buffer.append(new DatatypeLiteralImpl(indexes[1],XSD._int).toSPARQL());
			buffer.append(") . \n");
		}

		return buffer.toString();
	}
	/**
	 * Tries the radlexFmaMapping list with the raw value, then the fma and extraFmaClasses lists
	 * with the first letter upper-cased, and stops at the first hit. If all three lookups miss, it
	 * logs the miss and returns null.
	 */
	private String getConceptUri() {
		String conceptUri = UriResolver.getInstance().getSaytList("radlexFmaMapping").getUri(value);
		if( conceptUri == null ) {
			conceptUri = UriResolver.getInstance().getSaytList("fma").getUri(fixConceptLabel(value));
		}
		if (conceptUri == null) {
			conceptUri = UriResolver.getInstance().getSaytList("extraFmaClasses").getUri(fixConceptLabel(value));
		}
		if (conceptUri == null) {
			logger.error("conceptUri=" + conceptUri + " value=" + fixConceptLabel(value) );
		}
		
		return conceptUri;
	}

}
