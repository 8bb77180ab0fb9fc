package velvadex.mon.crancod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ExitTest {

	@Test
	void fileExitEndsTheProgramWithStatusZero() throws Exception {
		java.lang.Process program = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), ExitTest.class.getName()).inheritIO().start();
		boolean ended = program.waitFor(60, TimeUnit.SECONDS);
		program.destroyForcibly();
		assertTrue(ended);
		assertEquals(0, program.exitValue());
	}

	/** Starts the program through its main, then clicks File > Exit; the window keeps the JVM alive if it doesn't end it. */
	public static void main(String[] args) throws Exception {
		Crancod.main(args);
		Crancod[] crancod = new Crancod[1];
		SwingUtilities.invokeAndWait(() -> crancod[0] = (Crancod) Frame.getFrames()[0]);
		Gui.click(Gui.item(crancod[0], 0, 2));
	}
}
