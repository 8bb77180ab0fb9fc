/*
 * Unit tests of the tree and plot classes, run without the window. They cover copies of
 * SpatialTree and NonSpatialTree, copies made by constructTranslation, the nearest-neighbour edge
 * weight of a rectangular plot, plot lookup by number through Util, and getDiffValue's selector
 * text.
 */
package velvadex.mon.crancod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TreesAndPlotsTest {

	@TempDir
	Path dir;

	@Test
	void aCopiedTreeKeepsItsPlotAndChangesToTheCopyLeaveTheOriginal() {
		SpatialTree tree = new SpatialTree(4, 2);
		tree.setPlotNumber(3);
		SpatialTree copy = tree.copy();
		// Each change to the copy is checked on the original below; arrays shared between the two
		// would show 0.5 there.
		copy.setTD(0, 1, 0.5);
		copy.setTH(1, 0.5);
		copy.setRepFactor(0, 1, 0.5);
		assertEquals(3, copy.getPlotNumber());
		assertEquals(0.0, tree.getTD(0, 1));
		assertEquals(0.0, tree.getTH(1));
		assertEquals(0.0, tree.getRepFactor(0, 1));

		NonSpatialTree plain = new NonSpatialTree();
		NonSpatialTree plainCopy = plain.copy();
		plainCopy.setRepFactor(0, 0, 0.5);
		assertEquals(0.0, plain.getRepFactor(0, 0));
	}

	@Test
	void periodicCopiesOfAPlotKeepItsNumber() throws Exception {
		Parameters param = new Parameters();
		assertTrue(param.ReadCFGfile(Gui.copyExamples(dir).getPath()));
		RectangularPlot plot = new RectangularPlot();
		plot.initialiseTreeList(true, false);
		plot.setXmax(50);
		plot.setYmax(50);
		plot.readTree(param, "2 1 1 10 10 30 0".split(" "), 4);
		plot.constructTranslation(param);
		// After translation, the 50 x 50 m plot holding one tree has 9 trees, and each keeps plot
		// number 2 from the tree line.
		assertEquals(9, plot.getTreeListSize());
		for (int i = 0; i < 9; i++) assertEquals(2, plot.getTree(i).getPlotNumber());
	}

	@Test
	void nearestNeighbourDistancesOfHalfTheSideOrMoreGetNoEdgeWeight() {
		RectangularPlot plot = new RectangularPlot();
		plot.setXmax(50);
		plot.setYmax(50);
		// The expected values fit 1/((50−2d)(50−2d)): d=10 gives 1/(30·30) = 1/900. At d=25 the
		// product is 0, and at d=30 it would be (−10)² = 100, yet both cases expect 0.
		assertEquals(1.0 / 900, plot.calcEdgeCorrectionDij(10), 1e-12);
		assertEquals(0.0, plot.calcEdgeCorrectionDij(25));
		assertEquals(0.0, plot.calcEdgeCorrectionDij(30));
	}

	@Test
	void aMissingPlotNumberFindsNoPlot() {
		RectangularPlot plot = new RectangularPlot();
		plot.setNumber(1);
		ArrayList<Area2D> plots = new ArrayList<Area2D>();
		plots.add(plot);
		assertEquals(plot, Util.getExistingPlot(plots, 1));
		// A number with no plot gives null rather than an exception.
		assertNull(Util.getExistingPlot(plots, 2));
	}

	@Test
	void theDiameterSelectorIsReadByItsText() {
		NonSpatialTree tree = new NonSpatialTree();
		tree.setDBH(30);
		tree.setHeightOrg(20);
		// new String makes a separate object with the same text, so both calls must compare the
		// selector by its text, not by identity.
		String d = new String("d");
		assertEquals(30.0, tree.getDiffValue(d));
		SpatialTree spatial = new SpatialTree(4, 1);
		spatial.setDBH(30);
		spatial.setHeightOrg(20);
		assertEquals(30.0, spatial.getDiffValue(d));
	}
}
