/*
 * Defines what a free-text search view supplies to the search and how it receives the results.
 */
package dfki.km.medico.semsearch;

public interface FreeTextSearchInterface {

	public boolean isQueryExpansionSelected();
	
	public float getCertaintySliderValue();

	public String getQuery();

	public void updateQueryResultTable(QueryResultList queryResultList);
	
}
