/*
 * Carries an additional-info question, a required flag and a callback across an Android Parcel,
 * writing them in that order as the enum name, an int and a Serializable. CREATOR reads them back
 * in the same order.
 */
package com.pelnono.presentation.report

import additionalinfo.AdditionalInfoItem
import additionalinfo.AdditionalInfoQuestion
import android.os.Parcel
import android.os.Parcelable
import outcome.Outcome
import reportdata.ReportData
import java.io.Serializable

internal data class AdditionalReportInfoFormParcelable(
    val question: AdditionalInfoQuestion,
    val required: Boolean,
    val action: (String) -> Outcome<ReportData.Status, List<AdditionalInfoItem>>
): Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(question.name)
        // Stored as 1 or 0; read back as true for any nonzero value.
        out.writeInt(if (required) 1 else 0)
        // The cast needs the lambda to implement Serializable, or it throws ClassCastException.
        out.writeSerializable(action as Serializable)
    }

    companion object {
        private fun AdditionalReportInfoFormCreator() =
            object : Parcelable.Creator<AdditionalReportInfoFormParcelable> {
                override fun createFromParcel(parcel: Parcel): AdditionalReportInfoFormParcelable {
                    @Suppress("UNCHECKED_CAST")
                    return AdditionalReportInfoFormParcelable(
                        question = AdditionalInfoQuestion.valueOf(parcel.readString()!!),
                        required = parcel.readInt() != 0,
                        action = parcel.readSerializable() as (String) -> Outcome<ReportData.Status, List<AdditionalInfoItem>>
                    )
                }

                override fun newArray(size: Int): Array<AdditionalReportInfoFormParcelable?> {
                    return arrayOfNulls(size)
                }
            }

        /**
         * Exposes CREATOR as a static field, which Android needs to find it when unparcelling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<AdditionalReportInfoFormParcelable> =
             AdditionalReportInfoFormCreator()
    }
}
