package sk.minotra.sjt.text;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import javax.microedition.midlet.MIDlet;

/**
 * Texts read from a UTF-8 file on the class path, one "id=text" line per string in the
 * java.util.Properties form (\n for a line break).
 */
public class ResourceBundle {
	private Properties texts = new Properties();

	public ResourceBundle(MIDlet midlet, String path) {
		try {
			InputStream in = midlet.getClass().getResourceAsStream(path);
			texts.load(new InputStreamReader(in, "UTF-8"));
			in.close();
		} catch (Exception e) {
			System.out.println("ResourceBundle: cannot read " + path);
		}
	}

	/**
	 * The text with that id, or "" when the file has none.
	 */
	public String getHashedString(int id) {
		return texts.getProperty(Integer.toString(id), "");
	}
}
