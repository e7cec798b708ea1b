package com.privotec;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.privotec.mpandroid.MainActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowLog;

/** Test helpers: the app's settings, its launch as the system does it, and the stand-ins' logs. */
public class AppTest {
	/** Writes the settings ("key=value" lines) where RepositoryService finds them before the bundled copy. */
	public static void settings(String... lines) throws IOException {
		// FileWriter truncates, so each call replaces all earlier settings rather than adding to
		// them.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "configuration.properties");
		try (Writer out = new FileWriter(file)) {
			for (String line : lines) {
				out.write(line + "\n");
			}
		}
	}

	/** MainActivity through create, start, resume and window focus, with the main looper idled. */
	public static ActivityController<MainActivity> launch() {
		// setup() runs create, start, postCreate, resume and visible. Window focus is given last,
		// so code that waits for focus also runs.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
		idle();
		return controller;
	}

	public static void idle() {
		// Runs tasks posted to the main thread, such as handler messages, so assertions see their
		// effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The messages a stand-in logged under tag. */
	public static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/**
	 * Leaves S3Service uninstrumented: Robolectric's copy of an instrumented method keeps its
	 * annotations, so Guice would call its @Inject method twice and start two workers. The S3
	 * server stand-in runs outside the sandbox, which also keeps this configuration's sandbox apart
	 * (Robolectric tells sandboxes apart by the classes they do not acquire, not by those they do
	 * not instrument).
	 */
	public static class S3Runner extends RobolectricTestRunner {
		public S3Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotInstrumentClass("com.privotec.mobile.services.S3Service").doNotAcquireClass("host.S3Server").build();
		}
	}
}
