// Stand-in for the Facebook Android SDK 3.x RequestAsyncTask (not served here).
package com.facebook;

public class RequestAsyncTask {

	private final Request[] requests;

	public RequestAsyncTask(Request... requests) {
		this.requests = requests;
	}

	/** Completes each request on the main thread. */
	public RequestAsyncTask execute() {
		Session.post(new Runnable() {
			@Override
			public void run() {
				for (Request request : requests) {
					if (request.callback != null) {
						request.callback.onCompleted(new Response());
					}
				}
			}
		});
		return this;
	}
}
