/*
 * Describes the template behind a Service: its identity, name, creation date, an alert flag and
 * three parameter lists for admin, membership and user data. Each list holds
 * ServiceTemplateParameter entries. The getters return the same ArrayList reference the setter
 * received, so a change made through either side shows up in both.
 */
package ru.privalix.app.models;

import java.util.ArrayList;
import java.util.Date;

/**
 *
 * @property adminData ArrayList<ServiceTemplateParameter>
 * @property dateCreated Date
 * @property gid String
 * @property id Int
 * @property membershipData ArrayList<ServiceTemplateParameter>
 * @property name String
 * @property userData ArrayList<ServiceTemplateParameter>
 */
public final class ServiceTemplate {

    /**
     * All three lists start null, so callers must check before iterating if the matching setter
     * may not have run.
     */
    private ArrayList<ServiceTemplateParameter> adminData;
    private Date dateCreated;
    private Integer id;
    private ArrayList<ServiceTemplateParameter> membershipData;
    /**
     * Unlike the flags in Service, this flag has no default and stays null until setActivateAlert
     * is called.
     */
    private Boolean isActivateAlert;
    private ArrayList<ServiceTemplateParameter> userData;
    private String gid;
    private String name;

    public final ArrayList<ServiceTemplateParameter> getAdminData() {
        return adminData;
    }

    public final Date getDateCreated() {
        return dateCreated;
    }

    public final String getGid() {
        return gid;
    }

    public final Integer getId() {
        return id;
    }

    public final ArrayList<ServiceTemplateParameter> getMembershipData() {
        return membershipData;
    }

    public final String getName() {
        return name;
    }

    public final ArrayList<ServiceTemplateParameter> getUserData() {
        return userData;
    }

    public final Boolean isActivateAlert() {
        return isActivateAlert;
    }

    public final void setActivateAlert(Boolean bool) {
        isActivateAlert = bool;
    }

    public final void setAdminData(ArrayList<ServiceTemplateParameter> data) {
        adminData = data;
    }

    public final void setDateCreated(Date date) {
        dateCreated = date;
    }

    public final void setGid(String str) {
        gid = str;
    }

    public final void setId(Integer integer) {
        id = integer;
    }

    public final void setMembershipData(ArrayList<ServiceTemplateParameter> data) {
        membershipData = data;
    }

    public final void setName(String str) {
        name = str;
    }

    public final void setUserData(ArrayList<ServiceTemplateParameter> data) {
        userData = data;
    }
}
