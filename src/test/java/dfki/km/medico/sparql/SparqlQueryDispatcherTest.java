/*
 * Sends keyword queries through SparqlQueryDispatcher and checks which sample files come back. The
 * queries cover ontology labels, patient and study fields with exact values or "[a TO b]" ranges,
 * the index searches and AND combinations. With expansion on, hits are ranked by semantic distance
 * and a confidence of 0.5 drops less certain ones. Unknown keywords or labels are expected to
 * raise SemanticQueryException naming them.
 */
package dfki.km.medico.sparql;

import static dfki.km.medico.semsearch.Hits.ranks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dfki.km.medico.common.exceptions.SemanticQueryException;
import dfki.km.medico.semsearch.Hits;
import dfki.km.medico.semsearch.ImgVolumeQueryResult;
import dfki.km.medico.semsearch.QueryResultList;

import org.junit.Test;

public class SparqlQueryDispatcherTest {

	/**
	 * A new dispatcher per call means no settings or earlier queries carry over between tests;
	 * both setters run before executeQuery.
	 */
	private static QueryResultList search(String query, boolean useQueryExpansion, float confidence) throws Exception {
		SparqlQueryDispatcher dispatcher = new SparqlQueryDispatcher();
		dispatcher.setUseQueryExpansion(useQueryExpansion);
		dispatcher.setConfidence(confidence);
		return dispatcher.executeQuery(query);
	}

	private static String files(String query) throws Exception {
		// Exact search: expansion is off and the confidence is -1f, the same value the expansion
		// test passes when it keeps every hit.
		return Hits.files(search(query, false, -1f));
	}

	@Test
	public void semanticKeywordsFindTheAnnotatedImages() throws Exception {
		assertEquals("[ct-heart-01.dcm]", files("anatomy:Heart"));
		assertEquals("[ct-heart-02.dcm]", files("anatomy:\"Left ventricle\""));
		assertEquals("[ct-volume-04.dcm]", files("disease:Pneumonia"));
		assertEquals("[ct-heart-02.dcm, ct-spine-05.dcm]", files("property:Mass"));
		// The quoted "Mass,smooth" form is accepted here, while the bare propertyValue:Mass in the
		// last test is rejected with "Mass" named.
		assertEquals("[ct-heart-02.dcm]", files("propertyValue:\"Mass,smooth\""));
		assertEquals("[ct-heart-01.dcm]", files("anatomy:Heart AND disease:Cardiomegaly"));
		// AND is expected to need both parts on the same file; no sample file has both Heart and
		// Pneumonia, so the list is empty.
		assertEquals("[]", files("anatomy:Heart AND disease:Pneumonia"));
		assertEquals("[ct-heart-02.dcm, ct-spine-05.dcm]", Hits.filesWithUntypedRegion(() -> search("property:Mass", false, -1f)));
	}

	@Test
	public void patientAndStudyDataFindTheImagesOfTheirSeries() throws Exception {
		// Patient and study fields match every image of the matching series, so age 45 finds both
		// ct-heart files.
		assertEquals("[ct-heart-01.dcm, ct-heart-02.dcm]", files("age:45"));
		assertEquals("[ct-heart-01.dcm, ct-heart-02.dcm, ct-spine-05.dcm, ct-volume-04.dcm]", files("age:[40 TO 50]"));
		assertEquals("[mr-chest-03.dcm]", files("gender:F"));
		assertEquals("[ct-heart-01.dcm, ct-heart-02.dcm]", files("name:smith"));
		assertEquals("[ct-heart-01.dcm, ct-heart-02.dcm]", files("date:2008-01-01"));
		assertEquals("[ct-heart-01.dcm, ct-heart-02.dcm, ct-spine-05.dcm, ct-volume-04.dcm]",
				files("date:[2008-01-01 TO 2008-12-31]"));
		assertEquals("[mr-chest-03.dcm]", files("modality:MR"));
		// Each part of this query narrows the hits further, leaving only the male patient's
		// Pneumonia volume.
		assertEquals("[ct-volume-04.dcm]", files("gender:M AND age:[46 TO 50] AND disease:Pneumonia"));
	}

	@Test
	public void indexSearchMatchesTheRangeOrElseTheExactType() throws Exception {
		assertEquals("[mr-chest-03.dcm]", files("anatomyWithIndex:\"Thoracic spine\""));
		assertEquals("[ct-heart-01.dcm]", files("anatomyWithIndex:Heart"));
		assertEquals("[mr-chest-03.dcm]", files("diseaseWithIndex:Pneumonia"));
		assertEquals("[ct-heart-01.dcm]", files("diseaseWithIndex:Cardiomegaly"));
	}

	@Test
	public void queryExpansionRanksHitsBySemanticDistance() throws Exception {
		QueryResultList anatomy = search("anatomy:Heart", true, -1f);
		// With expansion, the rank is the distance of the matched concept from Heart, as in the
		// anatomy closure: Heart 0, left ventricle 1, its wall 2.
		assertEquals("{ct-heart-01.dcm=0, ct-heart-02.dcm=1, ct-volume-04.dcm=2}", ranks(anatomy).toString());
		assertTrue(anatomy.get("file:/medico/images/ct-volume-04.dcm") instanceof ImgVolumeQueryResult);
		assertEquals("{ct-volume-04.dcm=0, mr-chest-03.dcm=1}", ranks(search("disease:Pneumonia", true, -1f)).toString());
		assertEquals("{ct-heart-02.dcm=0, ct-spine-05.dcm=0, mr-chest-03.dcm=1}",
				ranks(search("property:Mass", true, -1f)).toString());
		// One dispatcher runs two queries in a row; the second one's ranks are expected to be
		// measured from Left ventricle, not from the Heart query before it.
		SparqlQueryDispatcher dispatcher = new SparqlQueryDispatcher();
		dispatcher.setUseQueryExpansion(true);
		dispatcher.executeQuery("anatomy:Heart");
		assertEquals("{ct-heart-02.dcm=0, ct-volume-04.dcm=1}",
				ranks(dispatcher.executeQuery("anatomy:\"Left ventricle\"")).toString());
	}

	@Test
	public void confidenceThresholdDropsLessCertainHits() throws Exception {
		// Compared with the unthresholded run above, 0.5 drops only ct-heart-02.dcm.
		assertEquals("{ct-heart-01.dcm=0, ct-volume-04.dcm=2}", ranks(search("anatomy:Heart", true, 0.5f)).toString());
	}

	@Test
	public void unknownKeywordsAndLabelsAreNamed() throws Exception {
		// Each case pairs a query with the text its illegal arguments must contain; an unknown
		// part makes the whole AND query fail even when the other part is valid.
		String[][] cases = {
				{ "foo:bar", "foo" },
				{ "anatomy:Heart AND foo:bar", "foo" },
				{ "anatomy:Nothing", "Nothing" },
				{ "anatomy:Nothing AND disease:Pneumonia", "Nothing" },
				{ "propertyValue:Mass", "Mass" } };
		for (String[] c : cases) {
			try {
				files(c[0]);
				// fail gets the query as its message so the case that didn't throw can be
				// identified.
				fail(c[0]);
			} catch (SemanticQueryException e) {
				assertTrue(c[0] + " " + e.getIllegalArguments(), e.getIllegalArguments().toString().contains(c[1]));
			}
		}
	}
}
