// Stand-in for the Kakao SDK's consent item (a sign-in service, not rebuilt here).
package com.kakao.sdk.user.model;

public class Scope {
    private final String id;
    private final String displayName;
    private final boolean agreed;
    private final boolean revocable;

    public Scope(String id, String displayName, boolean agreed, boolean revocable) {
        this.id = id;
        this.displayName = displayName;
        this.agreed = agreed;
        this.revocable = revocable;
    }

    public boolean getAgreed() {
        return agreed;
    }

    /** Whether a partner asked for it on the app's behalf: never here. */
    public Boolean getDelegated() {
        return null;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getId() {
        return id;
    }

    public Boolean getRevocable() {
        return revocable;
    }

    /** Every item here is personal data. */
    public String getType() {
        return "PRIVACY";
    }

    /** Whether the app uses it: every item here is. */
    public boolean getUsing() {
        return true;
    }
}
