/*
 * Plain data holder for an email address plus a paid flag and a version, both kept as strings
 * rather than boolean or numeric types. The setters store values without checks, and toString
 * prints all three fields, including nulls.
 */
package com.drasanix.eyetrainer.Models;

public class PaidEnt {
    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getIspaid() {
        return Ispaid;
    }

    public void setIspaid(String ispaid) {
        Ispaid = ispaid;
    }

    public String getVersion() {
        return Version;
    }

    public void setVersion(String version) {
        Version = version;
    }

    private String Email;

    private String Ispaid;

    private String Version;

    @Override
    public String toString() {
        return "ClassPojo [Email = " + Email + ", Ispaid = " + Ispaid + ", Version = " + Version + "]";
    }
}
