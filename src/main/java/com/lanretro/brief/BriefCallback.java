/*
 * Gets a lookup's result: the response body on success, or an error message on failure.
 */
package com.lanretro.brief;

public interface BriefCallback {

    void onSuccess(BriefLoader briefLoader, String url, String userAgent, String briefJson);

    void onFailure(BriefLoader briefLoader, String url, String userAgent, String message);

}
