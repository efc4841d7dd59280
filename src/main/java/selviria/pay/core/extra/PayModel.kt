/*
 * Payment request passed as a Parcel. writeToParcel writes the five constructor fields and then
 * pay_way, and the Parcel constructor reads them back in the same order, so the two must change
 * together.
 */
package selviria.pay.core.extra

import android.os.Parcel
import android.os.Parcelable

data class PayModel(
    val order_type: Int = 0,
    val order_type_id: Int = 0,
    val title_body: String = "",
    val from: String = "",
    val price: Float = 0f
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<PayModel> {
        override fun createFromParcel(parcel: Parcel): PayModel {
            return PayModel(parcel)
        }

        override fun newArray(size: Int): Array<PayModel?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * It sits outside the primary constructor, so equals, hashCode, copy and toString leave it
     * out, and it travels through the Parcel on its own.
     */
    var pay_way: Int = 1


    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readFloat()
    ) {
        pay_way = parcel.readInt()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(order_type)
        parcel.writeInt(order_type_id)
        parcel.writeString(title_body)
        parcel.writeString(from)
        parcel.writeFloat(price)
        parcel.writeInt(pay_way)
    }
}
