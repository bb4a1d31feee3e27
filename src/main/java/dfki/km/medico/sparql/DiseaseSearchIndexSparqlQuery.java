/*
 * Builds the disease pattern and narrows it by an index range when one is known. The term is
 * resolved in the disease list with its first letter upper-cased, and AnnotationIndexSearch is
 * asked for a "min:max" range for that URI. The output is either a fixed disease type or a
 * type-open pattern filtered by the range. Unlike the anatomy variant, the same URI serves both
 * the index lookup and the type triple.
 */
package dfki.km.medico.sparql;

import com.siemens.scr.ids.indexsearch.AnnotationIndexSearch;

import dfki.km.medico.common.uriresolver.UriResolver;

import org.apache.log4j.Logger;
import org.ontoware.rdf2go.model.node.impl.DatatypeLiteralImpl;
import org.ontoware.rdf2go.vocabulary.OWL;
import org.ontoware.rdf2go.vocabulary.RDF;
import org.ontoware.rdf2go.vocabulary.XSD;

public class DiseaseSearchIndexSparqlQuery extends AbstractSparqlQuery implements SparqlQueryInterface {

	private final static Logger	logger	= Logger.getLogger(DiseaseSearchIndexSparqlQuery.class.getSimpleName());

	public DiseaseSearchIndexSparqlQuery() {
		keyword = "diseaseWithIndex";
		providedVariables.add("diseaseInstanceType");
		providedVariables.add("diseaseMinIndex");
		providedVariables.add("diseaseMaxIndex");
		requiredVariables.add("imageAnnotation");
		requiredVariables.add("imageRegion");
		requiredVariables.add("confidence");

	}

	@Override
	public String getPatterns() {

		// disease class is required for searching the resource
		String conceptUri = UriResolver.getInstance().getSaytList("disease").getUri(fixConceptLabel(value));
		// A failed lookup is only logged; the null URI is still passed to the index search below.
		if(conceptUri == null) {
			logger.error("conceptUri=" + conceptUri + " value=" + fixConceptLabel(value) );
		}

		AnnotationIndexSearch searchIndex = new AnnotationIndexSearch();
		// A result without a colon leaves indexes with one element, so reading indexes[1] below
		// throws.
		String[] indexes = searchIndex.getIndexForAnnotation(conceptUri).split(":");

		buffer.append("?imageAnnotation ");
		buffer.append("<http://ontologies.example/medico/unified/mano#hasDiseaseAnnotation>");
		buffer.append(" ?diseaseInstance .\n");

		// no range was found
		if (indexes[0].equals("-1") && indexes[1].equals("-1")) {
			buffer.append("?diseaseInstance ");
			buffer.append(RDF.type.toSPARQL());
			buffer.append(" <");
			buffer.append(conceptUri);
			buffer.append("> . \n");
			buffer.append("?diseaseInstance ");
			buffer.append(RDF.type.toSPARQL());
			buffer.append(" ?diseaseInstanceType .\n");
		}
		else {
			// For example, "3:9" keeps instances whose ?diseaseMinIndex is at least 3 and whose
			// ?diseaseMaxIndex is at most 9, with both bounds compared as xsd:int literals.
			buffer.append("?diseaseInstance ");
			buffer.append(RDF.type.toSPARQL());
			buffer.append(" ?diseaseInstanceType .\n");

			buffer.append("?diseaseInstance " + OWL.minCardinality.toSPARQL() + " ?diseaseMinIndex . \n");
			buffer.append("?diseaseInstance " + OWL.maxCardinality.toSPARQL() + " ?diseaseMaxIndex . \n");
			buffer.append("FILTER ( ?diseaseMinIndex >= ");
			buffer.append(new DatatypeLiteralImpl(indexes[0],XSD._int).toSPARQL());
			buffer.append(" && ?diseaseMaxIndex <=");
			buffer.append(new DatatypeLiteralImpl(indexes[1],XSD._int).toSPARQL());
			buffer.append(") . \n");
		}
		return buffer.toString();
	}
}
