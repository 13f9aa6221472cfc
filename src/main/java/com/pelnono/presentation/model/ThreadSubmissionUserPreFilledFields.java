/*
 * Holds the values a link check hands on to the thread submission form, in one of two kinds: a
 * deal with a url and an image list, or a voucher that adds a code. The base type fixes the shared
 * getters and supplies a null voucher code, which only Voucher replaces. Each kind is Parcelable,
 * so it can be carried as an Intent extra. Each kind also compares, hashes and prints by all of
 * its own fields.
 */
package com.pelnono.presentation.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Objects;

public abstract class ThreadSubmissionUserPreFilledFields implements Parcelable {
    /**
     * Deal keeps this default, so a deal always reports a null code; only Voucher overrides it.
     */
    public String getVoucherCode() {
        return null;
    }

    /**
     * Returns a raw List; both kinds return their own List<String> field directly, and that field
     * may be null.
     */
    public abstract List getImageList();

    public abstract String getUrl();

    public static final class Deal extends ThreadSubmissionUserPreFilledFields {
        /**
         * Rebuilds a Deal from a parcel, which has to be read as the url and then the string list,
         * the order writeToParcel uses.
         */
        public static final Parcelable.Creator<Deal> CREATOR = new DealCreator();
        public final List<String> imageList;
        public final String url;

        public Deal(String url, List<String> imageList) {
            this.url = url;
            this.imageList = imageList;
        }

        @Override
        public final List getImageList() {
            return this.imageList;
        }

        @Override
        public final String getUrl() {
            return this.url;
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Deal)) {
                return false;
            }
            Deal deal = (Deal) obj;
            if (!Objects.equals(this.url, deal.url)) {
                return false;
            }
            return Objects.equals(this.imageList, deal.imageList);
        }

        /**
         * Computes 31 * hash(url) + hash(imageList), counting a null as 0. For example, a null url
         * and an empty list give 0 * 31 + 1 = 1, since an empty List hashes to 1. Deals that are
         * equal by equals above therefore hash alike.
         */
        @Override
        public final int hashCode() {
            String str = this.url;
            int imageListHash = 0;
            int hashCode = (str == null ? 0 : str.hashCode()) * 31;
            List<String> list = this.imageList;
            if (list != null) {
                imageListHash = list.hashCode();
            }
            return hashCode + imageListHash;
        }

        @Override
        public final String toString() {
            return "Deal(url=" + this.url + ", imageList=" + this.imageList + ")";
        }

        @Override
        public final void writeToParcel(Parcel parcel, int flags) {
            // Writes the url first and then the list; flags is ignored. Changing this order or
            // adding a field needs the same change on the reading side.
            parcel.writeString(this.url);
            parcel.writeStringList(this.imageList);
        }
    }

    public static final class Voucher extends ThreadSubmissionUserPreFilledFields {
        /**
         * Rebuilds a Voucher from a parcel, which must be read as url, then code, then list,
         * matching writeToParcel below.
         */
        public static final Parcelable.Creator<Voucher> CREATOR = new VoucherCreator();
        public final List<String> imageList;
        public final String url;
        public final String voucherCode;

        public Voucher(String url, String code, List<String> imageList) {
            this.url = url;
            this.voucherCode = code;
            this.imageList = imageList;
        }

        @Override
        public final List getImageList() {
            return this.imageList;
        }

        @Override
        public final String getUrl() {
            return this.url;
        }

        @Override
        public final String getVoucherCode() {
            return this.voucherCode;
        }

        @Override
        public final String toString() {
            StringBuilder builder = new StringBuilder("Voucher(url=");
            builder.append(this.url);
            builder.append(", voucherCode=");
            builder.append(this.voucherCode);
            builder.append(", imageList=");
            return builder.append(this.imageList).append(")").toString();
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Voucher)) {
                return false;
            }
            Voucher voucher = (Voucher) obj;
            if (!Objects.equals(this.url, voucher.url)) {
                return false;
            }
            if (!Objects.equals(this.voucherCode, voucher.voucherCode)) {
                return false;
            }
            return Objects.equals(this.imageList, voucher.imageList);
        }

        @Override
        public final int hashCode() {
            // Follows the same pattern over three fields: (31 * hash(url) + hash(voucherCode)) *
            // 31 + hash(imageList), with nulls as 0. With a null url and code and an empty list,
            // that is (0 + 0) * 31 + 1 = 1.
            String str = this.url;
            int voucherCodeHash = 0;
            int hashCode = (str == null ? 0 : str.hashCode()) * 31;
            String code = this.voucherCode;
            if (code != null) {
                voucherCodeHash = code.hashCode();
            }
            List<String> list = this.imageList;
            return ((hashCode + voucherCodeHash) * 31) + (list != null ? list.hashCode() : 0);
        }

        @Override
        public final void writeToParcel(Parcel parcel, int flags) {
            // Writes url, code and list in that order; the reading side must match it.
            parcel.writeString(this.url);
            parcel.writeString(this.voucherCode);
            parcel.writeStringList(this.imageList);
        }
    }
}
