/*
 * Translates a Lucene-syntax search string into one SPARQL SELECT, runs it on the
 * "ImageAnnotations" triple store and wraps each row as a ranked image or volume result. Each
 * query field is looked up in a properties file to find a class implementing SparqlQueryInterface.
 * That class contributes patterns and the variables it provides and requires. The dispatcher then
 * keeps adding classes for required but unprovided variables. The variable sets, pattern buffer
 * and subclass lists are per-query state reset by getSparqlQuery, so one instance must not build
 * two queries at once. Confidence and expansion must be set before executeQuery.
 */
package dfki.km.medico.sparql;

import dfki.km.medico.common.exceptions.SemanticQueryException;
import dfki.km.medico.common.tsa.TripleStoreConnection;
import dfki.km.medico.common.tsa.TripleStoreConnectionManager;
import dfki.km.medico.semsearch.ImageQueryResult;
import dfki.km.medico.semsearch.ImgVolumeQueryResult;
import dfki.km.medico.semsearch.QueryResult;
import dfki.km.medico.semsearch.QueryResultList;
import dfki.km.medico.semsearch.RankedSubclassList;
import dfki.km.medico.tsa.generated.unified.VolumeSegmentPoint3D;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.WhitespaceAnalyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.ConstantScoreRangeQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.ontoware.rdf2go.model.QueryResultTable;
import org.ontoware.rdf2go.model.QueryRow;

@SuppressWarnings("deprecation")
public class SparqlQueryDispatcher {

	/** this list will be increased throughout the execution of this class */
	private Set<String> requiredVariables;

	/** this list will be increased throughout the execution of this class */
	private Set<String> providedVariables;

	private static final Logger logger = Logger.getLogger(SparqlQueryDispatcher.class.getCanonicalName());
	private static final Logger sparqlLogger = Logger.getLogger("dfki.km.medico.demo.sparql");

	/**
	 * Accumulates the WHERE body, one getPatterns result per instantiated query class, in call
	 * order.
	 */
	private StringBuffer buffer;

	/**
	 * Maps query fields and variable names to simple class names in this package.
	 */
	private Properties properties;

	/**
	 * Expansion subclass lists returned by query classes; getRank consults them to rank rows.
	 */
	private List<RankedSubclassList> rankedSubclassLists = new ArrayList<RankedSubclassList>();

	/**
	 * A negative value turns the confidence threshold off in executeQuery. The value is also
	 * passed to each query class.
	 */
	private float confidence = -1f;
	private boolean useQueryExpansion = false;

	private TripleStoreConnection tscImageAnnotations = null;

	/**
	 * Calling initialize here means the variable getters return empty sets, not null, before any
	 * query is built.
	 */
	public SparqlQueryDispatcher() {
		tscImageAnnotations  = TripleStoreConnectionManager.getInstance().getConnectionByName("ImageAnnotations");
		loadProperties();
		initialize();
	}

