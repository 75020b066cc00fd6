package cd;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Static forwards to d_2 and f_2; arguments and results pass through unchanged.
 */
public final class b_2 extends f_2 {

	public static String b(File file, Charset charset, int mask, Object marker) throws IOException {
		return d_2.b(file, charset, mask, marker);
	}

	public static void e(File file, String text, Charset charset, int mask, Object marker) throws IOException {
		d_2.e(file, text, charset, mask, marker);
	}

	public static String f(File file) {
		return f_2.f(file);
	}
}
