/*
 * Calls RestRequests and RestClient directly. Before each test an ActivityCurrency screen is
 * opened, and requests and batches report to it. Got and Batch record every callback, so a test
 * can wait on counts and prove each callback fired exactly as often as expected. Pointing the API
 * URL at a local port where nothing answers makes later requests fail, which separates answers
 * served from the cache from answers fetched.
 */
package print.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import print.io.beans.GenericPhoto;
import print.io.beans.Product;
import print.io.beans.ProductVariants;
import print.io.beans.productvariants.ProductBuildInfoResponse;
import print.io.beans.restresult.FileUploadResult;
import print.io.network.RestClient;
import unnamed.BatchFetchCallback;
import unnamed.PhotoUploadQueue;
import unnamed.RequestCallback;
import unnamed.RestRequests;

/** RestRequests and RestClient against the replacement shop server, as the screens call them. */
public class NetworkTest extends ShopTestCase {

	/** Keeps what a request delivered. */
	static class Got<T> extends RequestCallback<T> {
		/**
		 * result keeps the last delivery, and the counts let a test tell one call from several.
		 */
		T result;
		int results, failures;

		@Override
		public void onResult(T r) {
			result = r;
			results++;
		}

		@Override
		public void onFailure() {
			failures++;
		}
	}

	/** A batch that counts its reports. */
	static class Batch extends BatchFetchCallback {
		int successes, failures;

		Batch(ActivitySideMenu activity) {
			super(activity);
		}

		@Override
		public void onSuccess() {
			successes++;
		}

		@Override
		public void onFailure() {
			failures++;
		}
	}

	ActivityCurrency screen;

	@Before
	public void openScreen() throws Exception {
		screen = open(ActivityCurrency.class, new Intent(app, ActivityCurrency.class));
		// The screen is taken as ready once its country and currency have both loaded.
		waitUntil(() -> screen.getCountry() != null && screen.getCurrency() != null);
	}

	static <T> T await(final Got<T> got) throws Exception {
		// Waits for either outcome and gives null when only a failure arrived.
		waitUntil(() -> got.results + got.failures > 0);
		return got.result;
	}

