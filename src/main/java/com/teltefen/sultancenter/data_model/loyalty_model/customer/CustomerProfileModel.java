package com.teltefen.sultancenter.data_model.loyalty_model.customer;

/**
 * The profile as getCustomerDetail returns it (customer_info): each option field keeps both
 * the value sent to the server and the label shown in its spinner.
 */
public class CustomerProfileModel {

    private String firstName;
    private String lastName;
    private String nationality;
    private String nationalityLabel;
    private String gender;
    private String genderLabel;
    private String dateOfBirth;
    private String maritalStatus;
    private String maritalStatusLabel;
    private String numberOfKids;
    private String incomeLevel;
    private String incomeLevelLabel;
    private String interests;
    private String interestsLabel;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getNationalityLabel() {
        return nationalityLabel;
    }

    public void setNationalityLabel(String nationalityLabel) {
        this.nationalityLabel = nationalityLabel;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGenderLabel() {
        return genderLabel;
    }

    public void setGenderLabel(String genderLabel) {
        this.genderLabel = genderLabel;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public void setMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public String getMaritalStatusLabel() {
        return maritalStatusLabel;
    }

    public void setMaritalStatusLabel(String maritalStatusLabel) {
        this.maritalStatusLabel = maritalStatusLabel;
    }

    public String getNumberOfKids() {
        return numberOfKids;
    }

    public void setNumberOfKids(String numberOfKids) {
        this.numberOfKids = numberOfKids;
    }

    public String getIncomeLevel() {
        return incomeLevel;
    }

    public void setIncomeLevel(String incomeLevel) {
        this.incomeLevel = incomeLevel;
    }

    public String getIncomeLevelLabel() {
        return incomeLevelLabel;
    }

    public void setIncomeLevelLabel(String incomeLevelLabel) {
        this.incomeLevelLabel = incomeLevelLabel;
    }

    public String getInterests() {
        return interests;
    }

    public void setInterests(String interests) {
        this.interests = interests;
    }

    public String getInterestsLabel() {
        return interestsLabel;
    }

    public void setInterestsLabel(String interestsLabel) {
        this.interestsLabel = interestsLabel;
    }

}
