/*
 * Builds and sends the payment HTTP calls: a GET for the product list, GETs for order serial
 * numbers, and form POSTs for WeChat and Alipay orders, each reporting back through its own
 * listener interface. Requests go through the IGGService getRequest and postRequest helpers, and
 * each response is parsed as JSON before the listener is called. The only shared state is
 * channelName: loadItems and loadItemsList store it, and the two serial-number methods read it to
 * choose the order endpoint. On one instance, a load must therefore come first.
 */
package com.syvitia.sdk.service;

import android.util.Log;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.IGGDeviceInfoHeaderDelegate;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.service.request.IGGService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IGGPaymentService extends IGGService {

    /** Constants **/
    protected static String TAG = "IGGPaymentService";

    /** Fields **/
    private String channelName;

    /** Public Methods **/

    public void loadItems(String userId, String channelName, final PaymentItemsListener listener) {
        // Recorded for later getOrdersSerialNumber and getBlueOrdersSerialNumber calls on this
        // same instance.
        this.channelName = channelName;
        // userId and channelName go into the query string as given; limitcheck=1 and version=2 are
        // always sent.
        String itemsUrl = IGGURLHelper.getProductAPI() + "?m_id=" + userId + "&g_id=" + DRARIZO.sharedInstance().getGameId()
                + "&p_name=" + channelName + "&limitcheck=1&version=2";
        // Both timeouts default to 15000 and are cut to 4000 for writing and 6000 for reading on
        // the "android" and "amazonmobile" channels. channelName must be non-null, or equals
        // throws.
        int timeoutWrite = 15000;
        int timeoutRead = 15000;

        if (channelName.equals("android") || channelName.equals("amazonmobile")) {
            timeoutWrite = 4000;
            timeoutRead = 6000;
        }
        // Unlike the other GETs, this one passes explicit timeouts and a device-info header
        // delegate built from the application.
        super.getRequest(itemsUrl, null, timeoutWrite, timeoutRead,
                new IGGDeviceInfoHeaderDelegate(DRARIZO.sharedInstance().getApplication()),
                new IGGService.GeneralRequestListener() {
                    @Override
                    public void onGeneralRequestFinished(IGGException error, Integer code, String responseString) {
                        // The listener may be null here, in which case the response is dropped; on
                        // an occurred error the body is replaced by null.
                        if (listener != null) {
                            if (error.isOccurred()) {
                                listener.onPaymentItemsLoadFinished(error, null);
                            } else {
                                listener.onPaymentItemsLoadFinished(error, responseString);
                            }
                        }
                    }
                });
    }

    /**
     * 获得支付商品列表
     */
    public void loadItemsList(String userId, String channelName, final PaymentItemsListListener listener) {
        // Sets the field on this instance while the load itself runs on a fresh instance, so this
        // object's channelName comes only from this line.
        this.channelName = channelName;
        new IGGPaymentService().loadItems(userId, channelName, new PaymentItemsListener() {
            @Override
            public void onPaymentItemsLoadFinished(IGGException error, String responseString) {
                if (error.isOccurred()) {
                    listener.onPaymentItemsLoadFinished(error, null);
                } else {
                    ArrayList<IGGGameItem> gameItems = new ArrayList<>();
                    try {
                        // Expects the whole body to be a JSON array of items. A body holding an
                        // error/data object, as IGGPaymentCardsLoader parses it, makes this
                        // constructor throw and ends in REMOTE_DATA_FORMAT_ERROR.
                        JSONArray gameItemsArray = new JSONArray(responseString);
                        for (int i = 0; i < gameItemsArray.length(); i++) {
                            JSONObject gameJSONObject = gameItemsArray.getJSONObject(i);
                            gameItems.add(IGGGameItem.createFromJSON(gameJSONObject));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Only JSONException is caught here; the list built so far is dropped, and
                        // the format error code is turned into a string for
                        // IGGException.exception.
                        listener.onPaymentItemsLoadFinished(IGGException.exception(String.valueOf(REMOTE_DATA_FORMAT_ERROR)), null);
                        return;
                    }

                    listener.onPaymentItemsLoadFinished(error, gameItems);
                }
            }
        });
    }


    /**
     * channelName comes from an earlier loadItems or loadItemsList call on this instance; without
     * one, it is null when passed to getProductOrderNumberAPI.
     */
    public void getOrdersSerialNumber(String userId, int itemId, int num, String chaId, String serverId,
                                      final PaymentItemsOrdersSerialListener listener) {
        Log.e(TAG, "channelName" + channelName);
        String orderNumberUrl = IGGURLHelper.getProductOrderNumberAPI(channelName) + "?u_id=" + userId + "&g_id="
                + DRARIZO.sharedInstance().getGameId() + "&item_id=" + itemId + "&amount=" + num + "&cha_id=" + chaId
                + "&server_id=" + serverId;
        // Uses the getRequest overload without timeouts or a header delegate.
        super.getRequest(orderNumberUrl, null, new IGGService.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGException error, Integer code, String responseString) {
                if (error.isOccurred()) {
                    listener.onPaymentItemsOrdersSerialFinished(error, null);
                } else {
                    try {
                        Log.i(TAG, "responseString:" + responseString);
                        JSONObject responseJSON = new JSONObject(responseString);
                        // The code is compared as a string, so a numeric 0 and a string "0" both
                        // count as success, because getString converts numbers to text.
                        if (responseJSON.getString("code").equals("0")) {
                            String sn = responseJSON.getString("sn");
                            listener.onPaymentItemsOrdersSerialFinished(error, sn);
                        } else {
                            // A non-zero code or a parse failure still passes the original,
                            // non-occurred error, so a null sn is the only failure sign callers
                            // get.
                            listener.onPaymentItemsOrdersSerialFinished(error, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onPaymentItemsOrdersSerialFinished(error, null);
                    }
                }
            }
        });
    }

    /**
     * GetBlueOrdersSerialNumber 获取订单流水号
     *
     * @param userId   user id
     * @param itemId   item id
     * @param num      the number of items the user wants to buy
     * @param currency the currency
     * @param chaId    players of the current role
     * @param serverId players server id
     * @param listener the listener
     */
    public void getBlueOrdersSerialNumber(String userId, int itemId, String num, String currency, String chaId,
                                          String serverId, final PaymentItemsOrdersSerialListener listener) {
        // Same request as getOrdersSerialNumber plus a currency parameter, with num sent as a
        // string. Responses are handled the same way, with a null sn meaning failure.
        String orderNumberUrl = IGGURLHelper.getProductOrderNumberAPI(channelName) + "?u_id=" + userId + "&g_id="
                + DRARIZO.sharedInstance().getGameId() + "&item_id=" + itemId + "&amount=" + num + "&currency=" + currency
                + "&cha_id=" + chaId + "&server_id=" + serverId;
        super.getRequest(orderNumberUrl, null, new IGGService.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGException error, Integer code, String responseString) {
                if (error.isOccurred()) {
                    listener.onPaymentItemsOrdersSerialFinished(error, null);
                } else {
                    try {
                        Log.i(TAG, "responseString:" + responseString);
                        JSONObject responseJSON = new JSONObject(responseString);
                        if (responseJSON.getString("code").equals("0")) {
                            String sn = responseJSON.getString("sn");
                            listener.onPaymentItemsOrdersSerialFinished(error, sn);
                        } else {
                            listener.onPaymentItemsOrdersSerialFinished(error, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onPaymentItemsOrdersSerialFinished(error, null);
                    }
                }
            }
        });
    }

    public void getWeChatOrder(String userId, String productID, String productName, String price
            , String currencyUnit, final PaymentAdvanceOrderDataListener listener) {
        String gid = DRARIZO.sharedInstance().getGameId();
        String URL = IGGURLHelper.getWeiXinPayAPI();

        // Form fields for the order; quantity is fixed at "1", so price is the unit price of a
        // single item.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("gid", gid);
        params.put("iggid", userId);
        params.put("itemId", productID);
        params.put("itemName", productName);
        params.put("unitPrice", price);
        params.put("quantity", "1");
        params.put("currency", currencyUnit);

        super.postRequest(URL, params, new IGGService.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGException error, Integer code, String responseString) {
                if (error.isOccurred()) {
                    listener.onPaymentLoadDataFinished(error, false, null);
                } else {
                    try {
                        Log.i(TAG, "responseString:" + responseString);
                        JSONObject responseJSON = new JSONObject(responseString);
                        // Success needs the nested error.code to equal "0"; data is then passed as
                        // its JSON text, since getString turns an object into its string form.
                        if (responseJSON.getJSONObject("error").getString("code").equals("0")) {
                            String data = responseJSON.getString("data");
                            listener.onPaymentLoadDataFinished(error, true, data);
                        } else {
                            // On a server error, the whole "error" object goes back as JSON text
                            // with success false. A parse failure below gives success false with
                            // null data, so callers can tell the two cases apart.
                            String errorMsg = responseJSON.getString("error");
                            listener.onPaymentLoadDataFinished(error, false, errorMsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onPaymentLoadDataFinished(error, false, null);
                    }
                }
            }
        });
    }

    public void getAlipayOrder(String userId, String productID, String productName, String price,
                               String currencyUnit, String orderTimes, final PaymentOrdersNoListener listener) {
        String gid = DRARIZO.sharedInstance().getGameId();
        String URL = IGGURLHelper.getAlipayAPI();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("gid", gid);
        params.put("iggid", userId);
        params.put("itemId", productID);
        params.put("itemName", productName);
        params.put("unitPrice", price);
        params.put("quantity", "1");
        params.put("currency", currencyUnit);
        params.put("orderInfo", orderTimes);

        // The POST goes through a separate IGGService instance instead of this one.
        final IGGService service = new IGGService();
        service.postRequest(URL, params, new IGGService.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGException error, Integer code, String responseString) {
                Log.e("pay", "responseString:" + responseString);
                if (error.isOccurred()) {
                    // Failures return empty strings rather than nulls for the order number, sign
                    // and notify URL.
                    listener.onPaymentOrdersNoLoadFinished(error, "", "", "");
                    return;
                }
                try {
                    JSONObject responseJSON = new JSONObject(responseString);
                    JSONObject errorJSON = responseJSON.getJSONObject("error");
                    String error_code = errorJSON.getString("code");
                    // Only the string "0" counts as success. Every key read below (sign, orderNo,
                    // notifyUrl, orderInfo) must exist, or the JSONException path reports a format
                    // error.
                    if (error_code != null && error_code.equals("0")) {
                        JSONObject dataJSON = responseJSON.getJSONObject("data");
                        String sign = dataJSON.getString("sign");
                        Log.e("pay", "返回签名(JSONObject):" + sign);
                        try {
                            // The sign is URL-encoded as UTF-8 before being handed on; if encoding
                            // throws, the raw sign is kept.
                            sign = URLEncoder.encode(sign, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        String orderNo = dataJSON.getString("orderNo");
                        String notifyUrl = dataJSON.getString("notifyUrl");
                        String orderInfo = dataJSON.getString("orderInfo");
                        Log.e("pay", "返回签名(encode):" + sign);
                        Log.e("pay", "返回订单号:" + orderNo);
                        Log.e("pay", "接口返回的orderInfo:" + orderInfo);

                        listener.onPaymentOrdersNoLoadFinished(error, orderNo, sign, notifyUrl);
                    } else {
                        // The server's code string becomes the exception's code.
                        listener.onPaymentOrdersNoLoadFinished(IGGException.exception(error_code), "", "", "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onPaymentOrdersNoLoadFinished(IGGException.exception(String.valueOf(REMOTE_DATA_FORMAT_ERROR)), "", "", "");
                }
            }
        });
    }


    /** Public Inner Classes & Interfaces **/

    public interface PaymentItemsListener {
        /**
         * responseString is null whenever error reports a failure.
         */
        void onPaymentItemsLoadFinished(IGGException error, String responseString);
    }

    public interface PaymentItemsListListener {
        void onPaymentItemsLoadFinished(IGGException error, List<IGGGameItem> gameItems);
    }

    public interface PaymentItemsOrdersSerialListener {
        void onPaymentItemsOrdersSerialFinished(IGGException error, String sn);
    }

    public interface PaymentAdvanceOrderDataListener {
        void onPaymentLoadDataFinished(IGGException error, boolean success, String data);
    }

    public interface PaymentOrdersNoListener {
        /**
         * sign arrives URL-encoded; all three strings are empty on failure.
         */
        void onPaymentOrdersNoLoadFinished(IGGException error, String orderNo, String sign, String notifyUrl);
    }
}
