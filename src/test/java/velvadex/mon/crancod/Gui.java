package velvadex.mon.crancod;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/** Drives the program the way a user does: copies the example set, opens it, clicks menu items. */
final class Gui {

	private static final Pattern INPUT = Pattern.compile("stand(\\.(cfg|dat|geo|species)|Inv\\.xml|Rec\\.xml)|.*\\.dtd");

	private Gui() {
	}

	/**
	 * Copies the input files of examples/ into dir with the data path on line 3 pointing there; each change is a
	 * pair of a 1-based cfg line number and its new text.
	 */
	static File copyExamples(Path dir, String... changes) throws IOException {
		try (Stream<Path> files = Files.list(Paths.get("examples"))) {
			for (Path p : (Iterable<Path>) files::iterator) {
				if (INPUT.matcher(p.getFileName().toString()).matches()) Files.copy(p, dir.resolve(p.getFileName()));
			}
		}
		Path cfg = dir.resolve("stand.cfg");
		List<String> lines = new ArrayList<String>(Files.readAllLines(cfg, StandardCharsets.UTF_8));
		lines.set(2, dir.resolve("stand").toString());
		for (int i = 0; i < changes.length; i += 2) {
			lines.set(Integer.parseInt(changes[i]) - 1, changes[i + 1]);
		}
		Files.write(cfg, lines, StandardCharsets.UTF_8);
		return cfg.toFile();
	}

	/** Starts the main window as main does, shown on the screen. */
	static Crancod start() throws Exception {
		Crancod[] crancod = new Crancod[1];
		SwingUtilities.invokeAndWait(() -> {
			crancod[0] = new Crancod();
			crancod[0].setVisible(true);
		});
		return crancod[0];
	}

	/** File > Open, approving the given file in the program's own file chooser. */
	static void open(Crancod crancod, File cfg) throws Exception {
		whenShown(JFileChooser.class, chooser -> {
			chooser.setSelectedFile(cfg);
			chooser.approveSelection();
		});
		click(crancod.getJMenuBar().getMenu(0).getItem(0));
	}

	/** Clicks a menu item on the event thread; an exception of its action fails the caller. */
	static void click(AbstractButton item) throws Exception {
		SwingUtilities.invokeAndWait(item::doClick);
	}

	static JMenuItem item(Crancod crancod, int menu, int item) {
		return crancod.getJMenuBar().getMenu(menu).getItem(item);
	}

	/** Waits in the background for a shown window holding a component of the type, then acts on it. */
	static <T extends Component> void whenShown(Class<T> type, Consumer<T> action) {
		Thread watcher = new Thread(() -> {
			for (int i = 0; i < 600; i++) {
				for (Window w : Window.getWindows()) {
					T found = w.isShowing() ? find(w, type) : null;
					if (found != null) {
						SwingUtilities.invokeLater(() -> action.accept(found));
						return;
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		watcher.setDaemon(true);
		watcher.start();
	}

	static <T extends Component> T find(Component c, Class<T> type) {
		List<T> all = findAll(c, type);
		return all.isEmpty() ? null : all.get(0);
	}

	static <T extends Component> List<T> findAll(Component c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(c)) found.add(type.cast(c));
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) found.addAll(findAll(child, type));
		}
		return found;
	}

	static String read(Path dir, String name) throws IOException {
		return new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.ISO_8859_1);
	}
}
