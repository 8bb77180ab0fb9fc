/*
 * After opening and analysing the example, clicks menu 2, item 0 to open a PlotInternalFrame, then
 * checks its title, its Window menu entry, the 50 x 50 pixel stand.jpg its Save button writes, and
 * the Window menu after closing. The second test sets the map's size, zoom and pan by hand and
 * converts each tree to canvas coordinates. It puts the mouse where the zoomed, panned view shows
 * that point and expects findNearestTree to return that tree; a save into a missing folder must
 * then print FileNotFoundException.
 */
package velvadex.mon.crancod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class VisualiseTest extends ProgramTestBase {

	@Test
	void visualiseOpensThePlotFrameWhoseSaveWritesTheMap() throws Exception {
		Gui.open(crancod, Gui.copyExamples(dir));
		Gui.click(Gui.item(crancod, 1, 0));
		Gui.click(Gui.item(crancod, 2, 0));
		JInternalFrame frame = Gui.find(crancod.getContentPane(), PlotInternalFrame.class);
		assertEquals(dir.resolve("stand") + ".dat", frame.getTitle());
		// Window menu item 1 carries the frame's title.
		assertEquals(frame.getTitle(), Gui.item(crancod, 4, 1).getText());
		Gui.click(Gui.findAll(frame, JButton.class).stream().filter(b -> "Save...".equals(b.getText())).findFirst().get());
		BufferedImage map = ImageIO.read(dir.resolve("stand.jpg").toFile());
		assertEquals(50, map.getWidth());
		assertEquals(50, map.getHeight());
		SwingUtilities.invokeAndWait(frame::doDefaultCloseAction);
		// Closing the frame removes its entry, leaving only Protocol.
		assertEquals(1, crancod.getJMenuBar().getMenu(4).getItemCount());
	}

	@Test
	void theMapFitsAWideWindowAndPicksTheTreeUnderTheMouseWhenZoomedAndPanned() throws Exception {
		Gui.open(crancod, Gui.copyExamples(dir));
		Gui.click(Gui.item(crancod, 1, 0));
		Gui.click(Gui.item(crancod, 2, 0));
		JInternalFrame frame = Gui.find(crancod.getContentPane(), PlotInternalFrame.class);
		Area2D plot = Stratum.getInstance(true, true).getPlot(0);
		JList<?> trees = Gui.findAll(frame, JList.class).get(1);
		// The second JList of the frame lists one row for each tree of plot 0.
		assertEquals(plot.getTreeListSize(), trees.getModel().getSize());
		ScreenMap map = Gui.find(frame, ScreenMap.class);
		List<int[]> picked = new ArrayList<int[]>();
		// assertTimeoutPreemptively runs the block on another thread and stops waiting after 20 s,
		// while every map call goes through invokeAndWait on the event thread.
		assertTimeoutPreemptively(Duration.ofSeconds(20), () -> SwingUtilities.invokeAndWait(() -> {
			map.setSize(600, 300);
			map.setZoom(2);
			map.translate(0, 0, 30, 20);
			map.setGrid(true, 0.001);
			map.paint(new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB).getGraphics());
			for (int i = 0; i < plot.getTreeListSize(); i++) {
				SpatialTree tree = (SpatialTree) plot.getTree(i);
				int x = map.transformRealXToCanvasX(tree.getX());
				int y = map.transformRealYToCanvasY(tree.getY());
				// The mouse point is centre·(1−zoom) + pan + zoom·canvas for a 600 x 300 map at
				// zoom 2, panned by 30 and 20. A tree at canvas (100, 50) gives (−300+30+200,
				// −150+20+100) = (−70, −30).
				map.setMouseXY(300 * (1 - 2) + 30 + 2 * x, 150 * (1 - 2) + 20 + 2 * y);
				picked.add(new int[] { i, x, y, map.findNearestTree() });
			}
		}));
		for (int[] pick : picked) {
			// Each canvas point must lie within 600 x 300, borders included, and the tree picked
			// must be the one placed there.
			assertTrue(pick[1] >= 0 && pick[1] <= 600 && pick[2] >= 0 && pick[2] <= 300, pick[1] + ", " + pick[2]);
			assertEquals(pick[0], pick[3]);
		}
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The save failure shows only in printed output, so System.out is captured here and
		// restored in finally.
		System.setOut(new PrintStream(printed));
		try {
			SwingUtilities.invokeAndWait(() -> map.saveImage(dir.resolve("missing").resolve("stand.jpg").toString(), 1.0F));
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("FileNotFoundException"));
	}
}
