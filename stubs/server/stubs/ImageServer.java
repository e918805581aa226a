/*
 * Stand-in for the home image server the screen saver and the image-management screen use, on
 * 127.0.0.1 with basic authentication. It serves a folder the test or try gives it: each
 * sub-folder is an album, each file in it an image; an image's title is kept in "<image>.txt"
 * beside it. /cgi-bin/explore.dd/get_frame answers in tagged lines ending with "E":
 *   ?albums                      A<album> per album
 *   ?list=<album>                I<name> TAB width TAB height TAB sort key TAB title per image
 *   ?image&list=<album>&name=<n> the image's bytes
 *   ?delete&list=<album>&name=<n>, ?retitle&list=<album>&name=<n>&title=<t>  change the folder
 * A request the folder cannot answer gets X<reason>; requests counts every answered request.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

public final class ImageServer {
	private final File root;
	public final AtomicInteger requests = new AtomicInteger();
	private final String credentials;
	private final HttpServer server;

	public ImageServer(int port, File root, String user, String password) throws Exception {
		this.root = root;
		credentials = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/cgi-bin/explore.dd/get_frame", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws java.io.IOException {
		if (!credentials.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
			ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"images\"");
			CloudServer.reply(ex, 401, "");
			return;
		}
		requests.incrementAndGet();
		Map<String, String> q = CloudServer.query(ex);
		StringBuilder out = new StringBuilder();
		File album = new File(root, q.getOrDefault("list", ""));
		File image = new File(album, q.getOrDefault("name", ""));
		File title = new File(album, image.getName() + ".txt");
		if (q.containsKey("albums")) {
			File[] dirs = root.listFiles(File::isDirectory);
			Arrays.sort(dirs);
			for (File dir : dirs)
				out.append('A').append(dir.getName()).append('\n');
		} else if (!album.isDirectory() || album.equals(root)) {
			out.append("Xno album\n");
		} else if (q.containsKey("name") && !image.isFile()) {
			out.append("Xno image\n");
		} else if (q.containsKey("image")) {
			byte[] bytes = Files.readAllBytes(image.toPath());
			ex.sendResponseHeaders(200, bytes.length);
			try (OutputStream body = ex.getResponseBody()) {
				body.write(bytes);
			}
			return;
		} else if (q.containsKey("retitle")) {
			Files.write(title.toPath(), q.getOrDefault("title", "").getBytes(StandardCharsets.UTF_8));
		} else if (q.containsKey("delete")) {
			image.delete();
			title.delete();
		} else {
			File[] files = album.listFiles(f -> f.isFile() && !f.getName().endsWith(".txt"));
			Arrays.sort(files);
			SimpleDateFormat stamp = new SimpleDateFormat("yyyyMMddHHmmss");
			for (File f : files) {
				BufferedImage img = ImageIO.read(f);
				out.append('I').append(f.getName()).append('\t').append(img == null ? 0 : img.getWidth()).append('\t')
						.append(img == null ? 0 : img.getHeight()).append('\t').append(stamp.format(new Date(f.lastModified())))
						.append('\t').append(read(new File(album, f.getName() + ".txt"))).append('\n');
			}
		}
		CloudServer.reply(ex, 200, out.append("E\n").toString());
	}

	private static String read(File file) throws java.io.IOException {
		return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim() : "";
	}
}
