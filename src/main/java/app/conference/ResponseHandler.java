package app.conference;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Completion handler for ApiClient requests whose outcome goes to a RegistrationListener.
 */
public class ResponseHandler implements okhttp3.Callback {
	
	public final ApiClient api;

	public final RegistrationListener request;

	public ResponseHandler(ApiClient api, RegistrationListener request) {
		this.api = api;
		this.request = request;
	}

	@Override // okhttp3.Callback
	public void onResponse(okhttp3.Call call, okhttp3.Response response) {
		JSONObject jsonObject = this.api.readJson(response);
		// Only a value of exactly 200 counts as success. Any other value is parsed together with
		// the body read above and passed to deliverResult.
		if(response.code() == 200) {
			this.api.notifyEmpty(this.request);
		}
		else {
			ApiClient client = this.api;
			client.deliverResult(this.request, client.parseResponse(response, jsonObject));
		}
	}

	@Override // okhttp3.Callback
	 public void onFailure(okhttp3.Call call, IOException iOException) {
		this.api.notifyFailure(this.request);
	}
}
