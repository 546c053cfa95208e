package com.cg.android.countdown.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * This is our table image entity for all the images that are attached to the countdown
 */
@DatabaseTable(tableName = "TABLE_IMAGES")
public class ImageEntity implements Parcelable {

    // This is a generated id column
    @DatabaseField(generatedId = true, columnName = "IMAGE_ID")
    private int imageId;

    // This will store the image type as int. Resource or Library
    @DatabaseField(columnName = "IMAGE_TYPE")
    private int imageType;

    /**
     * These values are what IMAGE_TYPE holds: 0 for a resource image, 1 for a library image.
     */
    public static final int IMAGE_TYPE_RESOURCE = 0;
    public static final int IMAGE_TYPE_LIBRARY = 1;

    // This is the path to the saved image
    @DatabaseField(columnName = "IMAGE_PATH")
    private String imageUri;

    // This will be the default image
    @DatabaseField(columnName = "IS_DEFAULT_IMAGE")
    private boolean isDefault;

    // This is the foreign column so that we are able to get the parent countdownEntity entity
    @DatabaseField(foreign = true, columnName = "id", foreignAutoRefresh = true)
    private CountdownEntity countdownEntity;

    /**
     * Empty Constructor to comply with ORMLite
     */
    public ImageEntity() {
    }

    /**
     * The parent countdown must already have its COUNTDOWN_ID, because that id is what the foreign
     * "id" column stores when the image row is saved.
     */
    public ImageEntity(CountdownEntity countdownEntity, int imageType, String imageUri, boolean isDefault) {
        this.countdownEntity = countdownEntity;
        this.imageUri = imageUri;
        this.imageType = imageType;
        this.isDefault = isDefault;
    }

    public int getImageId() {
        return imageId;
    }

    public CountdownEntity getCountdownEntity() {
        return countdownEntity;
    }

    public void setCountdownEntity(CountdownEntity countdownEntity) {
        this.countdownEntity = countdownEntity;
    }

    public int getImageType() {
        return imageType;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    /*
        Only, for simplicity, makes sure the image uri is the same. Makes Contains(Object)
        work properly for a collection of imageEntities
     */
    @Override
    public boolean equals(Object o) {
        // Equality looks only at imageUri, so two rows with the same path are equal. Anything that
        // is not an ImageEntity is unequal; imageUri must be non-null, otherwise the call throws.
        if (!(o instanceof ImageEntity)) return false;
        ImageEntity toTest = (ImageEntity) o;
        return imageUri.equals(toTest.getImageUri());
    }

    @Override
    public int hashCode() {
        // This hashes the same field as equals so that hash-based collections stay consistent with
        // it.
        return imageUri.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields are written in the order the private Parcel constructor reads them, and both
        // must change together. countdownEntity is not written, so an unparcelled image has a null
        // parent.
        dest.writeInt(imageId);
        dest.writeInt(imageType);
        dest.writeString(imageUri);
        // The boolean is sent as one byte, 1 for true and 0 for false, and read back as any
        // non-zero byte meaning true.
        dest.writeByte((byte) (isDefault ? 1 : 0));
    }

    public static final Parcelable.Creator<ImageEntity> CREATOR
            = new Parcelable.Creator<ImageEntity>() {
        public ImageEntity createFromParcel(Parcel in) {
            return new ImageEntity(in);
        }

        public ImageEntity[] newArray(int size) {
            return new ImageEntity[size];
        }
    };

    private ImageEntity(Parcel in) {
        imageId = in.readInt();
        imageType = in.readInt();
        imageUri = in.readString();
        isDefault = in.readByte() != 0;
    }
}
