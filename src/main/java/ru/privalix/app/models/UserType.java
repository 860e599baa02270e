package ru.privalix.app.models;

/**
 * Тип пользователя
 * <br>
 * A user type code (as sent in "user_type" / "looking_user_type") with its display name.
 */
public final class UserType
{
    private String code;
    private String name;

    public UserType() {
    }

    /**
     * Either may be null; the no-argument constructor leaves both null.
     */
    public UserType(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public final String getCode() {
        return code;
    }

    public final String getName() {
        return name;
    }
}
