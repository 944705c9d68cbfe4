/*
 * Shared constants: log tags and the Firestore collection that holds messaging tokens.
 */
package com.welroVan;

public interface AdsConfig {
    String PROJECT_TAG = "CSMITH";
    String FIREBASE_TAG = "Firebase";
    String FCM_TOKEN_TABLE = "m_user_credential";
}
