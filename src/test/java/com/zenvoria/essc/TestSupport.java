package com.zenvoria.essc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import umsp.UmspServer;

/** Shared by the screen tests: the UMSP stand-in, the main looper, the toasts shown. */
public final class TestSupport {
	public static final String RSA_2 = "2|11111111|310101199001011234|张三|上海测试单位|RSA|柜员号0002";
	public static final String SM2_6 = "6|11111111|310101197703033456|王五|上海测试单位|SM2|柜员号0006";

	/** Starts the UMSP stand-in at the app's setting, holding the given certificate lines. */
	public static UmspServer startUmsp(String... certs) throws Exception {
		File data = File.createTempFile("certs", ".txt");
		data.deleteOnExit();
		Files.write(data.toPath(), Arrays.asList(certs), StandardCharsets.UTF_8);
		return UmspServer.start(RuntimeEnvironment.getApplication().getString(R.string.UMSP_Service_URL), data.getPath());
	}

	/** Runs the main looper until done holds, while the screens' worker threads post their replies. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	public static List<String> toasts() {
		List<String> texts = new ArrayList<String>();
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			texts.add(ReflectionHelpers.<String>getField(shadowOf(toast), "text"));
		}
		return texts;
	}
}
