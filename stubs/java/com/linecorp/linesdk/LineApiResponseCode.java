// Stand-in for the LINE SDK (linesdk, not served by the registry): a sign-in service not rebuilt, it signs in one account.
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS, CANCEL, INTERNAL_ERROR
}
