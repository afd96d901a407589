/*
 * Holds a logo string and a phone string, set in the constructor and read through getters.
 */
package com.zalrelor.closeappbusiness.other;

public class InfoWindowData {
 private String logo;
 private String phone;

 public InfoWindowData(String logo , String phone) {
  this.logo = logo;
  this.phone = phone;
 }

 public String getLogo() {
  return logo;
 }

 public String getPhone() {
  return phone;
 }
}
