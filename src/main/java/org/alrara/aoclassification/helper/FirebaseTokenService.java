/*
 * Receives each new Firebase Cloud Messaging registration token and saves it through UserStorage,
 * where loadToken can read it back.
 */
package org.alrara.aoclassification.helper;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * The service for the Firebase token
 */

@SuppressWarnings("checkstyle:DesignForExtension")
public class FirebaseTokenService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        UserStorage userStorage = new UserStorage(this);
        userStorage.storeToken(token);
    }
}
