/*
 * Mutable holder for one user's profile: an ID, a login type, a real-name verification state and a
 * list of binding entries, each stored and returned by plain accessors without validation or
 * defaults.
 */
package com.syvitia.sdk.accountmanagementguideline.valueobject;

import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState;

import java.util.List;

public class IGGUserProfile {
    private String IGGID;
    private String loginType;
    private IGGRealNameVerificationState realNameVerificationState;
    /**
     * The setter keeps the caller's list reference and the getter returns that same list, so
     * changes made through either side are seen by both; it stays null until set.
     */
    private List<IGGUserBindingProfile> bindingProfiles;

    public String getIGGID() {
        return IGGID;
    }

    public void setIGGID(String IGGID) {
        this.IGGID = IGGID;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public IGGRealNameVerificationState getRealNameVerificationState() {
        return realNameVerificationState;
    }

    public void setRealNameVerificationState(IGGRealNameVerificationState realNameVerificationState) {
        this.realNameVerificationState = realNameVerificationState;
    }

    public List<IGGUserBindingProfile> getBindingProfiles() {
        return bindingProfiles;
    }

    public void setBindingProfiles(List<IGGUserBindingProfile> bindingProfiles) {
        this.bindingProfiles = bindingProfiles;
    }
}
