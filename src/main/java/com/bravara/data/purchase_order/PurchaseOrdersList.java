/*
 * Summarizes one purchase order, with its id, number, status, supplier, warehouse location,
 * creation time and variant counts, and can optionally carry its detail lines. It can be sent
 * through Android Parcels, where explicit markers encode a possibly null creation date and a
 * possibly null detail list so that both come back as null. clone copies the summary fields from
 * another instance into this one but leaves this instance's detail list untouched.
 */
package com.bravara.data.purchase_order;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PurchaseOrdersList implements Serializable, Parcelable {

  private int mPurchaseOrderId = 0;
  /**
   * This field has no initializer, so it stays null until set, while the other strings start
   * empty.
   */
  private String mPurchaseOrderNumber;
  private String mStatus = "";
  private String mSupplierName = "";
  private String mWarehouseLocation = "";
  /**
   * Defaults to the moment the object is constructed; the Parcel path can replace it with null.
   */
  private Date mCreatedAt = new Date();
  private String mCreatedAtTimeFormatted = "";
  private int mProductVariantsCount = 0;
  private int mReceivedProductVariantsCount = 0;
  /**
   * Null means no details were loaded; the Parcel format keeps null distinct from an empty list.
   */
  private List<PurchaseOrderDetails> mPurchaseOrderDetailsList = null;
  private boolean mIsWarehouseDeleted;

  public PurchaseOrdersList() {
  }

  /**
   * Overwrites this object's summary fields from tmp in place. The Date is shared by reference
   * rather than copied, so changing it through one object is visible through the other.
   */
  public void clone(PurchaseOrdersList tmp) {
    this.mPurchaseOrderId = tmp.getPurchaseOrderId();
    this.mStatus = tmp.getStatus();
    this.mSupplierName = tmp.getSupplierName();
    this.mWarehouseLocation = tmp.getWarehouseLocation();
    this.mCreatedAt = tmp.getCreatedAt();
    this.mCreatedAtTimeFormatted = tmp.getCreatedAtTimeFormatted();
    this.mProductVariantsCount = tmp.getProductVariantsCount();
    this.mReceivedProductVariantsCount = tmp.getReceivedProductVariantsCount();
    this.mPurchaseOrderNumber = tmp.getPurchaseOrderNumber();
    this.mIsWarehouseDeleted = tmp.isWarehouseDeleted();
  }

  public Date getCreatedAt() {
    return mCreatedAt;
  }

  public String getCreatedAtTimeFormatted() {
    return mCreatedAtTimeFormatted;
  }

  public int getProductVariantsCount() {
    return mProductVariantsCount;
  }

  public List<PurchaseOrderDetails> getPurchaseOrderDetailsList() {
    return mPurchaseOrderDetailsList;
  }

  public int getPurchaseOrderId() {
    return mPurchaseOrderId;
  }

  public String getPurchaseOrderNumber() {
    return mPurchaseOrderNumber;
  }

  public int getReceivedProductVariantsCount() {
    return mReceivedProductVariantsCount;
  }

  public String getStatus() {
    return mStatus;
  }

  public String getSupplierName() {
    return mSupplierName;
  }

  public String getWarehouseLocation() {
    return mWarehouseLocation;
  }

  public boolean isWarehouseDeleted() {
    return mIsWarehouseDeleted;
  }

  public void setCreatedAt(Date createdAt) {
    mCreatedAt = createdAt;
  }

  public void setCreatedAtTimeFormatted(String createdAtTimeFormatted) {
    mCreatedAtTimeFormatted = createdAtTimeFormatted;
  }

  public void setIsWarehouseDeleted(boolean isWarehouseDeleted) {
    mIsWarehouseDeleted = isWarehouseDeleted;
  }

  public void setProductVariantsCount(int productVariantsCount) {
    mProductVariantsCount = productVariantsCount;
  }

  public void setPurchaseOrderDetailsList(List<PurchaseOrderDetails> purchaseOrderDetailsList) {
    mPurchaseOrderDetailsList = purchaseOrderDetailsList;
  }

  public void setPurchaseOrderId(int purchaseOrderId) {
    mPurchaseOrderId = purchaseOrderId;
  }

  public void setPurchaseOrderNumber(String purchaseOrderNumber) {
    mPurchaseOrderNumber = purchaseOrderNumber;
  }

  public void setReceivedProductVariantsCount(int receivedProductVariantsCount) {
    mReceivedProductVariantsCount = receivedProductVariantsCount;
  }

  public void setStatus(String status) {
    mStatus = status;
  }

  public void setSupplierName(String supplierName) {
    mSupplierName = supplierName;
  }

  public void setWarehouseLocation(String warehouseLocation) {
    mWarehouseLocation = warehouseLocation;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.mPurchaseOrderId);
    dest.writeString(this.mPurchaseOrderNumber);
    dest.writeString(this.mStatus);
    dest.writeString(this.mSupplierName);
    dest.writeString(this.mWarehouseLocation);
    // Stores the date as epoch milliseconds, with -1 marking a null date; the constructor turns -1
    // back into null.
    dest.writeLong(this.mCreatedAt != null ? this.mCreatedAt.getTime() : -1);
    dest.writeString(this.mCreatedAtTimeFormatted);
    dest.writeInt(this.mProductVariantsCount);
    dest.writeInt(this.mReceivedProductVariantsCount);
    // A presence byte comes before the list: 0 means null with nothing after it, and 1 is followed
    // by the list itself. An empty list therefore writes 1 and reads back as an empty ArrayList.
    if (this.mPurchaseOrderDetailsList == null) {
      dest.writeByte((byte) (0));
    } else {
      dest.writeByte((byte) (1));
      dest.writeList(this.mPurchaseOrderDetailsList);
    }
    dest.writeByte((byte) (this.mIsWarehouseDeleted ? 1 : 0));
  }

  /**
   * Reads every value in exactly the order writeToParcel wrote it; reordering either side shifts
   * every later read.
   */
  protected PurchaseOrdersList(Parcel in) {
    this.mPurchaseOrderId = in.readInt();
    this.mPurchaseOrderNumber = in.readString();
    this.mStatus = in.readString();
    this.mSupplierName = in.readString();
    this.mWarehouseLocation = in.readString();
    long tmpMCreatedAt = in.readLong();
    this.mCreatedAt = tmpMCreatedAt != -1 ? new Date(tmpMCreatedAt) : null;
    this.mCreatedAtTimeFormatted = in.readString();
    this.mProductVariantsCount = in.readInt();
    this.mReceivedProductVariantsCount = in.readInt();
    // The list elements are read with the PurchaseOrderDetails class loader, so each entry is
    // rebuilt through that class's CREATOR.
    if (in.readByte() == (byte) (1)) {
      this.mPurchaseOrderDetailsList = new ArrayList<PurchaseOrderDetails>();
      in.readList(this.mPurchaseOrderDetailsList, PurchaseOrderDetails.class.getClassLoader());
    } else {
      this.mPurchaseOrderDetailsList = null;
    }
    // Any non-zero byte counts as true.
    this.mIsWarehouseDeleted = (in.readByte() != 0);
  }

  public static final Parcelable.Creator<PurchaseOrdersList> CREATOR = new Parcelable.Creator<PurchaseOrdersList>() {
    @Override
    public PurchaseOrdersList createFromParcel(Parcel source) {
      return new PurchaseOrdersList(source);
    }

    @Override
    public PurchaseOrdersList[] newArray(int size) {
      return new PurchaseOrdersList[size];
    }
  };
}
