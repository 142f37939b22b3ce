// Stand-in for the ffmpeg transcoder library's helper: splits a command line into its arguments.
package com.examples.ffmpeg4android_demo_native;

public class GeneralUtils {

	public static String[] utilConvertToComplex(String command) {
		return command.trim().split(" +");
	}
}
