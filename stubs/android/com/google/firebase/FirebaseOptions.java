// Stand-in for FirebaseOptions of the Firebase SDK (firebase-common): the values FcmTokenProvider
// sets, built through the Builder.
package com.google.firebase;

public class FirebaseOptions {
    private final String gcmSenderId;
    private final String applicationId;
    private final String apiKey;
    private final String projectId;

    private FirebaseOptions(Builder builder) {
        gcmSenderId = builder.gcmSenderId;
        applicationId = builder.applicationId;
        apiKey = builder.apiKey;
        projectId = builder.projectId;
    }

    public static class Builder {
        private String gcmSenderId;
        private String applicationId;
        private String apiKey;
        private String projectId;

        public Builder setGcmSenderId(String gcmSenderId) {
            this.gcmSenderId = gcmSenderId;
            return this;
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setProjectId(String projectId) {
            this.projectId = projectId;
            return this;
        }

        /**
         * This build() never throws, while Firebase's throws IllegalStateException when no
         * application id is set.
         */
        public FirebaseOptions build() {
            return new FirebaseOptions(this);
        }
    }
}
