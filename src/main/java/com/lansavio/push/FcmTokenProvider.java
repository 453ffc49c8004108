/*
 * Fetches a Firebase Cloud Messaging token. On first use it creates a FirebaseApp named
 * LANSAVIO_FCM_APP from the given sender id, key, application id and project id, then asks the
 * FirebaseInstanceId bound to that app for a token. Later calls on the same instance reuse that
 * app and ignore any new ids or key.
 */
package com.lansavio.push;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;

class FcmTokenProvider extends PushProvider {

	private FirebaseApp firebaseApp;

	private void initFirebase(String projectNumber, String apiKey, String applicationId, String projectId) {
		// Prevent re-Initialization of FirebaseApp
		if (firebaseApp != null) {
			return;
		}

		FirebaseOptions options = new FirebaseOptions.Builder()
				.setGcmSenderId(projectNumber)
				// Placeholder values for fields that were not provided.
				.setApplicationId((applicationId == null || applicationId.isEmpty()) ? "OMIT_ID": applicationId)
				.setApiKey(apiKey == null || apiKey.isEmpty() ? "OMIT_KEY" : apiKey)
				.setProjectId(projectId == null || projectId.isEmpty() ? "PROJECT_ID" : projectId)
				.build();
		firebaseApp = FirebaseApp.initializeApp(Lansavio.getContext(), options, "LANSAVIO_FCM_APP");
	}

    @Override
    String getName() {
        return "FCM";
    }

    @Override
    String getToken(String senderId, String apiKey, String applicationId, String projectId) throws Throwable {
		initFirebase(senderId, apiKey, applicationId, projectId);
		// The sender id is the token's authorized entity and "FCM" its scope.
		return FirebaseInstanceId.getInstance(this.firebaseApp).getToken(senderId, "FCM");
    }
}
