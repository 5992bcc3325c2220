package com.zalnelin.ismartandroid2;

import static com.zalnelin.ismartandroid2.GatewayStandIn.until;

import com.zalnelin.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.zalnelin.stubs.CloudServer;

import java.util.function.Consumer;

/** Test helper: the cloud stand-in on a free loopback port, with the app's cloud address pointed at it. */
public final class CloudStandIn {
	private static String before;

	public static CloudServer start() throws Exception {
		CloudServer cloud = new CloudServer();
		cloud.start(0, 0);
		before = System.setProperty("ismart.cloud.url", "http://127.0.0.1:" + cloud.getHttpPort() + "/");
		return cloud;
	}

	/** Stops it and points the app back at the address it had before. */
	public static void stop(CloudServer cloud) {
		cloud.stop();
		System.setProperty("ismart.cloud.url", before);
	}

	/** Sends one cloud request and returns its answer, or "failed". */
	public static String call(Consumer<AsyncHttpResponseHandler> request) throws Exception {
		String[] content = { null };
		request.accept(new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, String c) {
				content[0] = c;
			}

			public void onFailure(Throwable error, String c) {
				content[0] = "failed";
			}
		});
		until(() -> content[0] != null);
		return content[0];
	}
}
