/*
 * Reads and writes versioned-parcel fields in an Android Parcel within the range from start to
 * end. Each field begins with a two-int header: its total size, then its id. setOutputField writes
 * this header with a placeholder size, and closeField fills in the real size later. readField
 * walks the headers from position, jumping by each stored size, until it finds the wanted id,
 * which leaves the parcel at that field's data.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.activity.e_2;
import androidx.versionedparcelable.VersionedParcel;

import java.lang.reflect.Method;

import collection.MethodMap;

public final class ParcelVersionedParcel extends VersionedParcel
{
	public final int end;
	public final Parcel parcel;
	public final String indent;
	public final SparseIntArray positions;
	public final int start;
	public int currentTag;
	/**
	 * Id of the field being written, or -1 when none is open, in which case closeField writes
	 * nothing.
	 */
	public int fragmentIndex;
	/**
	 * While reading, this is the start of the next unread header; it begins at start.
	 */
	public int position;

	@Override
	public final ParcelVersionedParcel createSubParcel()
	{
		Parcel parcel = this.parcel;
		int position = parcel.dataPosition();
		int i = this.position;
		// If no header has been read yet, the sub-parcel covers the rest of the range; otherwise
		// it ends where the next field's header begins.
		if (i == this.start) {
			i = this.end;
		}
		return new ParcelVersionedParcel(parcel, position, i, e_2.b(new StringBuilder(), this.indent, "  "), this.a, this.b, this.c);
	}

	// Writes the size of the open field into the slot reserved at its start
	public final void closeField()
	{
		int i = this.fragmentIndex;
		if (i >= 0) {
			int offset = this.positions.get(i);
			Parcel parcel = this.parcel;
			int position = parcel.dataPosition();
			parcel.setDataPosition(offset);
			// The stored size is counted from the size slot itself, so it includes the 8-byte
			// header. For example, a field opened at offset 100 whose data ends at 120 gets size
			// 20.
			parcel.writeInt(position - offset);
			parcel.setDataPosition(position);
		}
	}

	@Override
	public final boolean readBoolean()
	{
		return this.parcel.readInt() != 0;
	}

	@Override
	public final byte[] readByteArray()
	{
		Parcel parcel = this.parcel;
		int length = parcel.readInt();
		// A length of -1, which writeByteArray writes for null, gives null, while a length of 0
		// gives an empty array.
		if (length < 0) {
			return null;
		}
		byte[] bytes = new byte[length];
		parcel.readByteArray(bytes);
		return bytes;
	}

	@Override
	public final CharSequence readCharSequence()
	{
		return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(this.parcel);
	}

	// Skips forward field by field until the given tag is found or passed
	@Override
	public final boolean readField(int tag)
	{
		while (true) {
			int i = this.position;
			if (i >= this.end) {
				// Past the end of the range, only the last header read can still match.
				return this.currentTag == tag;
			}
			int current = this.currentTag;
			if (current == tag) {
				return true;
			}
			if (String.valueOf(current).compareTo(String.valueOf(tag)) > 0) {
				return false;
			}
			int dataPosition = this.position;
			Parcel parcel = this.parcel;
			parcel.setDataPosition(dataPosition);
			// Reading the size and then the id leaves the parcel at this field's data, so if the
			// next pass matches the id, reads begin there.
			int readInt = parcel.readInt();
			this.currentTag = parcel.readInt();
			this.position += readInt;
		}
	}

	@Override
	public final int readInt()
	{
		return this.parcel.readInt();
	}

	@Override
	public final <T extends Parcelable> T readParcelable()
	{
		return this.parcel.readParcelable(ParcelVersionedParcel.class.getClassLoader());
	}

	@Override
	public final String readString()
	{
		return this.parcel.readString();
	}

	@Override
	public final void writeBoolean(boolean val) {
		this.parcel.writeInt(val ? 1 : 0);
	}

	@Override
	public final void writeByteArray(byte[] bytes) {
		Parcel parcel = this.parcel;
		if (bytes != null) {
			parcel.writeInt(bytes.length);
			parcel.writeByteArray(bytes);
		} else {
			parcel.writeInt(-1);
		}
	}

	@Override
	public final void writeCharSequence(CharSequence charSequence) {
		TextUtils.writeToParcel(charSequence, this.parcel, 0);
	}

	@Override
	public final void writeInt(int i) {
		this.parcel.writeInt(i);
	}

	@Override
	public final void writeParcelable(Parcelable parcelable) {
		this.parcel.writeParcelable(parcelable, 0);
	}

	@Override
	public final void writeString(String value) {
		this.parcel.writeString(value);
	}

	@Override
	public final void setOutputField(int i) {
		closeField();
		this.fragmentIndex = i;
		this.positions.put(i, this.parcel.dataPosition());
		// This placeholder size is replaced by closeField when the next field opens.
		writeInt(0);
		writeInt(i);
	}

	public ParcelVersionedParcel(Parcel parcel, int start, int end, String indent, MethodMap<String, Method> readCache, MethodMap<String, Method> writeCache, MethodMap<String, Class> classCache)
	{
		super(readCache, writeCache, classCache);
		this.positions = new SparseIntArray();
		this.fragmentIndex = -1;
		this.currentTag = -1;
		this.parcel = parcel;
		this.start = start;
		this.end = end;
		this.position = start;
		this.indent = indent;
	}

	public ParcelVersionedParcel(Parcel parcel)
	{
		this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new MethodMap<String, Method>(), new MethodMap<String, Method>(), new MethodMap<String, Class>());
	}

}
