// Stand-in for the Kakao SDK's consent items of a user (a sign-in service, not rebuilt here).
package com.kakao.sdk.user.model;

import java.util.List;

public class ScopeInfo {
    private final long id;
    private final List<Scope> scopes;

    public ScopeInfo(long id, List<Scope> scopes) {
        this.id = id;
        this.scopes = scopes;
    }

    public long getId() {
        return id;
    }

    public List<Scope> getScopes() {
        return scopes;
    }
}
