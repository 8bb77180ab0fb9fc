package velvadex.mon.crancod;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Externalised strings of Crancod, read from messages.properties in this package.
 */
public class Messages {

	private static final String BUNDLE_NAME = "velvadex.mon.crancod.messages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/** Returns the text of the key, or the key between '!' when it is missing. */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
