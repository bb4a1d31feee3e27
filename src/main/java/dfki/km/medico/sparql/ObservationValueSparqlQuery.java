/*
 * Builds a modifier pattern for a term of the form concept,value. The modifier instance must have
 * the concept's observation class and an rdf:value equal to the given value as an xsd:string
 * literal. getPatterns splits value into the concept and conceptValue fields before it calls
 * getRankedSubclassesForQueryExpansion. That method reads concept, so this order must be kept.
 */
package dfki.km.medico.sparql;

import dfki.km.medico.common.exceptions.SemanticQueryException;
import dfki.km.medico.common.uriresolver.UriResolver;
import dfki.km.medico.semsearch.RankedSubclass;
import dfki.km.medico.semsearch.RankedSubclassList;

import java.util.Iterator;

import org.apache.log4j.Logger;
import org.ontoware.rdf2go.model.node.impl.DatatypeLiteralImpl;
import org.ontoware.rdf2go.vocabulary.RDF;
import org.ontoware.rdf2go.vocabulary.XSD;

public class ObservationValueSparqlQuery extends AbstractSparqlQuery implements SparqlQueryInterface {
	private final static Logger logger = Logger.getLogger(ObservationValueSparqlQuery.class.getCanonicalName());
	
	private String concept;
	private String conceptValue;
	
	public ObservationValueSparqlQuery() {
		logger.debug("instantiated");
		
		keyword = "property";
		providedVariables.add("modifierInstanceType");
		requiredVariables.add("imageAnnotation");
		requiredVariables.add("imageRegion");
		requiredVariables.add("confidence");
	}

	@Override
	public String getPatterns() {
		// get concept and concept value
		if (value.split(",").length < 2)
			throw new SemanticQueryException(value);
		// For example, Margin,smooth gives concept Margin and conceptValue smooth, and any parts
		// after the second comma are ignored. Because split drops trailing empty strings, the
		// input Margin, has only one part and throws above.
		concept = value.split(",")[0];
		conceptValue = value.split(",")[1];
		
		this.buffer.append("?imageAnnotation ");
		this.buffer.append("<http://ontologies.example/medico/unified/mano#hasModifier>");
		this.buffer.append(" ?visualModifierInstance .\n");

		Iterator<RankedSubclass> it = getRankedSubclassesForQueryExpansion().getList().iterator();
		while (it.hasNext()) {
			this.buffer.append("{ ?visualModifierInstance ");
			this.buffer.append(RDF.type.toSPARQL());
			this.buffer.append(" <");
			this.buffer.append(it.next().getUri());
			this.buffer.append("> }. \n");
			
			// Each class adds a type group followed by a value group for conceptValue. The list
			// built below receives a single entry, the concept's own class.
			this.buffer.append("{ ?visualModifierInstance ");
			this.buffer.append(RDF.value.toSPARQL());
			this.buffer.append(" ");
			this.buffer.append(new DatatypeLiteralImpl(conceptValue,XSD._string).toSPARQL());
			this.buffer.append(" }");
			
			if (it.hasNext())
				this.buffer.append(" UNION \n");
			else
				this.buffer.append(" .\n");
		}

		this.buffer.append("?visualModifierInstance ");
		this.buffer.append(RDF.type.toSPARQL());
		this.buffer.append(" ?modifierInstanceType .\n");

		return this.buffer.toString();
	}

	@SuppressWarnings("deprecation")
	private RankedSubclassList getRankedSubclassesForQueryExpansion() {
		// This method does not consult useQueryExpansion. A failed lookup is only logged, and the
		// null URI is still added.
		String conceptUri = UriResolver.getInstance().getSaytList("observation").getUri(concept);
		if (conceptUri == null)
			logger.error("conceptUri=" + conceptUri + " value=" + concept);

		queryExpansionSubclassList = new RankedSubclassList();
		queryExpansionSubclassList.add(new RankedSubclass(0, conceptUri));

		return queryExpansionSubclassList;
	}
}
