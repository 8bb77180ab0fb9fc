/*
 * Scans the sources under src/main/java for resource keys and checks that MyResource and its cy
 * and de variants define all of them. It also checks that every Crancod.N key of Messages used in
 * Crancod.java resolves. Keys come from three text patterns plus the Messages pairs whose odd
 * entry reads MyResource. All paths are relative, so the tests must run from the project root.
 */
package velvadex.mon.crancod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class ResourceKeysTest {

	/** Keys read literally, keys held in variables ("ParameterNN") and the codes of Isis.notifyResult. */
	private static TreeSet<String> keysReadByTheCode() throws IOException {
		TreeSet<String> keys = new TreeSet<String>();
		// Only string literals written directly inside getString(...) match; keys held in
		// variables are caught by the two patterns after it.
		Pattern literal = Pattern.compile("getString\\(\"([^\"]+)\"\\)");
		Pattern held = Pattern.compile("\"(Parameter\\d+)\"");
		Pattern result = Pattern.compile("notifyResult\\((\\d+),");
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
				String text = new String(Files.readAllBytes(file), "UTF-8");
				for (Matcher m = literal.matcher(text); m.find();) {
					// Crancod.N keys belong to Messages, not MyResource, so they are left out
					// here.
					if (!m.group(1).startsWith("Crancod.")) keys.add(m.group(1));
				}
				for (Matcher m = held.matcher(text); m.find();) keys.add(m.group(1));
				// A call such as notifyResult(13, ...) adds the key Parameter13.
				for (Matcher m = result.matcher(text); m.find();) keys.add("Parameter" + m.group(1));
			}
		}
		// Crancod.1 to Crancod.48 are read in pairs: when entry i reads "MyResource", the text of
		// entry i+1 is a MyResource key. A missing entry returns "!key!", which never equals
		// "MyResource", so gaps add nothing.
		for (int i = 1; i <= 47; i += 2) {
			if (Messages.getString("Crancod." + i).equals("MyResource")) keys.add(Messages.getString("Crancod." + (i + 1)));
		}
		return keys;
	}

	@Test
	void everyKeyTheCodeReadsIsInTheThreeBundles() throws IOException {
		TreeSet<String> keys = keysReadByTheCode();
		// These three keys guard the scan itself; if the patterns stopped matching, every bundle
		// would pass with an empty key set.
		assertTrue(keys.contains("Parameter41") && keys.contains("Parameter13") && keys.contains("File"));
		for (String name : new String[] { "MyResource", "MyResource_cy", "MyResource_de" }) {
			Properties bundle = new Properties();
			try (Reader in = new InputStreamReader(getClass().getResourceAsStream("/" + name + ".properties"), "UTF-8")) {
				bundle.load(in);
			}
			TreeSet<String> missing = new TreeSet<String>(keys);
			missing.removeAll(bundle.stringPropertyNames());
			assertTrue(missing.isEmpty(), name + " lacks " + missing);
		}
		// This passes only when the lookup for en_GB ends at a bundle whose locale language is en.
		// The base bundle's own locale has an empty language.
		assertEquals("en", ResourceBundle.getBundle("MyResource", new Locale("en", "GB")).getLocale().getLanguage());
	}

	@Test
	void everyMessagesKeyOfCrancodIsPresent() throws IOException {
		String text = new String(Files.readAllBytes(Paths.get("src/main/java/velvadex/mon/crancod/Crancod.java")), "UTF-8");
		for (Matcher m = Pattern.compile("Messages.getString\\(\"(Crancod\\.\\d+)\"\\)").matcher(text); m.find();) {
			// Messages.getString wraps a missing key in '!', so a leading '!' marks a key absent
			// from messages.properties.
			assertTrue(!Messages.getString(m.group(1)).startsWith("!"), m.group(1));
		}
	}
}
