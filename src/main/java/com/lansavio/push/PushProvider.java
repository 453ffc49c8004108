/*
 * Abstract token source whose getName is used in log lines and sent as the "provider" field.
 * getToken may throw, and its caller treats a throw, null or an empty string alike.
 */
package com.lansavio.push;

/**
 * A source of device tokens (FCM or GCM). RegisterJobService asks them in turn.
 */
abstract class PushProvider {
    abstract String getName();

    abstract String getToken(String senderId, String apiKey, String applicationId, String projectId) throws Throwable;
}
