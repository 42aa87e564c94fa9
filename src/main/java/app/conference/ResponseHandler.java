package app.conference;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Completion handler for AccountApi requests whose outcome goes to a StatusCallback.
 */
public class ResponseHandler implements okhttp3.Callback {
	
	public final AccountApi api;

	public final StatusCallback request;

	public ResponseHandler(AccountApi api, StatusCallback request) {
		this.api = api;
		this.request = request;
	}

	@Override // okhttp3.Callback
	public void onResponse(okhttp3.Call call, okhttp3.Response response) {
		JSONObject jsonObject = this.api.readJson(response);
		// Only a value of exactly 200 counts as success. Any other value is parsed together with
		// the body read above and passed to notifyStatus.
		if(response.code() == 200) {
			this.api.notifyEmpty(this.request);
		}
		else {
			ApiClient client = this.api;
			client.notifyStatus(this.request, client.parseResponse(response, jsonObject));
		}
	}

	@Override // okhttp3.Callback
	 public void onFailure(okhttp3.Call call, IOException iOException) {
		this.api.notifyFailure(this.request);
	}
}
