/*
 * Tests Kernel.main end to end: it feeds the console answers through a replaced System.in,
 * captures System.out and keeps all files in a JUnit temporary folder. One test reads a row of
 * each of two tables that differ only in the last answer, 0 or 1. The other checks that a missing
 * input file prints the exception and creates no output file.
 */
package velvadex.mon.KernelEstimator;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KernelTest {

	@TempDir
	Path dir;

	/** Runs main with the answers one a line and returns what it printed. */
	private String run(String... answers) {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			// The answers are joined with line breaks plus one trailing break, so the last answer
			// also ends a line.
			System.setIn(new ByteArrayInputStream((String.join("\n", answers) + "\n").getBytes()));
			System.setOut(new PrintStream(printed, true));
			Kernel.main(new String[0]);
		} finally {
			// Restoring the streams in finally keeps later tests off the replaced streams, even
			// when main throws.
			System.setIn(in);
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	void writesTheDensityAndTheMeanOfYOnTheGrid() throws Exception {
		Path input = Files.writeString(dir.resolve("in.txt"), "x y\n1.0 2.0\n2.5 3.0\n4.0 5.0\n4.5 1.0\n");
		Path density = dir.resolve("density.txt");
		Path mean = dir.resolve("mean.txt");
		assertTrue(run(input.toString(), density.toString(), "0.5", "1.0", "10", "0", "0").contains("Finished."));
		// Rows are tab-separated with six decimals, so the check matches the whole row whose first
		// value is 1.000000.
		assertTrue(Files.readString(density).contains("\n1.000000\t0.187500\t\n"));
		run(input.toString(), mean.toString(), "1", "1.0", "6", "0", "1");
		assertTrue(Files.readString(mean).contains("\n4.000000\t3.285714\t\n"));
	}

	@Test
	void aMissingInputFileWritesNoTable() {
		Path output = dir.resolve("out.txt");
		String printed = run(dir.resolve("missing.txt").toString(), output.toString(), "1", "1.0", "6", "0", "1");
		assertTrue(printed.contains("java.io.FileNotFoundException"));
		assertFalse(printed.contains("Finished."));
		assertFalse(Files.exists(output));
	}
}
