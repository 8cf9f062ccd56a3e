package permission

import android.app.Activity
import pub.devrel.easypermissions.EasyPermissions

/** Hands permission results on to easypermissions, which sorts them into granted and denied. */
object PermissionHelper {

    interface PermissionCallback : EasyPermissions.PermissionCallbacks

    fun forwardResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
        callback: PermissionCallback
    ) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, callback)
    }

    fun isPermanentlyDenied(activity: Activity, perms: List<String>) =
        EasyPermissions.somePermissionPermanentlyDenied(activity, perms)
}
