package dorretix.ru.uk_garmonia_app;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Gives the device's push token, which the site keeps with the account (regId).
 */
public class MyFirebaseInstanceIDServiceDemo {

    public String getToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }
}
