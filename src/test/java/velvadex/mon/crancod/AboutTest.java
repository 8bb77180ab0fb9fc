/*
 * Clicks Help > About (menu 3, item 0) and checks that the InfoDialog shows a picture 124 pixels
 * wide and each text from InfoLabel2 to InfoLabel6 of MyResource.
 */
package velvadex.mon.crancod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

class AboutTest extends ProgramTestBase {

	@Test
	void aboutShowsItsPictureAndTheFiveTexts() throws Exception {
		List<String> texts = new ArrayList<String>();
		// This is a one-element array because the lambda runs on the event thread and cannot
		// assign a local variable; -1 stays if no icon label is found.
		int[] pictureWidth = { -1 };
		Gui.whenShown(InfoDialog.class, dialog -> {
			for (JLabel label : Gui.findAll(dialog, JLabel.class)) {
				if (label.getIcon() != null) pictureWidth[0] = label.getIcon().getIconWidth();
				else texts.add(label.getText());
			}
			dialog.dispose();
		});
		// The watcher is started before the click because the dialog appears during it.
		Gui.click(Gui.item(crancod, 3, 0));
		ResourceBundle bundle = ResourceBundle.getBundle("MyResource");
		for (int i = 2; i <= 6; i++) {
			assertTrue(texts.contains(bundle.getString("InfoLabel" + i)), texts.toString());
		}
		assertEquals(124, pictureWidth[0]);
	}
}
