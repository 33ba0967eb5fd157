// Stand-in for the Kakao SDK's account data (a sign-in service, not rebuilt here). The app asks
// consent for the profile, e-mail, gender, age range and birthday: each is null, with its
// "needs agreement" flag set, until the user agrees. The other items are not asked for.
package com.kakao.sdk.user.model;

public class Account {
    private final Profile profile;
    private final String email;
    private final Gender gender;
    private final AgeRange ageRange;
    private final String birthday;
    private final BirthdayType birthdayType;

    public Account(Profile profile, String email, Gender gender, AgeRange ageRange, String birthday, BirthdayType birthdayType) {
        this.profile = profile;
        this.email = email;
        this.gender = gender;
        this.ageRange = ageRange;
        this.birthday = birthday;
        this.birthdayType = birthdayType;
    }

    public AgeRange a() { return ageRange; }
    public Boolean b() { return ageRange == null; }
    public String c() { return birthday; }
    public Boolean d() { return birthday == null; }
    public BirthdayType e() { return birthdayType; }
    public String f() { return null; }
    public Boolean g() { return null; }
    public String h() { return email; }
    public Boolean i() { return email == null; }
    public Gender j() { return gender; }
    public Boolean k() { return gender == null; }
    public String l() { return null; }
    public Boolean m() { return null; }
    public Gender n() { return null; }
    public Boolean o() { return null; }
    public String p() { return null; }
    public Boolean q() { return null; }
    public String r() { return null; }
    public Boolean s() { return null; }
    public String t() { return null; }
    public Boolean u() { return null; }
    public Profile v() { return profile; }
    public Boolean w() { return email == null ? null : true; }
    public Boolean x() { return email == null ? null : true; }
    public Boolean y() { return null; }
    public Boolean z() { return null; }
}
