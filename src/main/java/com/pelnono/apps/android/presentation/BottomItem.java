/*
 * Models the destinations of a bottom navigation bar as Parcelable value types, each tied to a
 * menu item resource id passed to the shared base constructor. Home, Inbox and Profile carry
 * arguments such as a tab position or time frame plus an optional tracking string, while
 * Notifications and Search carry none and expose shared instances. Each subtype's equality covers
 * only its own arguments, so itemId and the mutable selected flag never affect equals or hashCode.
 * Each subtype writes its arguments to a Parcel in a fixed order, which its Creator must read back
 * in that same order.
 */
package com.pelnono.apps.android.presentation;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnono.presentation.thread.hottest.TimeFrame;
import com.tippingcanoe.promodescuentos.R;

import common.StringBuilderUtils;

import java.util.Objects;

/**
 * Base for every destination, holding the menu item id and a selection flag; none of the subtypes
 * write either value in writeToParcel.
 */
public abstract class BottomItem implements Parcelable {
   public final int itemId;
   /**
    * Mutable and set to true by the constructor; it is left out of every subtype's equals,
    * hashCode and parceled data.
    */
   public boolean selected;

   public BottomItem(int itemId) {
      this.itemId = itemId;
      this.selected = true;
   }

   /**
    * Tab position and time frame may be null; equals compares the tab position and tracking string
    * by value but the time frame by reference.
    */
   public static final class Home extends BottomItem {
      public static final Creator<BottomItem.Home> CREATOR = new HomeCreator();
      public final String extraTrackingInformation;
      public final Integer tabPosition;
      public final TimeFrame timeFrame;

      public Home(Integer tabPosition, TimeFrame timeFrame, String extraTrackingInformation) {
         super(R.id.bottom_item_home);
         this.tabPosition = tabPosition;
         this.timeFrame = timeFrame;
         this.extraTrackingInformation = extraTrackingInformation;
      }

      @Override
      public final int describeContents() {
         return 0;
      }

      @Override
      public final boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (!(other instanceof BottomItem.Home)) {
            return false;
         } else {
            BottomItem.Home home = (BottomItem.Home)other;
            if (!Objects.equals(this.tabPosition, home.tabPosition)) {
               return false;
            } else if (this.timeFrame != home.timeFrame) {
               return false;
            } else {
               return Objects.equals(this.extraTrackingInformation, home.extraTrackingInformation);
            }
         }
      }

      @Override
      public final int hashCode() {
         Integer tabPosition = this.tabPosition;
         // Combines the fields with a multiplier of 31, mapping null to 0; e.g. tabPosition 2 with
         // a null time frame and null tracking gives (2*31+0)*31+0 = 1922.
         int result = (tabPosition == null ? 0 : tabPosition.hashCode()) * 31;
         TimeFrame timeFrame = this.timeFrame;
         result = (result + (timeFrame == null ? 0 : timeFrame.hashCode())) * 31;
         String extraTrackingInformation = this.extraTrackingInformation;
         return result + (extraTrackingInformation != null ? extraTrackingInformation.hashCode() : 0);
      }

      @Override
      public final String toString() {
         StringBuilder builder = new StringBuilder("Home(tabPosition=");
         builder.append(this.tabPosition);
         builder.append(", timeFrame=");
         builder.append(this.timeFrame);
         builder.append(", extraTrackingInformation=");
         return StringBuilderUtils.appendWithSuffix(builder, this.extraTrackingInformation, ")");
      }

