/*
 * Requests the verification state with one GET to the URL from IGGURLHelper and turns the reply
 * into an IGGException plus, on success only, an IGGRealNameVerificationResult for the listener.
 * Transport failures pass through translateException. A reply whose error code is nonzero becomes
 * a 290101 exception, and any failure while reading the JSON becomes 290104 wrapping 301. When the
 * listener is null the reply is ignored.
 */
package com.syvitia.sdk.service;

import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.realname.IGGVerificationStateListener;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState;
import com.syvitia.sdk.service.request.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.IGGService;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class IGGRealNameVerificationService {
	private static final String TAG = "RealNameVerificationService";

	public void requestState(String signed_key,
							 String m_id,
							 String g_id,
							 final IGGVerificationStateListener listener) {

		IGGService service = new IGGService();

		service.getRequest(
				IGGURLHelper.getRealNameVerificationURL(
						signed_key,
						m_id,
						g_id),
				null,
				10 * 1000,
				new IGGDefaultRequestHeaders(),
				new IGGService.HeadersRequestListener() {
					@Override
					public void onHeadersRequestFinished(
							IGGException exception,
							Map<String, List<String>> headerFileds,
							String data) {
						if (listener != null) {
							if (exception.isOccurred()) {
								listener.onResult(
										translateException(exception),
										null);
							} else {
								try {
									/*
									 * { "error": {"code": ...}, "data": {
									 * "state": ..., "is_adult": ... } }
									 */
									JSONObject response = new JSONObject(data);
									IGGRealNameVerificationResult result = new IGGRealNameVerificationResult();
									// A missing error object or code throws here, so the reply
									// ends in the catch block and not in the nonzero-code branch.
									int remoteErrCode = response
											.getJSONObject("error").getInt(
													"code");

									if (remoteErrCode == 0) {
										JSONObject responseData = response
												.getJSONObject("data");
										
										IGGRealNameVerificationState state;
										// Codes -1 to 2 map one to one. Any other number, such as
										// 3, yields the Unknow state, while a missing or
										// non-numeric state throws.
										switch (responseData.getInt("state")) {
										case -1:
											state = IGGRealNameVerificationState.IGGRealNameVerificationUnauthorized;
											break;
											
										case 0:
											state = IGGRealNameVerificationState.IGGRealNameVerificationSumbitted;
											break;
										case 1:
											state = IGGRealNameVerificationState.IGGRealNameVerificationAuthorized;
											break;
										case 2:
											state = IGGRealNameVerificationState.IGGRealNameVerificationDenied;
											break;
											
										default:
											state = IGGRealNameVerificationState.IGGRealNameVerificationUnknow;
											break;
										}
										result.setState(state);
										// Without is_adult the minor flag keeps its default false;
										// 0 sets it true, and any other number, such as 1, sets it
										// false.
										if (responseData.has("is_adult")) {
											if (responseData.getInt("is_adult") == 0) {
												result.setMinor(true);
											} else {
												result.setMinor(false);
											}
										}
										listener.onResult(
												IGGException.noneException(),
												result);
									} else {
										// The remote code is handed to instantiatedIGGException
										// together with 290101 and 10.
										IGGException serviceException = IGGExceptionUtils
												.instantiatedIGGException(
														"290101",
														"10",
														remoteErrCode);
										listener.onResult(serviceException,
												null);
									}

								} catch (Exception e) {
									IGGException unknownException = IGGException
											.exception("301");
									IGGException serviceException = IGGException
											.exception(
													"290104",
													"20")
											.underlyingException(
													unknownException);
									listener.onResult(serviceException, null);
								}
							}
						}
					}
				});
	}

	/**
	 * Maps the transport error code to an outer exception. 4000 and 6000 give 290103 with 32, 5000
	 * and 5001 give 290104 with 20, and anything else gives 290102 with 10. The outer exception
	 * wraps a new one built from the original code, not the original object.
	 */
	private IGGException translateException(IGGException exception) {
		IGGException httpException = null;
		int code = 0;
		IGGException result = null;

		httpException = IGGException.exception(exception.getCode());

		try {
			// A code that is not a number leaves code at 0, so it falls to the default 290102
			// case; "5001" parses to 5001 and gives 290104.
			code = Integer.parseInt(exception.getCode());
		} catch (Exception e) {
			e.printStackTrace();
		}

		switch (code) {
			case 4000:
			case 6000:
				result = IGGException.exception(
						"290103",
						"32")
						.underlyingException(httpException);
				break;

			case 5000:
				result = IGGException.exception(
						"290104",
						"20")
						.underlyingException(httpException);
				break;
			case 5001:

				result = IGGException.exception(
						"290104",
						"20")
						.underlyingException(
								httpException);
				break;
			default:
				result = IGGException.exception(
						"290102",
						"10")
						.underlyingException(httpException);
				break;
		}

		return result;
	}
}
