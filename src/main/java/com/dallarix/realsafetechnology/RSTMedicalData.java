package com.dallarix.realsafetechnology;

/**
 * The person's details sent with an emergency alert.
 */
public class RSTMedicalData {
    public String firstName;
    public String lastName;
    public String phoneNumber;
    public RSTBloodType bloodType = RSTBloodType.unknown;
    public RSTDiabeticType diabetic = RSTDiabeticType.notDiabetic;
    public String medications;
    public String allergies;
    public String other;
}
