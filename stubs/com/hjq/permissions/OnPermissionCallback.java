// Stand-in for XXPermissions' OnPermissionCallback (com.github.getActivity:XXPermissions, not
// served by the registry): the answer to XXPermissions.request.
package com.hjq.permissions;

import java.util.List;

/**
 * Told which permissions are granted or denied.
 */
public interface OnPermissionCallback {

    /** Called with the granted permissions; all says whether every asked one is granted. */
    void onGranted(List<String> permissions, boolean all);

    /** Called with the denied permissions; never says whether asking again is pointless. */
    void onDenied(List<String> permissions, boolean never);
}
