/*
 * Server stand-in for Amazon S3 and CloudFront, which can't be had here: a small HTTP server on
 * loopback (port 0) that serves a folder. Path-style GET /bucket/key answers the file; a missing
 * key answers 403 AccessDenied to a signed (S3) request (404 NoSuchKey once list permission is
 * granted, as S3 answers a caller that may list the bucket) and 404 to a plain (CloudFront) one;
 * GET /bucket?prefix=&delimiter= lists the keys and common prefixes under the prefix.
 */
package host;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;

public class S3Server implements Closeable {
	private final File mRoot;
	private final ServerSocket mSocket;
	private volatile boolean mListPermission;

	/** Serves root: its folders are the buckets. */
	public S3Server(File root) throws IOException {
		mRoot = root;
		mSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(new Runnable() {
			public void run() {
				while (!mSocket.isClosed()) {
					try (Socket client = mSocket.accept()) {
						serve(client);
					} catch (IOException e) {
						// closed, or the client went away
					}
				}
			}
		}, "S3Server");
		thread.setDaemon(true);
		thread.start();
	}

	public String url() {
		return "http://" + mSocket.getInetAddress().getHostAddress() + ":" + mSocket.getLocalPort();
	}

	/** Signed requests for a missing key then get 404 NoSuchKey instead of 403 AccessDenied. */
	public void grantListPermission() {
		mListPermission = true;
	}

	public void close() throws IOException {
		mSocket.close();
	}

	private void serve(Socket client) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
		String[] requestLine = in.readLine().split(" ");
		boolean signed = false;
		for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
			// Any Authorization header marks the request as signed, and its signature is never
			// checked, while S3 rejects a bad signature with 403.
			signed |= header.toLowerCase(Locale.ROOT).startsWith("authorization:");
		}
		String target = requestLine[1];
		int query = target.indexOf('?');
		String path = URLDecoder.decode(query < 0 ? target : target.substring(0, query), "UTF-8");
		Map<String, String> params = new HashMap<String, String>();
		if (query >= 0) {
			for (String pair : target.substring(query + 1).split("&")) {
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String[] parts = path.substring(1).split("/", 2);
		String bucket = parts[0];
		String key = parts.length > 1 ? parts[1] : "";
		File file = new File(new File(mRoot, bucket), key);
		OutputStream out = client.getOutputStream();
		if (!"GET".equals(requestLine[0])) {
			respond(out, 405, "text/plain", new byte[0]);
		} else if (key.isEmpty() && new File(mRoot, bucket).isDirectory()) {
			respond(out, 200, "application/xml", list(bucket, params).getBytes(StandardCharsets.UTF_8));
		} else if (file.isFile()) {
			respond(out, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
		} else if (signed) {
			String code = mListPermission ? "NoSuchKey" : "AccessDenied";
			respond(out, mListPermission ? 404 : 403, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code
					+ "</Code><Message>" + code + "</Message><RequestId>0</RequestId><HostId>0</HostId></Error>").getBytes(StandardCharsets.UTF_8));
		} else {
			respond(out, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private String list(String bucket, Map<String, String> params) {
		String prefix = params.containsKey("prefix") ? params.get("prefix") : "";
		String delimiter = params.get("delimiter");
		List<String> keys = new ArrayList<String>();
		collect(new File(mRoot, bucket), "", keys);
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
		iso.setTimeZone(TimeZone.getTimeZone("UTC"));
		StringBuilder contents = new StringBuilder();
		TreeSet<String> commonPrefixes = new TreeSet<String>();
		for (String key : keys) {
			if (!key.startsWith(prefix)) {
				continue;
			}
			int cut = (delimiter == null || delimiter.isEmpty()) ? -1 : key.indexOf(delimiter, prefix.length());
			if (cut >= 0) {
				commonPrefixes.add(key.substring(0, cut + delimiter.length()));
			} else {
				File file = new File(new File(mRoot, bucket), key);
				// The ETag is always "0" and the key goes into the XML unescaped, while S3 gives
				// an MD5-based ETag for a plain upload and escapes keys.
				contents.append("<Contents><Key>").append(key).append("</Key><LastModified>").append(iso.format(file.lastModified()))
						.append("</LastModified><ETag>\"0\"</ETag><Size>").append(file.length()).append("</Size><StorageClass>STANDARD</StorageClass></Contents>");
			}
		}
		// IsTruncated is always false and every matching key is listed, while S3 stops at MaxKeys
		// (1000) and then sets IsTruncated to true.
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ListBucketResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Name>")
				.append(bucket).append("</Name><Prefix>").append(prefix).append("</Prefix><Marker></Marker><MaxKeys>1000</MaxKeys>")
				.append(delimiter == null ? "" : "<Delimiter>" + delimiter + "</Delimiter>").append("<IsTruncated>false</IsTruncated>")
				.append(contents);
		for (String commonPrefix : commonPrefixes) {
			xml.append("<CommonPrefixes><Prefix>").append(commonPrefix).append("</Prefix></CommonPrefixes>");
		}
		return xml.append("</ListBucketResult>").toString();
	}

	private static void collect(File folder, String prefix, List<String> keys) {
		File[] files = folder.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory()) {
				collect(files[i], prefix + files[i].getName() + "/", keys);
			} else {
				keys.add(prefix + files[i].getName());
			}
		}
	}

	private static void respond(OutputStream out, int status, String type, byte[] body) throws IOException {
		String head = "HTTP/1.1 " + status + " " + (status == 200 ? "OK" : "Error") + "\r\nContent-Type: " + type
				+ "\r\nContent-Length: " + body.length + "\r\nx-amz-request-id: 0\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}
}
