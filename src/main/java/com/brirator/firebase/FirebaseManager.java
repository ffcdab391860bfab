package com.brirator.firebase;

import com.brirator.core.common.util.ContextUtil;
import com.brirator.stub.firebase.FirebaseStub;

/**
 * Gives the game the device's push messaging token.
 */
public class FirebaseManager {

    public interface FirebaseTokenListener {
        void onReceived(String token);

        void onReceivedError(Exception e);
    }

    private static class Holder {
        private static final FirebaseManager INSTANCE = new FirebaseManager();
    }

    private FirebaseManager() {
    }

    public static FirebaseManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Answers on the main thread with the token, or with the error that kept it from being obtained.
     */
    public void ObtainFirebaseToken(final FirebaseTokenListener listener) {
        FirebaseStub.getToken(ContextUtil.getApplicationContext(), new FirebaseStub.TokenCallback() {
            @Override
            public void onToken(String token) {
                listener.onReceived(token);
            }

            @Override
            public void onError(Exception e) {
                listener.onReceivedError(e);
            }
        });
    }
}
