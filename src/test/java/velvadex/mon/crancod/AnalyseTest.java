package velvadex.mon.crancod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AnalyseTest extends ProgramTestBase {

	@Test
	void analyseWritesTheStandFiguresOfTheExample() throws Exception {
		Gui.open(crancod, Gui.copyExamples(dir));
		Gui.click(Gui.item(crancod, 1, 0));
		String nonSpatials = Gui.read(dir, "stand_NonSpatials_org.out");
		// Passing the file text as the message prints all of it when the check fails.
		assertTrue(nonSpatials.contains("SPH\t160.00000"), nonSpatials);
		assertTrue(nonSpatials.contains("Total number of trees\t80.00000"));
		assertTrue(nonSpatials.contains("27 of 80 trees available."));
		assertTrue(Gui.read(dir, "stand_Spatials_org.out").contains("Total number of trees before edge correction\t80"));
		assertTrue(Gui.read(dir, "stand_tree_org.out").startsWith("Plot#\tTree#\tSpecies"));
		assertTrue(Gui.read(dir, "stand_corr_org.out").contains("Mark 1 = 1, Mark 2 = 2"));
		// Menu 2 is hidden when the window starts and is shown after an analysis.
		assertTrue(crancod.getJMenuBar().getMenu(2).isVisible());
	}

	@Test
	void aSelectedSpeciesWithoutTreesLeavesTheOutputsWhole() throws Exception {
		Gui.open(crancod, Gui.copyExamples(dir, "27", "1 2 7"));
		Gui.click(Gui.item(crancod, 1, 0));
		String nonSpatials = Gui.read(dir, "stand_NonSpatials_org.out");
		assertTrue(nonSpatials.contains("Plot area(s) [ha]"), nonSpatials);
		assertTrue(!nonSpatials.contains("Species: 7"));
		assertTrue(Gui.read(dir, "stand_Spatials_org.out").contains("Diameter correlation index - mean"));
		assertTrue(!Gui.read(dir, "stand_protocol.html").contains("Problem"));
	}

	@Test
	@Order(1)
	void aSpatialAnalysisAfterANonSpatialOneWorks() throws Exception {
		Path first = Files.createDirectory(dir.resolve("nonspatial"));
		Gui.open(crancod, Gui.copyExamples(first, "9", "0"));
		Gui.click(Gui.item(crancod, 1, 0));
		assertTrue(Gui.read(first, "stand_NonSpatials_org.out").contains("SPH\t160.00000"));
		assertTrue(!Files.exists(first.resolve("stand_Spatials_org.out")));
		Path second = Files.createDirectory(dir.resolve("spatial"));
		// The second folder keeps the unchanged cfg, so this analysis runs spatially in the same
		// window after the first.
		Gui.open(crancod, Gui.copyExamples(second));
		Gui.click(Gui.item(crancod, 1, 0));
		assertTrue(Gui.read(second, "stand_Spatials_org.out").contains("Clark & Evans aggregation index"));
	}
}
