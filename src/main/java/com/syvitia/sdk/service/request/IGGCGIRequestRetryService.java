/*
 * Sends CGI requests through one shared IGGService and retries a failed request up to three times,
 * so each call makes at most four attempts. Each of the six public methods starts attempt 1 on the
 * caller's URL and chains RetryHandlers for attempts 2 to 4. Each retry is aimed at buildRetryUrl
 * of the previous attempt's URL with its order number, and the six methods differ only in the
 * IGGService call their private send method makes. After every attempt handleResponse either hands
 * the outcome to the caller's listener or calls the next handler. The useRetry flag is read at
 * each response, so changing it affects requests already under way.
 */
package com.syvitia.sdk.service.request;

import android.util.Log;

import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGException;

import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class IGGCGIRequestRetryService {

	private static final String TAG = "RequestRetry";
	
	/**
	 * When false, the first attempt's outcome, failed or not, goes straight to the listener.
	 */
	private boolean useRetry = true;

	/**
	 * A single IGGService instance serves every attempt of every request made through this object.
	 */
	private IGGService service = new IGGService();

	/**
	 * One link in an attempt chain; a null handler marks the last attempt.
	 */
	private interface RetryHandler {
		void retry(String URL, HashMap<String, String> parameters,
				   IGGRequestListener listener);
	}
	
	/**
	 * Receives only the final outcome of a chain; failures of attempts that were retried are never
	 * reported.
	 */
	public interface IGGRequestListener {
		void onIGGRequestFinished(IGGException exception, JSONObject responseJSON, String responseDataToBe);
	}
	
	/**
	 * Attempts use connect and socket timeouts of 5000, 3000, 5000 and 3000 in turn, and each
	 * retry reuses the same parameters, headers and listener.
	 */
	public void postCGIRequestForUnflatStruct(String URL,
			HashMap<String, String> parameters,
			final HashMap<String, String> headers, 
			final IGGRequestListener listener) {
		this.sendUnflatPost(URL, parameters, headers, 5000, 5000, listener, new RetryHandler() {
			
			@Override
			public void retry(String URL, HashMap<String, String> parameters,
					final IGGRequestListener listener) {
				// URL here is the failed attempt's own URL, supplied by handleResponse, so attempt
				// 3 derives from attempt 2's rebuilt URL rather than from the caller's.
				IGGCGIRequestRetryService.this.sendUnflatPost(
					IGGCGIRequestRetryService.this.buildRetryUrl(URL, 2), 
					parameters, 
					headers, 
					3000,
					3000,
					listener, new RetryHandler() {
						
						@Override
						public void retry(String URL,
								HashMap<String, String> parameters,
								final IGGRequestListener listener) {
							IGGCGIRequestRetryService.this.sendUnflatPost(
								IGGCGIRequestRetryService.this.buildRetryUrl(URL, 3), 
								parameters, 
								headers, 
								5000,
								5000,
								listener, new RetryHandler() {
									
									@Override
									public void retry(String URL,
											HashMap<String, String> parameters,
											final IGGRequestListener listener) {
										// The null handler makes this fourth attempt the last, so
										// handleResponse always passes its outcome to the
										// listener.
										IGGCGIRequestRetryService.this.sendUnflatPost(
											IGGCGIRequestRetryService.this.buildRetryUrl(URL, 4), 
											parameters, 
											headers, 
											3000,
											3000,
											listener, null);
										
									}
								});
							
						}
					});
				
			}
		});
	}
	
	/**
	 * Runs one attempt and sends the response callback's outcome, together with this attempt's URL
	 * and handler, to handleResponse.
	 */
	private void sendUnflatPost(final String URL,
			final HashMap<String, String> parameters,
			final HashMap<String, String> headers, 
			int timeoutConnection, int timeoutSocket, 
			final IGGRequestListener listener, 
			final RetryHandler retryHandler) {

		// The headers reach the service through a delegate; each call to it returns the same map
		// object that was given to sendUnflatPost.
		service.CGIPostRequest(URL, parameters, timeoutConnection, timeoutSocket, new IGGService.HeaderDelegate() {
			
			@Override
			public HashMap<String, String> getHeader() {
				return headers;
			}
		},
		new IGGService.CGIRequestListener() {
			
			@Override
			public void onCGIRequestFinished(IGGException exception,
					JSONObject responseJSON, String responseDataToBe) {
				handleResponse(URL, 
						parameters, 
						listener,
						exception, 
						responseJSON, 
						responseDataToBe,
						retryHandler);
				
			}
		});
	}

	/**
	 * Same four-attempt chain and timeouts as the unflat POST, with each attempt sent through
	 * CGIPostRequestForFlatStruct.
	 */
	public void postCGIRequestForFlatStruct(String URL,
			HashMap<String, String> parameters,
			final HashMap<String, String> headers, 
			final IGGRequestListener listener) {
		this.sendFlatPost(URL, parameters, headers, 5000, 5000, listener, new RetryHandler() {
			
			@Override
			public void retry(String URL, HashMap<String, String> parameters,
					final IGGRequestListener listener) {
				IGGCGIRequestRetryService.this.sendFlatPost(
					IGGCGIRequestRetryService.this.buildRetryUrl(URL, 2), 
					parameters, 
					headers, 
					3000,
					3000,
					listener, new RetryHandler() {
						
						@Override
						public void retry(String URL,
								HashMap<String, String> parameters,
								final IGGRequestListener listener) {
							IGGCGIRequestRetryService.this.sendFlatPost(
								IGGCGIRequestRetryService.this.buildRetryUrl(URL, 3), 
								parameters, 
								headers, 
								5000,
								5000,
								listener, new RetryHandler() {
									
									@Override
									public void retry(String URL,
											HashMap<String, String> parameters,
											final IGGRequestListener listener) {
										IGGCGIRequestRetryService.this.sendFlatPost(
											IGGCGIRequestRetryService.this.buildRetryUrl(URL, 4), 
											parameters, 
											headers, 
											3000,
											3000,
											listener, null);
										
									}
								});
							
						}
					});
				
			}
		});
	}
	
	/**
	 * One flat-struct POST attempt, wired to handleResponse like sendUnflatPost.
	 */
	private void sendFlatPost(final String URL,
			final HashMap<String, String> parameters,
			final HashMap<String, String> headers, 
			int timeoutConnection, int timeoutSocket,
			final IGGRequestListener listener, 
			final RetryHandler retryHandler) {
		
		service.CGIPostRequestForFlatStruct(URL, parameters, timeoutConnection, timeoutSocket, new IGGService.HeaderDelegate() {
			
			@Override
			public HashMap<String, String> getHeader() {
				return headers;
			}
		}, 
		new IGGService.CGIRequestListener() {
			
			@Override
			public void onCGIRequestFinished(IGGException exception,
					JSONObject responseJSON, String responseDataToBe) {
				handleResponse(URL, 
						parameters, 
						listener,
						exception, 
						responseJSON, 
						responseDataToBe, 
						retryHandler);
				
			}
		});
	}
	
	/**
	 * Same four-attempt chain as the POST variants, sent as a GET through CGIGetRequestForUnflatStruct.
	 */
	public void getCGIRequestForUnflatStruct(String URL,
			HashMap<String, String> parameters,
			final HashMap<String, String> headers, 
			final IGGRequestListener listener) {
		this.sendUnflatGet(URL, parameters, headers, 5000, 5000, listener, new RetryHandler() {
			
			@Override
			public void retry(String URL, HashMap<String, String> parameters,
					final IGGRequestListener listener) {
				IGGCGIRequestRetryService.this.sendUnflatGet(
					IGGCGIRequestRetryService.this.buildRetryUrl(URL, 2), 
					parameters, 
					headers, 
					3000,
					3000,
					listener, new RetryHandler() {
						
						@Override
						public void retry(String URL,
								HashMap<String, String> parameters,
								final IGGRequestListener listener) {
							IGGCGIRequestRetryService.this.sendUnflatGet(
								IGGCGIRequestRetryService.this.buildRetryUrl(URL, 3), 
								parameters, 
								headers, 
								5000,
								5000,
								listener, new RetryHandler() {
									
									@Override
									public void retry(String URL,
											HashMap<String, String> parameters,
											final IGGRequestListener listener) {
										IGGCGIRequestRetryService.this.sendUnflatGet(
											IGGCGIRequestRetryService.this.buildRetryUrl(URL, 4), 
											parameters, 
											headers, 
											3000,
											3000,
											listener, null);
										
									}
								});
							
						}
					});
				
			}
		});
	}
	
	/**
	 * One attempt through CGIGetRequestForUnflatStruct, wired to handleResponse like the POST
	 * senders.
	 */
	private void sendUnflatGet(final String URL,
			final HashMap<String, String> parameters,
			final HashMap<String, String> headers, 
			int timeoutConnection, 
			int timeoutSocket,
			final IGGRequestListener listener, 
			final RetryHandler retryHandler) {

		service.CGIGetRequestForUnflatStruct(URL, parameters, timeoutConnection, timeoutSocket, new IGGService.HeaderDelegate() {
			
			@Override
			public HashMap<String, String> getHeader() {
				return headers;
			}
		}, 
		new IGGService.CGIRequestListener() {
			
			@Override
			public void onCGIRequestFinished(IGGException exception,
					JSONObject responseJSON, String responseDataToBe) {
				handleResponse(URL, 
						parameters, 
						listener,
						exception, 
						responseJSON, 
						responseDataToBe, 
						retryHandler);
				
			}
		});
	}
	
	/**
	 * Same chain and timeouts again, with each attempt sent through CGIGetRequest.
	 */
	public void getCGIRequestForFlatStruct(String URL,
			HashMap<String, String> parameters,
			final HashMap<String, String> headers, 
			final IGGRequestListener listener) {
		this.sendFlatGet(URL, parameters, headers, 5000, 5000, listener, new RetryHandler() {
			
			@Override
			public void retry(String URL, HashMap<String, String> parameters,
					final IGGRequestListener listener) {
				IGGCGIRequestRetryService.this.sendFlatGet(
					IGGCGIRequestRetryService.this.buildRetryUrl(URL, 2), 
					parameters, 
					headers, 
					3000,
					3000,
					listener, new RetryHandler() {
						
						@Override
						public void retry(String URL,
								HashMap<String, String> parameters,
								final IGGRequestListener listener) {
							IGGCGIRequestRetryService.this.sendFlatGet(
								IGGCGIRequestRetryService.this.buildRetryUrl(URL, 3), 
								parameters, 
								headers, 
								5000,
								5000,
								listener, new RetryHandler() {
									
									@Override
									public void retry(String URL,
											HashMap<String, String> parameters,
											final IGGRequestListener listener) {
										IGGCGIRequestRetryService.this.sendFlatGet(
											IGGCGIRequestRetryService.this.buildRetryUrl(URL, 4), 
											parameters, 
											headers, 
											3000,
											3000,
											listener, null);
										
									}
								});
							
						}
					});
				
			}
		});
	}
	
	/**
	 * One attempt through CGIGetRequest; its outcome and handler go to handleResponse.
	 */
	private void sendFlatGet(final String URL,
			final HashMap<String, String> parameters,
			final HashMap<String, String> headers, 
			int timeoutConnection, 
			int timeoutSocket,
			final IGGRequestListener listener, 
			final RetryHandler retryHandler) {

		service.CGIGetRequest(URL, parameters, timeoutConnection, timeoutSocket, new IGGService.HeaderDelegate() {
			
			@Override
			public HashMap<String, String> getHeader() {
				return headers;
			}
		}, 
		new IGGService.CGIRequestListener() {
			
			@Override
			public void onCGIRequestFinished(IGGException exception,
					JSONObject responseJSON, String responseDataToBe) {
				handleResponse(URL, 
						parameters, 
						listener,
						exception, 
						responseJSON, 
						responseDataToBe, 
						retryHandler);
				
			}
		});
	}
	
	/**
	 * Same chain and timeouts, with each attempt sent through CGIGeneralPostRequest.
	 */
	public void postCGIGeneralRequest(String URL,
			HashMap<String, String> parameters,
			final HashMap<String, String> headers, 
			final IGGRequestListener listener) {
		this.sendGeneralPost(URL, parameters, headers, 5000, 5000, listener, new RetryHandler() {
			
			@Override
			public void retry(String URL, HashMap<String, String> parameters,
					final IGGRequestListener listener) {
				IGGCGIRequestRetryService.this.sendGeneralPost(
					IGGCGIRequestRetryService.this.buildRetryUrl(URL, 2), 
					parameters, 
					headers, 
					3000,
					3000,
					listener, new RetryHandler() {
						
						@Override
						public void retry(String URL,
								HashMap<String, String> parameters,
								final IGGRequestListener listener) {
							IGGCGIRequestRetryService.this.sendGeneralPost(
								IGGCGIRequestRetryService.this.buildRetryUrl(URL, 3), 
								parameters, 
								headers, 
								5000,
								5000,
								listener, new RetryHandler() {
									
									@Override
									public void retry(String URL,
											HashMap<String, String> parameters,
											final IGGRequestListener listener) {
										IGGCGIRequestRetryService.this.sendGeneralPost(
											IGGCGIRequestRetryService.this.buildRetryUrl(URL, 4), 
											parameters, 
											headers, 
											3000,
											3000,
											listener, null);
										
									}
								});
							
						}
					});
				
			}
		});
	}
	
	/**
	 * One attempt through CGIGeneralPostRequest, handled like the other senders.
	 */
	private void sendGeneralPost(final String URL,
			final HashMap<String, String> parameters,
			final HashMap<String, String> headers, 
			int timeoutConnection, int timeoutSocket, 
			final IGGRequestListener listener, 
			final RetryHandler retryHandler) {

		service.CGIGeneralPostRequest(URL, parameters, timeoutConnection, timeoutSocket, new IGGService.HeaderDelegate() {
			
			@Override
			public HashMap<String, String> getHeader() {
				return headers;
			}
		},
		new IGGService.CGIRequestListener() {
			
			@Override
			public void onCGIRequestFinished(IGGException exception,
					JSONObject responseJSON, String responseDataToBe) {
				handleResponse(URL, 
						parameters, 
						listener,
						exception, 
						responseJSON, 
						responseDataToBe,
						retryHandler);
				
			}
		});
	}

	/**
	 * Same chain and timeouts, with each attempt sent through CGIGeneralGetRequest.
	 */
	public void getCGIGeneralRequest(String URL,
			HashMap<String, String> parameters,
			final HashMap<String, String> headers, 
			final IGGRequestListener listener) {
		this.sendGeneralGet(URL, parameters, headers, 5000, 5000, listener, new RetryHandler() {
			
			@Override
			public void retry(String URL, HashMap<String, String> parameters,
					final IGGRequestListener listener) {
				IGGCGIRequestRetryService.this.sendGeneralGet(
					IGGCGIRequestRetryService.this.buildRetryUrl(URL, 2), 
					parameters, 
					headers, 
					3000,
					3000,
					listener, new RetryHandler() {
						
						@Override
						public void retry(String URL,
								HashMap<String, String> parameters,
								final IGGRequestListener listener) {
							IGGCGIRequestRetryService.this.sendGeneralGet(
								IGGCGIRequestRetryService.this.buildRetryUrl(URL, 3), 
								parameters, 
								headers, 
								5000,
								5000,
								listener, new RetryHandler() {
									
									@Override
									public void retry(String URL,
											HashMap<String, String> parameters,
											final IGGRequestListener listener) {
										IGGCGIRequestRetryService.this.sendGeneralGet(
											IGGCGIRequestRetryService.this.buildRetryUrl(URL, 4), 
											parameters, 
											headers, 
											3000,
											3000,
											listener, null);
										
									}
								});
							
						}
					});
				
			}
		});
	}
	
	/**
	 * One attempt through CGIGeneralGetRequest, handled like the other senders.
	 */
	private void sendGeneralGet(final String URL,
			final HashMap<String, String> parameters,
			final HashMap<String, String> headers, 
			int timeoutConnection, 
			int timeoutSocket,
			final IGGRequestListener listener, 
			final RetryHandler retryHandler) {

		service.CGIGeneralGetRequest(URL, parameters, timeoutConnection, timeoutSocket, new IGGService.HeaderDelegate() {
			
			@Override
			public HashMap<String, String> getHeader() {
				return headers;
			}
		}, 
		new IGGService.CGIRequestListener() {
			
			@Override
			public void onCGIRequestFinished(IGGException exception,
					JSONObject responseJSON, String responseDataToBe) {
				handleResponse(URL, 
						parameters, 
						listener,
						exception, 
						responseJSON, 
						responseDataToBe, 
						retryHandler);
				
			}
		});
	}
	
	/**
	 * Decides after each attempt whether the chain ends. The listener is called when the attempt
	 * succeeded, when retries are off, or when no handler follows; otherwise the next attempt
	 * starts. For example, if attempt 1 fails and attempt 2 succeeds, the listener gets attempt
	 * 2's response and attempts 3 and 4 never run.
	 */
	private void handleResponse(String URL, 
			HashMap<String, String> parameters, 
			IGGRequestListener listener,
			IGGException exception, 
			JSONObject responseJSON, String responseDataToBe,
			RetryHandler retryHandler) {
		if(!exception.isOccurred() || 
			!useRetry || 
			retryHandler == null) {
			// On the last attempt this delivers the failure exception itself, along with whatever
			// JSON and data came with it.
			listener.onIGGRequestFinished(exception, 
					responseJSON, responseDataToBe);
		} else {
			// The same listener is passed on, so whichever attempt ends the chain reports to the
			// caller's listener.
			retryHandler.retry(URL, parameters, listener);
		}
	}
	
	/**
	 * Keeps only the path and query of the given URL and lets IGGURLHelper.getCGIURL build the
	 * retry address for that attempt order; the protocol and host are logged but not reused. For
	 * example, a URL with path /cgi/login and query a=1 passes /cgi/login?a=1 with order 2.
	 */
	private String buildRetryUrl(String URL, int order) {
		String retryURL = "";
		
		try {
			URL url = new URL(URL);
			
			String protocol = url.getProtocol();
			String host = url.getHost();
			String path = url.getPath();
			String query = url.getQuery();
			// A URL without a query adds nothing here, so no bare question mark is appended.
			query = null != query?"?" + query:"";
			
			Log.i(TAG, "protocol:" + protocol + ",host:" + host + ",path:" + path);
			
			retryURL = IGGURLHelper.getCGIURL(path + query, order);
			
			Log.i(TAG, "retryURL:" + retryURL);
		
		} catch(Exception e) {
			e.printStackTrace();
			retryURL = "";
		}
		
		return retryURL;
	}

	/**
	 * Takes effect at the next response of any chain from this instance, since handleResponse
	 * reads the flag each time.
	 */
	public void setUseRetry(boolean useRetry) {
		this.useRetry = useRetry;
	}
}