	@Test
	public void anUploadedImageIsServedBackAtItsUrl() throws Exception {
		File file = new File(app.getCacheDir(), "print.jpg");
		byte[] bytes = { (byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9 };
		Files.write(file.toPath(), bytes);
		FileUploadResult result = RestClient.uploadImage(file.getPath(), app);
		assertTrue(result.isSuccessful());
		// Fetching the URL the upload returned must give back exactly the bytes written.
		InputStream in = new URL(result.getUrl()).openStream();
		assertArrayEquals(bytes, in.readAllBytes());
		in.close();
		// A path with no file is expected to report its own status code rather than a success.
		assertEquals(FileUploadResult.FileUploadStatusCode.UPLOAD_FAILED_FILED_DOES_NOT_EXIST,
				RestClient.uploadImage(new File(app.getCacheDir(), "none.jpg").getPath(), app).getStatusCode());
	}

	@Test
	public void aDownloadCutOffPartwayIsFetchedAgainNextTime() throws Exception {
		final AtomicInteger answers = new AtomicInteger();
		// Port 0 lets the system choose. Every answer is sent with length 0, which means chunked.
		// The first answer stops after 4096 bytes, and later ones write another 4096, so a
		// complete file is 8192 bytes.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(new byte[4096]);
			exchange.getResponseBody().flush();
			// the first answer breaks off halfway
			if (answers.getAndIncrement() == 0)
				throw new IOException("cut off");
			exchange.getResponseBody().write(new byte[4096]);
			exchange.close();
		});
		server.start();
		GenericPhoto photo = new GenericPhoto("http://127.0.0.1:" + server.getAddress().getPort() + "/a.jpg", null, 0, 0, 0, 0);
		final List<Boolean> finished = Collections.synchronizedList(new ArrayList<Boolean>());
		// The queue keeps downloaded photos in the cache directory, named after the photo id.
		PhotoUploadQueue queue = new PhotoUploadQueue(app, app.getCacheDir());
		queue.setListener(new PhotoUploadQueue.QueueListener() {
			public void onPhotoProgress(GenericPhoto p, int percentDone) {}
			public void onPhotoFinished(GenericPhoto p, boolean successful) { finished.add(successful); }
			public void onQueueEmpty() {}
		});
		queue.enqueue(Arrays.asList(photo));
		waitUntil(() -> finished.size() == 1);
		// The same photo is enqueued again only after the first attempt has reported.
		queue.enqueue(Arrays.asList(photo));
		waitUntil(() -> finished.size() == 2);
		server.stop(0);
		assertEquals(Arrays.asList(false, true), finished);
		// 8192 bytes show that the second download completed the file, rather than the 4096 bytes
		// of the broken first answer remaining.
		assertEquals(8192, new File(app.getCacheDir(), photo.getId() + ".jpg").length());
	}

	@Test
	public void aBatchSucceedsOnceAfterEveryAnswerAlsoOfARequestAddedFromACallback() throws Exception {
		final Batch batch = new Batch(screen);
		final Got<ProductBuildInfoResponse> buildInfo = new Got<ProductBuildInfoResponse>();
		// The build-info request is added from inside the variants callback while the batch is
		// running, and the batch must still wait for it.
		RestRequests.loadProductVariants(43, batch, screen, new RequestCallback<ProductVariants>() {
			@Override
			public void onResult(ProductVariants result) {
				RestRequests.loadProductBuildInfo(result.getProductVariants().get(0).getSku(), batch, screen, buildInfo);
			}
		});
		batch.execute();
		waitUntil(() -> batch.successes > 0);
		assertEquals(1, buildInfo.results);
		// settle gives any second report time to arrive, so exactly one success is proven.
		settle();
		assertEquals(1, batch.successes);
		assertEquals(0, batch.failures);
		assertFalse(batch.isRunning());
	}

	@Test
	public void aBatchFailsOnceWhenOneRequestFailsAndACancelledOneDeliversNothing() throws Exception {
		Batch batch = new Batch(screen);
		Got<ProductVariants> unknown = new Got<ProductVariants>();
		// The variants request for an unknown id fails. The batch is expected to report one
		// failure overall, though it also holds a second request.
		RestRequests.loadProductVariants(99999, batch, screen, unknown);
		RestRequests.loadAllProducts(batch, screen, new Got<ArrayList<Product>>());
		batch.execute();
		waitUntil(() -> batch.failures > 0);
		settle();
		assertEquals(1, unknown.failures);
		assertEquals(1, batch.failures);
		assertEquals(0, batch.successes);

		Batch cancelled = new Batch(screen);
		Got<ProductVariants> variants = new Got<ProductVariants>();
		RestRequests.loadProductVariants(43, cancelled, screen, variants);
		cancelled.execute();
		// The batch is cancelled right after it starts, before its answer can arrive.
		cancelled.cancel();
		// its answer still fills the cache: wait for that with the server out of reach
		PIO.setApiUrl("http://127.0.0.1:9/api/");
		// Each probe uses a new callback and no batch. With the server out of reach, only a cached
		// answer can make the result non-null.
		waitUntil(() -> {
			Got<ProductVariants> probe = new Got<ProductVariants>();
			RestRequests.loadProductVariants(43, screen, probe);
			return await(probe) != null;
		});
		// Neither the request's callback nor the cancelled batch may hear anything.
		assertEquals(0, variants.results + variants.failures + cancelled.successes + cancelled.failures);
	}

	@Test
	public void aCachedAnswerIsServedWithoutARequest() throws Exception {
		Got<ProductVariants> first = new Got<ProductVariants>();
		RestRequests.loadProductVariants(43, screen, first);
		await(first);
		// the server can't be reached now
		PIO.setApiUrl("http://127.0.0.1:9/api/");
		Batch batch = new Batch(screen);
		Got<ProductVariants> again = new Got<ProductVariants>();
		RestRequests.loadProductVariants(43, batch, screen, again);
		batch.execute();
		waitUntil(() -> batch.successes > 0);
		// assertSame shows the very object cached from the first request was handed out again.
		assertSame(first.result, again.result);

		// Once the cache is cleared, the unreachable server leaves only a failure.
		RestRequests.clearCache();
		Got<ProductVariants> cleared = new Got<ProductVariants>();
		RestRequests.loadProductVariants(43, screen, cleared);
		assertNull(await(cleared));
		assertNotEquals(0, cleared.failures);
	}
}
