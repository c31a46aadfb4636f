// Stand-in for the LINE SDK (linesdk, not served by the registry): a sign-in service not rebuilt, it signs in one account.
package com.linecorp.linesdk;

public class Scope {
    public static final Scope PROFILE = new Scope("profile");
    public final String code;

    private Scope(String code) {
        this.code = code;
    }
}
