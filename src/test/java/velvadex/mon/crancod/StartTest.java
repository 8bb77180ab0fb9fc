/*
 * Checks the main window as Gui.start leaves it. The menus carry English texts from Messages,
 * Computations is disabled and menu 2 hidden, the title has no '!' marking a missing key, and
 * there is an icon image.
 */
package velvadex.mon.crancod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JMenuBar;

import org.junit.jupiter.api.Test;

class StartTest extends ProgramTestBase {

	@Test
	void mainWindowHasItsMenusWithTextsFromMessages() {
		JMenuBar bar = crancod.getJMenuBar();
		assertEquals("File", bar.getMenu(0).getText());
		assertEquals("Computations", bar.getMenu(1).getText());
		assertFalse(bar.getMenu(1).isEnabled());
		assertFalse(bar.getMenu(2).isVisible());
		assertEquals("Help", bar.getMenu(3).getText());
		assertEquals("Window", bar.getMenu(4).getText());
		assertEquals("Open...", bar.getMenu(0).getItem(0).getText());
		assertEquals("Protocol", bar.getMenu(4).getItem(0).getText());
		assertTrue(crancod.getTitle().length() > 0 && !crancod.getTitle().contains("!"));
		assertTrue(crancod.getIconImage() != null);
	}
}
