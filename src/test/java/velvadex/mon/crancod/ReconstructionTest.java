/*
 * Runs Computations > Reconstruction > Simulated annealing, mostly after analysing the example. It
 * checks the reconstructed pattern in stand_sim1.dat, the files and protocol lines written with
 * it, and that an analysis repeated after a reconstruction writes the same files. Deleting
 * standRec.xml must stop the reconstruction and leave an XML-Parser line in the protocol.
 */
package velvadex.mon.crancod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

class ReconstructionTest extends ProgramTestBase {

	/** Computations > Reconstruction > Simulated annealing, a menu that the program keeps hidden. */
	private JMenuItem simulatedAnnealing() {
		// Menu 1, item 2 is a submenu, so it is cast to JMenu before its item 0 is taken.
		return ((JMenu) Gui.item(crancod, 1, 2)).getItem(0);
	}

	@Test
	void afterAnAnalysisTheReconstructedPatternHasTheStandsDensity() throws Exception {
		Gui.open(crancod, Gui.copyExamples(dir));
		Gui.click(Gui.item(crancod, 1, 0));
		Gui.click(simulatedAnnealing());
		String[] trees = Gui.read(dir, "stand_sim1.dat").trim().split("\n");
		// 160 stems per hectare on the 50 x 50 m of standRec.xml are 40 trees
		assertTrue(trees.length >= 24 && trees.length <= 56, trees.length + " trees");
		for (String tree : trees) {
			String[] columns = tree.split("\t");
			// Columns 3 and 4, counted from 0, hold x and y; every tree must lie on the 50 x 50 m
			// plot, borders included.
			double x = Double.parseDouble(columns[3]);
			double y = Double.parseDouble(columns[4]);
			assertTrue(x >= 0 && x <= 50 && y >= 0 && y <= 50, tree);
		}
		assertTrue(Gui.read(dir, "stand_corr_rec_1.out").contains("g(r)"));
		assertTrue(Files.exists(dir.resolve("stand_dij_rec_1.out")));
		assertTrue(Gui.read(dir, "stand_protocol.html").contains("Number of reconstructions: 1."));
	}

	@Test
	void theDifferentiationWeightAloneDrivesTheAnnealing() throws Exception {
		Gui.open(crancod, Gui.copyExamples(dir));
		Path rec = dir.resolve("standRec.xml");
		String weights = "<d>0</d><uai>0</uai><mdi>0</mdi><m>0</m><td>1</td><tdmean>1</tdmean><dom>0</dom>";
		// (?s) lets .* cross line breaks, so everything from the first <d> to the last </dom>
		// becomes the new weights, with only td and tdmean at 1. Reading and writing as ISO-8859-1
		// keeps every byte as it was.
		Files.write(rec, Gui.read(dir, "standRec.xml").replaceAll("(?s)<d>.*</dom>", weights).getBytes(StandardCharsets.ISO_8859_1));
		Gui.click(Gui.item(crancod, 1, 0));
		Gui.click(simulatedAnnealing());
		assertTrue(Gui.read(dir, "stand_protocol.html").contains("Optimisation (SA):"));
	}

	@Test
	void anAnalysisAfterTheReconstructionUsesTheConfiguredEdgeCorrection() throws Exception {
		Gui.open(crancod, Gui.copyExamples(dir, "33", "3"));
		Gui.click(Gui.item(crancod, 1, 0));
		String spatials = Gui.read(dir, "stand_Spatials_org.out");
		String trees = Gui.read(dir, "stand_tree_org.out");
		Gui.click(simulatedAnnealing());
		Gui.click(Gui.item(crancod, 1, 0));
		// Both outputs must match the first analysis byte for byte, so the reconstruction in
		// between leaves what the analysis writes unchanged.
		assertEquals(spatials, Gui.read(dir, "stand_Spatials_org.out"));
		assertEquals(trees, Gui.read(dir, "stand_tree_org.out"));
	}

	@Test
	void withoutItsXmlFileNoReconstructionRunsAndTheProtocolSaysWhy() throws Exception {
		Gui.open(crancod, Gui.copyExamples(dir));
		Files.delete(dir.resolve("standRec.xml"));
		// No analysis runs first here, so the deleted file alone must stop the reconstruction.
		Gui.click(simulatedAnnealing());
		assertFalse(Files.exists(dir.resolve("stand_sim1.dat")));
		assertTrue(Gui.read(dir, "stand_protocol.html").contains("XML-Parser"));
	}
}
