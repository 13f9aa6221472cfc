/*
 * Identifies a rich content object by an id and a type. It can travel in a Parcel, be
 * Java-serialized, or be read from a database row, and both fields together define equality and
 * hashing.
 */
package com.pelnono.apps.android.api.content;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class RichContentKey implements Parcelable, Serializable {
	public long objectId = -1;
	public int objectType = 0;
	
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (o == this) {
			return true;
		}
		if (!(o instanceof RichContentKey)) {
			return false;
		}
		RichContentKey otherRichContentKey = (RichContentKey) o;
		
		// Equality uses both fields, as hashCode does.
		if (otherRichContentKey.objectId != objectId) {
			return false;
		}
		if (otherRichContentKey.objectType != objectType) {
			return false;
		}
		
		return true;
	}

	@Override
	public int hashCode() {
		// Long.hashCode folds the two halves of the long with XOR, so the default key (-1, 0)
		// hashes to 0, and id 2 with type 3 gives 31 * 2 + 3 = 65. Changing a field of a key
		// already stored in a hash collection leaves it filed under its old hash.
		return 31 * Long.hashCode(objectId) + objectType;
	}
	
	// ---------------------------------------------------------------------------------------------------- Constructors
	public RichContentKey() {
	}

	// ---------------------------------------------------------------------------------------------------- Parcelable implementation

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	// Writes the long and then the int; the Parcel constructor reads in this same order, so
    	// the two must change together.
    	dest.writeLong(objectId);
    	dest.writeInt(objectType);
    }

    public static final Creator<RichContentKey> CREATOR
            = new Creator<RichContentKey>() {
        public RichContentKey createFromParcel(Parcel in) {
            return new RichContentKey(in);
        }

        public RichContentKey[] newArray(int size) {
            return new RichContentKey[size];
        }
    };

    public RichContentKey(Parcel in) {
		objectId     	= in.readLong();
		objectType     	= in.readInt();
    }
	
	// ---------------------------------------------------------------------------------------------------- SQL
    public RichContentKey(Cursor cursor) {
		// The cursor must already be on a row that carries both columns.
		objectId		= cursor.getLong(cursor.getColumnIndex("rich_content_object_id"));
		objectType      = cursor.getInt(cursor.getColumnIndex("rich_content_object_type"));
	}
}
