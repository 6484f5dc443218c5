/*
 * Holds one record of a person related to a user, with personal details, qualification and
 * marriage proof links, audit times and tenant keys, and moves it between Android components as a
 * Parcelable. writeToParcel flattens the fields into a fixed sequence, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same sequence. A Parcel carries no field names,
 * so the two lists must always change together, field for field and type for type.
 */
package com.valbelix.loyaltylibrary.modal.java;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class UserRelationship implements Parcelable {
    private long id;
    private long userId;
    private String relationship;
    private String name;
    private String gender;
    private String dob;
    private String mrgDate;
    private String maritualStatus;
    private String referenceUrl;
    private String qualitification;
    private String qualitification2;
    private String qualitificationProofUrl;
    private String qualitification2ProofUrl;
    private String mrgProofUrl;
    private String qualitifiedOn;
    private String uuid;
    private long createdTime;
    private long modifiedTime;
    private String createdOn;
    private String modifiedOn;
    private int age;
    private int status;
    private boolean isActive;
    private long tenantId;
    private String tenantUid;
    private String noOfChildrens;
    private int isSynced;
    /**
     * Kept only on this instance: neither writeToParcel nor the Parcel constructor touches them,
     * so a copy rebuilt from a Parcel has all four null.
     */
    private File selfFile, qualification1File, qualification2File, mrgFile;

    /**
     * Leaves every numeric field at 0, isActive false and every reference null; callers fill it
     * through the setters.
     */
    public UserRelationship() {

    }

    /**
     * Reads each value in the order writeToParcel wrote it; reading one value of the wrong type or
     * out of place shifts every later field, which then holds garbage or makes the read fail.
     */
    public UserRelationship(Parcel in) {
        id = in.readLong();
        userId = in.readLong();
        relationship = in.readString();
        name = in.readString();
        gender = in.readString();
        dob = in.readString();
        mrgDate = in.readString();
        referenceUrl = in.readString();
        qualitification = in.readString();
        qualitification2 = in.readString();
        qualitificationProofUrl = in.readString();
        qualitification2ProofUrl = in.readString();
        mrgProofUrl = in.readString();
        qualitifiedOn = in.readString();
        uuid = in.readString();
        createdTime = in.readLong();
        modifiedTime = in.readLong();
        createdOn = in.readString();
        modifiedOn = in.readString();
        age = in.readInt();
        status = in.readInt();
        // isActive travels as one byte, 1 for true and 0 for false; any nonzero byte reads back as
        // true.
        isActive = in.readByte() != 0;
        tenantId = in.readLong();
        tenantUid = in.readString();
        maritualStatus = in.readString();
        noOfChildrens = in.readString();
        isSynced = in.readInt();
    }

    /**
     * Android finds this static field by name to rebuild objects from a Parcel; createFromParcel
     * hands the Parcel straight to the Parcel constructor.
     */
    public static final Creator<UserRelationship> CREATOR = new Creator<UserRelationship>() {
        @Override
        public UserRelationship createFromParcel(Parcel in) {
            return new UserRelationship(in);
        }

        @Override
        public UserRelationship[] newArray(int size) {
            // Returns an array of nulls of the requested size for the framework to fill.
            return new UserRelationship[size];
        }
    };

    /**
     * Boxes the primitive field, so the result is never null; an id that was never set reads as 0.
     */
    public Long getId() {
        return this.id;
    }

    /**
     * Unboxes its argument into a primitive field, so passing null throws NullPointerException;
     * the same holds for setUserId, setCreatedTime and setModifiedTime.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return this.userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getRelationship() {
        return this.relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return this.gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDob() {
        return this.dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getMrgDate() {
        return this.mrgDate;
    }

    public void setMrgDate(String mrgDate) {
        this.mrgDate = mrgDate;
    }

    public String getReferenceUrl() {
        return this.referenceUrl;
    }

    public void setReferenceUrl(String referenceUrl) {
        this.referenceUrl = referenceUrl;
    }

    public String getQualitification() {
        return this.qualitification;
    }

    public void setQualitification(String qualitification) {
        this.qualitification = qualitification;
    }

    public String getQualitification2() {
        return this.qualitification2;
    }

    public void setQualitification2(String qualitification2) {
        this.qualitification2 = qualitification2;
    }

    public String getQualitificationProofUrl() {
        return this.qualitificationProofUrl;
    }

    public void setQualitificationProofUrl(String qualitificationProofUrl) {
        this.qualitificationProofUrl = qualitificationProofUrl;
    }

    public String getQualitification2ProofUrl() {
        return this.qualitification2ProofUrl;
    }

    public void setQualitification2ProofUrl(String qualitification2ProofUrl) {
        this.qualitification2ProofUrl = qualitification2ProofUrl;
    }

    public String getMrgProofUrl() {
        return this.mrgProofUrl;
    }

    public void setMrgProofUrl(String mrgProofUrl) {
        this.mrgProofUrl = mrgProofUrl;
    }

    public String getQualitifiedOn() {
        return this.qualitifiedOn;
    }

    public void setQualitifiedOn(String qualitifiedOn) {
        this.qualitifiedOn = qualitifiedOn;
    }

    public String getUuid() {
        return this.uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Long getCreatedTime() {
        return this.createdTime;
    }

    public void setCreatedTime(Long createdTime) {
        this.createdTime = createdTime;
    }

    public Long getModifiedTime() {
        return this.modifiedTime;
    }

    public void setModifiedTime(Long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public String getCreatedOn() {
        return this.createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getModifiedOn() {
        return this.modifiedOn;
    }

    public void setModifiedOn(String modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    public int getAge() {
        return this.age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isActive() {
        return this.isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    /**
     * tenantId is taken and returned as a primitive long, unlike id and userId, so no boxing or
     * null case arises here.
     */
    public long getTenantId() {
        return this.tenantId;
    }

    public void setTenantId(long tenantId) {
        this.tenantId = tenantId;
    }

    public String getTenantUid() {
        return this.tenantUid;
    }

    public void setTenantUid(String tenantUid) {
        this.tenantUid = tenantUid;
    }

    public File getSelfFile() {
        return this.selfFile;
    }

    public void setSelfFile(File selfFile) {
        this.selfFile = selfFile;
    }

    public File getQualification1File() {
        return this.qualification1File;
    }

    public void setQualification1File(File qualification1File) {
        this.qualification1File = qualification1File;
    }

    public File getQualification2File() {
        return this.qualification2File;
    }

    public void setQualification2File(File qualification2File) {
        this.qualification2File = qualification2File;
    }

    public File getMrgFile() {
        return this.mrgFile;
    }

    public void setMrgFile(File mrgFile) {
        this.mrgFile = mrgFile;
    }

    public String getMaritualStatus() {
        return maritualStatus;
    }

    public void setMaritualStatus(String maritualStatus) {
        this.maritualStatus = maritualStatus;
    }

    public String getNoOfChildrens() {
        return noOfChildrens;
    }

    public void setNoOfChildrens(String noOfChildrens) {
        this.noOfChildrens = noOfChildrens;
    }

    /**
     * Kept as an int, not a boolean, and parceled with writeInt, so any int value round-trips
     * unchanged.
     */
    public int getIsSynced() {
        return isSynced;
    }

    public void setIsSynced(int isSynced) {
        this.isSynced = isSynced;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(id);
        parcel.writeLong(userId);
        parcel.writeString(relationship);
        parcel.writeString(name);
        parcel.writeString(gender);
        parcel.writeString(dob);
        parcel.writeString(mrgDate);
        parcel.writeString(referenceUrl);
        parcel.writeString(qualitification);
        parcel.writeString(qualitification2);
        parcel.writeString(qualitificationProofUrl);
        parcel.writeString(qualitification2ProofUrl);
        parcel.writeString(mrgProofUrl);
        parcel.writeString(qualitifiedOn);
        parcel.writeString(uuid);
        parcel.writeLong(createdTime);
        parcel.writeLong(modifiedTime);
        parcel.writeString(createdOn);
        parcel.writeString(modifiedOn);
        parcel.writeInt(age);
        parcel.writeInt(status);
        parcel.writeByte((byte) (isActive ? 1 : 0));
        parcel.writeLong(tenantId);
        parcel.writeString(tenantUid);
        // maritualStatus, noOfChildrens and isSynced are written last, after tenantUid, not in
        // their declared place among the fields; the constructor reads them in the same trailing
        // spot, and a new field must go at one matching position in both methods.
        parcel.writeString(maritualStatus);
        parcel.writeString(noOfChildrens);
        parcel.writeInt(isSynced);
    }
}
