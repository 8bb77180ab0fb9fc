package velvadex.mon.crancod;

import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts the main window before each test and closes it after; dir takes a copy of the examples. */
abstract class ProgramTestBase {

	@TempDir
	Path dir;

	Crancod crancod;

	@BeforeEach
	void start() throws Exception {
		crancod = Gui.start();
	}

	@AfterEach
	void close() throws Exception {
		SwingUtilities.invokeAndWait(crancod::dispose);
	}
}
