package com.privotec.mobile.services;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.privotec.mobile.core.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Resolves the app's files: a copy in the files folder (downloaded or copied earlier) wins over the
 * bundled asset of the same name.
 */
@Singleton
public class RepositoryService {
	@Inject
	private Context mContext;

	public String resolveFilename(String name) {
		File file = new File(mContext.getFilesDir(), name);
		// The asset is copied only when no copy exists, so a downloaded file is never overwritten.
		if (!file.exists()) {
			try (InputStream in = mContext.getAssets().open(name)) {
				// A name can contain folders, so the parent folders are created before writing.
				file.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(file)) {
					IOUtils.copy(in, out);
				}
			} catch (IOException e) {
				// No bundled copy: the path is returned as it is.
			}
		}
		return file.getAbsolutePath();
	}
}
