package com.syvitia.sdk.account.socialcircle;

import android.util.Log;

import com.syvitia.util.Sex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 针对 {@link IGGAcceptedNetwork} 的用户。</br>
 * 这里所谓的用户，就是指 {@link #uniqueId} 和 {@link #nickName} 两个字段。
 * <p/>
 * 对于来自手机通讯录的用户，应该优先使用该类提供的 {@link #mobileContactUser(String, String)} 方法生成对象。</br>
 */
public class IGGAcceptedNetworkUser {
    private static final String TAG = "IGGAcceptedNetworkUser";

    /**
     * 对于社交网络而言，是用户的唯一 ID。对于手机号码而言，这里应该填写的是手机号码本身。
     */
    public String uniqueId;
    /**
     * 对于社交网络而言，是用户的昵称。对于手机号码而言，这里应该填写的手机号码对应的人名。
     */
    public String nickName;

    /**
     * 表示的就是该对象数据来源于哪个社交网络。
     */
    public IGGAcceptedNetwork acceptedNetwork;

    /**
     * 用于存储额外的信息。</br>
     */
    public ExtraInfo extraInfo;

    /**
     * A key lives in at most one of the two maps, because both set overloads first clear it from
     * each map. Versions 1 and 2 can only come from the reserved factories, since the public
     * constructor rejects them.
     */
    public static class ExtraInfo {
        private final static String VERSION = "_version";
        private int version;

        private Map<String, String> stringValues = new HashMap<>();
        private Map<String, Map<String, String>> nestedValues = new HashMap<>();

        private ExtraInfo() {
        }

        /**
         * 参数 value 的取值必须大于 2，1 和 2 为保留版本。
         */
        public ExtraInfo(int value) throws Exception {
            // Only the private constructor, which the reserved factories use, can leave version at
            // 1 or 2. For example, new ExtraInfo(2) throws and new ExtraInfo(3) succeeds.
            if (value < 3) throw new Exception("At least version value is greater than 2!");
            this.version = value;
        }

        private void removeKey(String key) {
            if (stringValues.containsKey(key)) stringValues.remove(key);
            if (nestedValues.containsKey(key)) nestedValues.remove(key);
        }

        public void set(String key, String value) {
            removeKey(key);
            stringValues.put(key, value);
        }

        public void set(String key, Map<String, String> map) {
            removeKey(key);
            nestedValues.put(key, map);
        }

        /**
         * An ExtraInfo with no entries is invalid, so setExtraInfo refuses a freshly built one
         * until set has been called at least once.
         */
        public boolean isValid() {
            return stringValues.size() != 0 || nestedValues.size() != 0;
        }

        public JSONObject toJSONObject() {
            // The version goes into the string map itself, so it is emitted as a string field:
            // version 3 gives "_version":"3". The entry also stays in the map after this call
            // returns.
            stringValues.put(VERSION, version + "");
            JSONObject ret = mapToJson(stringValues);
            if (nestedValues != null && nestedValues.size() > 0) {
                // Each nested map becomes a child object under its key, so set("a", {x=1}) yields
                // "a":{"x":"1"}. A put that throws is printed, and that key is left out.
                for (String key : nestedValues.keySet()) {
                    JSONObject obj = mapToJson(nestedValues.get(key));
                    try {
                        ret.put(key, obj);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            return ret;
        }

        private JSONObject mapToJson(Map<String, String> map) {
            JSONObject ret = new JSONObject();
            if (map != null && map.size() > 0) {
                for (String key : map.keySet()) {
                    try {
                        ret.put(key, map.get(key));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            return ret;
        }

        private void setVersion(int version) {
            this.version = version;
        }

        public static ExtraInfo reservedVersion1(String firstName, String lastName) {
            ExtraInfo ret = new ExtraInfo();
            ret.setVersion(1);
            ret.set("first_name", firstName);
            ret.set("last_name", lastName);
            return ret;
        }

        public static ExtraInfo reservedVersion2(String firstName, String lastName, Sex sex) {
            ExtraInfo ret = new ExtraInfo();
            ret.setVersion(2);
            ret.set("first_name", firstName);
            ret.set("last_name", lastName);
            // sex must not be null, because its ordinal is read; the ordinal is stored as a
            // decimal string.
            ret.set("sex", sex.ordinal() + "");
            return ret;
        }
    }

    /**
     * 用于来自手机通讯录的用户。
     *
     * @param nickName 用户名称
     * @param phoneNum 手机号码（唯一 ID 用手机号码即可）
     * @return 返回这个用户对象
     */
    public static IGGAcceptedNetworkUser mobileContactUser(String nickName, String phoneNum) {
        // acceptedNetwork and extraInfo stay null here; for a null extraInfo, convertArrayToJson
        // writes an empty info object.
        IGGAcceptedNetworkUser ret = new IGGAcceptedNetworkUser();
        ret.uniqueId = phoneNum;
        ret.nickName = nickName;
        return ret;
    }

    /**
     * 设置额外信息。
     *
     * @param extraInfo 要设置的额外信息。
     */
    public void setExtraInfo(ExtraInfo extraInfo) {
        // A null or empty ExtraInfo is only logged, and any earlier extraInfo stays in place.
        if (extraInfo != null && extraInfo.isValid()) {
            this.extraInfo = extraInfo;
        } else {
            Log.w(TAG, "extraInfo is invalid!");
        }
    }

    /**
     * 表示该对象是来自哪个社交平台。
     */
    public void setAcceptedNetwork(IGGAcceptedNetwork accepted) {
        this.acceptedNetwork = accepted;
    }

    public IGGAcceptedNetwork getAcceptedNetwork() {
        return acceptedNetwork;
    }

    /**
     * Each user becomes an object with uid, nickname and info, where uid has its spaces removed:
     * "138 0013 8000" becomes "13800138000". A user whose conversion throws, for example through a
     * null uniqueId or nickName, is printed and left out, while the rest still go into the array.
     * A null list yields "[]".
     */
    public static String convertArrayToJson(ArrayList<IGGAcceptedNetworkUser> array) {
        StringBuilder ret = new StringBuilder();
        if (array != null && array.size() >= 0) {
            for (IGGAcceptedNetworkUser o : array) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("uid", o.uniqueId.replace(" ", ""));
                    String nickname = toUnicodeEscape(o.nickName);
                    jsonObject.put("nickname", nickname);
                    JSONObject extraInfoObj = new JSONObject();
                    jsonObject.put("info", o.extraInfo != null ? o.extraInfo.toJSONObject() : extraInfoObj);
                    String obj = jsonObject.toString();
                    // The nickname is already written as \\u escapes, so it goes into the output as-is.
                    String quoted = "\"nickname\":" + JSONObject.quote(nickname);
                    int at = obj.indexOf(quoted);
                    obj = obj.substring(0, at) + "\"nickname\":\"" + nickname + "\"" + obj.substring(at + quoted.length());
                    // A comma goes between objects only; the brackets are added once, at the end.
                    if (ret.length() > 0) ret.append(',');
                    ret.append(obj);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return "[" + ret + "]";
    }

    private static String toUnicodeEscape(String str) {
        char[] chars = str.toCharArray();
        String ret = "";
        for (char c : chars) {
            String value = Integer.toHexString(c);
            // \\u escapes need exactly four hex digits
            while (value.length() < 4) {
                value = "0" + value;
            }
            ret += "\\u" + value;
        }

        Log.i(TAG, "unicodeBytes is: " + ret);
        return ret;
    }
}
