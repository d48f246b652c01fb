// Stand-in for Firebase Messaging's FirebaseMessaging (the registry does not serve firebase-messaging).
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the topics this install is subscribed to.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Set<String> topics = Collections.synchronizedSet(new HashSet<>());

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    public Set<String> getSubscribedTopics() {
        return topics;
    }
}
