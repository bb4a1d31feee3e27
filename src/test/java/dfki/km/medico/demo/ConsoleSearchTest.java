/*
 * Runs the console front end with standard output captured and checks the printed text: one
 * tab-separated line per hit (rank, file URI, then the anatomy, disease and characteristic
 * labels), or the illegal-argument message when a query names an unknown keyword.
 */
package dfki.km.medico.demo;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ConsoleSearchTest {

	private static String run(String... args) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// The print stream autoflushes and uses the same UTF-8 charset that decodes the buffer at
		// the end, so no output is lost or garbled; the finally restores System.out even when main
		// throws, so later tests print to the console again.
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			ConsoleSearch.main(args);
		} finally {
			System.setOut(out);
		}
		return buffer.toString("UTF-8");
	}

	@Test
	public void frontEndPrintsTheHitsOrTheIllegalArguments() throws Exception {
		assertEquals("0\tfile:/medico/images/ct-heart-01.dcm\tanatomy: Heart\tdisease: Cardiomegaly\tcharacteristic: \n"
				+ "2\tfile:/medico/images/ct-volume-04.dcm\tanatomy: Wall of left ventricle\tdisease: Pneumonia\tcharacteristic: \n",
				run("-e", "-c", "0.5", "anatomy:Heart"));
		assertEquals("Illegal arguments: [foo]\n", run("foo:bar", "AND", "gender:M"));
	}
}
