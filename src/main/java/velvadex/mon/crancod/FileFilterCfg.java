package velvadex.mon.crancod;

import java.io.File;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows folders and configuration files (*.cfg); its description is
 * taken from MyResource in the locale set with setLocale.
 */
public class FileFilterCfg extends FileFilter {

	private Locale locale = new Locale("en", "GB");

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".cfg");
	}

	public String getDescription() {
		return ResourceBundle.getBundle("MyResource", locale).getString("Configuration_files");
	}
}
