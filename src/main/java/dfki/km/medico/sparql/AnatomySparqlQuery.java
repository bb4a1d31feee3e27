/*
 * Builds the anatomy pattern as a UNION of rdf:type alternatives, one for each ranked subclass
 * that AnatomyClosure returns for the term; useQueryExpansion is passed to the closure to switch
 * expansion on or off.
 */
package dfki.km.medico.sparql;

import dfki.km.medico.ontologyclosure.AnatomyClosure;
import dfki.km.medico.semsearch.RankedSubclass;

import java.util.Iterator;

import org.ontoware.rdf2go.vocabulary.RDF;

public class AnatomySparqlQuery extends AbstractSparqlQuery implements SparqlQueryInterface {
	public AnatomySparqlQuery() {
		keyword = "anatomy";
		providedVariables.add("anatomyInstanceType");
		requiredVariables.add("imageAnnotation");
		requiredVariables.add("imageRegion");
		requiredVariables.add("confidence");
	}

	@Override
	public String getPatterns() {
		this.buffer.append("?imageAnnotation ");
		this.buffer.append("<http://ontologies.example/medico/unified/mano#hasAnatomicalAnnotation>");
		this.buffer.append(" ?anatomyInstance .\n");

		AnatomyClosure closure = new AnatomyClosure(getUseQueryExpansion());
		// The list is stored so getQueryExpansionSubclassList can return it; until getPatterns
		// runs, that getter returns null.
		queryExpansionSubclassList = closure.getRankedSubclasses(value);
		Iterator<RankedSubclass> it = queryExpansionSubclassList.getList().iterator();
		// For URIs A and B this emits "{ ?anatomyInstance type <A> } UNION" and then "{ ... <B> }
		// .". An empty list adds no type restriction at all.
		while (it.hasNext()) {
			this.buffer.append("{ ?anatomyInstance ");
			this.buffer.append(RDF.type.toSPARQL());
			this.buffer.append(" <");
			this.buffer.append(it.next().getUri());
			this.buffer.append("> }");
			if (it.hasNext())
				this.buffer.append(" UNION \n");
			else
				this.buffer.append(" .\n");
		}

		this.buffer.append("?anatomyInstance ");
		this.buffer.append(RDF.type.toSPARQL());
		this.buffer.append(" ?anatomyInstanceType .\n");
		
		return this.buffer.toString();
	}
}
