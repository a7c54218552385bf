/*
 * Carries an advert's int id and two image URL strings between Android components by packing them
 * into a Parcel and restoring them through CREATOR.
 */
package com.ralretia.cc.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralretia.cc.interfaces.IParcelable;

public class TblAdvertBean implements IParcelable{
    /**
     * CREATOR hands each parcel to the private constructor, which fills the fields via
     * readFromParcel; newArray only allocates an array of nulls.
     */
    public static Parcelable.Creator<TblAdvertBean> CREATOR = new Parcelable.Creator<TblAdvertBean>() {

        @Override
        public TblAdvertBean createFromParcel(Parcel parcel) {
            return new TblAdvertBean(parcel);
        }

        @Override
        public TblAdvertBean[] newArray(int size) {
            return new TblAdvertBean[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }

    private int id;
    private String uploadImageUrl;
    private String imageUrl;

    public TblAdvertBean(){
    }
    private TblAdvertBean(Parcel parcel){
        readFromParcel(parcel);
    }
    /**
     * Writes id, uploadImageUrl and imageUrl in that order, and readFromParcel reads them back in
     * the same order, so a new field must be added at the same position in both methods.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(uploadImageUrl);
        parcel.writeString(imageUrl);
    }

    public void readFromParcel(Parcel parcel) {
        id = parcel.readInt();
        uploadImageUrl = parcel.readString();
        imageUrl = parcel.readString();
    }
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUploadImageUrl() {
        return uploadImageUrl;
    }

    public void setUploadImageUrl(String uploadImageUrl) {
        this.uploadImageUrl = uploadImageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }


}
