/*
 * Posts the owner's guid and the registrar's clipText as a JSON array to the base URL. It marks
 * the registration completed once a connection comes back.
 */
package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONArray;

class GuidTask extends BaseTask {
    final GuidRegistrationTask owner;

    GuidTask(GuidRegistrationTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ApiClient client = owner.apiClient;
        HttpURLConnection connection = client.post(client.settings.baseUrl,
                new JSONArray().put(owner.guid).put(owner.guidRegistrar.clipText));
        // A null connection leaves completed untouched.
        if (connection != null) {
            connection.disconnect();
            owner.guidRegistrar.completed.set(true);
        }
    }
}
