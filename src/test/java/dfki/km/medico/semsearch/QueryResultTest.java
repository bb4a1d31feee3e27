/*
 * Checks the result types built from one image region URI: their HTML pages, the graph nodes and
 * the refusal of a URI that has no file. It also checks how QueryResultList merges and orders its
 * entries, and that SparqlCompressor rewrites full URIs as prefixed names without changing the
 * rows a query returns. All data comes from the sample ImageAnnotations store.
 */
package dfki.km.medico.semsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dfki.km.medico.common.exceptions.MedicoQueryResultException;
import dfki.km.medico.common.tsa.TripleStoreConnectionManager;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.ontoware.rdf2go.model.QueryRow;
import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;

public class QueryResultTest {

	/**
	 * Going by the assertions, region1 belongs to ct-heart-01.dcm, region2 to ct-heart-02.dcm and
	 * region4 to ct-volume-04.dcm.
	 */
	private static URI region(int number) {
		return new URIImpl("http://ontologies.example/medico/sample#region" + number);
	}

	@Test
	public void imagePageShowsTheFileAndItsAnnotationLinks() {
		// Rank 0 is printed as "exact match"; the volume test below expects a non-zero rank, 2, to
		// print as the plain number.
		ImageQueryResult result = new ImageQueryResult(0, region(1));
		String html = result.getHTML();
		assertTrue(html, html.contains("<a href=\"file:/medico/images/ct-heart-01.dcm\">ct-heart-01.dcm</a>"));
		assertTrue(html, html.contains("Semantic distance: exact match"));
		assertTrue(html, html.contains("body.jsp?sel=Heart&selID=1234>Heart</a> <a href=\"http://en.wikipedia.org/wiki/Heart\">"));
		assertTrue(html, html.contains("<a href=http://apps.who.int/classifications/icd10/browse/2016/en#/I51.7>Cardiomegaly</a>"));
		assertTrue(html, html.contains(">Metadata</a>] [<a href=explain://file:/medico/images/ct-heart-01.dcm>Explanation</a>]"));
		String simpleHtml = result.getSimpleHTML();
		assertTrue(simpleHtml, simpleHtml.contains(">ct-heart-01.dcm</a>") && simpleHtml.contains(">Cardiomegaly</a>"));
		// The graph is expected to hold three nodes, with the file URI as node 0 and the anatomy
		// label as node 1.
		assertEquals(3, result.getPrefuseGraph().getNodeCount());
		assertEquals("file:/medico/images/ct-heart-01.dcm", result.getPrefuseGraph().getNode(0).getString("name"));
		assertEquals("Heart", result.getPrefuseGraph().getNode(1).getString("name"));
	}

	@Test
	public void volumePageShowsTheRankAndItsAnnotationLinks() {
		String html = new ImgVolumeQueryResult(2, region(4)).getHTML();
		assertTrue(html, html.contains("<b>Image Volume</b>"));
		assertTrue(html, html.contains("Semantic distance: 2<br/>"));
		assertTrue(html, html.contains(">Wall of left ventricle</a> <a href=\"http://en.wikipedia.org/wiki/Ventricle_(heart)#Wall\">"));
		assertTrue(html, html.contains("<a href=http://apps.who.int/classifications/icd10/browse/2016/en#/J18>Pneumonia</a>"));
	}

	@Test(expected = MedicoQueryResultException.class)
	public void regionWithoutFileIsRefused() {
		// annotation1 names an annotation rather than a region linked to a file, so the
		// constructor is expected to refuse it.
		new ImageQueryResult(0, new URIImpl("http://ontologies.example/medico/sample#annotation1"));
	}

	@Test
	public void resultListKeepsOneEntryPerFileOrderedByRank() {
		QueryResultList list = new QueryResultList();
		list.add(new ImageQueryResult(3, region(1)));
		list.add(new ImageQueryResult(1, region(2)));
		// A second entry for ct-heart-01.dcm with rank 0 is expected to leave rank 3 in place, so
		// the list keeps one entry per file and this later add does not replace it.
		list.add(new ImageQueryResult(0, region(1)));
		assertEquals("{ct-heart-01.dcm=3, ct-heart-02.dcm=1}", Hits.ranks(list).toString());
		// get(int) follows rank order, so index 0 is the rank-1 file; get(String) looks an entry
		// up by its file URI.
		assertEquals("file:/medico/images/ct-heart-02.dcm", list.get(0).getFileUri().toString());
		assertEquals(3, list.get("file:/medico/images/ct-heart-01.dcm").getRank());
		String text = list.toString();
		// toString lists the entries in the same rank order, so the rank-1 file appears before the
		// rank-3 one.
		assertTrue(text, text.indexOf("ct-heart-02.dcm") < text.indexOf("ct-heart-01.dcm"));
	}

	@Test
	public void compressedQueryReturnsTheSameRows() {
		String query = "SELECT ?annotation ?concept WHERE { ?annotation "
				+ "<http://ontologies.example/medico/unified/mano#hasAnatomicalAnnotation> ?instance . "
				+ "?instance <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?concept . }";
		String compressed = SparqlCompressor.getInstance().compress(query);
		assertTrue(compressed, compressed.startsWith("PREFIX "));
		assertTrue(compressed, compressed.contains("PREFIX mano:<http://ontologies.example/medico/unified/mano#>\n"));
		assertTrue(compressed, compressed.contains("?annotation mano:hasAnatomicalAnnotation ?instance . ?instance rdf:type ?concept"));
		assertFalse(compressed, compressed.contains("<http://ontologies.example/medico/unified/mano#hasAnatomicalAnnotation>"));
		// Comparing the row sets of both queries shows that compression keeps the query's meaning.
		assertEquals(rows(query), rows(compressed));
		String filtered = "SELECT ?annotation ?concept WHERE { ?region "
				+ "<http://ontologies.example/medico/unified/mano#hasAnnotation> ?annotation . ?region "
				+ "<http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?concept "
				+ "FILTER(?concept=<http://ontologies.example/medico/unified/mano#VolumeSegmentPoint3D>) "
				+ "FILTER(?concept!=\"http://ontologies.example/medico/unified/mano#x\") }";
		// This query has a URI inside an equality FILTER and a quoted string holding a mano URI;
		// after compression it is still expected to return exactly one row.
		assertEquals("1 [http://ontologies.example/medico/sample#annotation4 "
				+ "http://ontologies.example/medico/unified/mano#VolumeSegmentPoint3D]",
				rows(SparqlCompressor.getInstance().compress(filtered)));
	}

	private static String rows(String query) {
		// TreeSet sorts and removes duplicates, so equal rows count once in the size that prefixes
		// the string.
		Set<String> rows = new TreeSet<String>();
		for (QueryRow row : TripleStoreConnectionManager.getInstance()
				.getConnectionByName("ImageAnnotations").getSparqlQueryResult(query)) {
			rows.add(row.getValue("annotation") + " " + row.getValue("concept"));
		}
		return rows.size() + " " + rows;
	}
}
