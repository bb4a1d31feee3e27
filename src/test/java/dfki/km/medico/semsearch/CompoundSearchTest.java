/*
 * Runs CompoundSearch over the ImageAnnotations connection, fed with ranked lists from the
 * closures, and checks which files it returns and at what rank. The setters for lists, certainty
 * and characteristic annotation are all called before search(). A search with no ranked list set
 * is expected to throw IllegalArgumentException.
 */
package dfki.km.medico.semsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dfki.km.medico.common.tsa.TripleStoreConnectionManager;
import dfki.km.medico.ontologyclosure.AnatomyClosure;
import dfki.km.medico.ontologyclosure.CharacteristicClosure;
import dfki.km.medico.ontologyclosure.DiseaseClosure;

import org.junit.Test;

public class CompoundSearchTest {

	private static CompoundSearch compoundSearch() {
		return new CompoundSearch(TripleStoreConnectionManager.getInstance().getConnectionByName("ImageAnnotations"));
	}

	@Test
	public void searchUnitesTheRankedLists() throws Exception {
		CompoundSearch search = compoundSearch();
		search.setIcdSubclasses(new DiseaseClosure(true).getRankedSubclasses("Pneumonia"));
		search.setCharacteristicSubclasses(new CharacteristicClosure(false).getRankedSubclasses("Mass"));
		assertEquals("{ct-heart-02.dcm=0, ct-spine-05.dcm=0, ct-volume-04.dcm=0, mr-chest-03.dcm=1}",
				Hits.ranks(search.search()).toString());
		// Passing search::search as the Callable runs the same query again while region5 has no
		// rdf:type; the same four files are expected, so the hits don't depend on that type
		// statement.
		assertEquals("[ct-heart-02.dcm, ct-spine-05.dcm, ct-volume-04.dcm, mr-chest-03.dcm]",
				Hits.filesWithUntypedRegion(search::search));
	}

	@Test
	public void certaintyDropsHitsAndVolumesComeBackAsVolumes() {
		CompoundSearch search = compoundSearch();
		search.setAnatomySubclasses(new AnatomyClosure(true).getRankedSubclasses("Heart"));
		// Without a threshold the dispatcher test expects ct-heart-02.dcm at rank 1 for the
		// expanded Heart query; here the 0.5 certainty drops it.
		search.setCertaintyValue(0.5f);
		QueryResultList hits = search.search();
		assertEquals("{ct-heart-01.dcm=0, ct-volume-04.dcm=2}", Hits.ranks(hits).toString());
		// The result class follows the region: the volume file comes back as ImgVolumeQueryResult
		// and the plain image as ImageQueryResult.
		assertTrue(hits.get("file:/medico/images/ct-volume-04.dcm") instanceof ImgVolumeQueryResult);
		assertTrue(hits.get("file:/medico/images/ct-heart-01.dcm") instanceof ImageQueryResult);
	}

	@Test
	public void characteristicAnnotationRestrictsTheHits() {
		CompoundSearch search = compoundSearch();
		search.setIcdSubclasses(new DiseaseClosure(true).getRankedSubclasses("Pneumonia"));
		// The RID5722 annotation leaves only the file ranked 1 by the Pneumonia expansion.
		search.setCharacteristicAnnotation("http://ontologies.example/medico/radlex.owl#RID5722");
		assertEquals("{mr-chest-03.dcm=1}", Hits.ranks(search.search()).toString());
	}

	@Test(expected = IllegalArgumentException.class)
	public void searchNeedsARankedList() {
		compoundSearch().search();
	}
}
