/*
 * Receives each requested permission's outcome by name: granted, denied with a rationale to show,
 * or denied outright.
 */
package com.sollenia.marriage.services.permission;

public interface PermissionRequestListener {
    void onPermissionGranted(String permissionName);

    void onPermissionRationale(String permissionName);

    void onPermissionDenied(String permissionName);
}
