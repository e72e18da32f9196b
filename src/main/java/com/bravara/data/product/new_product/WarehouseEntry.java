/*
 * Holds a stock quantity and a sub-location string for one warehouse entry and carries them across
 * Android Parcels. Of its two copy methods, one copies both values and the other copies only the
 * sub-location, leaving the quantity at 0.
 */
package com.bravara.data.product.new_product;

import android.os.Parcel;
import android.os.Parcelable;

public class WarehouseEntry implements Parcelable {

  private int mQuantity = 0;
  private String mSubLocation = "";

  public WarehouseEntry() {
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public WarehouseEntry fullClone() {
    WarehouseEntry clone = new WarehouseEntry();
    clone.setQuantity(this.mQuantity);
    clone.setSubLocation(this.mSubLocation);
    return clone;
  }

  public int getQuantity() {
    return mQuantity;
  }

  public String getSubLocation() {
    return mSubLocation;
  }

  /**
   * Copies only the sub-location, so the new entry starts with quantity 0; for example, an entry
   * with quantity 5 at sub-location A yields an entry with quantity 0 at A.
   */
  public WarehouseEntry locationClone() {
    WarehouseEntry clone = new WarehouseEntry();
    clone.setSubLocation(this.mSubLocation);
    return clone;
  }

  public void setQuantity(int quantity) {
    mQuantity = quantity;
  }

  public void setSubLocation(String subLocation) {
    mSubLocation = subLocation;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order here must match the Parcel constructor below: the int first, then the
    // string.
    dest.writeInt(this.mQuantity);
    dest.writeString(this.mSubLocation);
  }

  protected WarehouseEntry(Parcel in) {
    this.mQuantity = in.readInt();
    this.mSubLocation = in.readString();
  }

  public static final Parcelable.Creator<WarehouseEntry> CREATOR = new Parcelable.Creator<WarehouseEntry>() {
    @Override
    public WarehouseEntry createFromParcel(Parcel source) {
      return new WarehouseEntry(source);
    }

    @Override
    public WarehouseEntry[] newArray(int size) {
      return new WarehouseEntry[size];
    }
  };
}
