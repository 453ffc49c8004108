/*
 * Registers with Google Cloud Messaging under the sender id and returns the registration token;
 * the key, application id and project id are not used.
 */
package com.lansavio.push;

import com.google.android.gms.gcm.GoogleCloudMessaging;

class GcmTokenProvider extends PushProvider{

	@Override
	String getName() {
		return "GCM";
	}

	@Override
	String getToken(String senderId, String apiKey, String applicationId, String projectId) throws Throwable {
		return GoogleCloudMessaging.getInstance(Lansavio.getContext()).register(senderId);
	}
}
