package ru.privalix.app.models

import java.util.Date

/**
 * Интерфейс друга
 * <br>
 * Класс предназначен для интерфейса объекта, который содержит информацию
 * о взаимоотношении текущего пользователя с другим пользователем
 */
interface IFriend {
    /**
     * Contract for a relation between the current user and another user; implementations expose
     * the raw fields with nullable wrapper types.
     */
    var comment: String?
    var dateCreated: Date?
    var dateModified: Date?
    var id: Int?
    var notified: Boolean?
    var status: Boolean?
    var user: User?
}
