package app.conference;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Completion handler for AccountApi requests whose outcome goes to a StatusCallback.
 */
public class ResponseHandler implements j0.g {
	
	public final AccountApi api;

	public final StatusCallback request;

	public ResponseHandler(AccountApi api, StatusCallback request) {
		this.api = api;
		this.request = request;
	}

	@Override // j0.g
	public void a(j0.f call, j0.i0_2 response) {
		JSONObject jsonObject = this.api.readJson(response);
		// Only a value of exactly 200 counts as success. Any other value is parsed together with
		// the body read above and passed to notifyStatus.
		if(response.i == 200) {
			this.api.notifyEmpty(this.request);
		}
		else {
			ApiClient client = this.api;
			client.notifyStatus(this.request, client.parseResponse(response, jsonObject));
		}
	}

	@Override // j0.g
	 public void b(j0.f call, IOException iOException) {
		this.api.notifyFailure(this.request);
	}
}
