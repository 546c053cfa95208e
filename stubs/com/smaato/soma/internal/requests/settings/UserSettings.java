// Stand-in for the Smaato user targeting settings (ads are not rebuilt); the placeholder banner ignores them.
package com.smaato.soma.internal.requests.settings;

public class UserSettings {

    private int age;
    private Gender userGender;

    public void setAge(int age) {
        this.age = age;
    }

    public void setUserGender(Gender userGender) {
        this.userGender = userGender;
    }

    public enum Gender {
        FEMALE,
        MALE
    }
}
