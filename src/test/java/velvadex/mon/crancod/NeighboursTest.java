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
		plot.readTree(param, "7 1 2 10 10 30 0".split(" "), 4);
		plot.findNeighbours(param, protocol);
		assertEquals(0, ((SpatialTree) plot.getTree(0)).getNeighbour(0));
		assertTrue(Gui.read(dir, "stand_protocol.html").contains("fewer trees than neighbours needed in plot 7!"));
	}
}
