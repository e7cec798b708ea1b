/*
 * Tests of S3Service against a local S3Server that serves a temporary folder, whose game-bucket
 * subfolder is the bucket named in the settings. Each test writes settings that point the endpoint
 * at that server and builds a new injector for the service; downloads run asynchronously and are
 * observed through the notifyWrapper calls the game receives, awaited with a timeout. Covers the
 * order of queued downloads, missing and unreachable files, CloudFront domains, prefix listing and
 * a remote configuration file.
 */
package com.privotec.mobile.services;

import static com.privotec.AppTest.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.privotec.AppTest;
import com.privotec.mobile.services.di.DI;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.S3Server;
import org.cocos2dx.lib.NativeGame;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTest.S3Runner.class)
public class S3ServiceTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private S3Server server;
	private File bucket;
	/**
	 * Files are saved under the app's files directory in "downloads", so targets with subfolders
	 * such as a/b test directory creation.
	 */
	private final File downloads = new File(RuntimeEnvironment.getApplication().getFilesDir(), "downloads");

	@Before
	public void startServer() throws Exception {
		// The folder name must match s3BucketName in the settings; the server is rooted at the
		// folder's parent.
		bucket = folder.newFolder("game-bucket");
		write(new File(bucket, "levels/pack1/level1.json"), "level one");
		write(new File(bucket, "levels/pack2/level2.json"), "level two");
		write(new File(bucket, "levels/index.json"), "index");
		server = new S3Server(folder.getRoot());
	}

	@After
	public void stopServer() throws Exception {
		server.close();
	}

	private static void write(File file, String text) throws Exception {
		// Nested keys such as levels/pack1 need their parent folders created first.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * The base settings point at the running server and bucket; any extra lines are appended after
	 * them.
	 */
	private S3Service s3(String... extra) throws Exception {
		List<String> lines = new ArrayList<String>(Arrays.asList("orientation=landscape", "awsAccessKey=access", "awsSecretKey=secret",
				"s3Endpoint=" + server.url(), "s3BucketName=game-bucket"));
		lines.addAll(Arrays.asList(extra));
		settings(lines.toArray(new String[0]));
		return DI.createInjector(RuntimeEnvironment.getApplication()).getInstance(S3Service.class);
	}

	private static void await(String call) throws InterruptedException {
		// Waits up to 10000 ms; on failure the message lists the calls seen so far.
		assertTrue(call + " in " + NativeGame.calls(), NativeGame.awaitCall(call, 10000));
	}

	@Test
	public void s3DownloadsQueuedRequestsAndTellsTheGameOfEach() throws Exception {
		S3Service s3 = s3();
		s3.loadRemoteResource("levels/pack1/level1.json", new File(downloads, "a/b/level1.json").getPath());
		s3.loadRemoteResource("levels/missing.json", new File(downloads, "missing.json").getPath());
		s3.loadRemoteResource("levels/index.json", new File(downloads, "index.json").getPath());
		// Awaiting the last request is enough, because the list that follows shows the three
		// results in request order.
		await("notifyWrapper(fileLoaded, levels/index.json)");
		assertEquals(Arrays.asList("notifyWrapper(fileLoaded, levels/pack1/level1.json)", "notifyWrapper(fileDoesntExist, levels/missing.json)",
				"notifyWrapper(fileLoaded, levels/index.json)"), NativeGame.calls());
		// The target's missing a/b folders were created for the download.
		assertEquals("level one", read(new File(downloads, "a/b/level1.json")));
		assertEquals("index", read(new File(downloads, "index.json")));
	}

	@Test
	public void aMissingKeyIsMissingToACallerThatMayList() throws Exception {
		// With list permission granted, the missing key must still map to fileDoesntExist, as it
		// does without it in the first test.
		server.grantListPermission();
		s3().loadRemoteResource("levels/missing.json", new File(downloads, "missing.json").getPath());
		await("notifyWrapper(fileDoesntExist, levels/missing.json)");
	}

	@Test
	public void cloudFrontDownloadsThroughTheDomainWithOrWithoutASlash() throws Exception {
		// The domain is written without a trailing slash and the flag as YES; the second round
		// uses a slash and yes.
		S3Service s3 = s3("s3CloudFrontEnabled=YES", "s3CloudFrontDomain=" + server.url() + "/game-bucket");
		s3.loadRemoteResource("levels/index.json", new File(downloads, "index.json").getPath());
		s3.loadRemoteResource("levels/missing.json", new File(downloads, "missing.json").getPath());
		// The missing key is requested second, so once its call arrives the index download has
		// finished.
		await("notifyWrapper(fileDoesntExist, levels/missing.json)");
		assertEquals("index", read(new File(downloads, "index.json")));

		settings("awsAccessKey=access", "awsSecretKey=secret", "s3Endpoint=" + server.url(), "s3CloudFrontEnabled=yes",
				"s3CloudFrontDomain=" + server.url() + "/game-bucket/");
		// fileLoaded makes ConfigurationService read the new settings, and the same S3Service is
		// then used with them.
		DI.getRootInjector().getInstance(ConfigurationService.class).fileLoaded("configuration.properties");
		s3.loadRemoteResource("levels/pack2/level2.json", new File(downloads, "level2.json").getPath());
		await("notifyWrapper(fileLoaded, levels/pack2/level2.json)");
		assertEquals("level two", read(new File(downloads, "level2.json")));
	}

	@Test
	public void withoutNetworkKeysOrServerAFileIsNotReachable() throws Exception {
		S3Service s3 = s3();
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is saved so it can be restored for the second case.
		android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		s3.loadRemoteResource("levels/index.json", new File(downloads, "index.json").getPath());
		await("notifyWrapper(fileNotReachable, levels/index.json)");

		// With the network back but the server closed, the result is again fileNotReachable and no
		// file is written.
		server.close();
		shadowOf(connectivity).setActiveNetworkInfo(network);
		s3.loadRemoteResource("levels/pack1/level1.json", new File(downloads, "level1.json").getPath());
		await("notifyWrapper(fileNotReachable, levels/pack1/level1.json)");
		assertTrue(!new File(downloads, "level1.json").exists());
	}

	@Test
	public void withoutValidKeysNothingIsRequested() throws Exception {
		// An empty awsAccessKey stops the download; the game hears fileNotReachable.
		settings("orientation=landscape", "awsAccessKey=", "awsSecretKey=secret", "s3Endpoint=" + server.url(), "s3BucketName=game-bucket");
		S3Service s3 = DI.createInjector(RuntimeEnvironment.getApplication()).getInstance(S3Service.class);
		s3.loadRemoteResource("levels/index.json", new File(downloads, "index.json").getPath());
		await("notifyWrapper(fileNotReachable, levels/index.json)");
	}

	@Test
	public void listObjectsGivesTheCommonPrefixes() throws Exception {
		List<String> prefixes = new ArrayList<String>();
		// With "/" as the delimiter, only the two pack folders come back as prefixes;
		// levels/index.json is an object at this level, not a prefix. The call fills the given
		// list and no await is needed.
		s3().listObjectsInBucket("levels/", "/", prefixes);
		assertEquals(Arrays.asList("levels/pack1/", "levels/pack2/"), prefixes);
	}

	@Test
	public void aDownloadedConfigurationTakesEffectAndAMissingOneDropsIt() throws Exception {
		S3Service s3 = s3();
		ConfigurationService configuration = DI.getRootInjector().getInstance(ConfigurationService.class);
		// The remote file is saved to the path RepositoryService resolves for
		// configuration.properties.
		String path = DI.getRootInjector().getInstance(RepositoryService.class).resolveFilename("configuration.properties");
		// The remote file repeats the connection settings and changes orientation to portrait,
		// plus a new "remote" key.
		write(new File(bucket, "configuration.properties"), "orientation=portrait\nawsAccessKey=access\nawsSecretKey=secret\n"
				+ "s3Endpoint=" + server.url() + "\ns3BucketName=game-bucket\nremote=yes\n");
		s3.loadRemoteResource("configuration.properties", path);
		await("notifyWrapper(fileLoaded, configuration.properties)");
		assertEquals("yes", configuration.get("remote"));
		assertEquals("portrait", configuration.get("orientation"));

		new File(bucket, "configuration.properties").delete();
		s3.loadRemoteResource("configuration.properties", path);
		await("notifyWrapper(fileDoesntExist, configuration.properties)");
		// When the remote file is missing, its values are dropped and the local orientation,
		// landscape, applies again.
		assertNull(configuration.get("remote"));
		assertEquals("landscape", configuration.get("orientation"));

		s3.remoteConfigurationUpdateDone();
		// The call carries an empty second argument.
		assertTrue(NativeGame.calls().contains("notifyWrapper(remoteConfigUpdateDone, )"));
	}
}
