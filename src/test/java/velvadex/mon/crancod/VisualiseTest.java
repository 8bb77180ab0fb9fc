package velvadex.mon.crancod;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JInternalFrame;

import org.junit.jupiter.api.Test;

class VisualiseTest extends ProgramTestBase {

	@Test
	void visualiseOpensThePlotFrameWhoseSaveWritesTheMap() throws Exception {
		Gui.open(crancod, Gui.copyExamples(dir));
		Gui.click(Gui.item(crancod, 1, 0));
		Gui.click(Gui.item(crancod, 2, 0));
		JInternalFrame frame = Gui.find(crancod.getContentPane(), PlotInternalFrame.class);
		assertEquals(dir.resolve("stand") + ".dat", frame.getTitle());
		assertEquals(frame.getTitle(), Gui.item(crancod, 4, 1).getText());
		Gui.click(Gui.findAll(frame, JButton.class).stream().filter(b -> "Save...".equals(b.getText())).findFirst().get());
		BufferedImage map = ImageIO.read(dir.resolve("stand.jpg").toFile());
		assertEquals(50, map.getWidth());
		assertEquals(50, map.getHeight());
		frame.doDefaultCloseAction();
		assertEquals(1, crancod.getJMenuBar().getMenu(4).getItemCount());
	}
}
