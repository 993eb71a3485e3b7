/*
 * Holds a key and a nullable status that Android components can pass to one another as a
 * Parcelable.
 */
package co.classplus.app.data.model.videostore.overview

import android.os.Parcel
import android.os.Parcelable

class ResellPermissionModel(var key: String? = null, var status: Int? = null) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(key)
        // writeValue keeps a null status, where writeInt could not hold null.
        dest.writeValue(status)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ResellPermissionModel> {
            // Reads key and then status, the same order writeToParcel wrote them; changing one
            // order without the other mixes up the fields.
            override fun createFromParcel(source: Parcel) =
                    ResellPermissionModel(source.readString(), source.readValue(Int::class.java.classLoader) as Int?)

            override fun newArray(size: Int) = arrayOfNulls<ResellPermissionModel>(size)
        }
    }
}
