/*
 * A frequent traveller record that is Serializable and fully mutable: every field has a setter, so
 * a caller can build one locally by filling in the name, phone and ID number. guid is settable
 * too, so a new record stays null there until an id is assigned.
 */
package com.bradedor.net.pension.net.model;

import java.io.Serializable;

/**
 * 常用旅客
 */
public class CustomerBean implements Serializable {

    private String guid;
    private String contactName;
    private String contactPhone;
    private String contactIdNumber;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getContactIdNumber() {
        return contactIdNumber;
    }

    public void setContactIdNumber(String contactIdNumber) {
        this.contactIdNumber = contactIdNumber;
    }
}
