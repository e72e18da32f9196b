package qa;

import com.bravara.R;

/**
 * Sales channel types by their API type code, each with its logo.
 */
public enum ChannelType {
    /**
     * typeCode is matched case-sensitively in fromTypeCode.
     */
    PHONE("phone", R.drawable.ic_phone_logo);

    private final String typeCode;
    public final int iconResId;

    ChannelType(String typeCode, int iconResId) {
        this.typeCode = typeCode;
        this.iconResId = iconResId;
    }

    /**
     * The type with this code, or null for a code it does not know.
     */
    public static ChannelType fromTypeCode(String typeCode) {
        for (ChannelType type : values()) {
            // A null code never matches, so fromTypeCode(null) gives null.
            if (type.typeCode.equals(typeCode)) {
                return type;
            }
        }
        return null;
    }
}
