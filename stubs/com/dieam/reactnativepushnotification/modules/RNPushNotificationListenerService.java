// Stand-in for the push-notification library's Firebase service (not served by any registry): see README.
package com.dieam.reactnativepushnotification.modules;

import com.google.firebase.messaging.FirebaseMessagingService;

public class RNPushNotificationListenerService extends FirebaseMessagingService {
}
