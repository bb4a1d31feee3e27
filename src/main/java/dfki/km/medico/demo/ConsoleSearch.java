/*
 * Turns the command-line words into a query string, an expansion flag and a certainty value, and
 * passes them to a SparqlQueryDispatcher. It then prints each result as one tab-separated line
 * giving the rank, the file URI and the labels of the anatomical, disease and characteristic
 * annotations.
 */
package dfki.km.medico.demo;

import dfki.km.medico.common.exceptions.SemanticQueryException;
import dfki.km.medico.semsearch.FreeTextSearchInterface;
import dfki.km.medico.semsearch.HyperLink;
import dfki.km.medico.semsearch.QueryResult;
import dfki.km.medico.semsearch.QueryResultList;
import dfki.km.medico.sparql.SparqlQueryDispatcher;

import java.util.List;

/**
 * A console front end of the semantic search:
 * ConsoleSearch [-e] [-c CERTAINTY] QUERY
 * -e selects query expansion, -c drops hits below the certainty.
 */
public class ConsoleSearch implements FreeTextSearchInterface {

	private String query = "";

	private boolean queryExpansionSelected = false;

	/**
	 * Stays at -1 when no -c is given, and this value is handed to the dispatcher unchanged.
	 */
	private float certaintySliderValue = -1f;

	/**
	 * Example: the arguments "-e liver -c 0.5 lesion" give expansion true, certainty 0.5 and the
	 * query "liver lesion". A flag counts wherever it appears.
	 */
	public ConsoleSearch(String[] args) {
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-e")) {
				queryExpansionSelected = true;
			} else if (args[i].equals("-c") && i + 1 < args.length) {
				// A value that is not a number throws NumberFormatException, which ends the run.
				certaintySliderValue = Float.parseFloat(args[++i]);
			} else {
				// trim drops the leading space that the first word would otherwise get.
				query = (query + " " + args[i]).trim();
			}
		}
	}

	public static void main(String[] args) throws Exception {
		ConsoleSearch frontEnd = new ConsoleSearch(args);
		// Arguments holding only flags leave the query empty, so the usage line is printed and the
		// program returns before any dispatcher is created.
		if (frontEnd.getQuery().length() == 0) {
			System.out.println("usage: ConsoleSearch [-e] [-c CERTAINTY] QUERY");
			return;
		}
		SparqlQueryDispatcher dispatcher = new SparqlQueryDispatcher();
		dispatcher.setUseQueryExpansion(frontEnd.isQueryExpansionSelected());
		// Both settings are applied before executeQuery runs.
		dispatcher.setConfidence(frontEnd.getCertaintySliderValue());
		try {
			frontEnd.updateQueryResultTable(dispatcher.executeQuery(frontEnd.getQuery()));
		} catch (SemanticQueryException e) {
			// Only SemanticQueryException is caught here; any other exception leaves main.
			System.out.println("Illegal arguments: " + e.getIllegalArguments());
		}
	}

	public boolean isQueryExpansionSelected() {
		return queryExpansionSelected;
	}

	public float getCertaintySliderValue() {
		return certaintySliderValue;
	}

	public String getQuery() {
		return query;
	}

	public void updateQueryResultTable(QueryResultList queryResultList) {
		for (QueryResult queryResult : queryResultList.getList()) {
			// Prints one line per result, in the order the list holds them.
			System.out.println(queryResult.getRank() + "\t" + queryResult.getFileUri()
					+ "\tanatomy: " + labels(queryResult.getAnatomicalAnnotations())
					+ "\tdisease: " + labels(queryResult.getDiseaseAnnotations())
					+ "\tcharacteristic: " + labels(queryResult.getCharacteristicAnnotations()));
		}
	}

	/**
	 * Joins the descriptions with ", ", so "liver" and "spleen" give "liver, spleen". An empty
	 * list gives an empty string.
	 */
	private static String labels(List<HyperLink> hyperLinks) {
		String result = "";
		for (HyperLink hyperLink : hyperLinks) {
			result += (result.length() == 0 ? "" : ", ") + hyperLink.getDescription();
		}
		return result;
	}
}
