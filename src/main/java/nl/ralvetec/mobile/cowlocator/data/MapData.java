package nl.ralvetec.mobile.cowlocator.data;

import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;

import nl.ralvetec.mobile.cowlocator.models.MapDataModel;

/**
 * The Class MapData is responsible for retrieving offline map information from local phone disk
 */
public class MapData {

	/** The folder where cow locator related content is stored */
	private final String CowLocatorFolder = String.format("%s/lely/cowlocator", Environment.getExternalStorageDirectory());

	/** the location of the folder containing map files */
	private final String MapFolder = String.format("%s/maps", CowLocatorFolder);

	/**
	 * The Class ExtensionFilter is responsible for extracting filenames with a given extension
	 */
	private class ExtensionFilter implements FilenameFilter {
		private String mExtension;

		/**
		 * Instantiates a new extension filter {@link ExtensionFilter}.
		 *
		 * @param extension
		 *            the extension
		 */
		public ExtensionFilter(String extension) {
			// Both "map" and ".map" become ".map". A null extension throws NullPointerException.
			if (!extension.startsWith(".")) {
				mExtension = String.format(".%s", extension);
			} else {
				mExtension = extension;
			}
		}

		/**
		 * Accept filename which ends with the specified extension
		 */
		public boolean accept(File dir, String file) {
			// The match is case-sensitive, so "area.MAP" is not accepted.
			return file.endsWith(mExtension);
		}
	}

	/**
	 * Get a list of filenames residing in the device offline map folder filtered by the extension .map
	 *
	 * @return a String array of filenames
	 */
	public String[] getFileList() {
		File aFolderObj = new File(MapFolder);
		// File.list returns null, not an empty array, when the folder is missing or cannot be
		// read.
		return aFolderObj.list(new ExtensionFilter("map"));
	}

	/**
	 * Gets the contents of a given map file.
	 *
	 * @param filename
	 *            the filename
	 * @return an {@link MapDataModel} object containing the offline map data required for drawing the map
	 * @throws Exception
	 *             the exception
	 */
	public MapDataModel getFileContent(String filename) throws Exception {

		// Lines are joined without separators, so line breaks in the file are dropped before JSON
		// parsing.
		String fileContent = "";
		MapDataModel aObj = null;

		try {
			String fileName = String.format("%s/%s", MapFolder, filename);
			File file = new File(fileName);

			FileInputStream ins = new FileInputStream(file);
			// InputStreamReader uses the platform default charset.
			BufferedReader r = new BufferedReader(new InputStreamReader(ins));

			String line = "";
			while ((line = r.readLine()) != null) {
				fileContent += line;
			}
			r.close();

		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		}

		// An empty file yields null rather than an empty model, so callers must handle null.
		if (!TextUtils.isEmpty(fileContent)) {
			try {
				aObj = new Gson().fromJson(fileContent, new TypeToken<MapDataModel>() {
				}.getType());
			} catch (Exception e) {
				throw e;
			}
		}

		return aObj;
	}
}
