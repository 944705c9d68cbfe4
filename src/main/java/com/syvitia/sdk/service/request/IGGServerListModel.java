/*
 * Keeps a server address list (sal), a rule mode and an updatedAt stamp, and decides the order in
 * which prefixes are offered. getPickPrefix returns the prefix picked in memory if there is one.
 * Otherwise GENERAL returns sal as stored, while PICK_OVER rotates sal to start at the prefix last
 * saved in SharedPreferences, provided the saved updated_at equals the current updatedAt.
 * setPickPrefix records the choice in memory and, for PICK_OVER, persists the prefix, mode and
 * stamp in the preferences file named at construction. updatedAt must therefore be set before
 * these calls for the saved state to match later.
 */
package com.syvitia.sdk.service.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class IGGServerListModel {
    private static final String TAG = "IGGServerListModel";

    /**
     * Keys inside the preferences file named by persistentFileName.
     */
    private static final String PICK_PREFIX_KEY     = "pick_prefix";
    private static final String SAL_RULE_MODE_KEY   = "sal_rule_mode";
    private static final String UPDATED_AT_KEY      = "updated_at";

    private IGGSALRuleMode salRuleMode;
    private String pickPrefix;
    private String updatedAt;
    private List<String> sal;
    private String persistentFileName;

    public IGGServerListModel(String filename) {
        persistentFileName = filename;
        sal = new ArrayList<String>();
        salRuleMode = IGGSALRuleMode.GENERAL;
    }


    /**
     * Returns the internal list itself, so changes made by the caller affect the model.
     */
    public List<String> getSal() {
        return sal;
    }

    /**
     * Copies the elements in, replacing the old contents. A null argument is ignored and leaves
     * the list as it was.
     */
    public void setSal(List<String> sal) {
        if (null != sal) {
            this.sal.clear();
            this.sal.addAll(sal);
        }
    }

    public IGGSALRuleMode getSalRuleMode() {
        return salRuleMode;
    }

    public void setSalRuleMode(IGGSALRuleMode salRuleMode) {
        this.salRuleMode = salRuleMode;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public List<String> getPickPrefix(Context context) {
        List<String> prefixes = new ArrayList<>();
        // A prefix picked in memory always wins, whatever the mode, and yields a single-element
        // list.
        if (!TextUtils.isEmpty(pickPrefix)) {
            prefixes.add(pickPrefix);
        } else {
            // A null salRuleMode makes this switch throw a NullPointerException.
            switch (salRuleMode) {
                case GENERAL: {
                    prefixes.addAll(sal);
                }
                break;
                case PICK_OVER: {
                    SharedPreferences sharedPreferences = context.getSharedPreferences(persistentFileName, Context.MODE_PRIVATE);
                    String updatedAtStored = sharedPreferences.getString(UPDATED_AT_KEY, "");
                    // If updatedAt is null the comparison is false, so the full sal is returned
                    // unrotated.
                    if (updatedAtStored.equals(updatedAt)) {
                        String pickPrefixStored = sharedPreferences.getString(PICK_PREFIX_KEY, "");
                        if (!TextUtils.isEmpty(pickPrefixStored)) {
                            boolean start = false;
                            List<String> tempPrefixes = new ArrayList<>();
                            // Rotation example: sal [A,B,C,D] with stored C gives [C,D,A,B]. If
                            // the stored prefix is not in sal, everything lands in tempPrefixes
                            // and the order is unchanged.
                            for (String prefix : sal) {
                                if (prefix.equals(pickPrefixStored)) {
                                    start = true;
                                }
                                if (!start) {
                                    tempPrefixes.add(prefix);
                                } else {
                                    prefixes.add(prefix);
                                }
                            }
                            prefixes.addAll(tempPrefixes);
                        } else {
                            prefixes.addAll(sal);
                        }
                    } else {
                        prefixes.addAll(sal);
                    }
                }
                break;
            }
        }


        for (String prefix : prefixes) {
            Log.i(TAG, "getPickPrefix:" + prefix);
        }
        return prefixes;
    }

    public void setPickPrefix(Context context, String prefix) {
        this.pickPrefix = prefix;
        // The in-memory prefix is set in both modes, but only PICK_OVER saves it.
        switch (salRuleMode) {
            case GENERAL: {
                SharedPreferences sharedPreferences = context.getSharedPreferences(persistentFileName, Context.MODE_PRIVATE);
                String modeStored = sharedPreferences.getString(SAL_RULE_MODE_KEY, "");
                if (IGGSALRuleMode.PICK_OVER.name().equals(modeStored)) {
                    // Switching back to GENERAL wipes the state saved under PICK_OVER. A later
                    // PICK_OVER read then finds an empty stamp and returns sal unrotated.
                    saveState(context, "", "", "");
                }
            }
            break;
            case PICK_OVER: {
                saveState(context, prefix, salRuleMode.name(), updatedAt);
            }
            break;
        }
    }


    private void saveState(Context context, String pickPrefix, String mode, String updatedAt) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(persistentFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PICK_PREFIX_KEY, pickPrefix);
        editor.putString(SAL_RULE_MODE_KEY, mode);
        editor.putString(UPDATED_AT_KEY, updatedAt);
        // commit writes synchronously on the calling thread, and its boolean result is not
        // checked.
        editor.commit();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("");
        sb.append("mode:").append(salRuleMode.name()).append("\n");
        sb.append("prefixes:").append(sal).append("\n");
        sb.append("persistentFileName:").append(persistentFileName).append("\n");
        return sb.toString();
    }
}
