/*
 * Analyses the example, then clicks Window > Protocol (menu 4, item 0). It checks that the
 * protocol frame is selected and that stand_protocol.html records the data path, the plot size,
 * the input file read and the saved correlation functions.
 */
package velvadex.mon.crancod;

import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.Test;

class ProtocolTest extends ProgramTestBase {

	@Test
	void theProtocolFileHoldsTheSettingsAndTheAnalysis() throws Exception {
		Gui.open(crancod, Gui.copyExamples(dir));
		Gui.click(Gui.item(crancod, 1, 0));
		Gui.click(Gui.item(crancod, 4, 0));
		assertTrue(crancod.getProtocolInternalFrame().isSelected());
		String protocol = Gui.read(dir, "stand_protocol.html");
		assertTrue(protocol.contains("Location of the data file: " + dir.resolve("stand")));
		assertTrue(protocol.contains("Plot size for visualisation: 50.0, 50.0"));
		assertTrue(protocol.contains("Input file read: " + dir.resolve("stand") + ".dat"));
		assertTrue(protocol.contains("Correlation functions saved:"));
	}
}
