/*
 * Runs the sampling simulation (menu 1, item 3) on copies of the example and checks the Statistics
 * files it writes with the prefix stand_8_. It also checks that Analyse and sampling give the same
 * files when repeated after a sampling. With reconstruction switched on in standInv.xml, rec and
 * tot series and reconstructed patterns must appear too.
 */
package velvadex.mon.crancod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class SamplingTest extends ProgramTestBase {

	@Test
	void simulateSamplingWritesTheStatisticsOfTheReplications() throws Exception {
		Gui.open(crancod, Gui.copyExamples(dir));
		Gui.click(Gui.item(crancod, 1, 3));
		String values = Gui.read(dir, "stand_8_inv_Statistics1.out");
		assertTrue(values.contains("\nSPH\t0\t0\t160.0000000\t"), values);
		// Beyond the value 160 with its two zeros, the SPH row must hold a signed number next, and
		// later 3.0000000, one unsigned number and 8.0000000 in that order.
		assertTrue(values.matches("(?s).*\nSPH\t0\t0\t160.0000000\t[-.0-9]+\t.*\t3.0000000\t[.0-9]+\t8.0000000\t.*"));
		String distributions = Gui.read(dir, "stand_8_inv_Statistics2.out");
		assertTrue(distributions.matches("(?s).*\nMingling\t0\t4\t[.0-9]+\t[.0-9]+\t.*"), distributions);
		// Without reconstruction, no rec series is written.
		assertFalse(Files.exists(dir.resolve("stand_8_rec_Statistics1.out")));
	}

	@Test
	void analyseAndSamplingAfterASamplingWorkOnTheConfigurationAsItWasOpened() throws Exception {
		Gui.open(crancod, Gui.copyExamples(dir));
		Gui.click(Gui.item(crancod, 1, 0));
		String first = Gui.read(dir, "stand_NonSpatials_org.out");
		Gui.click(Gui.item(crancod, 1, 3));
		Gui.click(Gui.item(crancod, 1, 0));
		// The second analysis must equal the first, so a sampling leaves the opened configuration
		// as it was.
		assertEquals(first, Gui.read(dir, "stand_NonSpatials_org.out"));
		// Deleting the file first proves the second sampling writes it again rather than leaving
		// the old one in place.
		Files.delete(dir.resolve("stand_8_inv_Statistics1.out"));
		Gui.click(Gui.item(crancod, 1, 3));
		assertTrue(Files.exists(dir.resolve("stand_8_inv_Statistics1.out")));
	}

	@Test
	void withReconstructionEachSampleIsReconstructedToo() throws Exception {
		Gui.open(crancod, Gui.copyExamples(dir));
		// Only the literal text "<reconstruction>false" is flipped; any other spelling would leave
		// the flag off.
		String inv = Gui.read(dir, "standInv.xml").replace("<reconstruction>false", "<reconstruction>true");
		Files.write(dir.resolve("standInv.xml"), inv.getBytes("UTF-8"));
		Gui.click(Gui.item(crancod, 1, 3));
		for (String series : new String[] { "rec", "tot" }) {
			String values = Gui.read(dir, "stand_8_" + series + "_Statistics1.out");
			assertTrue(values.matches("(?s).*\nClark & Evans\t0\t0\t[.0-9]+\t[.0-9]+\t.*"), values);
			assertTrue(Files.exists(dir.resolve("stand_8_" + series + "_Statistics2.out")));
		}
		// A third reconstructed pattern and a max correlation file must exist after the sampling.
		assertTrue(Files.exists(dir.resolve("stand_sim3.dat")));
		assertTrue(Files.exists(dir.resolve("stand_corr_rec_max.out")));
	}
}
