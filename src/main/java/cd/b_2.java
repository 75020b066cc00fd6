package cd;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

/**
 * Static forwards to kotlin.io.FilesKt; a set bit 2 in mask stands for the default charset (UTF-8).
 */
public final class b_2 {

	public static String b(File file, Charset charset, int mask, Object marker) throws IOException {
		return FilesKt.readText(file, (mask & 2) != 0 ? Charsets.UTF_8 : charset);
	}

	public static void e(File file, String text, Charset charset, int mask, Object marker) throws IOException {
		FilesKt.writeText(file, text, (mask & 4) != 0 ? Charsets.UTF_8 : charset);
	}

	public static String f(File file) {
		return FilesKt.getExtension(file);
	}
}
