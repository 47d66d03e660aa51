/*
 * Wraps the user_info shared preferences, which persist login credentials and two auth flags, plus
 * an in-memory member list and edit-permission flag that are lost with the object. Every User
 * reads the same preferences file, so flags written through one instance are seen by the others.
 */
package kz.fenvovan.otautv.Model;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.ArrayList;

import kz.fenvovan.otautv.OtauTV;

public class User {

    boolean isAuthToEdit = false;
    ArrayList<Member> membersList;
    SharedPreferences preferences;

    public User() {
        preferences = OtauTV.getContext().getSharedPreferences("user_info", Activity.MODE_PRIVATE);
    }

    public String getMacAddress() {
        return OtauTV.getContext().getMacAddress();
    }

    /**
     * Storing new credentials marks them untried, with authSuccess false and firstTry true, until
     * notifyAuthStatus records a result.
     */
    public void setInfo(String login, String pass) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("username", login);
        editor.putString("password", pass);
        editor.putBoolean("authSuccess", false);
        editor.putBoolean("firstTry", true);
        editor.commit();
    }

    public String getUsername() {
        return preferences.getString("username", null);
    }

    public String getPassword() {
        return preferences.getString("password", null);
    }

    public ArrayList<Member> getMembers() {
        return membersList;
    }

    public void setMembers(ArrayList<Member> members) {
        membersList = members;
    }

    public void addMember(Member member) {
        // setMembers must be called first, because membersList starts null.
        membersList.add(member);
    }

    public boolean isLoggedIn() {
        return preferences.getBoolean("authSuccess", false);
    }

    public boolean isFirstAuth() {
        // True only after setInfo stored a non-null username and before notifyAuthStatus cleared
        // firstTry.
        return preferences.getBoolean("firstTry", false)
                && (getUsername() != null);
    }

    public void notifyAuthStatus(boolean isSuccess) {
        SharedPreferences.Editor editor = preferences.edit();
        if (isSuccess != preferences.getBoolean("authSuccess", false)) {
            editor.putBoolean("authSuccess", isSuccess);
        }
        editor.putBoolean("firstTry", false);
        editor.commit();
    }

    protected void dropInfo() {
        // Putting null strings removes the keys, so getUsername then returns null and isFirstAuth
        // returns false.
        setInfo(null, null);
    }

    public void setAuthToEdit(boolean authToEdit) {
        this.isAuthToEdit = authToEdit;
    }

    public boolean getAuthToEdit() {
        return this.isAuthToEdit;
    }
}
