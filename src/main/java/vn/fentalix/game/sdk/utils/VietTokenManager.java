package vn.fentalix.game.sdk.utils;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

// Tokens that the maker's other games leave on the shared storage, one a line.
public class VietTokenManager {
	private static final String FILE_NAME = ".viettoken";

	public static String[] getVietIdToken() {
		List<String> tokens = new ArrayList<String>();
		try {
			File file = new File(Environment.getExternalStorageDirectory(), FILE_NAME);
			if (file.isFile()) {
				for (String line : FileUtils.readLines(file, "UTF-8")) {
					if (!line.trim().isEmpty())
						tokens.add(line.trim());
				}
			}
		} catch (Exception e) {
			// no storage or no permission to read it
			Logger.e("viet token: " + e.getMessage());
		}
		return tokens.toArray(new String[tokens.size()]);
	}
}
