/*
 * Builds a RectangularPlot by hand from tree lines, using a Parameters read from the copied
 * example cfg, and calls findNeighbours directly without the window. The first test gives a plot
 * one tree, fewer than the neighbours needed. The second places four neighbours in a narrow cone
 * across north and checks the index that calcUAI gives.
 */
package velvadex.mon.crancod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NeighboursTest {

	@TempDir
	Path dir;

	@Test
	void aPlotWithFewerTreesThanNeighboursIsReportedAndNotFatal() throws Exception {
		Parameters param = new Parameters();
		assertTrue(param.ReadCFGfile(Gui.copyExamples(dir).getPath()));
		ProtocolInternalFrame protocol = new ProtocolInternalFrame();
		protocol.setParameters(param);
		RectangularPlot plot = new RectangularPlot();
		plot.initialiseTreeList(true, false);
		plot.setNumber(7);
		plot.setXmax(50);
		plot.setYmax(50);
		// With only this tree, the search cannot fill the neighbour list. The tree's first
		// neighbour index stays 0, and the protocol file gets a line naming plot 7, the number set
		// above.
		plot.readTree(param, "7 1 2 10 10 30 0".split(" "), 4);
		plot.findNeighbours(param, protocol);
		assertEquals(0, ((SpatialTree) plot.getTree(0)).getNeighbour(0));
		assertTrue(Gui.read(dir, "stand_protocol.html").contains("fewer trees than neighbours needed in plot 7!"));
	}

	@Test
	void fourNeighboursInOneNarrowConeAcrossNorthGiveTheHighestAngleIndex() throws Exception {
		Parameters param = new Parameters();
		assertTrue(param.ReadCFGfile(Gui.copyExamples(dir).getPath()));
		ProtocolInternalFrame protocol = new ProtocolInternalFrame();
		protocol.setParameters(param);
		RectangularPlot plot = new RectangularPlot();
		plot.initialiseTreeList(true, false);
		plot.setXmax(50);
		plot.setYmax(50);
		plot.readTree(param, "1 1 1 25 25 30 0".split(" "), 4);
		// Angles are in gon, 400 to a circle, turned into radians with π/200. Using sin for x and
		// cos for y measures clockwise from north. 390 gon lies 10 gon west of north and 5 gon
		// lies 5 east, so all four fall within 25 gon. Distances are 4 to 7 m; for example, at 5
		// gon the first tree sits at about (25.31, 28.99).
		double[] gon = { 5, 10, 15, 390 };
		for (int i = 0; i < gon.length; i++) {
			double x = 25 + (4 + i) * Math.sin(gon[i] * Math.PI / 200);
			double y = 25 + (4 + i) * Math.cos(gon[i] * Math.PI / 200);
			plot.readTree(param, ("1 " + (i + 2) + " 1 " + x + " " + y + " 30 0").split(" "), 4);
		}
		plot.findNeighbours(param, protocol);
		plot.calcUAI(param);
		// The centre tree, index 0, must reach 1.0 within 1e-9.
		assertEquals(1.0, ((SpatialTree) plot.getTree(0)).getUAI(param.getDefNeighbourSpec()), 1e-9);
	}
}
