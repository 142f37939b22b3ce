// Stand-in for the ffmpeg transcoder library, which is not served by any registry: it does not
// transcode, it copies the -i input to the output path (the command's last argument).
package com.netcompss.loader;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class LoadJNI {

	public void run(String[] args, String workFolder, Context ctx) throws IOException {
		String input = null;
		for (int i = 0; i < args.length - 1; i++) {
			if (args[i].equals("-i")) {
				input = args[i + 1];
			}
		}
		if (input == null) {
			throw new IOException("no -i input in the command");
		}
		Files.copy(new File(input).toPath(), new File(args[args.length - 1]).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