      @Override
      public final void writeToParcel(Parcel out, int flags) {
         Integer tabPosition = this.tabPosition;
         int value;
         // Presence flag, followed by the tab position when it is set.
         if (tabPosition == null) {
            value = 0;
         } else {
            out.writeInt(1);
            value = tabPosition;
         }

         // A null tab position writes only the 0, so the stream is one int shorter than when a
         // position is present; e.g. position 3 writes 1 then 3, while null writes just 0.
         out.writeInt(value);
         // The time frame and tracking string follow, so a reader must take the flag, the optional
         // position, the parcelable and then the string, in that order.
         out.writeParcelable(this.timeFrame, flags);
         out.writeString(this.extraTrackingInformation);
      }
   }

   /**
    * Destination identified by a selected tab index and an optional tracking string; both take
    * part in equality and parceling.
    */
   public static final class Inbox extends BottomItem {
      public static final Creator<BottomItem.Inbox> CREATOR = new InboxCreator();
      public final String extraTrackingInformation;
      public final int selectedTabIndex;

      // Bit 0 of the mask makes the tab index fall back to 0.
      public Inbox(int selectedTabIndex, int defaultsMask) {
         // e.g. Inbox(3, 1) yields tab 0 and Inbox(3, 0) keeps tab 3; on this path the tracking
         // string is always null.
         this((defaultsMask & 1) != 0 ? 0 : selectedTabIndex, null);
      }

      public Inbox(int selectedTabIndex, String extraTrackingInformation) {
         super(R.id.bottom_item_inbox);
         this.selectedTabIndex = selectedTabIndex;
         this.extraTrackingInformation = extraTrackingInformation;
      }

      @Override
      public final int describeContents() {
         return 0;
      }

      @Override
      public final boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (!(other instanceof BottomItem.Inbox)) {
            return false;
         } else {
            BottomItem.Inbox inbox = (BottomItem.Inbox)other;
            if (this.selectedTabIndex != inbox.selectedTabIndex) {
               return false;
            } else {
               return Objects.equals(this.extraTrackingInformation, inbox.extraTrackingInformation);
            }
         }
      }

      @Override
      public final int hashCode() {
         int selectedTabIndex = this.selectedTabIndex;
         String extraTrackingInformation = this.extraTrackingInformation;
         int extraHash;
         if (extraTrackingInformation == null) {
            extraHash = 0;
         } else {
            extraHash = extraTrackingInformation.hashCode();
         }

         // e.g. index 2 with a null tracking string gives 2*31+0 = 62.
         return selectedTabIndex * 31 + extraHash;
      }

      @Override
      public final String toString() {
         StringBuilder builder = new StringBuilder("Inbox(selectedTabIndex=");
         builder.append(this.selectedTabIndex);
         builder.append(", extraTrackingInformation=");
         builder.append(this.extraTrackingInformation);
         builder.append(')');
         return builder.toString();
      }

      @Override
      public final void writeToParcel(Parcel out, int flags) {
         // Writes the index before the string, so the Creator must read them back in this order.
         out.writeInt(this.selectedTabIndex);
         out.writeString(this.extraTrackingInformation);
      }
   }

   /**
    * Argument-free destination: every instance equals every other whatever its itemId, and
    * hashCode returns a constant so hashing agrees; NOTIFICATIONS is the shared instance for the
    * notifications menu id.
    */
   public static final class Notifications extends BottomItem {
      public static final Creator<BottomItem.Notifications> CREATOR = new NotificationsCreator();
      public static final BottomItem.Notifications NOTIFICATIONS = new BottomItem.Notifications(R.id.bottom_item_notifications);

      public Notifications(int itemId) {
         super(itemId);
      }

      @Override
      public final int describeContents() {
         return 0;
      }

      @Override
      public final boolean equals(Object other) {
         if (this == other) {
            return true;
         } else {
            return other instanceof BottomItem.Notifications;
         }
      }

      @Override
      public final int hashCode() {
         return 1796508048;
      }

      @Override
      public final String toString() {
         return "Notifications";
      }

      @Override
      public final void writeToParcel(Parcel out, int flags) {
         // Writes a single int and no fields, so itemId is not carried through the Parcel.
         out.writeInt(1);
      }
   }

   /**
    * Same fields and rules as Inbox, but bound to the profile menu id.
    */
   public static final class Profile extends BottomItem {
      public static final Creator<BottomItem.Profile> CREATOR = new ProfileCreator();
      public final String extraTrackingInformation;
      public final int selectedTabIndex;

      // Bit 0 of the mask makes the tab index fall back to 0.
      public Profile(int selectedTabIndex, int defaultsMask) {
         // e.g. Profile(5, 1) yields tab 0 and Profile(5, 0) keeps tab 5; the tracking string is
         // null.
         this((defaultsMask & 1) != 0 ? 0 : selectedTabIndex, null);
      }

      public Profile(int selectedTabIndex, String extraTrackingInformation) {
         super(R.id.bottom_item_profile);
         this.selectedTabIndex = selectedTabIndex;
         this.extraTrackingInformation = extraTrackingInformation;
      }

      @Override
      public final int describeContents() {
         return 0;
      }

      @Override
      public final boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (!(other instanceof BottomItem.Profile)) {
            return false;
         } else {
            BottomItem.Profile profile = (BottomItem.Profile)other;
            if (this.selectedTabIndex != profile.selectedTabIndex) {
               return false;
            } else {
               return Objects.equals(this.extraTrackingInformation, profile.extraTrackingInformation);
            }
         }
      }

      @Override
      public final int hashCode() {
         int selectedTabIndex = this.selectedTabIndex;
         String extraTrackingInformation = this.extraTrackingInformation;
         int extraHash;
         if (extraTrackingInformation == null) {
            extraHash = 0;
         } else {
            extraHash = extraTrackingInformation.hashCode();
         }

         return selectedTabIndex * 31 + extraHash;
      }

      @Override
      public final String toString() {
         StringBuilder builder = new StringBuilder("Profile(selectedTabIndex=");
         builder.append(this.selectedTabIndex);
         builder.append(", extraTrackingInformation=");
         builder.append(this.extraTrackingInformation);
         builder.append(')');
         return builder.toString();
      }

      @Override
      public final void writeToParcel(Parcel out, int flags) {
         // Writes the index before the string, matching the order the Creator reads.
         out.writeInt(this.selectedTabIndex);
         out.writeString(this.extraTrackingInformation);
      }
   }

   /**
    * Like Notifications: all instances are equal and share one constant hash, and SEARCH is the
    * instance for the search menu id.
    */
   public static final class Search extends BottomItem {
      public static final Creator<BottomItem.Search> CREATOR = new SearchCreator();
      public static final BottomItem.Search SEARCH = new BottomItem.Search(R.id.bottom_item_search);

      public Search(int itemId) {
         super(itemId);
      }

      @Override
      public final int describeContents() {
         return 0;
      }

      @Override
      public final boolean equals(Object other) {
         if (this == other) {
            return true;
         } else {
            return other instanceof BottomItem.Search;
         }
      }

      @Override
      public final int hashCode() {
         return -1729307136;
      }

      @Override
      public final String toString() {
         return "Search";
      }

      @Override
      public final void writeToParcel(Parcel out, int flags) {
         out.writeInt(1);
      }
   }
}
