package com.syvitia.sdk;

public class DRARIZOConstant {

    /** How a session was logged in; the value is the type name the account service uses. */
    public enum IGGLoginType {
        NONE(""),
        GUEST("guest"),
        EMAIL("email"),
        GOOGLE_PLAY("googleplay"),
        FACEBOOK("facebook"),
        IGG_ACCOUNT("igg_account");

        private final String value;

        IGGLoginType(String value) {
            this.value = value;
        }

        /** The login type for a server type name; NONE for an unknown one, never null. */
        public static IGGLoginType getInstanceFromTypeName(String typeName) {
            for (IGGLoginType type : values()) {
                if (type != NONE && type.value.equalsIgnoreCase(typeName)) {
                    return type;
                }
            }
            return NONE;
        }

        /** The server type name of the login type with this constant name; the name itself if none. */
        public static String getLoginTypeValue(String name) {
            for (IGGLoginType type : values()) {
                if (type.name().equals(name)) {
                    return type.value;
                }
            }
            return name;
        }
    }

    /** Whether a translation came back (NORMAL) or the service could not translate the text (ERROR). */
    public enum IGGTranslationType {
        NORMAL, ERROR
    }

    /** The payment gateway hosts: PAY_SKYUNION first, PAY_APP_IGG as the fallback. */
    public enum PayDNS {
        PAY_APP_IGG, PAY_SKYUNION
    }

    /** The store a purchase was made in. */
    public enum PaymentType {
        GOOGLE_PLAY, BAZAAR,
        HUAWEI,
        SAMSUNG,
        RUSTORE
    }
}
