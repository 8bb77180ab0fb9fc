package velvadex.mon.crancod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JMenu;

import org.junit.jupiter.api.Test;

class ProcessesTest extends ProgramTestBase {

	@Test
	void replicationsOfThePoissonAndClusterProcessesWriteTheirProcStatistics() throws Exception {
		File cfg = Gui.copyExamples(dir);
		// Computations > Processes, a menu that the program keeps hidden: Poisson 0, Cluster 2
		JMenu processes = (JMenu) Gui.item(crancod, 1, 1);
		for (int choice = 0; choice < 3; choice += 2) {
			Gui.open(crancod, cfg);
			Gui.click(((JMenu) processes.getItem(choice)).getItem(1));
			// the kept window is 100 x 100 m, so its trees per hectare are its number of trees
			int trees = Gui.read(dir, "stand0.dat").trim().split("\n").length;
			assertTrue(Files.exists(dir.resolve("stand0.geo")));
			for (int edgeCorrection = 0; edgeCorrection < 6; edgeCorrection++) {
				String values = Gui.read(dir, "stand0_100_" + edgeCorrection + "_proc_Statistics1.out");
				assertTrue(values.contains("\nSPH\t0\t0\t" + trees + ".0000000\t"), choice + ": " + values);
				String[] lines = values.split("\n");
				assertEquals(lines[0].split("\t").length, lines[1].split("\t").length, lines[0]);
			}
			assertTrue(Gui.read(dir, "stand0_100_proc_Statistics2.out").contains("\nMingling\t0\t4\t"));
		}
	}
}
