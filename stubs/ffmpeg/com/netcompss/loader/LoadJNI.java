// Stand-in for the ffmpeg transcoder library, which is not served by any registry: it hands the
// split command (its first argument is "ffmpeg") to Debian's ffmpeg program, which transcodes.
package com.netcompss.loader;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class LoadJNI {

	public void run(String[] args, String workFolder, Context ctx) throws IOException {
		Process process = new ProcessBuilder(args).directory(new File(workFolder)).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes());
		try {
			if (process.waitFor() != 0) {
				throw new IOException("ffmpeg exited with " + process.exitValue() + ": " + output);
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}
}
