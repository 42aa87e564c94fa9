/*
 * Registration result callback that also receives a ConferenceGroup through onResult.
 */
package app.conference;

import app.network.auth.ResultCallback;
import app.model.ConferenceGroup;
import org.json.JSONObject;

public interface RegistrationListener extends ResultCallback<JSONObject> {
    void onResult(ConferenceGroup group);
}
