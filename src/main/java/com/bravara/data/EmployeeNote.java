/*
 * Internal note on an order, read by Gson, with its author, creation time and a list of mentioned
 * users. getFormattedText turns each mention token of the form [@U<id>] into @login. The login
 * comes from the mention whose id, as text, equals the token's id, or is Unknown when none
 * matches.
 */
package com.bravara.data;

import com.bravara.data.user.UserData;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("unused")
public class EmployeeNote implements Serializable {
    @SerializedName(value = "id")
    private long mId;

    @SerializedName(value = "order_id")
    private int mOrderId;

    @SerializedName(value = "text")
    private String mText;

    @SerializedName(value = "created_by")
    private UserData mUserData;

    @SerializedName(value = "created_at")
    private Date mCreatedAt;

    @SerializedName(value = "mentions")
    private List<EmployeeNoteMention> mMentions;

    public String getFormattedText() {
        // Matches "[@U", then one or more characters other than "]", then "]"; group 1 holds the
        // text between "[@U" and "]".
        Pattern pattern = Pattern.compile("\\[@U([^\\]]+)\\]");
        Matcher matcher = pattern.matcher(mText);

        // The matcher scans the string it was created with, so rewriting mText inside the loop
        // does not move its position.
        while (matcher.find()) {
            String fullMatch = matcher.group(0);
            String uIdStr = matcher.group(1);
            String replacement = "Unknown";

            if (uIdStr != null) {
                // If several mentions match, the last one with a non-empty login wins; a mention
                // with an empty login is skipped.
                for (EmployeeNoteMention mention : mMentions) {
                    // Compared as text, so an id that is not numeric matches no mention.
                    if (String.valueOf(mention.getmId()).equals(uIdStr) && !mention.getmLogin().isEmpty()) {
                        replacement = mention.getmLogin();
                    }
                }
            }
            // String.replace swaps every copy of this token, and the result is stored back in
            // mText. For example, "Hi [@U42]", with mention id 42 and login "ops", becomes "Hi
            // @ops", and getText returns the replaced text from then on.
            mText = mText.replace(fullMatch, "@" + replacement);
        }
        return mText;
    }

    public long getId() {
        return mId;
    }

    public int getOrderId() {
        return mOrderId;
    }

    public String getText() {
        return mText;
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    public void setId(long mId) {
        this.mId = mId;
    }

    public void setOrderId(int mOrderId) {
        this.mOrderId = mOrderId;
    }

    public void setText(String mText) {
        this.mText = mText;
    }

    public UserData getUserData() {
        return mUserData;
    }

    public void setUserData(UserData mUserData) {
        this.mUserData = mUserData;
    }

    public void setCreatedAt(Date mCreatedAt) {
        this.mCreatedAt = mCreatedAt;
    }
}
