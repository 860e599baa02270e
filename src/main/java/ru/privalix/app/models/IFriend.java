package ru.privalix.app.models;

import java.util.Date;

/**
 * Интерфейс друга
 * <br>
 * Класс предназначен для интерфейса объекта, который содержит информацию
 * о взаимоотношении текущего пользователя с другим пользователем
 */
public interface IFriend {
    /**
     * Contract for a relation between the current user and another user; implementations expose
     * the raw fields with nullable wrapper types.
     */
    String getComment();
    Date getDateCreated();
    Date getDateModified();
    Integer getId();
    Boolean getNotified();
    Boolean getStatus();
    User getUser();
    void setComment(String value);
    void setDateCreated(Date date);
    void setDateModified(Date date);
    void setId(Integer id);
    void setNotified(Boolean value);
    void setStatus(Boolean value);
    void setUser(User user);
}
