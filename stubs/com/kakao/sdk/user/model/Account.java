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

    public AgeRange getAgeRange() { return ageRange; }
    public Boolean getAgeRangeNeedsAgreement() { return ageRange == null; }
    public String getBirthday() { return birthday; }
    public Boolean getBirthdayNeedsAgreement() { return birthday == null; }
    public BirthdayType getBirthdayType() { return birthdayType; }
    public String getBirthyear() { return null; }
    public Boolean getBirthyearNeedsAgreement() { return null; }
    public String getEmail() { return email; }
    public Boolean getEmailNeedsAgreement() { return email == null; }
    public Gender getGender() { return gender; }
    public Boolean getGenderNeedsAgreement() { return gender == null; }
    public String getLegalBirthDate() { return null; }
    public Boolean getLegalBirthDateNeedsAgreement() { return null; }
    public Gender getLegalGender() { return null; }
    public Boolean getLegalGenderNeedsAgreement() { return null; }
    public String getLegalName() { return null; }
    public Boolean getLegalNameNeedsAgreement() { return null; }
    public String getName() { return null; }
    public Boolean getNameNeedsAgreement() { return null; }
    public String getPhoneNumber() { return null; }
    public Boolean getPhoneNumberNeedsAgreement() { return null; }
    public Profile getProfile() { return profile; }
    public Boolean isEmailValid() { return email == null ? null : true; }
    public Boolean isEmailVerified() { return email == null ? null : true; }
    public Boolean isKorean() { return null; }
    public Boolean isKoreanNeedsAgreement() { return null; }
}
