/*
 * Loads the purchasable cards for one user and payment channel, and turns the server's JSON reply
 * into a list of game items plus a purchase-limit bit mask. loadItems passes the request to a
 * fresh IGGPaymentService. Inside its callback it reads the error code, and on code 0 parses the
 * "data" node through parseLimitFlags and parseGameItems before building a Result. Each callback
 * from the service ends in one onPaymentCardsLoaded call, with a null Result whenever an error is
 * reported.
 */
package com.syvitia.sdk.payment.google.composing;

import android.support.annotation.NonNull;
import android.util.Log;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.error.IGGPaymentErrorCode;
import com.syvitia.sdk.service.IGGPaymentService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IGGPaymentCardsLoader {
    /** Constants **/
    private static final String TAG = "PaymentCardsLoader";
    private static final int BUSINESS_ERROR_CODE_MAX = 100;

    /** Fields **/
    private String IGGId;
    private String channelName;

    /** Constructors **/

    public IGGPaymentCardsLoader(String iggId, String channelName) {
        this.IGGId = iggId;
        this.channelName = channelName;
    }

    /** Public Methods **/

    public void loadItems(final IGGPaymentCardsLoadedListener listener) {
        // A new service instance is made for each call, so the channel name it records is not
        // shared with any other service object.
        new IGGPaymentService().loadItems(IGGId, channelName, new IGGPaymentService.PaymentItemsListener() {
            @Override
            public void onPaymentItemsLoadFinished(IGGException error, String responseString) {
                // Success is signalled by an error object whose isOccurred is false, not by a null
                // error, so this relies on the service passing a non-null error. A transport
                // failure is forwarded unchanged.
                if (error.isOccurred()) {
                    listener.onPaymentCardsLoaded(error, null);
                    return;
                }

                // Both values are filled inside the try and only acted on after it, so the
                // listener calls below sit outside the catch. An exception thrown by the listener
                // is therefore not turned into a parse error.
                Result result = null;
                IGGException loadError = null;
                try {
                    JSONObject responseJSON = new JSONObject(responseString);
                    int code = responseJSON.getJSONObject("error").getInt("code");
                    if (code != 0) {
                        // build error
                        // Server codes below 100 count as business errors, 100 and up as remote
                        // errors. For example, 5 gives 120104 and 100 gives 120103, each over the
                        // server's code.
                        if (code < BUSINESS_ERROR_CODE_MAX) {
                            loadError = IGGExceptionUtils.instantiatedIGGException(IGGPaymentErrorCode.GET_PRODUCTS_ERROR_FOR_BUSINESS, "10", code);
                        } else {
                            loadError = IGGExceptionUtils.instantiatedIGGException(IGGPaymentErrorCode.GET_PRODUCTS_ERROR_FOR_REMOTE_DATA, "10", code);
                        }

                    } else {
                        // On code 0 the "data" node must exist and hold both limit flags and
                        // card_data; any missing piece throws, and the whole load fails with no
                        // partial result.
                        JSONObject jsonObject = responseJSON.getJSONObject("data");
                        // Parser nodes
                        int limitInt = parseLimitFlags(jsonObject);
                        ArrayList<IGGGameItem> gameItems = parseGameItems(jsonObject);

                        result = new Result(gameItems, limitInt);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Every parse failure collapses into the remote-data error with "10" and no
                    // server code, unlike the server-reported errors above.
                    listener.onPaymentCardsLoaded(IGGException.exception(IGGPaymentErrorCode.GET_PRODUCTS_ERROR_FOR_REMOTE_DATA, "10"), null);
                    return;
                }

                if (loadError != null) {
                    listener.onPaymentCardsLoaded(loadError, null);
                } else {
                    // On success the original, non-occurred error object is passed along with the
                    // result, so callers must test isOccurred rather than compare error to null.
                    listener.onPaymentCardsLoaded(error, result);
                }
            }
        });
    }

    @NonNull
    private ArrayList<IGGGameItem> parseGameItems(JSONObject jsonObject) throws JSONException {
        // card_data is read as a string and parsed again, so the field may arrive as JSON text
        // embedded in a string. Item order follows the array, and an empty array yields an empty
        // list, never null.
        String card_data = jsonObject.getString("card_data");
        JSONArray cardDataJSONArray = new JSONArray(card_data);

        ArrayList<IGGGameItem> gameItems = new ArrayList<>();
        for (int i = 0; i < cardDataJSONArray.length(); i++) {
            JSONObject gameJSONObject = cardDataJSONArray.getJSONObject(i);
            IGGGameItem inAppItem = IGGGameItem.createFromJSON(gameJSONObject);

            gameItems.add(inAppItem);
        }
        return gameItems;
    }

    /**
     * Folds the two boolean flags into bits: user_limit sets bit 0 and device_limit sets bit 1, so
     * both true gives 3, only device_limit gives 2, and neither gives 0. Both keys are required; a
     * missing one throws JSONException.
     */
    private int parseLimitFlags(JSONObject jsonObject) throws JSONException {
        // user_limit
        int limitInt = 0;
        boolean if_user_limit = jsonObject.getBoolean("user_limit");
        if (if_user_limit) {
            limitInt |= 0x01;
        }
        Log.i(TAG, "user_limit=>" + if_user_limit);

        // device_limit
        boolean if_device_limit = jsonObject.getBoolean("device_limit");
        if (if_device_limit) {
            limitInt |= 0x02;
        }
        Log.i(TAG, "ifDeviceLimit=>" + if_device_limit);
        return limitInt;
    }

    /** Public Inner Classes & Interfaces **/

    public interface IGGPaymentCardsLoadedListener {
        void onPaymentCardsLoaded(IGGException error, Result result);
    }

    /**
     * A non-static inner class, so each Result keeps a reference to the loader that built it and
     * can only be created through a loader instance. purchaseLimit holds the bit mask from
     * parseLimitFlags.
     */
    public class Result {
        private ArrayList<IGGGameItem> gameItems;
        private int purchaseLimit;

        public Result(ArrayList<IGGGameItem> gameItems, int purchaseLimit) {
            super();
            this.gameItems = gameItems;
            this.purchaseLimit = purchaseLimit;
        }

        public ArrayList<IGGGameItem> getIGGGameItems() {
            return gameItems;
        }

        public void setIGGGameItems(ArrayList<IGGGameItem> gameItems) {
            this.gameItems = gameItems;
        }

        public int getPurchaseLimit() {
            return purchaseLimit;
        }

        public void setPurchaseLimit(int purchaseLimit) {
            this.purchaseLimit = purchaseLimit;
        }
    }
}
