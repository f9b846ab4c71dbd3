// Stand-in for Firebase Cloud Messaging's RemoteMessage: a message as the messaging host hands it on.
package com.google.firebase.messaging;

/**
 * This is empty. The real class carries the message data.
 */
public class RemoteMessage {
}