	private void loadProperties() {
		properties = new Properties();
		try {
			// The path is relative to the working directory. If loading fails, only a stack trace
			// is printed and the mappings stay empty, so every field later fails with
			// SemanticQueryException.
			properties.load(new FileInputStream("src/main/resources/config/sparqlQueryMappings.properties"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void initialize() {
		requiredVariables = new HashSet<String>();
		providedVariables = new HashSet<String>();
		buffer = new StringBuffer();
		rankedSubclassLists = new ArrayList<RankedSubclassList>();
	}

	/**
	 * resolve lucene query tree and build sparql query
	 * @param queryString
	 * @return
	 * @throws ParseException
	 * @throws ClassNotFoundException
	 * @throws SemanticQueryException
	 */
	public String getSparqlQuery(String queryString)
			throws ParseException, ClassNotFoundException, SemanticQueryException {
		// Resets state so that variables and patterns from an earlier query do not carry over.
		this.initialize();

		Analyzer analyzer = new WhitespaceAnalyzer();
		// Terms without an explicit field default to "name", so "smith" parses as name:smith. The
		// whitespace analyzer keeps case and punctuation.
		QueryParser luceneParser = new QueryParser("name", analyzer);

		Query query = luceneParser.parse(queryString);

		parse(query);
		// Requiring confidence after parsing makes the dependency step add whatever class the
		// mappings give for it, so the variable is selected and executeQuery can read it.
		requiredVariables.add("confidence");
		resolveMissingVariableRequirements();

		// Dependency patterns follow the user's patterns inside "SELECT DISTINCT ?a ?b  WHERE
		// {\n...}".
		return getSelectLine() + buffer.toString() + "}";
	}

	private String getSelectLine() {
		String result = "SELECT DISTINCT ";
		// Every provided variable is selected, in HashSet iteration order, which is not stable.
		for (String s: providedVariables) {
			result += "?" + s + " ";
		}
		result += " WHERE {\n";
		return result;
	}

	/**
	 * resolve lucene query tree and build sparql query
	 * @param query
	 * @throws ClassNotFoundException
	 * @throws SemanticQueryException
	 */
	private void parse(Query query) throws ClassNotFoundException, SemanticQueryException {
		Set<String> illegalArguments = new HashSet<String>();

		// Each leaf kind yields one key/value pair for findSparqlQueryClass. A
		// ConstantScoreRangeQuery with bounds 30 and 40 arrives as "30:40".
		if (query instanceof TermQuery) {
			TermQuery tq = (TermQuery) query;
			Term term = tq.getTerm();
			String key = term.field();
			String value = term.text();
			findSparqlQueryClass(key, value);

		} else if (query instanceof PhraseQuery) {
			PhraseQuery pq = (PhraseQuery) query;
			Term terms[] = pq.getTerms();
			String key = terms[0].field();
			// The phrase is recovered from toString by removing "field:" and all quotes, so
			// name:"de la" gives "de la". The field comes from the first term.
			String value = pq.toString().replace(key + ":", "");
			value = value.replace("\"", "");
			findSparqlQueryClass(key, value);

		} else if (query instanceof ConstantScoreRangeQuery) {
			ConstantScoreRangeQuery rq
				= (ConstantScoreRangeQuery) query;
			String key = rq.getField();
			String value = rq.getLowerVal() + ":" + rq.getUpperVal();
			findSparqlQueryClass(key, value);

		} else if (query instanceof BooleanQuery) {
			BooleanQuery bq = (BooleanQuery) query;
			// The clause occurrence flag is not read, so every clause appends its patterns to the
			// same conjunctive body. Unknown fields from all clauses are gathered so that one
			// exception lists them all.
			for (BooleanClause booleanClause: bq.getClauses()) {
				try {
					parse(booleanClause.getQuery());
				} catch (SemanticQueryException e) {
					illegalArguments.addAll(e.getIllegalArguments());
				}
			}

		} else {
			// Any other query kind, such as a wildcard or prefix query, aborts with
			// IllegalArgumentException.
			throw new IllegalArgumentException("Unsupported Query type [" + query.getClass() +"]");
		}

		if (!illegalArguments.isEmpty()) {
			throw new SemanticQueryException(illegalArguments);
		}
	}

	/**
	 * Instantiates the mapped class and gives it the value and current settings before calling
	 * getPatterns. It then merges the class's variables and patterns into the dispatcher's state.
	 * A key absent from the mappings throws SemanticQueryException naming that key. A class that
	 * cannot be instantiated is only logged and contributes nothing.
	 */
	private void findSparqlQueryClass(String key, String value)
					throws ClassNotFoundException, SemanticQueryException {
		if (properties.containsKey(key)) {
			// Mapped names are resolved inside this package. A name with no matching class throws
			// ClassNotFoundException.
			Class<?> cls = Class.forName("dfki.km.medico.sparql." + properties.get(key).toString());
			SparqlQueryInterface sparqlQuery = null;
			try {
				sparqlQuery = (SparqlQueryInterface) cls.newInstance();
			} catch (InstantiationException e) {
				logger.error(e);
			} catch (IllegalAccessException e) {
				logger.error(e);
			}
			if (sparqlQuery == null) {
				logger.error("Something went wrong during class casting!");
			} else {
				sparqlQuery.setValue(value);
				sparqlQuery.setConfidence(confidence);
				sparqlQuery.setUseQueryExpansion(useQueryExpansion);
				requiredVariables.addAll(sparqlQuery.getRequiredVariables());
				providedVariables.addAll(sparqlQuery.getProvidedVariables());
			    buffer.append(sparqlQuery.getPatterns());

			    // Only classes that return an expansion list add one. Their order decides which
			    // list getRank checks first.
			    if (sparqlQuery.getQueryExpansionSubclassList() != null) {
			    	rankedSubclassLists.add(sparqlQuery.getQueryExpansionSubclassList());
			    }
			}
		} else {
			Set<String> illegalArguments = new HashSet<String>();
			illegalArguments.add(key);
			throw new SemanticQueryException(illegalArguments);
		}
	}

	/**
	 * getter for required SPARQL variables
	 * @return requiredVariables
	 */
	public Set<String> getRequiredVariables() {
		return requiredVariables;
	}

	/**
	 * getter for provided SPARQL variables
	 * @return providedVariables
	 */
	public Set<String> getProvidedVariables() {
		return providedVariables;
	}

	/**
	 * Resolves the dependencies between SPARQL queries
	 * @throws ClassNotFoundException
	 */
	private void resolveMissingVariableRequirements() throws ClassNotFoundException {
		// Each round looks up a class keyed by the first missing variable, with a null value. It
		// then recomputes the missing list, since the new class can provide several variables and
		// require new ones. If the same variable is still first, the loop stops with a warning. An
		// unmapped variable throws SemanticQueryException.
		List<String> missingVariables = identifyMissingVariables();
		while (missingVariables.size() > 0) {
			String firstMissingVariable = missingVariables.get(0);
			findSparqlQueryClass(firstMissingVariable, null);
			missingVariables = identifyMissingVariables();
			if (missingVariables.size() > 0 && firstMissingVariable.equals(missingVariables.get(0))) {
				logger.warn("Detected infinite loop during resolution of variable '"
						+ firstMissingVariable + "'!");
				break;
			}
		}
	}

	/**
	 * @return A list of unprovided required variables
	 */
	public List<String> identifyMissingVariables() {
		// Built fresh from both sets, so its order follows HashSet iteration.
		List<String> missingVariables = new ArrayList<String>();
		for (String requiredVariable: requiredVariables) {
			if (!providedVariables.contains(requiredVariable)) {
				missingVariables.add(requiredVariable);
			}
		}
		return missingVariables;
	}

	public void setConfidence(float confidence) {
		this.confidence = confidence;
	}

	public void setUseQueryExpansion(boolean useQueryExpansion) {
		this.useQueryExpansion = useQueryExpansion;
		logger.debug("useQueryExpansion set to " + useQueryExpansion);
	}

	/**
	 * Returns the rank from the first expansion list containing the URI. It returns 0 with a
	 * warning when none does, including when there are no lists.
	 */
	private int getRank(String uri) {
		Iterator<RankedSubclassList> iterator = rankedSubclassLists.iterator();
		while (iterator.hasNext()) {
			RankedSubclassList rankedSubclassList = iterator.next();
			if (rankedSubclassList.containsUri(uri)) {
				return rankedSubclassList.getRank(uri);
			}
		}
		logger.warn("Could not retrieve rank for " + uri);
		return 0;
	}

    /**
     * Builds and runs the SPARQL query, then turns each row that passes the confidence threshold
     * into a ranked result.
     */
    public QueryResultList executeQuery(String queryString) throws ParseException, ClassNotFoundException {
		QueryResultList queryResultList = new QueryResultList();
		String sparqlQueryString = getSparqlQuery(queryString);
		logger.debug(sparqlQueryString);
		sparqlLogger.debug(sparqlQueryString);

		QueryResultTable imageAnnotations
        = tscImageAnnotations.getSparqlQueryResult(sparqlQueryString);
		for (QueryRow row: imageAnnotations) {
			boolean aboveThreashold = true;
			logger.debug("confidence=" + row.getValue("confidence"));
			// A row is dropped only when a threshold is set and the row's confidence is below it.
			// With threshold 0.5, a row at 0.3 is dropped; rows without a confidence are kept.
			if (confidence >= 0f
					&& row.getValue("confidence") != null
					&& Float.parseFloat(row.getValue("confidence").asDatatypeLiteral().getValue()) < confidence) {
				aboveThreashold = false;
			}
			String medicalInstanceType = null;
			// The type used for ranking comes from the first present of the anatomy, disease and
			// modifier types. If none is present it stays null.
			if (row.getValue("anatomyInstanceType") != null) {
				medicalInstanceType = row.getValue("anatomyInstanceType").toString();
			} else if (row.getValue("diseaseInstanceType") != null) {
				medicalInstanceType = row.getValue("diseaseInstanceType").toString();
			} else if (row.getValue("modifierInstanceType") != null) {
				medicalInstanceType = row.getValue("modifierInstanceType").toString();
			} else {
				logger.error("Could not determine the anatomyInstanceType!");
			}

			if (aboveThreashold) {
				logger.debug("imageRegionType=" + row.getValue("imageRegionType"));
				QueryResult queryResult = null;
				// Rows whose region type is the VolumeSegmentPoint3D class become volume results
				// in simple mode. All others, including rows with no type, become image results.
				if (row.getValue("imageRegionType") != null
						&& row.getValue("imageRegionType").asURI().equals(VolumeSegmentPoint3D.RDFS_CLASS)) {
					logger.debug("Found a mieo:Volume");
					queryResult = new ImgVolumeQueryResult(getRank(medicalInstanceType),
							row.getValue("imageRegion").asURI(), useQueryExpansion);
					queryResult.setSimpleMode(true);
				} else {
					logger.debug("falling back to default ImageHandler for type "
							+row.getValue("imageRegionType"));
					queryResult = new ImageQueryResult(getRank(medicalInstanceType),
							row.getValue("imageRegion").asURI(), useQueryExpansion);
				}
				queryResultList.add(queryResult);
			}
		}

		imageAnnotations.iterator().close();
		return queryResultList;

	}
}
