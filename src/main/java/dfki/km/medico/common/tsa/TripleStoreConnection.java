/*
 * Opens an RDF2Go model set and fills it from a TriG file in the constructor. Callers then read
 * the set directly or run SPARQL SELECT queries against it.
 */
package dfki.km.medico.common.tsa;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.ontoware.rdf2go.exception.ModelRuntimeException;
import org.ontoware.rdf2go.model.ModelSet;
import org.ontoware.rdf2go.model.QueryResultTable;
import org.ontoware.rdf2go.model.Syntax;
import org.openrdf.rdf2go.RepositoryModelFactory;

/**
 * A Sesame in-memory store, read once from a TriG file.
 */
public class TripleStoreConnection {

	private ModelSet modelSet;

	public TripleStoreConnection(String trigFileName) {
		modelSet = new RepositoryModelFactory().createModelSet();
		// The set must be open before readFrom can add statements to it.
		modelSet.open();
		try {
			InputStream in = new FileInputStream(trigFileName);
			try {
				modelSet.readFrom(in, Syntax.Trig);
			} finally {
				// The finally block closes the stream even when parsing throws.
				in.close();
			}
		} catch (IOException e) {
			// A read failure becomes an unchecked ModelRuntimeException, so callers of the
			// constructor need not declare an IOException.
			throw new ModelRuntimeException("Could not read " + trigFileName, e);
		}
	}

	public ModelSet getModelSet() {
		return modelSet;
	}

	public QueryResultTable getSparqlQueryResult(String sparql) {
		return modelSet.sparqlSelect(sparql);
	}
}
