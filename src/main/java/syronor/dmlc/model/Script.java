package syronor.dmlc.model;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A scenario script: the lines of assets/script/NAME.txt (Shift_JIS), and the labels "#L(name)"
 * found in them, by line index and in file order.
 */
public class Script {
	/**
	 * Scripts are Shift_JIS; read with another charset, Japanese text garbles.
	 */
	private static final String CHARSET = "SJIS";

	public ArrayList<String> parsedData = new ArrayList<String>();
	public HashMap<String, Integer> labelList = new HashMap<String, Integer>();
	public ArrayList<String> labelTitle = new ArrayList<String>();

	private final Context context;
	private String path = "";

	public Script(Context context) {
		this.context = context;
	}

	/** The lines of the asset script/NAME.txt; NAME becomes the path. */
	public ArrayList<String> openFile(String name) {
		// path is set even when the read fails, which returns an empty list.
		path = name;
		try {
			return read(context.getAssets().open("script/" + name + ".txt"));
		} catch (IOException e) {
			Log.e("Script", name + " cannot be read", e);
			return new ArrayList<String>();
		}
	}

	/** The lines of a script file outside the assets; its path becomes the path. */
	public ArrayList<String> openFileAbsolutePath(String file) {
		path = file;
		try {
			return read(new FileInputStream(file));
		} catch (IOException e) {
			Log.e("Script", file + " cannot be read", e);
			return new ArrayList<String>();
		}
	}

	private ArrayList<String> read(InputStream in) throws IOException {
		ArrayList<String> lines = new ArrayList<String>();
		BufferedReader br = new BufferedReader(new InputStreamReader(in, CHARSET));
		try {
			String line;
			while ((line = br.readLine()) != null) {
				lines.add(line);
			}
		} finally {
			// Closing the reader closes the stream too.
			br.close();
		}
		return lines;
	}

	/** Takes the lines as the script and indexes its labels. */
	public void parseData(ArrayList<String> lines) {
		// Keeps the given list itself, not a copy. Label indexes point into it.
		parsedData = lines;
		labelList = new HashMap<String, Integer>();
		labelTitle = new ArrayList<String>();
		for (int i = 0; i < lines.size(); i++) {
			// Trimmed only for the test; parsedData keeps the line as it was.
			String line = lines.get(i).trim();
			// The ')' must come after "#L(", so "#L()" is not a label.
			if (line.startsWith("#L(") && line.indexOf(')') > 3) {
				// "#L( intro )" gives the label "intro".
				String name = line.substring(3, line.indexOf(')')).trim();
				// On a duplicate name the first line wins, and labelTitle lists each name once.
				if (!labelList.containsKey(name)) {
					labelList.put(name, i);
					labelTitle.add(name);
				}
			}
		}
	}

	/** The name (or file) last opened. */
	public String getPath() {
		return path;
	}
}
